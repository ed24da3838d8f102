/*
 * Tests the weekly and single cleaning-schedule screens from the user's side. reservation()
 * connects, opens the schedule menu and one screen, and waits until that screen has read the
 * robot's schedules. The tests toggle a day's on/off view, set a time in the dialog by turning its
 * NumberPickers, and check the robot's schedule JSON and the time text on screen. The robot's
 * schedules are indexed by day, with Sunday at 0 through Saturday at 6, and the single reservation
 * sits at 10.
 */
package com.telvevel.gundam.wingzero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.telvevel.gundam.standin.Host;
import com.telvevel.gundam.standin.Robot;
import com.telvevel.gundam.wingzero.R;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 20 and 21: the weekly schedule and the single reservation. */
@RunWith(RobolectricTestRunner.class)
public class ReservationWeeklyViewTest {

    /**
     * Ordered Sunday to Saturday, which is Calendar.DAY_OF_WEEK minus one, so ON_OFF[i] and
     * TIME[i] match robot.schedules[i].
     */
    private static final int[] ON_OFF = {R.id.schedule_iv_sunday_onoff, R.id.schedule_iv_monday_onoff,
            R.id.schedule_iv_tuesday_onoff, R.id.schedule_iv_wednesday_onoff, R.id.schedule_iv_thursday_onoff,
            R.id.schedule_iv_friday_onoff, R.id.schedule_iv_saturday_onoff};
    private static final int[] TIME = {R.id.cleanScheduleTime_sunday, R.id.cleanScheduleTime_monday,
            R.id.cleanScheduleTime_tuesday, R.id.cleanScheduleTime_wednesday, R.id.cleanScheduleTime_thursday,
            R.id.cleanScheduleTime_friday, R.id.cleanScheduleTime_saturday};

    @After
    public void tearDown() {
        Session.end();
    }

    private static Activity reservation(int button) {
        Session.connect().findViewById(R.id.btn_main_menu_schedule).performClick();
        Activity menu = Host.next();
        menu.findViewById(button).performClick();
        ReservationWeeklyView view = (ReservationWeeklyView) Host.next();
        // The result is ignored: a screen that never fills schedules[0] returns after 5 seconds,
        // and the test's later assertions fail instead.
        Host.runUntil(() -> view.schedules[0] != null, 5000);
        return view;
    }

    /** Picks hour:minute in the cleaning time dialog as the user turns its pickers, then OK. */
    private static void pick(int hour, int minute) {
        // Returns null when no dialog with the hour picker shows within 2 seconds, and the picker
        // lookup below then throws NullPointerException.
        Dialog dialog = Session.dialogWith(R.id.reservationView_widget_hour, 2000);
        for (int[] picker : new int[][] {{R.id.reservationView_widget_hour, hour}, {R.id.reservationView_widget_minute, minute}}) {
            NumberPicker numbers = (NumberPicker) dialog.findViewById(picker[0]);
            // The old value is kept so the listener sees a change from old to new as a real turn
            // would, because setValue by itself does not fire the listener.
            int old = numbers.getValue();
            numbers.setValue(picker[1]);
            shadowOf(numbers).getOnValueChangeListener().onValueChange(numbers, old, numbers.getValue());
        }
        dialog.findViewById(R.id.schedule_btn_yes).performClick();
    }

    private static int[] time(JSONObject schedule) throws Exception {
        JSONObject time = schedule.getJSONObject("time");
        // Gives {year, month, day, hour, min}, so index 3 is the hour and index 4 is the minute.
        return new int[] {time.getInt("year"), time.getInt("month"), time.getInt("day"), time.getInt("hour"), time.getInt("min")};
    }

    @Test
    public void aDaysTimeSetInTheDialogReachesTheRobot() throws Exception {
        Robot robot = Robot.start();
        Activity weekly = reservation(R.id.btn_cleaning_weekly);
        assertTrue(weekly instanceof ReservationWeeklyView);

        // Index 3 is Wednesday; clicking its switch while it is off brings up the time dialog that
        // pick answers.
        weekly.findViewById(ON_OFF[3]).performClick();
        pick(7, 45);

        assertTrue(Host.runUntil(() -> robot.schedules[3].optBoolean("enable"), 5000));
        assertEquals(7, time(robot.schedules[3])[3]);
        assertEquals(45, time(robot.schedules[3])[4]);
        // The time shows with two-digit hours and minutes, so 7 and 45 read "07:45".
        assertEquals("07:45", ((TextView) weekly.findViewById(TIME[3])).getText().toString());
    }

