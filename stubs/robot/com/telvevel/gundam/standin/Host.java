package com.telvevel.gundam.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Stand-in for the Android device that hosts the app under Robolectric: its Wi-Fi on this
 * machine's loopback, the user's permission grant, and the system's part that Robolectric only
 * records: starting the activities and services the app asks for, and letting time pass.
 */
public final class Host {

    public static final String PHONE_MAC = "aa:bb:cc:dd:ee:01";
    private static final long STEP = 20;
    private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<>();

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The phone joins the Wi-Fi network ssid on this machine: IP 127.0.0.1 with netmask
     * 255.255.255.255, so the broadcast address of discovery is 127.0.0.1. The user grants
     * the location permission.
     */
    public static void joinWifi(String ssid) {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        try {
            shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(info).setMacAddress(PHONE_MAC);
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.netmask = 0xffffffff;
        shadowOf(wifi).setDhcpInfo(dhcp);
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The phone moves to the Wi-Fi network ssid, on this machine too, and says so in a broadcast. */
    public static void switchWifi(String ssid) {
        joinWifi(ssid);
        Intent changed = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        changed.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(changed);
    }

    /** Starts the app as the launcher does: its MAIN/LAUNCHER activity. */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity that answers intent. */
    public static Activity start(Intent intent) {
        ResolveInfo resolved = app().getPackageManager().resolveActivity(intent, 0);
        if (resolved == null) {
            throw new IllegalStateException("No activity answers " + intent);
        }
        try {
            Class<? extends Activity> type = Class.forName(resolved.activityInfo.name).asSubclass(Activity.class);
            // Every intent builds a new activity, whereas Android can reuse a running one for
            // launch modes or flags such as FLAG_ACTIVITY_SINGLE_TOP.
            return Robolectric.buildActivity(type, new Intent(intent)).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity the app started, now created, or null when it started none. */
    public static Activity next() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Creates and starts the services the app started; destroys those it stopped. */
    public static void services() {
        for (Intent intent = shadowOf(app()).getNextStartedService(); intent != null;
                intent = shadowOf(app()).getNextStartedService()) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = sServices.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                sServices.put(name, service);
            }
            // Every start command gets flags 0 and startId 1 here, whereas Android gives each
            // start of a running service the next startId, so only the first start's id matches.
            service.withIntent(intent).startCommand(0, 1);
        }
        for (Intent intent = shadowOf(app()).getNextStoppedService(); intent != null;
                intent = shadowOf(app()).getNextStoppedService()) {
            ServiceController<? extends Service> service = sServices.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
    }

    /** Whether the service of that class runs. */
    public static boolean running(Class<? extends Service> service) {
        services();
        return sServices.containsKey(service.getName());
    }

    /** Stops every service still running, as when the app's process ends. */
    public static void stopServices() {
        // Each service gets onDestroy here, which Android does not call when it ends the app's
        // process.
        for (ServiceController<? extends Service> service : sServices.values()) {
            service.destroy();
        }
        sServices.clear();
    }

    /** Lets millis of the app's time pass, with real time for its threads and the robot. */
    public static void run(long millis) {
        runUntil(() -> false, millis);
    }

    /**
     * Lets the app's time pass until done holds, for at most millis; says whether it holds.
     * The app's clock runs at most twice as fast as real time, which its threads and the robot use.
     */
    public static boolean runUntil(BooleanSupplier done, long millis) {
        for (long passed = 0; passed < millis; passed += STEP) {
            services();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(STEP / 2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        services();
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** The dialog on top, or null when none shows. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The texts a user sees on the activity and the dialog over it, one per line. */
    public static String screen(Activity activity) {
        StringBuilder texts = new StringBuilder();
        texts(activity.getWindow().getDecorView(), texts);
        Dialog dialog = dialog();
        if (dialog != null) {
            texts(dialog.getWindow().getDecorView(), texts);
        }
        return texts.toString();
    }

    private static void texts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), texts);
            }
        }
    }
}
