package jp.co.torlano.rqframework.rqlocalnotification.service;

import android.content.Intent;

import java.util.List;

import jp.co.torlano.rqframework.rqlocalnotification.dto.Notification;

import org.json.JSONException;

/**
 * ローカル通知の予約・解除・表示
 */
public interface NotificationService {

    /**
     * Creates (or updates) a notification channel, in a group when both group id and name are
     * given. Does nothing below Android 8.0.
     */
    void createChannel(String channelId, String channelName, String channelGroupId, String channelGroupName, int importance, String channelDesc);

    /**
     * 通知情報を予約する (time: epoch millis)
     */
    void setSchedule(int id, String title, String body, long time, String smallIconName, String channelId, String channelGroupId) throws JSONException;

    /**
     * 通知情報一覧を取得する
     */
    List<Notification> getSchedule() throws JSONException;

    /**
     * 通知情報を取得する
     */
    Notification getSchedule(int id) throws JSONException;

    /**
     * 予約中の通知を全て登録解除する
     */
    void cancelSchedule();

    /**
     * 指定したIDの通知を登録解除する
     */
    void cancelSchedule(int id);

    /**
     * 保存された通知を全て予約し直す
     */
    void reloadSchedule();

    /**
     * Intentに指定した通知情報を表示する
     */
    void showNotification(Intent intent);

    /**
     * 表示中の通知を全て消す
     */
    void cancelNotification();
}
