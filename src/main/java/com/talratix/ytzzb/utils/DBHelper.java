/*
 * Reads community boundary polygons from a prebuilt SQLite file at a fixed path and turns each row
 * of the "position" table into a ShequLocation with its LatLng points. getInstance shares a single
 * instance. The constructor opens the file directly, so onCreate and onUpgrade have nothing to do.
 * closeDB closes the file and clears the instance, so the next getInstance opens it again.
 */
package com.talratix.ytzzb.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.mapapi.model.LatLng;
import com.talratix.ytzzb.entities.ShequLocation;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    public static DBHelper mInstance = null;
    public static final int ID_INDEX = 0;
    SQLiteDatabase mDb = null;
    Context mContext = null;
    public static final String DATABASE_PATH = "/data/data/com.talratix.ytzzb/database/";
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        // With a null name the helper itself would use an in-memory database; queries go only
        // through mDb, which is opened without a create flag and so fails if shequ.db is not
        // already at this path.
        super(context, null, null, DATABASE_VERSION);
        String path = DATABASE_PATH + "shequ.db";
        mDb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        mContext = context;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context of the
     * first caller is kept.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBHelper(context);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    public void closeDB() {
        mDb.close();
        mInstance = null;
    }

    public ArrayList<ShequLocation> getAllShequLocation() {
        ArrayList<ShequLocation> stationList = new ArrayList<ShequLocation>();
        String sql = "select * from position";
        Cursor cursor = mDb.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            ShequLocation station = new ShequLocation();
            station.setId("" + cursor.getInt(cursor.getColumnIndex("id")));
            station.setShequid(cursor.getString(cursor.getColumnIndex("shequid")));
            station.setShequname(cursor.getString(cursor.getColumnIndex("shequname")));
            station.setPosition(cursor.getString(cursor.getColumnIndex("position")));
            // 边界点以"_"分隔，每个点为"经度,纬度"
            String[] array = station.getPosition().split("_");
            ArrayList<LatLng> latlngs = new ArrayList<>();
            for (int i = 0; i < array.length; i++) {
                double lat = Double.parseDouble(array[i].split(",")[1]);
                double lon = Double.parseDouble(array[i].split(",")[0]);
                LatLng latLng = new LatLng(lat, lon);
                latlngs.add(latLng);
            }
            station.setPoints(latlngs);
            stationList.add(station);
        }
        cursor.close();
        return stationList;
    }

}
