/*
 * Drives SetupConnectionPresenter against the Robot started on the local address. Each test opens
 * a session for that robot in client mode, runs the three setup calls in order and then reads what
 * the robot stored. Robot.stop after each test lets the next test start its own robot.
 */
package com.telvevel.gundam.wingzero.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;
import com.telvevel.gundam.standin.Host;
import com.telvevel.gundam.standin.Robot;
import com.telvevel.gundam.wingzero.data.GlobalData;
import com.telvevel.gundam.wingzero.data.WifiConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupConnectionPresenterTest {

    @After
    public void tearDown() {
        Robot.stop();
    }

    private static SetupConnectionPresenter send(WifiConfig config) {
        ((GlobalData) Host.app()).sessionStart(new RobotDeviceInfo("Living room", "M900", null, null, "127.0.0.1",
                RobotDeviceInfo.ConnectMode.CLIENT_MODE));
        SetupConnectionPresenter presenter = new SetupConnectionPresenter(Host::app, config);
        // Sending the config, registering the profile and setting up the connection are called in
        // this order.
        presenter.sendWificonfigToRobot();
        presenter.registerWirelessProfile();
        presenter.setupRobotConnection();
        return presenter;
    }

    @Test
    public void theSsidGoesAsHexOfItsUtf8BytesWithoutItsQuotes() throws Exception {
        Robot robot = Robot.start();

        SetupConnectionPresenter presenter = send(new WifiConfig("\"Café 5G\"", "", WifiConfig.SecurityType.NONE.getString(), null, ""));

        // This polls up to 5000 ms until the presenter reports that the config was sent.
        assertTrue(Host.runUntil(presenter::getSendingWifiConfigState, 5000));
        // The quotes around the SSID are dropped, and the robot decodes the hex back to the UTF-8
        // text, including the é.
        assertEquals("Café 5G", robot.wifiProfile.get("ssid"));
        assertEquals("NONE", robot.wifiProfile.get("key_mgmt"));
    }

    @Test
    public void aProfileTheRobotAnswersWithAnErrorFailsTheSetup() throws Exception {
        Robot robot = Robot.start();

        // The password "pw" comes with an empty security type, and the test name says the robot
        // answers this profile with an error.
        SetupConnectionPresenter presenter = send(new WifiConfig("\"Home\"", "pw", "", null, ""));

        // There is no state to wait for on failure, so the test runs for a fixed 2000 ms.
        Host.run(2000);
        assertFalse(presenter.getSendingWifiConfigState());
        // The robot has stored no profile.
        assertTrue(robot.wifiProfile.isEmpty());
    }
}
