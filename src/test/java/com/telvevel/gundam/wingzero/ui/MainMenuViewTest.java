/*
 * Drives the main menu against a started Robot: the Go and Charge buttons, the status, battery and
 * date shown, the robot clock check, and the Job button's stop-then-edit path. Tests set the
 * Robot's status, power, battery, warning or clock offset fields and poll with Host.runUntil until
 * the Robot or the menu text follows. Two preferences change the flow: SyncTimeDialog decides
 * whether the clock question is asked, and StopRobotDialog whether stopping a cleaning robot is
 * confirmed first. Session.end closes the connection after each test.
 */
package com.telvevel.gundam.wingzero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevel.gundam.standin.Host;
import com.telvevel.gundam.standin.Robot;
import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.data.JobTemplate;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 5, 6, 7 and 13: the main menu's control, live status, clock check, stopping before editing. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuViewTest {

    /**
     * One hour in milliseconds, the unit of the Robot's clock offset.
     */
    private static final long HOUR = 3600 * 1000L;

    @After
    public void tearDown() {
        Session.end();
    }

    private static String status(Activity menu) {
        return ((TextView) menu.findViewById(R.id.main_tv_statusInfo)).getText().toString();
    }

    private static boolean shows(Activity menu, String status) {
        // Polls for up to fifteen seconds until the status text equals the string exactly.
        return Host.runUntil(() -> status.equals(status(menu)), 15000);
    }

    private static void preference(String key, boolean value) {
        // commit writes synchronously, so the value is stored before the next connect reads it.
        Host.app().getSharedPreferences("WingzeroSharedPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean(key, value).commit();
    }

    @Test
    public void startStopAndDockDriveTheRobot() throws Exception {
        Robot robot = Robot.start();
        MainMenuView menu = Session.connect();

        menu.findViewById(R.id.btn_main_menu_go).performClick();
        // Go is one button for both start and stop; each press is checked through status and
        // power, 21 and 3 here, then 19 and 9.
        assertTrue(Host.runUntil(() -> robot.status == 21 && robot.power == 3, 5000));
        assertTrue(shows(menu, "Auto cleaning"));

        menu.findViewById(R.id.btn_main_menu_go).performClick();
        assertTrue(Host.runUntil(() -> robot.status == 19 && robot.power == 9, 5000));
        assertTrue(shows(menu, "Standby"));

        menu.findViewById(R.id.btn_main_menu_charge).performClick();
        assertTrue(Host.runUntil(() -> robot.status == 25, 5000));
        // The two calls run in order, so the text must show "Returning to dock" before it reaches
        // "Charging", or this first poll fails.
        assertTrue(shows(menu, "Returning to dock"));
        assertTrue(shows(menu, "Charging"));
    }

    @Test
    public void statusBatteryAndClockFollowTheRobot() throws Exception {
        Robot robot = Robot.start();
        MainMenuView menu = Session.connect();
        // The date field must show today's local date as yyyy/MM/dd.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()),
                ((TextView) menu.findViewById(R.id.main_tv_date)).getText().toString());

        robot.status = 26;
        robot.power = 3;
        robot.battery = 30;

        assertTrue(shows(menu, "Wall following"));
        ImageView battery = (ImageView) menu.findViewById(R.id.main_iv_power_capacity);
        assertTrue(Host.runUntil(
                () -> shadowOf(battery.getDrawable()).getCreatedFromResId() == R.drawable.battery_40, 10000));
        robot.warning = 4;
        assertTrue(shows(menu, "Warning"));
    }

    @Test
    public void aRobotClockAnHourOffIsSetAfterTheUserAgrees() throws Exception {
        Robot robot = Robot.start();
        robot.clockOffsetMillis = 2 * HOUR;
        Session.connect();

        // This wait is not asserted: if no dialog comes, the next lines get null and fail there.
        Host.runUntil(() -> Host.dialog() != null, 5000);
        Dialog sync = Host.dialog();
        assertEquals("Robot clock", ((TextView) sync.findViewById(R.id.alert_dialog_tv_title)).getText().toString());
        // Ticks the never-show box before agreeing, which must later leave SyncTimeDialog false.
        sync.findViewById(R.id.alert_dialog_never_show).performClick();
        sync.findViewById(R.id.alert_dialog_btn_positive).performClick();

        // The robot's clock must end up within five seconds of the test machine's.
        assertTrue(Host.runUntil(() -> Math.abs(robot.clock() - System.currentTimeMillis()) < 5000, 10000));
        assertTrue(Host.runUntil(() -> Host.dialog() == null, 10000)); // the progress shown meanwhile ends
        assertFalse(Host.app().getSharedPreferences("WingzeroSharedPreferences", Context.MODE_PRIVATE)
                .getBoolean("SyncTimeDialog", true));
    }

    @Test
    public void cancelLeavesTheRobotClockAloneOnLaterConnects() throws Exception {
        Robot robot = Robot.start();
        robot.clockOffsetMillis = 2 * HOUR;
        Session.connect();
        Host.runUntil(() -> Host.dialog() != null, 5000);
        // Cancel must be remembered: the second connect, with the same two-hour offset, asks
        // nothing and changes nothing.
        Host.dialog().findViewById(R.id.alert_dialog_btn_negative).performClick();
        Session.end();

        Robot again = Robot.start();
        again.clockOffsetMillis = 2 * HOUR;
        Session.connect();
        Host.run(1000);

        assertNull(Host.dialog());
        assertEquals(2 * HOUR, again.clockOffsetMillis);
    }

    @Test
    public void clockCheckRules() throws Exception {
        // a robot that lost its clock is set without asking
        Robot robot = Robot.start();
        // An offset of minus now puts the robot's clock at the epoch.
        robot.clockOffsetMillis = -System.currentTimeMillis();
        Session.connect();
        assertTrue(Host.runUntil(() -> Math.abs(robot.clock() - System.currentTimeMillis()) < 5000, 5000));
        assertNull(Host.dialog());
        Session.end();

        // half an hour off is left alone
        Robot late = Robot.start();
        // Half an hour is left alone; together with the two-hour offsets that ask, this places the
        // asking threshold above 30 minutes and at most two hours.
        late.clockOffsetMillis = HOUR / 2;
        Session.connect();
        Host.run(1000);
        assertNull(Host.dialog());
        assertEquals(HOUR / 2, late.clockOffsetMillis);
        Session.end();

        // with the dialog turned off, an hour off is set without asking
        preference("SyncTimeDialog", false);
        // The preference was written after the first two cases, so it affects only this third one.
        Robot off = Robot.start();
        off.clockOffsetMillis = 3 * HOUR;
        Session.connect();
        assertTrue(Host.runUntil(() -> Math.abs(off.clock() - System.currentTimeMillis()) < 5000, 5000));
        assertNull(Host.dialog());
    }

    private static MainMenuView cleaning(Robot robot, int status) {
        // Status and power are set before connecting, so the menu opens on a cleaning robot.
        robot.status = status;
        robot.power = 3;
        MainMenuView menu = Session.connect();
        // Waits for the status text to leave "Standby"; the result is not checked.
        Host.runUntil(() -> !"Standby".equals(status(menu)), 5000);
        menu.findViewById(R.id.btn_main_menu_job).performClick();
        return menu;
    }

    private static void editsTheMapWithTheFirstTemplate(Intent intent) {
        assertEquals("com.telvevel.gundam.action.EditJobMap", intent.getAction());
        // The editor intent must carry template 0 as its serializable extra.
        assertEquals(0, ((JobTemplate) intent.getSerializableExtra("jobTemplate")).getTemplateId());
    }

    @Test
    public void theJobButtonStopsACleaningRobotThenOpensTheMapEditor() throws Exception {
        // With the dialog turned off, the Job press stops the robot without asking.
        preference("StopRobotDialog", false);
        Robot robot = Robot.start();
        cleaning(robot, 21);

        Activity waiting = Host.next();
        // WaitingRobotStopActivity must be shown while the robot stops.
        assertTrue(waiting instanceof WaitingRobotStopActivity);
        assertTrue(Host.runUntil(() -> robot.status == 19, 5000));
        // Waits up to a minute for the editor to be started; peeking leaves the intent for the
        // next line to take.
        Host.runUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null, 60000);

        editsTheMapWithTheFirstTemplate(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void onAFreshInstallTheStopDialogAsksAndContinueStopsTheRobotAndOpensTheMapEditor() throws Exception {
        Robot robot = Robot.start();
        cleaning(robot, 26);

        // No preference is written, so the fresh default asks before stopping.
        Host.dialog().findViewById(R.id.alert_dialog_btn_positive).performClick();

        assertTrue(Host.runUntil(() -> robot.status == 19, 5000));
        editsTheMapWithTheFirstTemplate(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void aRobotThatDoesNotStopShowsTheStopFailedDialog() throws Exception {
        preference("StopRobotDialog", false);
        Robot robot = Robot.start();
        // stuck is expected to keep the robot from reaching standby.
        robot.stuck = true;
        cleaning(robot, 22);
        // Takes the waiting screen off the queue, so the final check sees only what is started
        // after it.
        Host.next();

        Dialog failed = Session.dialogWith(R.id.alert_dialog_tv_description, 60000);

        assertEquals("The robot did not stop.",
                ((TextView) failed.findViewById(R.id.alert_dialog_tv_description)).getText().toString());
        // No editor may be started when the stop fails.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }
}
