package org.renralor.android.g4partner.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Device and user helpers shared by the screens and services.
 */
public class DeviceUtil {

    /**
     * Below 1000 m in whole metres ("850 m"), above that in kilometres with one decimal.
     */
    public static String getDistanceString(float meters) {
        if (meters < 1000) {
            return Math.round(meters) + " m";
        }
        return String.format("%.1f km", meters / 1000);
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The Ampego account e-mail once logged in, else the e-mail the user typed ("" if none).
     */
    public static String getEmail(Context context) {
        PrefsSaveUtil prefsSaveUtil = new PrefsSaveUtil(context);
        String email = prefsSaveUtil.getAmpegoEmail();
        return email != null ? email : prefsSaveUtil.getEmail();
    }

    public static String getPhoneLanguage() {
        return Utils.getLang();
    }
}
