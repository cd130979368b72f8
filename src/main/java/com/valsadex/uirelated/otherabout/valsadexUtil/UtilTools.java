/*
 * Stateless static helpers for the screens: each one fetches the system service it needs from the
 * given context on every call and keeps nothing between calls.
 */
package com.valsadex.uirelated.otherabout.valsadexUtil;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.otherabout.Language.Strings;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Small helpers shared by the screens.
 */
public class UtilTools {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showResultToast(Context context, boolean success) {
        // The flag only chooses between two string resources, which are resolved through Strings
        // with the same context.
        showToast(context, Strings.getString(success ? R.string.App_Operate_Success : R.string.App_Operate_Fail, context));
    }

    /** Formats a byte count given as text, e.g. "1536" gives "1.50KB". */
    public static String FormetFileSize(String size) {
        // Throws NumberFormatException unless size is a whole number; negative sizes take the
        // first branch, so "-5" gives -5B.
        long bytes = Long.parseLong(size);
        // DecimalFormat uses the default locale's symbols, so in some locales 1536 prints as
        // 1,50KB.
        DecimalFormat df = new DecimalFormat("#0.00");
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024L * 1024) {
            return df.format(bytes / 1024.0) + "KB";
        } else if (bytes < 1024L * 1024 * 1024) {
            return df.format(bytes / (1024.0 * 1024)) + "MB";
        }
        return df.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** part / total rounded to the given number of decimals; 0 when total is 0. */
    public static double getRoundDecimal(long part, long total, int scale) {
        if (total == 0) {
            return 0;
        }
        // Divides at the given scale with half-up rounding, so 2 of 3 at scale 2 gives 0.67 before
        // doubleValue converts it.
        return new BigDecimal(part).divide(new BigDecimal(total), scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static String acceptCurrentWifiId(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // Strips the quotes Android puts around a UTF-8 network name; missing connection info or a
        // missing SSID gives an empty string.
        return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
    }

    public static boolean isGpsOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts, so network location alone still gives false.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** GPS can only be switched by the user: opens the location settings. */
    public static void openGPS(boolean open, Activity activity) {
        if (open) {
            // Nothing here reports what the user chose, so callers must check isGpsOpen again when
            // they resume.
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Recent Android versions list only the caller's own processes, which is all this loop
        // needs.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Matches the package name exactly, so a process with a suffixed name is not counted.
            if (info.processName.equals(context.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean activityIsForeground(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android 5 this returns only the caller's own tasks, so only this app's activities
        // can be detected, and className must be fully qualified.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && className.equals(tasks.get(0).topActivity.getClassName());
    }

    /** Posts a notification that opens the given activity. */
    public static void sendNotification(Context context, Class<?> cls, String title, String content) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android O. Creating one with an existing id only updates
            // it, so the channel's name follows the latest title.
            nm.createNotificationChannel(new NotificationChannel("wd", title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // FLAG_IMMUTABLE is required from Android 12. The fixed notification id 1 makes each new
        // notification replace the previous one.
        PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, cls), PendingIntent.FLAG_IMMUTABLE);
        nm.notify(1, new NotificationCompat.Builder(context, "wd").setSmallIcon(R.drawable.ic_device_insert)
                .setContentTitle(title).setContentText(content).setContentIntent(pi).setAutoCancel(true).build());
    }
}
