/*
 * Tests the screen that gives the home Wi-Fi settings to the robot. sendHomeNet seeds the phone's
 * scan results with two access points and walks from settings to the scan list. It checks the
 * manual-setting dialog and the password dialog, confirms the send, and builds the
 * SetupConnectionView that the app then started. The tests check the profile and mode the robot
 * ends with, the success screen and its way back to the device list, and the retry after the robot
 * stops taking settings.
 */
package com.telvevel.gundam.wingzero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.InputType;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvevel.gundam.standin.Host;
import com.telvevel.gundam.standin.Robot;
import com.telvevel.gundam.wingzero.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;

/** Job 22: put the robot on the home Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class WifiScanViewTest {

    @After
    public void tearDown() {
        Session.end();
    }

    /** From the settings' Wi-Fi row to the password sent for the access point HomeNet. */
    private static ActivityController<SetupConnectionView> sendHomeNet(Runnable beforeSending) {
        WifiManager wifi = (WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE);
        // Seeded before the scan screen opens, so its list holds exactly these two: a WPA2 network
        // first, then an open one.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "00:aa:bb:cc:dd:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
                ShadowScanResult.newInstance("Cafe", "00:aa:bb:cc:dd:02", "[ESS]", -70, 2412)));
        Session.connect().findViewById(R.id.main_btn_setting).performClick();
        Host.next().findViewById(R.id.setting_rl_wifi).performClick();
        Activity scan = Host.next();
        assertTrue(scan instanceof WifiScanView);
        // The 200 ms let the screen build its access-point rows from the scan results.
        Host.run(200);
        LinearLayout aps = (LinearLayout) scan.findViewById(R.id.wifiScan_ll_ap);
        assertEquals(2, aps.getChildCount());
        assertEquals("HomeNet", ((TextView) aps.getChildAt(0).findViewById(R.id.wifiAp_tv_leftText)).getText().toString());
        assertEquals(1, ((LinearLayout) scan.findViewById(R.id.wifiScan_ll_manualSetting)).getChildCount());
        ((LinearLayout) scan.findViewById(R.id.wifiScan_ll_manualSetting)).getChildAt(0).performClick();
        Dialog manual = Host.dialog();
        // Ticking show-password must switch the field to a visible-password variation; the mask
        // keeps only the variation bits of the input type.
        manual.findViewById(R.id.wifiManualSetting_cb_showPassword).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, InputType.TYPE_MASK_VARIATION
                & ((EditText) manual.findViewById(R.id.wifiManualSetting_tv_passwordInput)).getInputType());
        // Dismissed so that Host.dialog, which returns the top showing dialog, finds the password
        // dialog next.
        manual.dismiss();

        aps.getChildAt(0).performClick();
        Dialog password = Host.dialog();
        TextView send = (TextView) password.findViewById(R.id.wifiPassword_btn_send);
        ((EditText) password.findViewById(R.id.wifiPassword_et_passwordInput)).setText("short");
        assertFalse(send.isEnabled());
        ((EditText) password.findViewById(R.id.wifiPassword_et_passwordInput)).setText("secret-pass");
        assertTrue(send.isEnabled());
        send.performClick();
        // Runs after Send and before the confirm button, so a test can change the robot at that
        // point, as the retry test does by calling stopSnmp.
        beforeSending.run();
        Host.dialog().findViewById(R.id.wifiAlertDlg_btn_right).performClick();

        // The started intent is built with Robolectric.buildActivity instead of Host.next, so the
        // test keeps the controller it needs for a configuration change.
        Intent setup = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("com.telvevel.gundam.action.SetupConnection", setup.getAction());
        return Robolectric.buildActivity(SetupConnectionView.class, setup).setup();
    }

    @Test
    public void theChosenNetworkReachesTheRobotWhichJoinsIt() throws Exception {
        Robot robot = Robot.start();

        ActivityController<SetupConnectionView> setup = sendHomeNet(() -> { });
        SetupConnectionView shown = setup.get();
        Configuration turned = new Configuration(shown.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        setup.configurationChange(turned); // the setup goes on in the same screen
        // The same instance after the orientation change shows the activity handled the change
        // without being recreated.
        assertSame(shown, setup.get());
        Activity success = Session.nextScreen(60000);
        // The setup screen must have finished itself once the success screen was started.
        assertTrue(shown.isFinishing());

        assertEquals("HomeNet", robot.wifiProfile.get("ssid"));
        // The WPA2-PSK scan entry must reach the robot as key_mgmt WPA-PSK, with the password
        // typed in the dialog.
        assertEquals("WPA-PSK", robot.wifiProfile.get("key_mgmt"));
        assertEquals("secret-pass", robot.wifiProfile.get("psk"));
        assertEquals(Robot.WIFI_CLIENT_RESUME_MODE, robot.wifiMode);
        assertTrue(success instanceof WifiSetupSuccessView);
        assertTrue(Host.screen(success).contains("The robot is now on the chosen Wi-Fi network."));
        success.findViewById(R.id.wifiSetupSuccess_btn_ok).performClick();
        assertTrue(Host.next() instanceof DeviceListView);
    }

    @Test
    public void aRobotNotTakingTheSettingsShowsRetryAndRetrySucceeds() throws Exception {
        Robot robot = Robot.start();
        sendHomeNet(robot::stopSnmp);

        // The failure dialog is found by its hint view, waiting up to 60 seconds.
        Dialog failed = Session.dialogWith(R.id.wifiAlertDlg_tv_hint, 60000);
        assertEquals("Wi-Fi setup failed.", ((TextView) failed.findViewById(R.id.wifiAlertDlg_tv_msg)).getText().toString());
        // The robot starts again before Retry is pressed so that the retry can succeed; the check
        // reads Robot.current() rather than the earlier robot variable.
        Robot.start();
        failed.findViewById(R.id.wifiAlertDlg_btn_right).performClick();

        assertTrue(Session.nextScreen(60000) instanceof WifiSetupSuccessView);
        assertEquals("HomeNet", Robot.current().wifiProfile.get("ssid"));
    }
}
