/*
 * Drives a robot from touch controls: each direction or job button becomes a JSON command posted
 * to "drive" on the shared AsyncTask thread pool. While a direction button is held, a prebuilt
 * keep-alive JSON is posted to "keep_alive" every 460 ms, starting 400 ms after the press; release
 * or cancel stops the repeats and sends STANDBY. The battery bar is two views whose layout weights
 * add up to 100, first set from the bucketed "battery" intent extra. While the screen is resumed,
 * a self-rescheduling runnable polls "get_power" once a minute, and a new positive reading goes
 * through notifyPowerChanged and a weakly held handler to reset both weights.
 */
package com.telvevel.gundam.wingzero.ui;

import android.app.ActionBar;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telvevel.gundam.corelib.virtualrobot.data.ComposeJSON;
import com.telvevel.gundam.corelib.virtualrobot.net.Http;
import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.data.RobotInfoModel;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteControlView extends ConnectiveActivity implements RobotInfoModel.InfoChangeListener, IRemoteControlView, View.OnTouchListener, View.OnClickListener{
	/**
	 * Action codes passed as the first argument of composeControlJSON, each paired with one of the
	 * PM_ mode values below.
	 */
	public static final int FIND_DOCK = 25;
	public static final int STANDBY = 03;
	public static final int MOVE_BACKWARD = 16;
	public static final int MOVE_FORWARD = 14;
	public static final int TURN_LEFT = 17;
	public static final int TURN_RIGHT = 18;
	public static final int STOP = 19;

	public static final int AUTO_CLEAN = 21;
	public static final int WALL_FOLLOW = 26;
	
	/**
	 * Mode values sent with each action: direction and cleaning commands use PM_AUTO, docking uses
	 * PM_WALK, and stop or release use PM_STANDBY.
	 */
	public static final int PM_AUTO = 3;
	public static final int PM_WALK = 6;
	public static final int PM_STANDBY = 9;
	private ImageButton forward;
	private ImageButton backward;
	private ImageButton turnLeft;
	private ImageButton turnRight;
	private ImageButton stop;
	private ImageButton goDock;
	private Handler batteryHandler;
	private Runnable runnableGetCapacity;
	private Handler keepAliveHandler;
	private Runnable runnableKeepAlive;
	
	private int batteryCapacity;
	/**
	 * Message.what tag that handleMessage checks to recognise a battery update sent by
	 * notifyPowerChanged.
	 */
	private final int MEG_BATTERY_CAPACITY = 01;
	private View batteryCapacityView;
	private View batteryCapacityRemainView;
	/**
	 * Reassigned on each weight update; the filled view keeps the old instance and the remaining
	 * view gets a fresh copy.
	 */
	private LinearLayout.LayoutParams params;
	
	private ImageButton cleaningJobAuto;
	private ImageButton cleaningJobWallFollow;

	
	/**
	 * The two battery views' weights always sum to this, so the filled part covers the bucketed
	 * level as a percentage of the bar.
	 */
	private final int MAXIMUM_BATTERY_CAPACITY = 100;
	
	private final MyHandler handler = new MyHandler(this);
	
	/**
	 * Composed once in onCreate, and every keep-alive post reuses this same object.
	 */
	JSONObject keepAliveJSON;
	

	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.remote_control_layout);
		// ================== Init UI Start ======================
		initActionBar();
		// The launching intent must carry an Integer "battery" extra, because a missing extra
		// fails on unboxing.
		batteryCapacity = (Integer) getIntent().getSerializableExtra("battery");
		// For example, a raw 63 becomes 70, which gives weights of 70 filled and 30 remaining.
		batteryCapacity = convertCapacity(batteryCapacity);
		batteryCapacityView = (View) findViewById(R.id.battery_capacity);
		batteryCapacityRemainView = (View) findViewById(R.id.battery_capacity_remain);
		params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = batteryCapacity;
		batteryCapacityView.setLayoutParams(params);
		// Copied so the two views hold separate params; setting the weight on one shared instance
		// would change both bars.
		params = new LinearLayout.LayoutParams(params);
		params.weight = MAXIMUM_BATTERY_CAPACITY-batteryCapacity;
		batteryCapacityRemainView.setLayoutParams(params);

		forward =(ImageButton) findViewById(R.id.remote_control_btn_forward); 
		forward.setOnTouchListener(this);
		backward =(ImageButton) findViewById(R.id.remote_control_btn_backward); 
		backward.setOnTouchListener(this);
		turnLeft =(ImageButton) findViewById(R.id.remote_control_btn_left); 
		turnLeft.setOnTouchListener(this);
		turnRight =(ImageButton) findViewById(R.id.remote_control_btn_right); 
		turnRight.setOnTouchListener(this);
		 	 
		stop =(ImageButton) findViewById(R.id.remote_control_btn_stop_or_back); 
		stop.setOnClickListener(this);
		goDock =(ImageButton) findViewById(R.id.remote_control_btn_battery_charge);
		goDock.setOnClickListener(this);
		
		
		cleaningJobAuto =(ImageButton) findViewById(R.id.remote_btn_auto_cleaning);
		cleaningJobAuto.setOnClickListener(this);	
		cleaningJobWallFollow =(ImageButton) findViewById(R.id.remote_btn_job_wall_follow);
		cleaningJobWallFollow.setOnClickListener(this);			

		keepAliveJSON = ComposeJSON.composeKeepAliveJSON(mac);
        // ================== Init UI End ======================
		// ================== Init Handler Start ======================
        batteryHandler = new Handler();
        runnableGetCapacity = new Runnable(){
	        @Override
	        public void run() {
	        	// The runnable runs on the main looper and only starts the HTTP task, then posts
	        	// itself again for the next poll 60 s later, until onPause removes it.
	        	new GetBatteryCapicityTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        	batteryHandler.postDelayed(this, 60 * 1000);
	        }
       };
       // ================== Init Handler End ======================
       // ================== Init Keep-Alive Handler Start ======================
       keepAliveHandler = new Handler();
       runnableKeepAlive = new Runnable(){
        @Override
        public void run() {
        	new KeepAliveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keepAliveJSON);
        	// Repeats every 460 ms until a release in handleEvent or onDestroy clears the handler.
        	keepAliveHandler.postDelayed(this, 460);
        }
       }; 
       // ================== Init Keep-Alive Handler End ======================

   	}
	@Override
	protected void onResume() {
		super.onResume();
    	// Polls at once on every resume, and onPause removes the callbacks, so polling only runs
    	// while the screen is in front.
    	batteryHandler.post(runnableGetCapacity);//background

    }
    /**
     * Takes the view id and the action; the direction buttons switch between pressed and default
     * images, and only ACTION_DOWN and ACTION_UP are handled.
     */
    private void handleEvent(int id , int action){
    	if (action == MotionEvent.ACTION_DOWN) {
    		if(id == R.id.remote_control_btn_forward) {
    			go(MOVE_FORWARD, PM_AUTO);
    			forward.setImageResource(R.drawable.remote_btn_forward_pressed);
    		}
    		else if (id == R.id.remote_control_btn_left){
    			go(TURN_LEFT, PM_AUTO);
    			turnLeft.setImageResource(R.drawable.remote_btn_left_pressed);
    		}
    		else if (id == R.id.remote_control_btn_right) {
    			go(TURN_RIGHT, PM_AUTO);
    			turnRight.setImageResource(R.drawable.remote_btn_right_pressed);
    		}
    		else if (id == R.id.remote_control_btn_backward){
    			go(MOVE_BACKWARD, PM_AUTO);
    			backward.setImageResource(R.drawable.remote_btn_backward_pressed);	
    		}
    		// Only the four direction buttons start the keep-alive: the first post comes 400 ms
    		// after the press, then one every 460 ms while held.
    		if(id == R.id.remote_control_btn_forward  ||
    				id == R.id.remote_control_btn_left ||
    				id == R.id.remote_control_btn_right ||
    				id == R.id.remote_control_btn_backward){
    			keepAliveHandler.postDelayed(runnableKeepAlive, 400);
	    	}
    		
    	}else if (action == MotionEvent.ACTION_UP) {
    		if(id == R.id.remote_control_btn_forward) {
    			forward.setImageResource(R.drawable.remote_btn_forward_default);
    		}
    		else if (id == R.id.remote_control_btn_left){
    			turnLeft.setImageResource(R.drawable.remote_btn_left_default);
    		}
    		else if (id == R.id.remote_control_btn_right) {
    			turnRight.setImageResource(R.drawable.remote_btn_right_default);
    		}
    		else if (id == R.id.remote_control_btn_backward){
    			backward.setImageResource(R.drawable.remote_btn_backward_default);
    		}
			// Clears every pending keep-alive run, including one still waiting out its 400 ms
			// start delay, before STANDBY is sent.
			keepAliveHandler.removeCallbacksAndMessages(null);
    		go(STANDBY, PM_STANDBY);
    	}
    }
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		// Only down, up and cancel are acted on, and move events are ignored.
		switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
            	handleEvent(id, MotionEvent.ACTION_DOWN);
                break;
            }
            case MotionEvent.ACTION_UP: {
            	// The direction buttons have no click listener set here, so performClick does not
            	// reach onClick for them.
            	v.performClick();
            	v.playSoundEffect(android.view.SoundEffectConstants.CLICK);
            	handleEvent(id, MotionEvent.ACTION_UP);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
            	// A cancelled gesture is treated as a release, so the keep-alive stops and the
            	// robot still receives STANDBY.
            	handleEvent(id, MotionEvent.ACTION_UP);
                break;
            }
        }
        // Returning true consumes the whole gesture, so the later up or cancel events keep
        // arriving at this view.
        return true;
	}
	@Override
	public void showError(String err, final int code) {
		super.showError(err, code);
	}	


	
	/**
	 * A fire-and-forget POST to "drive": failures are only printed, and nothing is reported to the
	 * UI.
	 */
	private class HttpPostTask extends AsyncTask<JSONObject, Void, Void>{

		@Override
		protected Void doInBackground(JSONObject... json) {
			try {
				Http.HttpPost(toURL("drive"), json[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}//end of do in background method
		
		@Override 
        protected void onPostExecute(Void parm) {
            
     	}//end of onPostExecute method
		
	}//end of HttpPostTask class
	
	/**
	 * Each call starts its own task on the concurrent thread pool, so commands sent close together
	 * have no guaranteed delivery order.
	 */
	private void go(int action, int mode){
		new HttpPostTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 
				ComposeJSON.composeControlJSON(action, mode, mac));
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.remote_control_btn_stop_or_back){
			go(STOP, PM_STANDBY);
		}else if(id == R.id.remote_control_btn_battery_charge){
			go(FIND_DOCK, PM_WALK);
		}
		else if(id == R.id.remote_btn_auto_cleaning){
			// The cleaning jobs clear robotState's path and zone before they are sent; stop and
			// dock leave both untouched.
			robotState.clearCleanPath();
			robotState.cleanZone.clear();
			 go(AUTO_CLEAN, PM_AUTO);
		}
		else if(id == R.id.remote_btn_job_wall_follow){
			robotState.clearCleanPath();
			robotState.cleanZone.clear();
			go(WALL_FOLLOW, PM_AUTO);
		}
		
	}
	@Override
	protected void initActionBar() {
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.remote_control);
		super.initActionBar();
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button.
            	isStopPositionService = false;
                finish();
                retValue = true;
                break;
            default:
            	retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }
	
	@Override
	public Context getContext() {
		// Returns the application context rather than the activity, and showCommandFailToast uses
		// it for its toast.
		return getApplicationContext();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(batteryHandler != null){
			batteryHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onDestroy() {
		// Keep-alive repeats are stopped only here and on a button release; onPause does not stop
		// them.
		keepAliveHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public void showCommandFailToast() {
		// Posts to the UI thread so the toast can be shown whichever thread calls this method.
		runOnUiThread(new Runnable(){
			public void run(){
				String text = getResources().getString(R.string.commandResult_tv_fail);
	            int duration = Toast.LENGTH_LONG;

	            Toast toast = Toast.makeText(getContext(), text, duration);
	            toast.show();
			}
		});
	}
	
	/**
	 * Sorts a raw level into five steps: 71–100 gives 100, 56–70 gives 70, 41–55 gives 55, 21–40
	 * gives 40, and any other value, such as 15, a negative number or anything over 100, gives 20.
	 */
	private int convertCapacity(int batteryLevel){
		if(batteryLevel <= 100 && batteryLevel>=71){
			return 100;
		}else if(batteryLevel <=70 && batteryLevel>=56){
			return 70;
		}else if(batteryLevel <= 55 && batteryLevel>=41){
			return 55;
		}else if(batteryLevel <=40 && batteryLevel>=21){
			return 40;
		}else{
			return 20;	
		}
	}
	
	/**
	 * Holds the activity weakly, so a message still queued cannot keep a destroyed screen in
	 * memory; if the activity has been collected, the message is dropped.
	 */
	private static class MyHandler extends Handler {
        private final WeakReference<RemoteControlView> myClassWeakReference;

        public MyHandler(RemoteControlView myClassInstance) {
        	myClassWeakReference = new WeakReference<RemoteControlView>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
        	RemoteControlView myClass = myClassWeakReference.get();
            if (myClass != null) {
                myClass.handleMessage(msg);
            }
        }
    }
    /**
     * Runs on the main thread that created the handler, and converts the raw level here, so
     * senders pass unbucketed values.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MEG_BATTERY_CAPACITY:
            	int batteryLevel = convertCapacity(msg.arg1);
            	params.weight = batteryLevel;
    			batteryCapacityView.setLayoutParams(params);
    			params = new LinearLayout.LayoutParams(params);
    			params.weight = MAXIMUM_BATTERY_CAPACITY-batteryLevel;
    			batteryCapacityRemainView.setLayoutParams(params);
            default:
                break;
        }
    }
	@Override
	public void notifyPowerChanged(int level) {
		Message m = new Message();
		// Stores the raw level, so the next poll is compared with the last raw reading and not
		// with its bucket.
		batteryCapacity = level;
		m.what = MEG_BATTERY_CAPACITY;
		m.arg1 = batteryCapacity;
		handler.sendMessage(m);
	
	}
	@Override
	public void notifyStatusCodeChanged(int statusCode){}
	
	private class KeepAliveTask extends AsyncTask<JSONObject, Void, Void>{

		@Override
		protected Void doInBackground(JSONObject... json) {
			try {
				Http.HttpPost(toURL("keep_alive"), json[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}//end of do in background method
		
		@Override 
        protected void onPostExecute(Void parm) {
            
     	}//end of onPostExecute method
		
	}//end of KeepAliveTask class
	
	private class GetBatteryCapicityTask extends AsyncTask<Void, Void, Integer>{ 
    	
		@Override
		protected Integer doInBackground(Void ... parms) {
			int level = -1;
			byte[] responseBytes = Http.HttpPost(toURL("get_power"),
					ComposeJSON.composeMacJSON(mac));
			// A null or empty response gives -1, and malformed JSON or a missing "power" key also
			// leaves -1, because the exception is caught.
			if(responseBytes != null && responseBytes.length > 0){
				try {
					JSONObject jobj = new JSONObject(new String(responseBytes));
					level = jobj.getInt("power");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return level;
			}
			return -1;
		}//end of do in background method
		
		@Override 
        protected void onPostExecute(Integer level) {
    		// Only a positive reading that differs from the last one goes on. Because onCreate
    		// stores the bucketed value, a first poll returning 63 differs from the stored 70 and
    		// updates the bar, while -1 failures are ignored.
    		if((level != batteryCapacity)&& (level > 0)){
    			batteryCapacity = level;
    			notifyPowerChanged(batteryCapacity);
    		}
     	}//end of onPostExecute method
    }//end of GetBatteryCapicityTask class
      
}//end of RemoteControlView class
