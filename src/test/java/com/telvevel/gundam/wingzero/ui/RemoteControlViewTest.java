/*
 * Drives the remote-control screen under Robolectric. Each test connects through Session, opens
 * the remote from the main menu and presses its views, then lets Host pass time until the Robot's
 * fields show that the commands arrived. Arrow buttons get raw touch events and the other buttons
 * get clicks. tearDown ends the session so every test starts from a fresh connection.
 */
package com.telvevel.gundam.wingzero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.telvevel.gundam.standin.Host;
import com.telvevel.gundam.standin.Robot;
import com.telvevel.gundam.wingzero.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: remote control. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlViewTest {

    @After
    public void tearDown() {
        // Closes the app's robot link, destroys the services Host started and stops the Robot, so
        // no service or robot state carries into the next test.
        Session.end();
    }

    private static Activity remote() {
        // Host.next creates the activity that the menu click started, and the instanceof check
        // stops the test at once if the click led somewhere else.
        Session.connect().findViewById(R.id.btn_main_menu_remote).performClick();
        Activity remote = Host.next();
        assertTrue(remote instanceof RemoteControlView);
        return remote;
    }

    private static void touch(View button, int action) {
        // Down time and event time are both now, the point (10, 10) lies inside the button, and
        // the final 0 is the meta state; every call obtains a new event.
        button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    @Test
    public void holdingAnArrowDrivesTheRobotUntilReleased() throws Exception {
        Robot robot = Robot.start();
        Activity remote = remote();
        double startX = robot.x;

        // Taken before the press as a baseline: after the release one extra pool thread is
        // allowed, and more means a thread was left behind for each command.
        long executors = executorThreads();
        View forward = remote.findViewById(R.id.remote_control_btn_forward);
        touch(forward, MotionEvent.ACTION_DOWN);
        Host.run(2000);
        touch(forward, MotionEvent.ACTION_UP);
        assertTrue("no thread left behind per command", executorThreads() <= executors + 1);

        assertTrue(Host.runUntil(() -> robot.status == 3 && robot.power == 9, 5000));
        // The robot must have moved forward by more than 8 from where it started.
        assertTrue("moved by the press and the keep-alives", robot.x > startX + 8);
        // The extra 500 ms lets any keep-alive already in flight land before the count is read, so
        // the later equality is not thrown off by a late arrival.
        Host.run(500);
        int keepAlives = robot.keepAlives;
        assertTrue(keepAlives > 0);
        Host.run(2000);
        assertEquals("no keep-alive once released", keepAlives, robot.keepAlives);

        // the system takes the touch away: as a release
        View backward = remote.findViewById(R.id.remote_control_btn_backward);
        touch(backward, MotionEvent.ACTION_DOWN);
        Host.run(1000);
        // CANCEL must act exactly like UP: the same status and power wait, then a keep-alive count
        // that stays flat.
        touch(backward, MotionEvent.ACTION_CANCEL);
        assertTrue(Host.runUntil(() -> robot.status == 3 && robot.power == 9, 5000));
        Host.run(500);
        int afterCancel = robot.keepAlives;
        Host.run(2000);
        assertEquals(afterCancel, robot.keepAlives);
    }

    private static long executorThreads() {
        // Executors' default thread factory names its threads "pool-N-thread-M", so this counts
        // threads from such pools across the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    @Test
    public void theButtonsSendTheirCommandsAndTheBarShowsTheBattery() throws Exception {
        Robot robot = Robot.start();
        robot.battery = 50;
        Activity remote = remote();
        View bar = remote.findViewById(R.id.battery_capacity);
        // With the robot reporting battery 50, the bar's weight must reach 55 and the rest view's
        // weight must be 45, which together make 100.
        assertTrue(Host.runUntil(() -> ((LinearLayout.LayoutParams) bar.getLayoutParams()).weight == 55f, 5000));
        View rest = remote.findViewById(R.id.battery_capacity_remain);
        assertEquals(45f, ((LinearLayout.LayoutParams) rest.getLayoutParams()).weight, 0f);

        // Each row holds a view id, then the status and power the robot must report after that
        // view is clicked.
        int[][] buttons = {{R.id.remote_btn_auto_cleaning, 21, 3}, {R.id.remote_btn_job_wall_follow, 26, 3},
                {R.id.remote_control_btn_stop_or_back, 19, 9}, {R.id.remote_control_btn_battery_charge, 25, 6}};
        for (int[] button : buttons) {
            remote.findViewById(button[0]).performClick();
            // The rows run in order and each wait starts after its click, so a row whose pair
            // equalled the previous row's would pass even if its own command never arrived.
            assertTrue(Host.runUntil(() -> robot.status == button[1] && robot.power == button[2], 5000));
        }
    }
}
