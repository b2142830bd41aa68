package jp.co.torlano.rqframework.rqlocalnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.torlano.rqframework.rqlocalnotification.service.impl.NotificationServiceImpl;

/**
 * Receives the alarms NotificationServiceImpl sets and shows the notification stored under the
 * intent's "id" extra.
 */
public class Receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (NotificationServiceImpl.ACTION.equals(intent.getAction())) {
            new NotificationServiceImpl(context).showNotification(intent);
        }
    }
}
