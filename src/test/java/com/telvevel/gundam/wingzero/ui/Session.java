package com.telvevel.gundam.wingzero.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;

import com.telvevel.gundam.corelib.virtualrobot.robot.CleaningRobot;
import com.telvevel.gundam.standin.Host;
import com.telvevel.gundam.standin.Robot;
import com.telvevel.gundam.wingzero.R;

/** What the user does to reach the app's screens: find the robot, connect to it. */
final class Session {

    private Session() {
    }

    /** Lets the app run until it starts an activity, then creates that activity. */
    static Activity nextScreen(long millis) {
        // peekNextStartedActivity leaves the intent queued, so Host.next() can still take it.
        Host.runUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null, millis);
        return Host.next();
    }

    /** Lets the app run until a dialog holding the view viewId shows; returns it, or null. */
    static Dialog dialogWith(int viewId, long millis) {
        Host.runUntil(() -> Host.dialog() != null && Host.dialog().findViewById(viewId) != null, millis);
        Dialog dialog = Host.dialog();
        // Checked again because runUntil may have timed out; the result is null unless the dialog
        // is up and holds viewId.
        return dialog != null && dialog.findViewById(viewId) != null ? dialog : null;
    }

    /** Taps the first robot of the device list. */
    static Activity chooseRobot() {
        // The SSID is wrapped in double quotes, the form Android reports for a UTF-8 network name.
        Host.joinWifi("\"HomeWifi\"");
        Activity list = Host.launch();
        // The list fills from a discovery that takes time; tapping child 0 before that would find
        // no row.
        Host.run(4000);
        ((LinearLayout) list.findViewById(R.id.connect_ll_deviceList)).getChildAt(0).performClick();
        return Host.next();
    }

    /** Connects to the robot stand-in as the user does; returns the main menu. */
    static MainMenuView connect() {
        chooseRobot();
        // Connecting can take long, hence the 40 second limit.
        MainMenuView menu = (MainMenuView) nextScreen(40000);
        Host.run(500);
        return menu;
    }

    /** Ends the session as the app's process ends: the robot's link closed, the stand-in off. */
    static void end() {
        // The app's link is closed first, then its services, and only then the Robot, so nothing
        // is left talking to it when it stops.
        CleaningRobot.getInstance().getFacade().deactivate();
        Host.stopServices();
        Robot.stop();
    }
}
