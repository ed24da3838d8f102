/*
 * Covers what a connected session does when the robot raises an error or a warning, or stops
 * answering. The tests set robot.error or robot.warning, wait for the alert whose description
 * comes from the profile, press a dialog button and then check the robot's state or the next
 * screen. Erasing a warning clears only the bit whose alert was shown, and resetWarning clears
 * exactly the bits it is given.
 */
package com.telvevel.gundam.wingzero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevel.gundam.corelib.virtualrobot.robot.CleaningRobot;
import com.telvevel.gundam.standin.Host;
import com.telvevel.gundam.standin.Robot;
import com.telvevel.gundam.wingzero.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: errors, warnings and the lost robot while connected. */
@RunWith(RobolectricTestRunner.class)
public class ConnectiveActivityTest {

    @After
    public void tearDown() {
        Session.end();
    }

    private static Dialog raised(String description) {
        // This waits up to 15 s for a dialog with this description. The assert after it reports
        // the text actually shown if the wait ran out.
        Host.runUntil(() -> Host.dialog() != null && description.equals(text(Host.dialog(), R.id.alert_dialog_tv_description)), 15000);
        assertEquals(description, text(Host.dialog(), R.id.alert_dialog_tv_description));
        return Host.dialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void anErrorShowsTheProfileTextAndEraseClearsItInTheRobot() throws Exception {
        Robot robot = Robot.start();
        MainMenuView menu = Session.connect();

        // Error 302 fills the dialog title and also turns the main menu's status to "Error".
        robot.error = 302;
        Dialog dialog = raised("The left bumper is stuck.");
        assertEquals("Error 302", text(dialog, R.id.alert_dialog_tv_title));
        assertEquals("Error", ((TextView) menu.findViewById(R.id.main_tv_statusInfo)).getText().toString());
        // Erase is the negative button, and the robot's error must then return to 0.
        dialog.findViewById(R.id.alert_dialog_btn_negative).performClick();

        assertTrue(Host.runUntil(() -> robot.error == 0, 10000));
    }

    @Test
    public void checkListsTheMessageWithTheProfilePicture() throws Exception {
        Robot robot = Robot.start();
        Session.connect();
        robot.error = 402;
        // The positive button on the error 402 alert opens InfoStatusView.
        raised("The right bumper is stuck.").findViewById(R.id.alert_dialog_btn_positive).performClick();

        Activity status = Host.next();
        assertTrue(status instanceof InfoStatusView);
        // The list needs a moment to be laid out before its rows can be read.
        Host.run(200);
        ListView messages = (ListView) status.findViewById(R.id.infoStat_lv_statusList);
        assertEquals("The right bumper is stuck.",
                ((TextView) messages.getChildAt(0).findViewById(R.id.infoStatus_tv_codeDescribe)).getText().toString());
        // Clicking the row shows the fault picture from the profile in the image group.
        messages.performItemClick(messages.getChildAt(0), 0, 0);
        RelativeLayout picture = (RelativeLayout) status.findViewById(R.id.infoStat_rl_imageGroup);
        assertNotNull(((ImageView) picture.getChildAt(0)).getDrawable());
    }

    @Test
    public void aWarningShowsItsTextAndEraseResetsOnlyItsBit() throws Exception {
        Robot robot = Robot.start();
        Session.connect();

        robot.warning = 1;
        raised("The battery is low.").findViewById(R.id.alert_dialog_btn_negative).performClick();
        assertTrue(Host.runUntil(() -> robot.warning == 0, 10000));

        // With bits 2 and 4 set, the alert shown is the one for 4. Erasing it must leave bit 2
        // set.
        robot.warning = 2 | 4;
        raised("The dust bin is full.").findViewById(R.id.alert_dialog_btn_negative).performClick();

        assertTrue(Host.runUntil(() -> robot.warning == 2, 10000));
    }

    @Test
    public void resettingWarningsSendsTheResetIdOfEachBit() throws Exception {
        Robot robot = Robot.start();
        Session.connect();
        robot.warning = 1 | 2 | 4 | 8;

        // The call clears bits 1 and 8 and leaves 2 | 4. The assert runs without waiting, so the
        // reset reaches the robot before the call returns.
        CleaningRobot.getInstance().getFacade().resetWarning(1 | 8);

        assertEquals(2 | 4, robot.warning);
    }

    @Test
    public void losingTheRobotShowsTheDisconnectDialogAndOkReturnsToTheList() throws Exception {
        Robot.start();
        Session.connect();

        Robot.stop();
        // The first wait is for any dialog. raised then checks that it is the lost connection
        // alert.
        Host.runUntil(() -> Host.dialog() != null, 30000);
        Dialog lost = raised("The connection to the robot was lost.");
        lost.findViewById(R.id.alert_dialog_btn_positive).performClick();

        // OK on the lost connection dialog returns to DeviceListView.
        assertTrue(Host.next() instanceof DeviceListView);
    }
}
