/*
 * Runs the connect flow end to end: a robot is chosen from the device list and, on success,
 * MainMenuView opens. Session wraps choosing and connecting, and Session.end after each test tears
 * the connection down. The tests cover a normal login, a refused login, a robot reached on its own
 * access point, an access point the phone never joins, and a robot that stops answering, whose
 * failure dialog offers retry, cancel and help. Robot.start and Robot.stop, called at the right
 * moments, decide whether each attempt can reach the robot.
 */
package com.telvevel.gundam.wingzero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvevel.gundam.corelib.virtualrobot.robot.CleaningRobot;
import com.telvevel.gundam.corelib.virtualrobot.robot.VirtualRobot;
import com.telvevel.gundam.standin.Host;
import com.telvevel.gundam.standin.Robot;
import com.telvevel.gundam.wingzero.R;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;

/** Job 2: connect to a chosen robot. */
@RunWith(RobolectricTestRunner.class)
public class ConnectingActivityTest {

    @After
    public void tearDown() {
        // Ending the session after each test stops the next test from inheriting a connected
        // robot.
        Session.end();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void choosingTheRobotOpensTheMainMenuWithItsNameStatusAndBattery() throws Exception {
        Robot robot = Robot.start();

        MainMenuView menu = Session.connect();

        assertEquals("Living room", text(menu, R.id.main_tv_robotName));
        assertEquals("Standby", text(menu, R.id.main_tv_statusInfo));
        ImageView battery = (ImageView) menu.findViewById(R.id.main_iv_power_capacity);
        assertEquals(R.drawable.battery_100, shadowOf(battery.getDrawable()).getCreatedFromResId());
        // The robot records the phone's MAC address when the login succeeds.
        assertEquals(Host.PHONE_MAC, robot.loggedInMac);
        assertEquals(VirtualRobot.ROBOT_STATUS_ACTIVATED, CleaningRobot.getInstance().getFacade().getStatus());
        // This registers a listener on the facade after connecting; the shown asserts do not
        // depend on it.
        CleaningRobot.getInstance().getFacade().registerCleaningComponent((id, value) -> { });
    }

    @Test
    public void aRobotRefusingTheLoginIsNotConnected() throws Exception {
        // A wrong password makes the robot refuse the login.
        Robot.start().password = "00000";
        Session.chooseRobot();

        // This waits up to 30 s for the failure dialog; the facade must then be back at
        // ROBOT_STATUS_OFF.
        assertTrue(Host.runUntil(() -> Host.dialog() != null, 30000));
        assertEquals("Cannot connect to the robot.",
                ((TextView) Host.dialog().findViewById(R.id.alert_dialog_tv_msg)).getText().toString());
        assertEquals(VirtualRobot.ROBOT_STATUS_OFF, CleaningRobot.getInstance().getFacade().getStatus());
    }

    /** Chooses the robot that offers its own access point and agrees to switch to it. */
    private static void chooseAccessPointRobot() {
        WifiManager wifi = (WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE);
        // The scan offers a single access point whose name ends in the robot's model, and the
        // phone starts on another network.
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("TAB@M900-5566", "00:11:22:33:55:66", "[ESS]", -40, 2412)));
        Host.joinWifi("\"HomeWifi\"");
        Activity list = Host.launch();
        // Waiting 4 s lets the device list fill in before the click.
        Host.run(4000);
        LinearLayout robots = (LinearLayout) list.findViewById(R.id.connect_ll_deviceList);
        // The access point robot is taken as the last row of the list.
        robots.getChildAt(robots.getChildCount() - 1).performClick();
        Dialog switchAp = Host.dialog();
        // Accepting the switch dialog starts joining the robot's network. Host.next then moves to
        // the screen that was started.
        switchAp.findViewById(R.id.alert_dialog_btn_positive).performClick();
        Host.next();
    }

    @Test
    public void aRobotInAccessPointModeIsReachedOnItsOwnNetwork() throws Exception {
        Robot.start();
        chooseAccessPointRobot();
        Intent joined = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // This waits until the app listens for network changes. Without the wait, the switch below
        // could happen before any receiver sees it.
        Host.runUntil(() -> shadowOf(Host.app()).hasReceiverForIntent(joined), 5000);

        Host.switchWifi("\"TAB@M900-5566\"");
        // This waits up to 40 s for the screen after connecting.
        Activity menu = Session.nextScreen(40000);

        assertTrue(menu instanceof MainMenuView);
        assertEquals("Living room", text(menu, R.id.main_tv_robotName));
    }

    @Test
    public void aRobotWhoseAccessPointThePhoneNeverJoinsShowsTheFailure() throws Exception {
        Robot.start();
        // The phone never switches to the robot's network, so the join fails with the Wi-Fi
        // message.
        chooseAccessPointRobot();

        assertTrue(Host.runUntil(() -> Host.dialog() != null, 30000));
        assertEquals("Cannot connect to the robot's Wi-Fi network.",
                ((TextView) Host.dialog().findViewById(R.id.alert_dialog_tv_msg)).getText().toString());
    }

    @Test
    public void aRobotNotAnsweringShowsTheFailureWithRetry() throws Exception {
        Robot.start();
        Session.chooseRobot();
        // The robot stops right after it is chosen, so the connection attempt fails.
        Robot.stop();
        Host.runUntil(() -> Host.dialog() != null, 30000);
        Dialog failed = Host.dialog();
        assertEquals("Cannot connect to the robot.",
                ((TextView) failed.findViewById(R.id.alert_dialog_tv_msg)).getText().toString());

        // The robot is restarted before Retry, so the second attempt reaches it.
        Robot.start();
        failed.findViewById(R.id.alert_dialog_btn_positive).performClick();

        assertTrue(Session.nextScreen(40000) instanceof MainMenuView);
    }

    @Test
    public void cancelAfterAFailureReturnsToTheListAndTroubleshootingOpensHelp() throws Exception {
        Robot.start();
        Activity connecting = Session.chooseRobot();
        Robot.stop();
        Host.runUntil(() -> Host.dialog() != null, 30000);
        // The customer service link in the failure dialog opens help.
        Host.dialog().findViewById(R.id.alert_dialog_tv_customer_service).performClick();
        assertTrue(Host.next() instanceof HelpForAppActivity);

        Robot.start();
        // A second failed attempt, on a fresh connecting screen, tests cancelling.
        connecting = Session.chooseRobot();
        Robot.stop();
        Host.runUntil(() -> Host.dialog() != null, 30000);
        Host.dialog().findViewById(R.id.alert_dialog_btn_negative).performClick();

        // Cancel closes the connecting screen and leaves the robot status at ROBOT_STATUS_OFF.
        assertTrue(connecting.isFinishing());
        assertEquals(VirtualRobot.ROBOT_STATUS_OFF, CleaningRobot.getInstance().getFacade().getStatus());
    }
}
