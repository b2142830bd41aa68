/*
 * Keeps local notification records in a private SharedPreferences file, one JSON string per
 * record, keyed by the notification id written as decimal text. set writes a record, the get
 * overloads parse records back into Notification objects, and the remove overloads delete one
 * record or all of them. Every write uses apply, so the change shows in memory at once and reaches
 * disk later.
 */
package jp.co.torlano.rqframework.rqlocalnotification.dao;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.torlano.rqframework.rqlocalnotification.dto.Notification;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知情報の保存先。SharedPreferences に、通知IDの文字列をキーとして JSON 文字列で保存する。
 */
public class NotificationDao {
    private static final String PREFERENCES_NAME = "rqlocalnotification";

    private final SharedPreferences preferences;

    public NotificationDao(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 通知情報を保存する。同じIDの情報は上書きされる。
     */
    public void set(int id, String title, String body, long time, String smallIconName, String channelId, String channelGroupId) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("title", title);
        json.put("body", body);
        json.put("time", time);
        json.put("smallIconName", smallIconName);
        json.put("channelId", channelId);
        json.put("channelGroupId", channelGroupId);
        // Because the key is String.valueOf(id), a second set with the same id replaces the
        // earlier record; id 7 is stored under "7".
        preferences.edit().putString(String.valueOf(id), json.toString()).apply();
    }

    /**
     * 保存された通知情報を全て取得する
     */
    public List<Notification> get() throws JSONException {
        List<Notification> list = new ArrayList<>();
        // Any key whose text is not valid JSON makes the inner get throw JSONException, which ends
        // the whole listing.
        for (String key : getKeys()) {
            list.add(get(key));
        }
        return list;
    }

    /**
     * 指定したIDの通知情報を取得する。無ければ null。
     */
    public Notification get(int id) throws JSONException {
        return get(String.valueOf(id));
    }

    /**
     * 指定したキーの通知情報を取得する。無ければ null。
     */
    public Notification get(String key) throws JSONException {
        String text = preferences.getString(key, null);
        // A missing key gives null rather than an exception, so callers can test for an unknown
        // id.
        if (text == null) {
            return null;
        }
        JSONObject json = new JSONObject(text);
        // put() leaves out null values, so a missing text field reads back as null.
        return new Notification(
                json.getInt("id"),
                json.optString("title", null),
                json.optString("body", null),
                json.getLong("time"),
                json.optString("smallIconName", null),
                json.optString("channelId", null),
                json.optString("channelGroupId", null));
    }

    /**
     * 保存された通知IDの文字列の一覧 (a copy, safe to iterate while removing)
     */
    public Set<String> getKeys() {
        return new HashSet<>(preferences.getAll().keySet());
    }

    /**
     * 全ての通知情報を削除する
     */
    public void remove() {
        // Clearing drops every key in this preferences file at once.
        preferences.edit().clear().apply();
    }

    /**
     * 指定したIDの通知情報を削除する
     */
    public void remove(int id) {
        preferences.edit().remove(String.valueOf(id)).apply();
    }
}
