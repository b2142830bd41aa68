/*
 * Schedules, shows and cancels local notifications. Each schedule is stored by id through
 * NotificationDao and armed as an exact RTC_WAKEUP alarm whose broadcast goes to Receiver with the
 * id as an extra. showNotification reads the entry for that id and builds the notification on the
 * matching channel, which createChannel must have made on Android 8.0 and later. It then posts the
 * notification and deletes the entry. Cancelling works by rebuilding the same intent and request
 * code, so the alarm matches.
 */
package jp.co.torlano.rqframework.rqlocalnotification.service.impl;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import com.unity3d.player.UnityPlayerActivity;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import jp.co.torlano.rqframework.rqlocalnotification.Receiver;
import jp.co.torlano.rqframework.rqlocalnotification.dao.NotificationDao;
import jp.co.torlano.rqframework.rqlocalnotification.dto.Notification;
import jp.co.torlano.rqframework.rqlocalnotification.service.NotificationService;

import org.json.JSONException;

/**
 * 通知の登録解除を行う
 */
public class NotificationServiceImpl implements NotificationService {

    /**
     * PendingIntent matching compares action, component and request code but not extras. The id
     * passed as request code is what keeps one schedule's alarm apart from another's.
     */
    public static final String ACTION = "jp.co.torlano.rqframework.rqlocalnotification.receiver.ACT_SEND_BROADCAST";
    /**
     * Compared with equals, so only an exact, case-sensitive title match selects the drawn icon.
     */
    public static final String ONLYSHOWBADGE_TAG = "rq_onlyshowbadge";
    private Context context;
    /**
     * Alarms carry only the id, so showNotification depends on the entry stored here still being
     * present when the broadcast arrives.
     */
    private NotificationDao dao;

    /**
     * コンストラクタ
     * @param context アプリのContext
     */
    public NotificationServiceImpl(Context context) {
        this.context = context;
        this.dao = new NotificationDao(context);
    }