    @Test
    public void theCleaningTimeDialogOutlivesTheScreenBeingRecreated() throws Exception {
        Robot robot = Robot.start();
        Activity weekly = reservation(R.id.btn_cleaning_weekly);
        weekly.findViewById(ON_OFF[2]).performClick();

        // recreate destroys and rebuilds the activity, and the dialog must show again afterwards
        // so that pick, which searches the shown dialogs, still finds the pickers.
        weekly.recreate(); // as when the phone turns
        Host.run(3000);
        pick(6, 15);

        assertTrue(Host.runUntil(() -> robot.schedules[2].optBoolean("enable"), 5000));
        assertEquals(6, time(robot.schedules[2])[3]);
    }

    @Test
    public void switchingAnEnabledDayOffSendsTheSevenDatesFromToday() throws Exception {
        Robot robot = Robot.start();
        // Friday (index 5) is set enabled at 18:30 before connecting, so the screen shows that
        // time as soon as it loads.
        robot.schedules[5].put("enable", true).getJSONObject("time").put("hour", 18).put("min", 30);
        Activity weekly = reservation(R.id.btn_cleaning_weekly);
        assertEquals("18:30", ((TextView) weekly.findViewById(TIME[5])).getText().toString());

        weekly.findViewById(ON_OFF[5]).performClick();

        // optBoolean defaults to true here, so a schedule without the key still counts as enabled
        // and the wait ends only on an explicit false.
        assertTrue(Host.runUntil(() -> !robot.schedules[5].optBoolean("enable", true), 5000));
        // Day i is today plus i days, and DAY_OF_WEEK - 1 picks its slot. If today is Friday, i =
        // 0 checks slot 5 with today's date and i = 2 checks slot 0 with Sunday's. The month is
        // compared plus one because Calendar counts months from 0.
        for (int i = 0; i < 7; i++) {
            Calendar date = Calendar.getInstance();
            date.add(Calendar.DATE, i);
            JSONObject schedule = robot.schedules[date.get(Calendar.DAY_OF_WEEK) - 1];
            // Every one of the seven slots must carry type 604800, not only the slot that was
            // switched.
            assertEquals(604800, schedule.getInt("type"));
            int[] sent = time(schedule);
            assertEquals(date.get(Calendar.YEAR), sent[0]);
            assertEquals(date.get(Calendar.MONTH) + 1, sent[1]);
            assertEquals(date.get(Calendar.DAY_OF_MONTH), sent[2]);
        }
    }

    @Test
    public void aScheduleMissingFromTheRobotsAnswerShowsNoSchedule() throws Exception {
        Robot robot = Robot.start();
        // Slot 4 is dropped from the robot's answer; the screen must then show no time even for
        // Sunday, and Sunday's switch must open no dialog.
        robot.schedules[4] = null;

        Activity weekly = reservation(R.id.btn_cleaning_weekly);

        assertEquals("", ((TextView) weekly.findViewById(TIME[0])).getText().toString());
        weekly.findViewById(ON_OFF[0]).performClick();
        assertEquals(null, Host.dialog());
    }

    @Test
    public void theSingleReservationIsSetAtIndexTen() throws Exception {
        Robot robot = Robot.start();
        Activity single = reservation(R.id.btn_cleaning_single);
        assertTrue(single instanceof ReservationView);

        single.findViewById(R.id.schedule_iv_single_onoff).performClick();
        pick(23, 59);

        assertTrue(Host.runUntil(() -> robot.schedules[10].optBoolean("enable"), 5000));
        assertEquals(23, time(robot.schedules[10])[3]);
        assertEquals(59, time(robot.schedules[10])[4]);
        assertEquals("23:59", ((TextView) single.findViewById(R.id.cleanScheduleTime_single)).getText().toString());

        single.findViewById(R.id.schedule_iv_single_onoff).performClick();
        assertTrue(Host.runUntil(() -> !robot.schedules[10].optBoolean("enable", true), 5000));
        // Turning the single reservation on and off must leave weekday slot 3 disabled.
        assertFalse(robot.schedules[3].optBoolean("enable"));
    }
}
