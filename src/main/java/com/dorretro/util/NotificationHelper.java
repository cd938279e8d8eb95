/*
 * Posts one auto-cancelling notification that launches the given Intent as an activity when
 * tapped.
 */
package com.dorretro.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationHelper{
    private static NotificationManager nm;
    
    public static void showNotification(Context context,Intent intent,int icon,String tickertext,
    		String title,String content){
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
       
        Notification  notification = new Notification(icon,tickertext,System.currentTimeMillis());
        // DEFAULT_ALL turns on the default sound, vibration and lights; FLAG_AUTO_CANCEL removes
        // the notification once tapped.
        notification.defaults = Notification.DEFAULT_ALL;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
         
       PendingIntent  pt= PendingIntent.getActivity(context, 0, intent, 0);
        
        notification.setLatestEventInfo(context, title, content,pt); 
        // Notification id and PendingIntent request code are both 0, so each call replaces the
        // previous notification instead of adding another.
        nm.notify(0, notification);
    }
}
