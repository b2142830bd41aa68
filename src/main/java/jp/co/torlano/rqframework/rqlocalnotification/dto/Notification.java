/*
 * Holds one scheduled local notification as a plain value object; the constructor sets all seven
 * fields and no member shown changes them afterwards. The notification service hands it out from
 * getSchedule. time is an epoch-millis instant, and smallIconName is looked up as a drawable
 * resource name.
 */
package jp.co.torlano.rqframework.rqlocalnotification.dto;

/**
 * 予約された通知情報
 */
public class Notification {
    /**
     * Key that getSchedule(int) and cancelSchedule(int) in the service look a notification up by.
     */
    private int id;
    private String title;
    private String body;
    /** 通知の時間 (epoch millis) */
    private long time;
    /** drawable resource name of the small icon */
    private String smallIconName;
    /**
     * Channel the notification is posted on; createChannel in the service sets up channels and
     * groups under these ids.
     */
    private String channelId;
    private String channelGroupId;

    public Notification(int id, String title, String body, long time, String smallIconName, String channelId, String channelGroupId) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.time = time;
        this.smallIconName = smallIconName;
        this.channelId = channelId;
        this.channelGroupId = channelGroupId;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public long getTime() {
        return time;
    }

    public String getSmallIconName() {
        return smallIconName;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelGroupId() {
        return channelGroupId;
    }
}
