/*
 * Drives the device-list screen through discovery and checks what it lists. Each test arranges
 * what can be reached, either by starting the Robot, changing its model, or adding a Wi-Fi scan
 * result. It then calls discover, which joins a network, launches the app and runs it for four
 * seconds before the list is read. Entries are read by child index and text view id, and an empty
 * list is expected to open ScanedNoDeviceActivity instead. Robot.stop runs after every test,
 * including those that never started one.
 */
package com.telvevel.gundam.wingzero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvevel.gundam.standin.Host;
import com.telvevel.gundam.standin.Robot;
import com.telvevel.gundam.wingzero.R;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;

/** Job 1: find robots and list them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListViewTest {

    @After
    public void tearDown() {
        Robot.stop();
    }

    private static LinearLayout discover() {
        // The network name is wrapped in double quotes, the form Android uses for the SSID of a
        // text-named network.
        Host.joinWifi("\"HomeWifi\"");
        Activity list = Host.launch();
        // Four seconds gives discovery time to answer before the list is read.
        Host.run(4000);
        return (LinearLayout) list.findViewById(R.id.connect_ll_deviceList);
    }

    private static String item(LinearLayout list, int index, int textId) {
        return ((TextView) list.getChildAt(index).findViewById(textId)).getText().toString();
    }

    @Test
    public void listsTheRobotFoundOnTheNetworkByModelAndName() throws Exception {
        Robot.start();

        LinearLayout list = discover();

        assertEquals(1, list.getChildCount());
        assertEquals("M900", item(list, 0, R.id.devicelist_tv_txt));
        assertEquals("Living room", item(list, 0, R.id.devicelist_tv_subtxt));
        // Null here means the screen opened no other activity once it found a robot.
        assertEquals(null, shadowOf(Host.app()).getNextStartedActivity());
        // the discovery's SNMP session closes once its request times out
        assertTrue(Host.runUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("DefaultUDPTransportMapping_0.0.0.0")), 20000));
    }

    @Test
    public void listsTheRobotOfferingItsOwnAccessPoint() {
        WifiManager wifi = (WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE);
        // No Robot is started in this test, so the only device to be found is this scan result,
        // whose SSID contains the model expected in the entry.
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("TAB@M900-5566", "00:11:22:33:55:66", "[ESS]", -40, 2412)));

        LinearLayout list = discover();

        assertEquals(1, list.getChildCount());
        assertEquals("M900", item(list, 0, R.id.devicelist_tv_txt));
        assertEquals("TAB@M900-5566", item(list, 0, R.id.devicelist_tv_subtxt));
    }

    @Test
    public void noRobotFoundOpensTheNoDeviceScreen() {
        LinearLayout list = discover();

        assertEquals(0, list.getChildCount());
        assertTrue(Host.next() instanceof ScanedNoDeviceActivity);
    }

    @Test
    public void aRobotOfAnUnsupportedModelIsNotListed() throws Exception {
        // Only the model differs from the first test, so an empty list here comes from the model
        // check alone.
        Robot.start().model = "X100";

        LinearLayout list = discover();

        assertEquals(0, list.getChildCount());
        assertTrue(Host.next() instanceof ScanedNoDeviceActivity);
    }
}
