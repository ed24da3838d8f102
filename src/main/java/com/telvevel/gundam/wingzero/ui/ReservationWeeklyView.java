/*
 * Shows and edits a weekly cleaning schedule for the robot identified by mac, with one time label
 * and one on/off image per day from Sunday to Saturday. onCreate starts GetRobotTimeTask, whose
 * onPostExecute starts GetRobotReservationTask. A successfully parsed schedule set replaces
 * schedules and posts REFRESH_STATUS, and the handler then runs initUI to bind the rows and their
 * listeners. Tapping a time, or a switch that is off, opens MyCleaningTimeDialog with the action
 * string. The chosen time comes back as a local broadcast to mMessageReceiver and then
 * setTextOfCleanTime, which needs the view lists that initUI fills. Each edit or switch-off sends
 * the whole schedule array through SetRobotReservationTask.
 */
package com.telvevel.gundam.wingzero.ui;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevel.gundam.corelib.virtualrobot.data.ComposeJSON;
import com.telvevel.gundam.corelib.virtualrobot.data.Schedule;
import com.telvevel.gundam.corelib.virtualrobot.net.Http;
import com.telvevel.gundam.wingzero.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservationWeeklyView extends ConnectiveActivity {

	/**
	 * Number of schedule slots read from and written to the robot. Only indexes 0 to 6 map to days
	 * here, and slots 7 to 11 are sent back as they were parsed.
	 */
	private static final int TOTAL_SCHLE_CNT = 12;
	private static final int REFRESH_STATUS = 0;

	private final String TAG = "ReservationWeeklyView";

	/**
	 * Indexed by day of week, with 0 as Sunday. It holds nulls until a schedule fetch succeeds and
	 * the parsed array replaces it.
	 */
	protected Schedule[] schedules;

	private final int RESERVATION_WEEKLY_SUNDAY = 0;
	private final int RESERVATION_WEEKLY_MONDAY = 1;
	private final int RESERVATION_WEEKLY_TUESDAY = 2;
	private final int RESERVATION_WEEKLY_WEDNESDAY = 3;
	private final int RESERVATION_WEEKLY_THURSDAY = 4;
	private final int RESERVATION_WEEKLY_FRIDAY = 5;
	private final int RESERVATION_WEEKLY_SATURDAY = 6;

	/**
	 * initUI fills both lists in day order, so a list position equals the day index used as a view
	 * tag.
	 */
	ArrayList<TextView> weeklyCleanTimeList = new ArrayList<TextView>(7);
	ArrayList<ImageView> weeklyCleanButtonList = new ArrayList<ImageView>(7);

	/**
	 * These two arrays are parallel and indexed by day, so index i is always the same weekday in
	 * both.
	 */
	int[] cleanScheduleId = { R.id.schedule_iv_sunday_onoff,
			R.id.schedule_iv_monday_onoff, R.id.schedule_iv_tuesday_onoff,
			R.id.schedule_iv_wednesday_onoff, R.id.schedule_iv_thursday_onoff,
			R.id.schedule_iv_friday_onoff, R.id.schedule_iv_saturday_onoff };
	int[] cleanScheduleTimeId = { R.id.cleanScheduleTime_sunday,
			R.id.cleanScheduleTime_monday, R.id.cleanScheduleTime_tuesday,
			R.id.cleanScheduleTime_wednesday, R.id.cleanScheduleTime_thursday,
			R.id.cleanScheduleTime_friday, R.id.cleanScheduleTime_saturday };
	int[] dayOfWeek = new int[] { 0, 1, 2, 3, 4, 5, 6 };
	/**
	 * Day-name strings that go into the dialog title, indexed by the tag of the clicked view.
	 */
	int[] weekly = { R.string.reservationWeeklyView_sunday,
			R.string.reservationWeeklyView_monday,
			R.string.reservationWeeklyView_tuesday,
			R.string.reservationWeeklyView_wednesday,
			R.string.reservationWeeklyView_thursday,
			R.string.reservationWeeklyView_friday,
			R.string.reservationWeeklyView_saturday };

	/**
	 * Stamped as the type of each of the seven day slots in composeSchedulesJson, just before
	 * every upload.
	 */
	private final int PLAYER_DISPATCH_UI_WEEKLY_ARMARM = 604800;
	/**
	 * The dialog and mMessageReceiver both use this action, so it must match in both places for
	 * picked times to come back.
	 */
	protected final String action = "custom-event-schedule-weekly";

	/**
	 * It keeps the 1970 year set in onCreate unless get_time returns a calendar, and the label
	 * colours test that year.
	 */
	private Calendar robotCalendar = Calendar.getInstance();

	private MyHandler refreshHandler;

	/**
	 * Taken from the launching intent; when true, initUI uses the inactive colour and
	 * setTextOfCleanTime uses the active colour.
	 */
	private boolean hadSyncTime = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.reservation_weekly_view);

		hadSyncTime = Boolean.valueOf((Boolean) this.getIntent()
				.getSerializableExtra("had_sync_time"));

		// Year 1970 marks the robot's time as not yet known
		robotCalendar.set(1970, 1, 1, 0, 0);

		Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
		// The time fetch runs first and starts the schedule fetch when it ends, so robotCalendar
		// is settled before initUI chooses label colours.
		new GetRobotTimeTask().executeOnExecutor(executor);

		refreshHandler = new MyHandler(this);
		// initUI is reached only after a successful fetch, so until then the rows have no click
		// listeners.
		schedules = new Schedule[TOTAL_SCHLE_CNT];
		initActionBar();

		// Receive the times picked in the cleaning time dialog
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter(action));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void initUI() {
		for (int i = 0; i < cleanScheduleId.length; i++) {
			ImageView button = (ImageView) findViewById(cleanScheduleId[i]);
			// The tag is the day index, which both click listeners read back to find the slot,
			// list entry and title.
			button.setTag(dayOfWeek[i]);
			weeklyCleanButtonList.add(button);
		}

		for (int i = 0; i < cleanScheduleId.length; i++) {
			String hour = "", minute = "";
			boolean enable = false;
			// A null slot leaves hour and minute empty, so the label reads ":" and the row is
			// drawn as off.
			try {
				hour = String.format(Locale.TAIWAN, "%02d", schedules[i].hour);
				minute = String.format(Locale.TAIWAN, "%02d", schedules[i].min);
				enable = schedules[i].enable;

			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			TextView time = (TextView) findViewById(cleanScheduleTimeId[i]);
			time.setText(hour + ":" + minute);
			time.setTag(dayOfWeek[i]);
			ImageView imageView = weeklyCleanButtonList.get(i);

			if (enable) {
				// An enabled row uses the inactive colour when the robot time is unknown (year
				// 1970) or hadSyncTime is set; for example, a fetched year of 2020 with
				// hadSyncTime false gives the active colour.
				if (robotCalendar.get(Calendar.YEAR) == 1970 || hadSyncTime) {
					time.setTextColor(ContextCompat.getColor(this, R.color.reservation_tv_inactive_time));
				} else {
					time.setTextColor(ContextCompat.getColor(this, R.color.reservation_tv_active_time));
				}
				imageView.setImageResource(R.drawable.robot_btn_on);
			} else {
				// A disabled row hides its time but keeps its space in the layout, and its switch
				// stays visible.
				time.setVisibility(TextView.INVISIBLE);
				imageView.setImageResource(R.drawable.robot_btn_off);
			}
		}

		for (int i = 0; i < cleanScheduleId.length; i++) {

			TextView time = (TextView) findViewById(cleanScheduleTimeId[i]);
			// Opens the time dialog prefilled with the slot's current hour and minute, whether the
			// day is on or off.
			time.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int day = (Integer) v.getTag();
					DialogFragment dialog = new MyCleaningTimeDialog(
							ReservationWeeklyView.this, action);
					Bundle args = new Bundle();
					String setting = ReservationWeeklyView.this
							.getResources()
							.getString(R.string.reservationWeeklyView_setting);
					String cleanTime = ReservationWeeklyView.this
							.getResources()
							.getString(
									R.string.reservationWeeklyView_cleaning_time);
					// The title is built as the setting text, then the day name, then the
					// cleaning-time text.
					String title = setting
							+ ReservationWeeklyView.this.getResources()
									.getString(weekly[day]) + cleanTime;
					args.putString("title", title);
					args.putInt("day", day);
					args.putInt("hour", schedules[day].hour);
					args.putInt("minute", schedules[day].min);
					dialog.setArguments(args);
					dialog.show(
							ReservationWeeklyView.this.getFragmentManager(),
							"tag");
				}
			});

			weeklyCleanTimeList.add(time);
		}

		for (int i = 0; i <= 6; i++) {
			ImageView button = weeklyCleanButtonList.get(i);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final int day = (Integer) v.getTag();
					// Turning a day off takes effect at once and uploads the schedule. Turning it
					// on only opens the dialog, and the slot becomes enabled when the dialog's
					// broadcast reaches setTextOfCleanTime.
					if (schedules[day].enable) {
						ImageView imageView = weeklyCleanButtonList.get(day);
						imageView.setImageResource(R.drawable.robot_btn_off);
						schedules[day].enable = false;

						TextView timeTextView = (TextView) findViewById(cleanScheduleTimeId[day]);
						timeTextView.setVisibility(TextView.INVISIBLE);

						new SetRobotReservationTask().execute();
					} else {
						DialogFragment dialog = new MyCleaningTimeDialog(
								ReservationWeeklyView.this, action);
						Bundle args = new Bundle();
						String setting = ReservationWeeklyView.this
								.getResources()
								.getString(
										R.string.reservationWeeklyView_setting);
						String cleanTime = ReservationWeeklyView.this
								.getResources()
								.getString(
										R.string.reservationWeeklyView_cleaning_time);
						String title = setting
								+ ReservationWeeklyView.this.getResources()
										.getString(weekly[day]) + cleanTime;
						args.putString("title", title);
						args.putInt("day", day);
						args.putInt("hour", schedules[day].hour);
						args.putInt("minute", schedules[day].min);
						dialog.setArguments(args);
						dialog.show(ReservationWeeklyView.this
								.getFragmentManager(), "tag");
					}
				}
			});
		}
	}

	private void handleMessage(Message msg) {
		switch (msg.what) {
		case REFRESH_STATUS:
			initUI();
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the activity weakly, so a queued message does not keep a destroyed activity alive.
	 * Such a message is simply dropped once the reference is cleared.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<ReservationWeeklyView> myClassWeakReference;

		public MyHandler(ReservationWeeklyView myClassInstance) {
			myClassWeakReference = new WeakReference<ReservationWeeklyView>(
					myClassInstance);
		}

		@Override
		public void handleMessage(Message msg) {
			ReservationWeeklyView myClass = myClassWeakReference.get();
			if (myClass != null) {
				myClass.handleMessage(msg);
			}
		}
	}

	@Override
	protected void initActionBar() {
		ActionBar ab = this.getActionBar();
		ab.setTitle(R.string.weekly_cleaning_action_bar_description);
		ab.setDisplayHomeAsUpEnabled(true);

		super.initActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		switch (item.getItemId()) {

		case android.R.id.home:
			// Clears the inherited isStopPositionService flag before finishing through the Up
			// button.
			isStopPositionService = false;
			finish();
			retVal = true;
			break;

		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Get extra data included in the Intent
			int day = Integer.valueOf(intent.getIntExtra("day", 0));

			setTextOfCleanTime(intent, day);

		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the receiver stops getting broadcasts after
		// destroy.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

		super.onDestroy();
	}

	private class GetRobotReservationTask extends AsyncTask<Void, Void, Schedule[]> {

		@Override
		protected Schedule[] doInBackground(Void... params) {
			Schedule[] mSchedules = null;

			byte[] response = Http.HttpPost(toURL("get_schedule"), ComposeJSON.composeMacJSON(mac));

			// A null or empty response, or a parse error, yields null, and onPostExecute then
			// leaves the screen unchanged.
			if (response != null && response.length > 0) {
				try {
					JSONObject json = new JSONObject(new String(response));

					mSchedules = parseScheduleJson(json);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}

			return mSchedules;
		}

		@Override
		protected void onPostExecute(Schedule[] mSchedules) {
			if (mSchedules != null) {
				// The array is replaced on the UI thread, and the refresh goes through the
				// handler, which runs initUI.
				schedules = mSchedules;
				Message message = Message.obtain();
				message.what = REFRESH_STATUS;
				refreshHandler.sendMessage(message);
			}
		}
	}

	private class GetRobotTimeTask extends AsyncTask<Void, Void, Calendar> {
		@Override
		protected Calendar doInBackground(Void... params) {
			byte[] response = Http.HttpPost(toURL("get_time"), ComposeJSON.composeMacJSON(mac));

			Calendar calendar = null;
			if (response == null) {
				// do nothing.
			} else {
				calendar = ComposeJSON.getCalendarFromJSON(new String(response));
			}

			return calendar;
		}

		@Override
		protected void onPostExecute(Calendar calendar) {
			// On failure the 1970 marker stays, but the schedule fetch is started in either case.
			if (calendar != null) {
				robotCalendar = calendar;
			}

			new ReservationWeeklyView.GetRobotReservationTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		}
	}

	protected class SetRobotReservationTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			JSONObject schedules = composeSchedulesJson();

			byte[] response = Http.HttpPost(toURL("set_schedule"), schedules);

			// Success means only that some bytes came back, and the result is only logged.
			if (response == null || response.length == 0) {
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.d(TAG, "set schedule: " + (result ? "successed" : "failed"));
		}
	}

	/**
	 * Writes the dialog's hour, minute and active flag into the day's slot, shows the time
	 * zero-padded, and uploads the whole schedule. For example, hour 7 and minute 5 display as
	 * "07:05".
	 */
	protected void setTextOfCleanTime(Intent data, int day) {
		ImageView imageView = weeklyCleanButtonList.get(day);
		TextView time = weeklyCleanTimeList.get(day);

		int _hour = data.getExtras().getInt("hour");
		int _minute = data.getExtras().getInt("minute");
		boolean actived = data.getExtras().getBoolean("actived");

		schedules[day].hour = _hour;
		schedules[day].min = _minute;
		schedules[day].enable = actived;

		String hour = String.format(Locale.TAIWAN, "%02d", _hour);
		String minute = String.format(Locale.TAIWAN, "%02d", _minute);

		time.setText(hour + ":" + minute);

		// The hadSyncTime check runs second, so it wins over the 1970 check. If neither holds, the
		// label keeps the colour it already had.
		if (robotCalendar.get(Calendar.YEAR) == 1970) {
			time.setTextColor(ContextCompat.getColor(this, R.color.reservation_tv_inactive_time));
		}

		if (hadSyncTime) {
			time.setTextColor(ContextCompat.getColor(this, R.color.reservation_tv_active_time));
		}

		time.setVisibility(TextView.VISIBLE);
		imageView.setImageResource(R.drawable.robot_btn_on);

		new SetRobotReservationTask().execute();
	}

	/**
	 * Expects keys schedule_0 to schedule_11, each with uuid, type, enable, time and time_zone.
	 */
	private Schedule[] parseScheduleJson(JSONObject sches) {
		Schedule[] mSchedules = new Schedule[TOTAL_SCHLE_CNT];

		for (int i = 0; i < TOTAL_SCHLE_CNT; i++) {
			try {
				JSONObject sche = sches.getJSONObject("schedule_" + i);
				JSONArray jArray = sche.getJSONArray("uuid");
				int[] uuid = new int[jArray.length()];
				for (int j = 0; j < jArray.length(); j++) {
					uuid[j] = jArray.getInt(j);
				}

				int type = sche.getInt("type");
				boolean enable = sche.getBoolean("enable");

				JSONObject time = sche.getJSONObject("time");
				int year = time.getInt("year");
				int month = time.getInt("month");
				int day = time.getInt("day");
				int hour = time.getInt("hour");
				int min = time.getInt("min");
				int sec = time.getInt("sec");

				JSONObject timeZone = sche.getJSONObject("time_zone");
				int minuteswest = timeZone.getInt("minuteswest");
				int dsttime = timeZone.getInt("dsttime");

				Schedule schedule = new Schedule(uuid, type, enable, year, month, day, hour, min,
						sec, minuteswest, dsttime);
				mSchedules[i] = schedule;
			} catch (JSONException e) {
				e.printStackTrace();
				// Any missing or mistyped field makes the whole result null, so a partial schedule
				// is never used.
				mSchedules = null;
				break;
			}
		}

		return mSchedules;
	}

	private JSONObject composeSchedulesJson() {
		JSONObject allSchedule = new JSONObject();

		// Walks today and the next six dates and maps each to its weekday slot, since DAY_OF_WEEK
		// 1 is Sunday and becomes slot 0. Each day slot then holds its next occurrence, counting
		// today. For example, on a Wednesday slot 3 gets today's date and slot 0 gets the date
		// four days later. The month gets 1 added because Calendar months start at 0.
		for (int i = 0; i < 7; i++) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, i);
			int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			schedules[day].year = calendar.get(Calendar.YEAR);
			schedules[day].month = calendar.get(Calendar.MONTH) + 1;
			schedules[day].day = calendar.get(Calendar.DAY_OF_MONTH);
			schedules[day].type = PLAYER_DISPATCH_UI_WEEKLY_ARMARM;
		}

		try {
			// All twelve slots are written, and each one must be non-null here.
			for (int i = 0; i < TOTAL_SCHLE_CNT; i++) {
				JSONObject json = new JSONObject();
				JSONArray uuid = new JSONArray();
				for (int j = 0; j < schedules[i].uuid.length; j++) {
					uuid.put(j, schedules[i].uuid[j]);
				}
				json.put("uuid", uuid);
				json.put("type", schedules[i].type);
				json.put("enable", schedules[i].enable);

				JSONObject time = new JSONObject();
				time.put("year", schedules[i].year);
				time.put("month", schedules[i].month);
				time.put("day", schedules[i].day);
				time.put("hour", schedules[i].hour);
				time.put("min", schedules[i].min);
				time.put("sec", schedules[i].sec);

				json.put("time", time);

				JSONObject timeZone = new JSONObject();
				timeZone.put("minuteswest", schedules[i].minuteswest);
				timeZone.put("dsttime", schedules[i].dsttime);

				json.put("time_zone", timeZone);

				allSchedule.put("schedule_" + i, json);
			}

			// The robot's mac is sent in the same object as the schedules.
			allSchedule.put("mac", mac);

		} catch (JSONException ex) {
			// On a JSON error the object is returned with whatever was added before the failure.
			ex.printStackTrace();
		}

		return allSchedule;
	}
}
