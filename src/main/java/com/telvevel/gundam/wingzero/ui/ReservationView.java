/*
 * Shows and edits one reservation: the schedules entry picked by the intent's "day" extra, using
 * the schedules array, action and SetRobotReservationTask inherited from ReservationWeeklyView.
 * initUI and every handler index schedules[day] and use onOff and time, all of which are set only
 * in onCreate, so initUI has to run after onCreate. Tapping the time, or tapping the switch while
 * it is off, opens MyCleaningTimeDialog filled with the entry's current hour and minute. The
 * dialog's result comes back through setTextOfCleanTime, which stores the next matching date and
 * time and sends the schedules to the robot. Tapping the switch while it is on disables the entry
 * and sends at once, with no dialog.
 */
package com.telvevel.gundam.wingzero.ui;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.common.G;

import java.util.Calendar;
import java.util.Locale;

/**
 * The single reservation: the robot's schedule of index "day" (G.BASE_SCHEDULE_ITEM), its
 * on/off and time, read and sent as ReservationWeeklyView reads and sends the schedules.
 */
public class ReservationView extends ReservationWeeklyView {

	private int day;
	private ImageView onOff;
	private TextView time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation_view);
		getActionBar().setTitle(R.string.single_cleaning_action_bar_description);
		// Without a "day" extra, the entry at G.BASE_SCHEDULE_ITEM is shown.
		day = getIntent().getIntExtra("day", G.BASE_SCHEDULE_ITEM);
		onOff = (ImageView) findViewById(R.id.schedule_iv_single_onoff);
		time = (TextView) findViewById(R.id.cleanScheduleTime_single);
	}

	@Override
	protected void initUI() {
		showSchedule();
		time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCleaningTimeDialog();
			}
		});
		onOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching off needs no time, so it is sent right away. Switching on goes through
				// the time dialog, which also carries the "actived" flag back.
				if (schedules[day].enable) {
					schedules[day].enable = false;
					showSchedule();
					new SetRobotReservationTask().execute();
				} else {
					showCleaningTimeDialog();
				}
			}
		});
	}

	private void showSchedule() {
		// Locale.US keeps ASCII digits whatever the phone's language is; for example, hour 7 and
		// min 5 show as "07:05".
		time.setText(String.format(Locale.US, "%02d:%02d", schedules[day].hour, schedules[day].min));
		// INVISIBLE rather than GONE keeps the time's place in the layout while the reservation is
		// off.
		time.setVisibility(schedules[day].enable ? View.VISIBLE : View.INVISIBLE);
		onOff.setImageResource(schedules[day].enable ? R.drawable.robot_btn_on : R.drawable.robot_btn_off);
	}

	private void showCleaningTimeDialog() {
		DialogFragment dialog = new MyCleaningTimeDialog(this, action);
		Bundle args = new Bundle();
		args.putString("title", getString(R.string.reservationWeeklyView_setting)
				+ getString(R.string.reservationMenu_btn_single) + getString(R.string.reservationWeeklyView_cleaning_time));
		// The day index travels with the dialog, so its result is stored into this same entry.
		args.putInt("day", day);
		args.putInt("hour", schedules[day].hour);
		args.putInt("minute", schedules[day].min);
		dialog.setArguments(args);
		dialog.show(getFragmentManager(), "tag");
	}

	/** The time chosen: the reservation's next occurrence, today or tomorrow. */
	@Override
	protected void setTextOfCleanTime(Intent data, int day) {
		// The next occurrence is built from today at the chosen time. At 20:00, a choice of 07:30
		// is already past and moves to tomorrow, while 21:00 stays today.
		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, data.getIntExtra("hour", 0));
		next.set(Calendar.MINUTE, data.getIntExtra("minute", 0));
		next.set(Calendar.SECOND, 0);
		if (next.before(Calendar.getInstance())) {
			next.add(Calendar.DATE, 1);
		}
		schedules[day].year = next.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so December is stored as 12.
		schedules[day].month = next.get(Calendar.MONTH) + 1;
		schedules[day].day = next.get(Calendar.DAY_OF_MONTH);
		schedules[day].hour = next.get(Calendar.HOUR_OF_DAY);
		schedules[day].min = next.get(Calendar.MINUTE);
		schedules[day].sec = 0;
		// If the result has no "actived" extra, the reservation is stored as disabled.
		schedules[day].enable = data.getBooleanExtra("actived", false);
		showSchedule();
		new SetRobotReservationTask().execute();
	}
}
