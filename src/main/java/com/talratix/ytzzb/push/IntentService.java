/*
 * Handles callbacks from the igexin push SDK: message payloads become system notifications, and a
 * newly issued client id is stored or registered with the server. onReceiveMessageData parses the
 * JSON payload and checks the "push" on/off switch and the saved login data for the message type.
 * It then passes title, body and id to simpleNotify, which builds the notification and a pending
 * intent from makeIntentStack that opens MainActivity with the matching detail screen on top.
 * onReceiveClientId either saves the id directly or first sends it to the server through
 * bindClientIdFirstTime. Each message branch sets manger before calling simpleNotify, which relies
 * on it.
 */
package com.talratix.ytzzb.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.activities.ActiveDetailActivity;
import com.talratix.ytzzb.activities.GonggaoDetailNewActivity;
import com.talratix.ytzzb.activities.MainActivity;
import com.talratix.ytzzb.activities.MessageDetailActivity;
import com.talratix.ytzzb.activities.NewsDetailActivity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;

import java.util.HashMap;

public class IntentService extends GTIntentService {

    /**
     * Assigned from the context in each message branch just before simpleNotify reads it.
     */
    private NotificationManager manger;
    /**
     * Relative path that HttpClient uses when binding the client id to the user.
     */
    final String BIND_CLIENTID_URL = "User/saveclientid";
    /**
     * Assigned in onReceiveClientId; bindClientIdFirstTime and its success callback read both
     * fields, so they must be set before that call.
     */
    SharedPreferences userPreferences;
    SharedPreferences pushPreferences;

    public IntentService() {

    }

