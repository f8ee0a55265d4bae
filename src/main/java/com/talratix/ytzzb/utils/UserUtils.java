/*
 * Reads saved login data for three kinds of account, each kept in its own SharedPreferences file:
 * "user", "business" and "qunzhong". getUserRole picks the active kind by checking these files in
 * a fixed order. The three getters copy the stored strings of one file into the matching entity.
 * The getters do not check the role, so a getter for an account that was never saved returns an
 * entity whose fields are null.
 */
package com.talratix.ytzzb.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talratix.ytzzb.entities.QunzhongEntity;
import com.talratix.ytzzb.entities.ShanghuEntity;
import com.talratix.ytzzb.entities.UserEntity;

public class UserUtils {

    /**
     * These codes are returned by getUserRole; TYPE_NONE means none of the three files holds its
     * login key.
     */
    public static final int TYPE_USER = 0;
    public static final int TYPE_BUSINESS = 1;

    public static final int TYPE_QUNZHONG = 2;
    public static final int TYPE_NONE = -1;


    public static int getUserRole(Context context) {
        SharedPreferences businessPreferences = context.getSharedPreferences("business", 0);
        SharedPreferences userPreferences = context.getSharedPreferences("user", 0);
        SharedPreferences qunzhongPreferences = context.getSharedPreferences("qunzhong", 0);
        // The order sets the priority: if a businessid and a user username are both saved, the
        // result is TYPE_BUSINESS, and the "user" file likewise wins over "qunzhong".
        if (businessPreferences.getString("businessid", null) != null) {
            return TYPE_BUSINESS;
        } else if (userPreferences.getString("username", null) != null) {
            return TYPE_USER;
        } else if(qunzhongPreferences.getString("username",null)!=null){
            return TYPE_QUNZHONG;
        } else {
            return TYPE_NONE;
        }
    }

    /**
     * Every field is read with a null default, so any key that was never saved comes back as null.
     */
    public static UserEntity getDangyuanUInfo(Context ctx) {
        SharedPreferences userPreferences = ctx.getSharedPreferences("user", 0);
        UserEntity userinfo = new UserEntity();
        userinfo.setId(userPreferences.getString("userid", null));
        userinfo.setAddress(userPreferences.getString("address", null));
        userinfo.setIdnumber(userPreferences.getString("idnum", null));
        userinfo.setZhiwu(userPreferences.getString("zhiwu", null));
        userinfo.setWorkunit(userPreferences.getString("danwei", null));
        userinfo.setTel(userPreferences.getString("tel", null));
        userinfo.setName(userPreferences.getString("name", null));
        userinfo.setUsername(userPreferences.getString("username", null));
        userinfo.setZhibuid(userPreferences.getString("zhibuid", null));
        userinfo.setZhibuname(userPreferences.getString("zhibuname", null));
        userinfo.setParentzhibuname(userPreferences.getString("zhibuname", null));
        userinfo.setParentzhibuname(userPreferences.getString("parentzhibuname", null));
        return userinfo;
    }

    /**
     * Reads the "business" file, the same file whose businessid makes getUserRole return
     * TYPE_BUSINESS.
     */
    public static ShanghuEntity getShanghuUInfo(Context ctx) {
        SharedPreferences businessPreference = ctx.getSharedPreferences("business", 0);
        ShanghuEntity shanghuEntity = new ShanghuEntity();
        shanghuEntity.setAddress(businessPreference.getString("address", null));
        shanghuEntity.setId(businessPreference.getString("businessid", null));
        shanghuEntity.setUsername(businessPreference.getString("username", null));
        shanghuEntity.setName(businessPreference.getString("name", null));
        shanghuEntity.setTel(businessPreference.getString("tel", null));
        // Several stored keys differ from the setter names (type, lat, lon, zhizhao, idcard1,
        // idcard2, ditu), so code that writes the "business" file must use these keys.
        shanghuEntity.setHangyeid(businessPreference.getString("type", null));
        shanghuEntity.setLatitude(businessPreference.getString("lat", null));
        shanghuEntity.setLongitude(businessPreference.getString("lon", null));
        shanghuEntity.setZhizhaoimg(businessPreference.getString("zhizhao", null));
        shanghuEntity.setFarenimga(businessPreference.getString("idcard1", null));
        shanghuEntity.setFarenimgb(businessPreference.getString("idcard2", null));
        shanghuEntity.setAddrimg(businessPreference.getString("ditu", null));
        shanghuEntity.setTese(businessPreference.getString("tese", null));
        shanghuEntity.setDetail(businessPreference.getString("detail", null));
        shanghuEntity.setPic1(businessPreference.getString("pic1", null));
        shanghuEntity.setPic2(businessPreference.getString("pic2", null));
        shanghuEntity.setPic3(businessPreference.getString("pic3", null));
        shanghuEntity.setPic4(businessPreference.getString("pic4", null));
        shanghuEntity.setPic5(businessPreference.getString("pic5", null));
        shanghuEntity.setCover(businessPreference.getString("cover", null));
        shanghuEntity.setGroupId(businessPreference.getString("groupId", null));
        shanghuEntity.setToken(businessPreference.getString("token", null));
        shanghuEntity.setShequname(businessPreference.getString("shequname", null));
        shanghuEntity.setShequid(businessPreference.getString("shequid", null));
        shanghuEntity.setStatus(businessPreference.getString("status", null));
        return shanghuEntity;
    }

    public static QunzhongEntity getQunzhongUInfo(Context ctx){
        SharedPreferences qunzhongPreferences = ctx.getSharedPreferences("qunzhong", 0);
        QunzhongEntity userinfo = new QunzhongEntity();
        // This file keeps the id under "id", whereas the "user" file uses "userid" and the
        // "business" file uses "businessid".
        userinfo.setId(qunzhongPreferences.getString("id", null));
        userinfo.setAddress(qunzhongPreferences.getString("address", null));
        userinfo.setIdnumber(qunzhongPreferences.getString("idnum", null));
        userinfo.setTel(qunzhongPreferences.getString("tel", null));
        userinfo.setName(qunzhongPreferences.getString("name", null));
        userinfo.setUsername(qunzhongPreferences.getString("username", null));
        userinfo.setShequid(qunzhongPreferences.getString("shequid", null));
        userinfo.setShequname(qunzhongPreferences.getString("shequname", null));
        userinfo.setIdnumber(qunzhongPreferences.getString("idcard",null));
        userinfo.setJiedaoid(qunzhongPreferences.getString("jiedaoid",null));
        userinfo.setJiedaoname(qunzhongPreferences.getString("jiedaoname",null));
        userinfo.setSex(qunzhongPreferences.getString("sex",null));
        userinfo.setWork(qunzhongPreferences.getString("work",null));
        return userinfo;
    }
}