    @Override
    public void createChannel(String channelId, String channelName, String channelGroupId, String channelGroupName, int importance, String channelDesc){
        // Channels exist only from Android 8.0; on older versions this does nothing, and
        // showNotification uses the builder without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager nm = getNotificationManager();
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            if (channelDesc != null && !channelDesc.isEmpty())
            {
                channel.setDescription(channelDesc);
            }

            // 有効にするとAndroid8.0以上でカウンター表示
            channel.setShowBadge(true);

            channel.setBypassDnd(false);

            //プッシュ通知をグループ化
            // 第三引数がnullだと、グループ未定義となる
            if (channelGroupId != null && !channelGroupId.isEmpty() &&
                channelGroupName != null && !channelGroupName.isEmpty()
            ) {
                NotificationChannelGroup channelGroup = new NotificationChannelGroup(channelGroupId, channelGroupName);
                nm.createNotificationChannelGroup(channelGroup);
                channel.setGroup(channelGroup.getId());
            }

            nm.createNotificationChannel(channel);
        }
    }

    /**
     * 通知情報を予約する
     * @param id 通知ID
     * @param title 通知のタイトル
     * @param body 通知の本文
     * @param time 通知の時間
     */
    @Override
    public void setSchedule(int id, String title, String body, long time, String smallIconName, String channelId, String channelGroupId) throws JSONException {
        // The entry is stored before the alarm is armed, so it is already there when the broadcast
        // fires.
        dao.set(id, title, body, time, smallIconName, channelId, channelGroupId);

        Intent intent = new Intent(context, Receiver.class);
        intent.putExtra("id", id);
        intent.setAction(ACTION);
        // FLAG_CANCEL_CURRENT cancels any PendingIntent already made for this id, so only the
        // newest schedule for an id can deliver its broadcast.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // time is wall-clock milliseconds since the epoch, as RTC_WAKEUP expects; a time already
        // past fires at once.
        setAlarm(pendingIntent, time);
    }

    /**
     * 通知情報一覧を取得する
     * @return 通知情報一覧
     */
    @Override
    public List<Notification> getSchedule() throws JSONException {
        return dao.get();
    }

    /**
     * 通知情報を取得する
     * @param id 通知ID
     * @return 通知情報
     */
    @Override
    public Notification getSchedule(int id) throws JSONException {
        return dao.get(id);
    }

    /**
     * 予約中の通知を登録解除する
     */
    @Override
    public void cancelSchedule() {

        Set<String> keys = dao.getKeys();
        // Every stored key is treated as an id. A key that is not an integer is logged and
        // skipped, yet dao.remove below still clears all entries.
        if (keys != null) {
            for (String key : keys) {

                int id;
                try {
                    id = Integer.parseInt(key);
                } catch (NumberFormatException ex) {
                    Log.e(context.getPackageName(), "不正なKey : " + key);
                    continue;
                }

                Intent intent = new Intent(context, Receiver.class);
                intent.putExtra("id", id);
                intent.setAction(ACTION);
                // The PendingIntent is rebuilt only to identify the armed alarm; cancelAlarm then
                // cancels both the alarm and this token.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                cancelAlarm(pendingIntent);
            }
        }
        dao.remove();
    }

    /**
     * 指定したIDの通知情報を登録解除する
     * @param id 通知ID
     */
    @Override
    public void cancelSchedule(int id) {
        Intent intent = new Intent(context, Receiver.class);
        intent.putExtra("id", id);
        intent.setAction(ACTION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        cancelAlarm(pendingIntent);
        dao.remove(id);
    }

    /**
     * 通知情報を初期化する<br>
     * <br>
     * ・タイムスタンプが時刻を過ぎているものは引数に0を指定して再登録する<br>
     * ・タイムスタンプが時刻を過ぎていないものは引数に指定したタイムスタンプで再登録する<br>
     */
    @Override
    public void reloadSchedule() {

        Set<String> keys = dao.getKeys();
        for (String key : keys) {
            try {
                int id = Integer.parseInt(key);
                Notification notification = dao.get(key);

                // Past-due entries are re-armed and stored again with time 0, which lies in the
                // past and fires at once. For example, an entry due an hour ago shows right after
                // the reload, while a future entry keeps its time.
                if (System.currentTimeMillis() > notification.getTime()) {
                    setSchedule(id, notification.getTitle(), notification.getBody(), 0, notification.getSmallIconName(),
                        notification.getChannelId(), notification.getChannelGroupId());
                } else {
                    setSchedule(id, notification.getTitle(), notification.getBody(), notification.getTime(), notification.getSmallIconName(),
                        notification.getChannelId(), notification.getChannelGroupId());
                }
            } catch (Exception e) {
                // A failure on one key, such as a bad id or a JSON error, is logged, and the loop
                // goes on with the next key.
                Log.e(context.getPackageName(), e.getMessage());
            }
        }
    }

    /**
     * Intentに指定した通知情報を表示登録する
     * @param intent 通知情報を含むIntent
     */
    @Override
    public void showNotification(Intent intent) {
        // -1 stands for an intent with no id extra; such an intent is only logged as invalid.
        int id = intent.getIntExtra("id", -1);

        // The finally block removes the stored entry for this id whether posting succeeded or
        // failed. A delivered alarm therefore leaves nothing for reloadSchedule to re-arm.
        try {
            if (id != -1) {
                Notification notification = dao.get(id);

                NotificationManager manager = getNotificationManager();

                // Only info.icon is used, as the fallback small icon.
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                android.app.Notification.Builder builder = null;
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
                {
					// The stored channel id is matched ignoring case, and the builder is given the
					// id of the channel found.
					List<NotificationChannel> channelList = manager.getNotificationChannels();
					NotificationChannel definedChannel = null;
					// An empty stored channel id, or no channels at all, leaves definedChannel
					// null. That ends in the exception below, which the outer catch logs, and
					// nothing is posted.
					if (!TextUtils.isEmpty(notification.getChannelId()) && channelList != null && channelList.size() > 0) {
						for (int l = 0; l<channelList.size(); l++) {
							NotificationChannel channel = channelList.get(l);
							if(channel.getId().equalsIgnoreCase(notification.getChannelId())) {
								definedChannel = channel;
								break;
							}
						}
					}

                    if (definedChannel == null)
                    {
                        // 未定義のエラー
                        throw new NullPointerException("通知を設定する前に通知チャンネルを作成するように実装を確認してください");
                    }

                    builder = new android.app.Notification.Builder(context, definedChannel.getId());
                }else {
                    builder = new android.app.Notification.Builder(context);
                }

                // タイトルがONLYSHOWBADGE_TAGの場合は本文を描画したアイコンを表示する
                boolean onlyShowBadge = false;
                if (notification.getTitle().equals(ONLYSHOWBADGE_TAG)) onlyShowBadge = true;
                // Icon.createWithBitmap needs Android 6.0, so older versions always use the
                // resource icon, even for the badge tag.
                if (!onlyShowBadge || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    int smallIcon = getDrawableResourceId(notification.getSmallIconName());
                    // getIdentifier gives 0 when no drawable has that name, and then the app's own
                    // icon is used.
                    builder.setSmallIcon(smallIcon != 0 ? smallIcon : info.icon);
                }else {
                    // Android 6.0～ 動的アイコンのみ許可

                    int size = 96;
                    Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // Alpha 0 leaves the bitmap fully transparent, so only the black text shows.
                    canvas.drawARGB(0,0,0,255);
                    TextPaint paint = new TextPaint();
                    paint.setAntiAlias(true);
                    paint.setColor(0xff000000);
                    paint.setFakeBoldText(true);
                    // Text size shrinks with body length by integer division. A 3-character body
                    // gets (96 - 6) / 3 = 30, and a 4-character body gets 90 / 4 = 22.
                    paint.setTextSize((size-6) / notification.getBody().length());
                    // Drawing starts at x 0, with the text baseline at y 72 of the 96-pixel
                    // square.
                    canvas.drawText(notification.getBody(), 0, 72, paint);
                    builder.setSmallIcon(Icon.createWithBitmap(bitmap));
                }

                builder.setWhen(System.currentTimeMillis());
                builder.setTicker(notification.getTitle());
                builder.setContentTitle(notification.getTitle());
                builder.setContentText(notification.getBody());
                builder.setNumber(1);

                // A tap opens the app's own launcher activity when one is found; otherwise it
                // falls back to UnityPlayerActivity.
                String[] launchActivityInfo = getLaunchActivityClassInfo(context);
                Intent clickIntent;
                if (launchActivityInfo != null) {
                    clickIntent = new Intent(Intent.ACTION_MAIN);
                    clickIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    clickIntent.setClassName(launchActivityInfo[0], launchActivityInfo[1]);  //PackageName, MainActivityName
                    // The activity is started from a PendingIntent outside any activity, which is
                    // why FLAG_ACTIVITY_NEW_TASK is set. RESET_TASK_IF_NEEDED brings an existing
                    // task forward as a launcher tap would.
                    clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                }else {
                    clickIntent = new Intent(context, UnityPlayerActivity.class);
                }

                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                builder.setContentIntent(pendingIntent);
                builder.setDefaults(android.app.Notification.DEFAULT_SOUND);
                builder.setAutoCancel(true);

                // Build.VERSION_CODES.JELLY_BEAN未満を判定
                // SDKバージョンが16(4.1, Jelly Bean)以上の場合はbuilder.build()
                // SDKバージョンが15(4.0.3, Ice Cream Sandwich)以下の場合はbuilder.getNotification()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Posting under the schedule id means a later notification with the same id
                    // replaces the shown one.
                    manager.notify(id, builder.build());
                } else {
                    manager.notify(id, builder.getNotification());
                }

            } else {
                Log.e(context.getPackageName(), "不正なインテント : " + id);
            }
        } catch (Exception e) {
            Log.e(context.getPackageName(), "failed to launch local notification", e);
        } finally {
            // 指定したIDの通知情報を削除する
            dao.remove(id);
        }
    }

    /**
     * ドローアブルのリソースIDを取得する
     * @param name リソース名
     * @return リソースID
     */
    private int getDrawableResourceId(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * ドローアブルを取得する
     * @param name リソース名
     * @return ドローアブル
     */
    private Drawable getDrawable(String name) {
        int id = getDrawableResourceId(name);
        return ResourcesCompat.getDrawable(context.getResources(), id, null);
    }

    /**
     * 表示中の通知情報を登録解除する
     */
    @Override
    public void cancelNotification( ) {
        NotificationManager manager = getNotificationManager();
        // Removes every notification this app is showing; stored schedules and armed alarms stay.
        manager.cancelAll();
    }

    /**
     * Alarmをセットする
     * @param intent Intent
     */
    private void setAlarm(PendingIntent intent, long time) {
        AlarmManager manager = getAlarmManager();
        // Before KitKat, set fires at the exact time. From KitKat on, set may be batched, so
        // setExact keeps the requested time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            manager.set(AlarmManager.RTC_WAKEUP, time, intent);
        } else {
            manager.setExact(AlarmManager.RTC_WAKEUP, time, intent);
        }
    }

    /**
     * Alarmを解除する
     * @param intent インテント
     */
    private void cancelAlarm(PendingIntent intent) {
        if (intent == null) {
            return;
        }
        AlarmManager manager = getAlarmManager();
        manager.cancel(intent);
        // The PendingIntent token is cancelled as well as the alarm.
        intent.cancel();
    }

    /**
     * AlarmManagerを取得する
     * @return AlarmManager
     */
    private AlarmManager getAlarmManager() {
        return (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * NotificationManagerを取得する
     * @return NotificationManager
     */
    private NotificationManager getNotificationManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            return context.getSystemService(NotificationManager.class);
        }
        else
        {
            return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    /**
     * Queries every launcher activity on the device and sorts them by display label. Returns
     * {package, class} of the first one in this package, or null if there is none. The sort
     * decides which activity wins when the app has several.
     */
    private static String[] getLaunchActivityClassInfo(Context context) {
        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        Collections.sort(list, new ResolveInfo.DisplayNameComparator(pm));

        String packageName = context.getPackageName();
        for (ResolveInfo ri : list) {
            if (ri != null && ri.activityInfo != null && packageName.equals(ri.activityInfo.packageName)) {
            	return new String[]{ri.activityInfo.packageName, ri.activityInfo.name};
            }
        }
        return null;
    }
}
