package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Stand-in for the Android support library's LocalBroadcastManager (not served by any registry):
 * only the members this app calls, handed on to the framework's broadcasts of the application context.
 */
public class LocalBroadcastManager {

    private final Context mContext;

    private LocalBroadcastManager(Context context) {
        mContext = context;
    }

    public static LocalBroadcastManager getInstance(Context context) {
        return new LocalBroadcastManager(context.getApplicationContext());
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mContext.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        mContext.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        mContext.sendBroadcast(intent);
        // Always true, unlike the library, which gives false when no receiver matches.
        return true;
    }
}
