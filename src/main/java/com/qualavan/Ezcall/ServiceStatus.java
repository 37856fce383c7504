/*
 * Works out whether the calling service can run on this device and posts a status notification
 * when that changes. currentStatus checks, in order, activation, a subscriber id on a real device,
 * roaming against the country of the stored phone number, and the user's enabled flag, returning
 * the first failing code or OK. checkStatus keeps the last result in a static field and rebuilds
 * the notification only when the code differs, so repeated calls with an unchanged state post
 * nothing.
 */
package com.qualavan.Ezcall;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.qualavan.Ezcall.activity.HomeActivity;

public class ServiceStatus {
    public static final int ERROR_DISABLED = 4;
    public static final int ERROR_ID_MISMATCH = 2;
    public static final int ERROR_LAST = 4;
    public static final int ERROR_NOT_ACTIVATED = 1;
    public static final int ERROR_ROAMING = 3;
    public static final int OK = 0;
    /**
     * -1 matches no code currentStatus returns, so the first checkStatus call always counts as a
     * change and posts a notification.
     */
    static int status = -1;

    public static String getReason(int status_code, Context mContext) {
        // The array is indexed by status code, so its order must follow the constants 0 to 4;
        // ERROR_LAST bounds the index.
        int[] s = {R.string.notify_enjoy_your_calls, R.string.notify_account_is_not_activated, R.string.notify_new_sim_card_detected, R.string.notify_roamng_tips, R.string.notify_service_disabled_by_user};
        if (status_code >= OK && status_code <= ERROR_LAST) {
            return mContext.getString(s[status_code]);
        }
        // Codes outside 0..ERROR_LAST, such as the initial -1, are formatted into the invalid-code
        // message.
        return String.format(mContext.getString(R.string.notify_invalid_error_code), status_code);
    }

    // An all-zero device id indicates an emulator.
    private static boolean isEmulator(String device_id) {
        // An empty id also returns true, since the loop never runs.
        for (int i = 0; i < device_id.length(); i++) {
            if (device_id.charAt(i) != '0') {
                return false;
            }
        }
        return true;
    }

    public static boolean isRoaming(Context mContext) {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Roaming alone is not enough: it counts only when the network country is known and
        // differs from the country derived from the stored phone number, compared
        // case-insensitively.
        if (tm.isNetworkRoaming()) {
            String network_country = tm.getNetworkCountryIso();
            if (network_country != null && !network_country.equals("")) {
                String my_phone = Settings.getPhoneNumber(mContext);
                String my_phone_country = CountryPrefix.getCountryCode(my_phone, mContext);
                if (!my_phone_country.equalsIgnoreCase(network_country)) {
                    Log.w("ezcall", "ServiceStatus::isRoaming() return TRUE, myCountry(" + my_phone + ") is " + my_phone_country + " and network country is " + network_country);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    public static int currentStatus(Context mContext) {
        if (!Settings.getActivated(mContext)) {
            return ERROR_NOT_ACTIVATED;
        }
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String device_id = tm.getDeviceId();
        // The SIM check is skipped when no device id is reported or the id is all zeros, so
        // emulators without a subscriber id are not flagged.
        if (device_id != null && !isEmulator(device_id) && !hasSIMCard(mContext)) {
            return ERROR_ID_MISMATCH;
        }
        if (isRoaming(mContext)) {
            return ERROR_ROAMING;
        }
        if (!Settings.getEnabled(mContext)) {
            return ERROR_DISABLED;
        }
        return OK;
    }

    public static void checkStatus(Context mContext) {
        int new_status = currentStatus(mContext);
        if (status != new_status) {
            Log.i("ezcall", "ServiceStatus::checkServiceStatus() : status is changed from " + status + " to " + new_status + "(" + getReason(new_status, mContext) + ");");
            status = new_status;
            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            int icon = R.drawable.jinggling_on;
            CharSequence tickerText = String.format(mContext.getString(R.string.notify_service_is_on), mContext.getString(R.string.app_name));
            // Roaming still counts as service on; it also turns on callback in settings.
            if (status != OK && status != ERROR_ROAMING) {
                icon = R.drawable.jinggling_off;
                tickerText = String.format(mContext.getString(R.string.notify_service_is_off), mContext.getString(R.string.app_name));
            } else if (status == ERROR_ROAMING) {
                Settings.putCallbackEnabled(mContext, true);
            }
            long when = System.currentTimeMillis();
            Notification notification = new Notification(icon, tickerText, when);
            CharSequence contentTitle = tickerText;
            CharSequence contentText = getReason(status, mContext);
            Intent notificationIntent = new Intent(mContext, HomeActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
            notification.setLatestEventInfo(mContext, contentTitle, contentText, contentIntent);
            // The fixed id 1 makes each new notification replace the previous one.
            mNotificationManager.notify(1, notification);
        }
    }

    public static boolean hasSIMCard(Context mContext) {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String sub_id = tm.getSubscriberId();
        if (sub_id == null || sub_id.equals("")) {
            return false;
        }
        return true;
    }
}
