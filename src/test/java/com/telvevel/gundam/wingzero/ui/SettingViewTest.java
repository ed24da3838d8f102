/*
 * Tests the settings screen and the screens it opens. Each test connects through Session, sets the
 * Robot's fields, the app's shared preferences or whether the robot answers, and checks the text
 * shown, the toasts and the values the robot ends with. open() waits until the robot name appears
 * before tapping a row, and Host.next creates the activity that the tap started. Failure paths
 * come from calling Robot.stop() before the action, so the app's request gets no answer.
 */
package com.telvevel.gundam.wingzero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvevel.gundam.corelib.virtualrobot.robot.CleaningRobot;
import com.telvevel.gundam.corelib.virtualrobot.robot.VirtualRobot;
import com.telvevel.gundam.standin.Host;
import com.telvevel.gundam.standin.Robot;
import com.telvevel.gundam.wingzero.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14-19: settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingViewTest {

    /**
     * One hour in milliseconds, used to set the robot's clock five hours off.
     */
    private static final long HOUR = 3600 * 1000L;

    @After
    public void tearDown() {
        Session.end();
    }

    private static Activity settings() {
        Session.connect().findViewById(R.id.main_btn_setting).performClick();
        Activity settings = Host.next();
        assertTrue(settings instanceof SettingView);
        // The 500 ms let the screen's first requests to the robot get their answers before the
        // test reads the screen.
        Host.run(500);
        return settings;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Activity open(Activity settings, int row) {
        // A non-empty name shows that the screen has its robot data. The result is ignored, so
        // after 5 seconds the row is tapped anyway.
        Host.runUntil(() -> text(settings, R.id.setting_robot_name).length() > 0, 5000);
        settings.findViewById(row).performClick();
        return Host.next();
    }

    @Test
    public void showsTheRobotsNameModelFirmwareAndTheAppVersion() throws Exception {
        Robot robot = Robot.start();
        robot.firmware = "2.4.1";
        MainMenuView menu = Session.connect();
        // Changed after connecting, so the app's stored name differs from the robot's, and the
        // settings screen must show the name the robot reports.
        robot.name = "Loft Rover"; // renamed from another phone: the phone's record still says "Living room"

        menu.findViewById(R.id.main_btn_setting).performClick();
        Activity settings = Host.next();

        assertTrue(Host.runUntil(() -> "2.4.1".equals(text(settings, R.id.setting_robot_firmware_version)), 5000));
        assertTrue(Host.runUntil(() -> "Loft Rover".equals(text(settings, R.id.setting_robot_name)), 5000));
        // Model and app version are read straight away because the two waits above already show
        // that the robot's answer has arrived.
        assertEquals("M900", text(settings, R.id.setting_robot_model));
        assertEquals("1.0", text(settings, R.id.setting_robot_app_version));
    }

    @Test
    public void theVolumeBarStartsAtTheRobotsVolumeAndSetsIt() throws Exception {
        Robot robot = Robot.start();
        robot.volume = 20;
        SeekBar bar = (SeekBar) settings().findViewById(R.id.setting_volume_control);
        assertEquals(20, bar.getProgress());

        bar.setProgress(45);
        // setProgress only moves the bar; the value is sent when the listener's
        // onStopTrackingTouch runs, as at the end of a drag.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);

        assertTrue(Host.runUntil(() -> robot.volume == 45, 5000));
    }

    @Test
    public void aVolumeOutOfRangeAtConnectIsClamped() throws Exception {
        // The robot reports 80, and the bar must show 63 instead.
        Robot.start().volume = 80;

        SeekBar bar = (SeekBar) settings().findViewById(R.id.setting_volume_control);

        assertEquals(63, bar.getProgress());
    }

    @Test
    public void theSyncTimeRowSetsTheRobotsClockOrTellsItFailed() throws Exception {
        Robot robot = Robot.start();
        // commit writes synchronously, so the value is stored before settings() opens the screen.
        Host.app().getSharedPreferences("WingzeroSharedPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("CheckTimeInterval", false).commit();
        Activity settings = settings();
        // Set after the screen opens, five hours off; after the tap the robot's clock must be
        // within 5 seconds of the phone's.
        robot.clockOffsetMillis = 5 * HOUR;

        settings.findViewById(R.id.setting_rl_sync_time).performClick();
        assertTrue(Host.runUntil(() -> "The robot's clock is set.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(Math.abs(robot.clock() - System.currentTimeMillis()) < 5000);

        // With the robot stopped, the same row must give the failure toast instead.
        Robot.stop();
        settings.findViewById(R.id.setting_rl_sync_time).performClick();
        assertTrue(Host.runUntil(() -> "Cannot set the robot's clock.".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void notificationsSwitchThePreferencesTheMainMenuReads() throws Exception {
        Robot.start();
        Activity notification = open(settings(), R.id.setting_rl_notify);
        SharedPreferences preferences = Host.app().getSharedPreferences("WingzeroSharedPreferences", Context.MODE_PRIVATE);

        // Each getBoolean default is the opposite of the expected value, so a missing key fails
        // the check rather than passing it.
        notification.findViewById(R.id.tip_sync_timezone).performClick();
        assertFalse(preferences.getBoolean("SyncTimeDialog", true));
        // CheckTimeInterval is cleared between the taps, and turning the tip back on must set it
        // true again.
        preferences.edit().putBoolean("CheckTimeInterval", false).commit();
        notification.findViewById(R.id.tip_sync_timezone).performClick();
        assertTrue(preferences.getBoolean("SyncTimeDialog", false));
        assertTrue(preferences.getBoolean("CheckTimeInterval", false));

        notification.findViewById(R.id.tip_stop_robot).performClick();
        assertFalse(preferences.getBoolean("StopRobotDialog", true));
        notification.findViewById(R.id.tip_stop_robot).performClick();
        assertTrue(preferences.getBoolean("StopRobotDialog", false));
    }

    @Test
    public void renameSavesOnlyAChangedNameAndTheRobotTakesIt() throws Exception {
        Robot robot = Robot.start();
        MainMenuView menu = Session.connect();
        menu.findViewById(R.id.main_btn_setting).performClick();
        Activity settings = Host.next();
        Activity rename = open(settings, R.id.setting_rl_robot_name);
        EditText name = (EditText) rename.findViewById(R.id.settingRename_et_rename);
        TextView save = (TextView) rename.findViewById(R.id.settingRename_btn_save);
        // The field starts with the name on the phone's record. Save stays disabled for an empty
        // name and for the unchanged name, and is enabled only for a different one.
        assertEquals("Living room", name.getText().toString());
        assertFalse(save.isEnabled());
        name.setText("");
        assertFalse(save.isEnabled());
        name.setText("Living room");
        assertFalse(save.isEnabled());
        name.setText("Kitchen");
        assertTrue(save.isEnabled());

        save.performClick();

        assertTrue(Host.runUntil(() -> "Kitchen".equals(robot.name), 5000));
        // The rename screen must finish itself after the robot takes the name.
        assertTrue(Host.runUntil(rename::isFinishing, 5000));
        // Nothing resumes the screens underneath when one finishes, so the test pauses and resumes
        // settings, then the menu, as the back stack would; each must then show the new name.
        for (Activity back : new Activity[] {settings, menu}) { // back to the settings, then the menu
            new Instrumentation().callActivityOnPause(back);
            new Instrumentation().callActivityOnResume(back);
        }
        assertTrue(Host.runUntil(() -> "Kitchen".equals(text(settings, R.id.setting_robot_name)), 5000));
        assertTrue(Host.runUntil(() -> "Kitchen".equals(text(menu, R.id.main_tv_robotName)), 5000));
    }

    @Test
    public void aRenameTheRobotDoesNotTakeIsToldAndTheScreenStays() throws Exception {
        Robot.start();
        Activity rename = open(settings(), R.id.setting_rl_robot_name);
        ((EditText) rename.findViewById(R.id.settingRename_et_rename)).setText("Kitchen");
        // Stopped after the text is set, so only the save request goes unanswered.
        Robot.stop();

        rename.findViewById(R.id.settingRename_btn_save).performClick();

        assertTrue(Host.runUntil(() -> "Cannot rename the robot.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the failure the rename screen stays open, so the user can try again.
        assertFalse(rename.isFinishing());
    }

    @Test
    public void helpShowsTheRobotsHelpAndTheTroubleshootingPage() throws Exception {
        Robot.start();
        Activity help = open(settings(), R.id.setting_rl_help);
        assertTrue(help instanceof HelpForRobotActivity);
        assertTrue(Host.screen(help).contains("Start a clean from the main menu"));

        // The troubleshooting page is reached by its action, which Host.start resolves to an
        // activity.
        Activity troubleshooting = Host.start(new android.content.Intent("com.telvevel.gundam.action.HelpForApp"));
        WebView page = (WebView) troubleshooting.findViewById(R.id.help_wv_main);
        assertEquals("file:///android_res/raw/troubleshooting.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theDisconnectRowLogsOutAndReturnsToTheDeviceList() throws Exception {
        Robot robot = Robot.start();
        Activity settings = settings();

        settings.findViewById(R.id.setting_rl_disconnect).performClick();
        // Confirms the disconnect in the dialog that the row opens.
        Host.dialog().findViewById(R.id.alert_dialog_btn_positive).performClick();

        assertTrue(Session.nextScreen(10000) instanceof DeviceListView);
        // The robot must no longer record any phone as logged in, and the app's robot facade must
        // be off.
        assertEquals(null, robot.loggedInMac);
        assertEquals(VirtualRobot.ROBOT_STATUS_OFF, CleaningRobot.getInstance().getFacade().getStatus());
    }
}
