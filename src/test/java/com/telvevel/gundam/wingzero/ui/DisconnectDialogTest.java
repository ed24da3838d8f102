/*
 * Connects to a started Robot, presses back on the main menu and confirms the disconnect dialog,
 * then checks that the session is torn down on both sides. The assertions cover the return to
 * DeviceListView, the robot's logged-in MAC being cleared, CleaningPathService stopping, the
 * CleaningRobot facade reporting off, and no receiver remaining for the disconnect broadcast.
 */
package com.telvevel.gundam.wingzero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.telvevel.gundam.corelib.virtualrobot.robot.CleaningRobot;
import com.telvevel.gundam.corelib.virtualrobot.robot.VirtualRobot;
import com.telvevel.gundam.service.CleaningPathService;
import com.telvevel.gundam.standin.Host;
import com.telvevel.gundam.standin.Robot;
import com.telvevel.gundam.wingzero.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: disconnect from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class DisconnectDialogTest {

    @After
    public void tearDown() {
        Session.end();
    }

    @Test
    public void backOnTheMainMenuLogsOutAndReturnsToTheDeviceList() throws Exception {
        Robot robot = Robot.start();
        MainMenuView menu = Session.connect();
        // Checked first, so the later assertFalse shows that disconnecting stopped the service,
        // not that it never ran.
        assertTrue(Host.running(CleaningPathService.class));

        menu.onBackPressed();
        Dialog dialog = Host.dialog();
        // The robot's name appears in double quotes inside the question.
        assertEquals("Disconnect from \"Living room\" ?",
                ((TextView) dialog.findViewById(R.id.alert_dialog_tv_description)).getText().toString());
        dialog.findViewById(R.id.alert_dialog_btn_positive).performClick();

        // Waits up to ten seconds, because the return to the device list comes after the click.
        assertTrue(Session.nextScreen(10000) instanceof DeviceListView);
        assertNull(robot.loggedInMac);
        assertFalse(Host.running(CleaningPathService.class));
        assertEquals(VirtualRobot.ROBOT_STATUS_OFF, CleaningRobot.getInstance().getFacade().getStatus());
        assertFalse(shadowOf(Host.app()).hasReceiverForIntent(new Intent("com.telvevel.gundam.service.disconnect")));
    }
}