    @Override
    public void onReceiveServicePid(Context context, int i) {
        Log.w("IntentService", ">>>>>>>>>>>>>>>onReceiveServicePid");
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        Log.w("IntentService", ">>>>>>>>>>>>>>>onReceiveMessageData:" + gtTransmitMessage.getPayload());

        // Mode 0 is Context.MODE_PRIVATE. Notifications are shown unless "on_off" has been saved
        // as false.
        SharedPreferences settings = context.getSharedPreferences("push", 0);

        if (settings.getBoolean("on_off", true)) {
            String jsonString = new String(gtTransmitMessage.getPayload());
            // The payload must be a JSON object with "type", "title", "body" and "id"; if a key is
            // missing, get returns null and the next call throws out of this callback.
            JsonObject jsonObject = new JsonParser().parse(jsonString).getAsJsonObject();
            String type = jsonObject.get("type").getAsString();
            // "notice" messages are shown only while the "user" preferences hold a username.
            if (type.equals("notice")) {
                String username = context.getSharedPreferences("user", 0)
                        .getString("username", null);
                if (username != null) {
                    String title = jsonObject.get("title").getAsString();
                    String message = jsonObject.get("body").getAsString();
                    int id = jsonObject.get("id").getAsInt();
                    manger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    simpleNotify(type, title, message, id);
                }
            } else if (type.equals("news")) {
                String title = jsonObject.get("title").getAsString();
                String message = jsonObject.get("body").getAsString();
                int id = jsonObject.get("id").getAsInt();
                manger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                simpleNotify(type, title, message, id);
            } else if (type.equals("gonggao")) {
                String title = jsonObject.get("title").getAsString();
                String message = jsonObject.get("body").getAsString();
                int id = jsonObject.get("id").getAsInt();
                manger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                simpleNotify(type, title, message, id);
            } else if (type.equals("huodong")) {
                String businessid = context.getSharedPreferences("business", 0)
                        .getString("businessid", null);
                if (businessid != null) {
                    String title = jsonObject.get("title").getAsString();
                    String message = jsonObject.get("body").getAsString();
                    int id = jsonObject.get("id").getAsInt();
                    manger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    simpleNotify(type, title, message, id);
                }
            }
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("GTIntentService", "onReceiveClientId -> clientid = " + clientid);
        userPreferences = context.getSharedPreferences("user", 0);
        pushPreferences = context.getSharedPreferences("push", 0);

        // The server is called only when no client id has been stored yet and a username exists;
        // in every other case the new id is just saved locally.
        if (pushPreferences.getString("clientid", null) == null && userPreferences.getString
                ("username", null) != null) {
            bindClientIdFirstTime(context, clientid);
        } else {
            pushPreferences.edit().putString("clientid", clientid).commit();
        }
    }

    private void bindClientIdFirstTime(final Context context, final String clientid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", userPreferences.getString("userid", null));
        params.put("clientid", clientid);
        // clientid is written to the "push" preferences only on success; after an error nothing is
        // stored, so the next onReceiveClientId with a username present tries the binding again.
        HttpClient.getInstance(context).get(BIND_CLIENTID_URL, params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
                pushPreferences.edit().putString("clientid",clientid).commit();
            }

            @Override
            public void onHttpError(String err) {
                super.onHttpError(err);
            }
        });
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        Log.w("IntentService",">>>>>>>>>>>>>>>onReceiveCommandResult:" + gtCmdMessage);
    }

    private void simpleNotify(String type, String title, String body, int id) {

        android.support.v7.app.NotificationCompat.Builder builder = new NotificationCompat
                .Builder(IntentService.this);

        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.push));

        // The payload id is also the PendingIntent request code, so messages with different ids
        // keep separate intents, while FLAG_UPDATE_CURRENT refreshes the extras of an existing
        // intent with the same id.
        Intent[] intents = makeIntentStack(this, type, String.valueOf(id));
        if (intents != null && intents.length > 0) {
            PendingIntent pintent = PendingIntent.getActivities(this, id, intents, PendingIntent
                    .FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pintent);
            builder.setDefaults(Notification.DEFAULT_ALL);
            Notification notification = builder.build();
            // Posting under the payload id means a later message with the same id replaces this
            // notification.
            manger.notify(id, notification);
        } else {
            // Opens only MainActivity, with the fixed request code 1.
            Intent intent = new Intent(IntentService.this, MainActivity.class);
            PendingIntent pIntent = PendingIntent.getActivity(IntentService.this, 1, intent, PendingIntent
                    .FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pIntent);
            builder.setDefaults(Notification.DEFAULT_ALL);
            Notification notification = builder.build();
            manger.notify(id, notification);
        }

    }

    private Intent[] makeIntentStack(Context context, String type, String id) {
        // makeRestartActivityTask clears the task and makes MainActivity its root, so pressing
        // back from the detail screen returns there. For a type that matches no branch, both
        // entries stay null.
        Intent[] intents = new Intent[2];
        if (type.equals("notice")) {
            intents[0] = Intent.makeRestartActivityTask(new ComponentName(context,
                    MainActivity.class));
            intents[1] = new Intent(context, MessageDetailActivity.class);
            intents[1].putExtra("newsid", id);
        } else if (type.equals("news")) {
            intents[0] = Intent.makeRestartActivityTask(new ComponentName(context,
                    MainActivity.class));
            intents[1] = new Intent(context, NewsDetailActivity.class);
            intents[1].putExtra("newsid", id);
        } else if (type.equals("gonggao")) {
            intents[0] = Intent.makeRestartActivityTask(new ComponentName(context,
                    MainActivity.class));
            intents[1] = new Intent(context, GonggaoDetailNewActivity.class);
            // The gonggao screen reads its id from "ggid" and receives a fixed title, while the
            // other detail screens read "newsid".
            intents[1].putExtra("ggid", id);
            intents[1].putExtra("title", "社区公告");
        } else if (type.equals("huodong")) {
            intents[0] = Intent.makeRestartActivityTask(new ComponentName(context,
                    MainActivity.class));
            intents[1] = new Intent(context, ActiveDetailActivity.class);
            intents[1].putExtra("newsid", id);
        }
        return intents;
    }
}
