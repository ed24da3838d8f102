/*
 * Runs the last connection stage, which loads the robot's profile and then fetches the robot's
 * status and cleaning path. start blocks while ProfileSyncer syncs data and reports progress, then
 * loads the downloaded profile into GlobalData; a nonzero failure code becomes FAIL. On success,
 * two AsyncTasks run on separate executors. One collects status, name and audio settings and
 * reports END with that map. The other fills GlobalData's cleaning path points and starts
 * CleaningPathService.
 */
package com.telvevel.gundam.wingzero.data.connectingstate;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.telvevel.gundam.corelib.virtualrobot.data.ComposeJSON;
import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;
import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotIOException;
import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotNotActivateException;
import com.telvevel.gundam.corelib.virtualrobot.net.Http;
import com.telvevel.gundam.service.CleaningPathService;
import com.telvevel.gundam.wingzero.app.ProfileSyncStateListener;
import com.telvevel.gundam.wingzero.app.ProfileSyncer;
import com.telvevel.gundam.wingzero.common.Compressor;
import com.telvevel.gundam.wingzero.common.G;
import com.telvevel.gundam.wingzero.common.ProfileParser;
import com.telvevel.gundam.wingzero.common.exception.ProfileFormatException;
import com.telvevel.gundam.wingzero.common.exception.ProfileIOException;
import com.telvevel.gundam.wingzero.common.exception.ProfileNotMatchException;
import com.telvevel.gundam.wingzero.data.GlobalData;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncProfileState extends ConnectingState {
	private final String TAG = SyncProfileState.class.getSimpleName();
	
	private ProfileSyncer mSyncer = null; 
	private Context mContext;
	
	private boolean mIsCanceled = false;
	private GlobalData robotState;
	private String robotIPaddr;
	
	/**
	 * Instantiates a new sync profile state.
	 *
	 * @param context the context
	 * @param handler the handler
	 */
	public SyncProfileState(Context context, ConnectingStateMachine handler) {
		super(context, handler);

		mContext = context;
		robotState = (GlobalData) mContext.getApplicationContext();
	}

	@Override
	public void start(Object input) {
		
		// A repeated start while RUNNING is ignored; any other state, including FAIL or CANCEL,
		// starts a fresh sync.
		if (mState == State.RUNNING) {
			Log.d(TAG, "Already running, duplicated operation");
		} else {		
			mIsCanceled = false;
			setState(State.RUNNING, 0);
			// The IP is kept here for the info task's result map and is also stored in GlobalData.
			robotIPaddr = ((RobotDeviceInfo) input).getIP();
			robotState.setRobotIP(robotIPaddr);

			int taskFail = startSyncingProfile((RobotDeviceInfo) input);
			// A cancel during the sync has already reported CANCEL, so FAIL is not sent on top of
			// it.
			if (taskFail != 0) {
				if (!mIsCanceled) setState(State.FAIL, taskFail);
				return;
			}
			

			// The tasks below are not stopped when the state is cancelled.
			// TODO FIXME to handle the cancel case
			
			new GetRobotInfoTask().executeOnExecutor(Executors.newCachedThreadPool());			
			// Each task gets its own cached pool, so the info and path requests run in parallel,
			// and their onPostExecute calls reach the main thread in either order.
			new GetRobotPathTask().executeOnExecutor(Executors.newCachedThreadPool());

		}
	}

	@Override
	public void pause() {
		if (mState == State.RUNNING) {
			// Allowed only while RUNNING; sets the syncer's pause flag and reports PAUSE with
			// progress 0.
			mSyncer.setPause(true);
			setState(State.PAUSE, 0);
		} else {
			Log.d(TAG, "Incorrect Operation for Pause");
		}
	}

	@Override
	public void resume() {
		// TODO FIXME check the operation
		if (mState == State.PAUSE) {
			mSyncer.setPause(false);

			setState(State.RUNNING, getProgress());
		} else {
			Log.d(TAG, "InCorrect Operation for Resume");
		}
	}

	@Override
	public void cancel() {
		// Cancel is refused until startSyncingProfile has created the syncer. mIsCanceled lets
		// start suppress FAIL and lets startSyncingProfile choose code 5.
		if (mSyncer != null) {
			mSyncer.setCancel(true);
			mSyncer.setPause(false);
			mIsCanceled = true;
			setState(State.CANCEL, 0);
		} else {
			Log.d(TAG, "InCorrect Operation for Cancel");
		}
	}

	/**
	 * Returns 0 on success or a failure code. Code 5 means no parser came back after a cancel, and
	 * code 4 means no parser otherwise. Code 4 also covers a path outside the profiles folder and
	 * a profile mismatch, format or IO error. Code 3 means RobotIOException and code 2 means
	 * RobotNotActivateException.
	 */
	private int startSyncingProfile(RobotDeviceInfo deviceInfo) {

		GlobalData globalData = (GlobalData) mContext
				.getApplicationContext();

		int taskFail = 0;

		mSyncer = new ProfileSyncer(mContext, deviceInfo,
				G.PROFILE_URL_IN_ROBOT);

		// Sync steps map to fixed progress values: profile download 10, resource download 20,
		// unzip 60, environment setup 95, finish 100. Other steps leave progress unchanged.
		mSyncer.setOnSyncStateChangeListener(new ProfileSyncStateListener() {

			@Override
			public void onStateChanged(State currentState) {
				
				// map sync steps to connecting progress
				switch (currentState) {
				case START_GET_PROFILE:
					setState(ConnectingState.State.RUNNING, 10);
					break;
				case START_GET_RESOURCE:
					setState(ConnectingState.State.RUNNING, 20);
					break;
				case UNZIP_RESOURCE:
					setState(ConnectingState.State.RUNNING, 60);
					break;
				case ENVIRONMENT_SETUP:
					setState(ConnectingState.State.RUNNING, 95);
					break;
				case FINISH:
					setState(ConnectingState.State.RUNNING, 100);
					break;
				}
			}
		});

		ProfileParser parser = mSyncer.startSyncData();

		if (parser == null) {
			if (mIsCanceled) {
				taskFail = 5;
			} else {
				taskFail = 4;
			}
		} else {

			String profileUrl = (mContext.getApplicationContext().getFilesDir()
					.getAbsolutePath() + G.PROFILE_URL_IN_APP
					.replace(G.PROFILE_URL_VARIABLE_MODEL, parser.getRobotModel())
					.replace(G.PROFILE_URL_VARIABLE_VERSION, parser.getProfileVersion()));

			File profilesDir = new File(mContext.getApplicationContext()
					.getFilesDir(), "profiles");

			// The model and version come from the downloaded profile, so the resolved path is
			// checked to stay under the app's profiles folder before it is loaded.
			if (!isInsideFolder(profilesDir, new File(profileUrl))) {
				Log.e(TAG, "Profile path outside profiles folder: " + profileUrl);
				taskFail = 4;
			} else try {
				globalData
						.loadProfileProvider(profileUrl);
			} catch (RobotIOException e) {
				// Load profile failed
				taskFail = 3;
				e.printStackTrace();
			} catch (RobotNotActivateException e) {
				// not connected to robot, cannot set provider
				taskFail = 2;
				e.printStackTrace();
			} catch (ProfileNotMatchException e) {
				taskFail = 4;
				e.printStackTrace();
			} catch (ProfileFormatException e) {
				taskFail = 4;
				e.printStackTrace();
			} catch (ProfileIOException e) {
				taskFail = 4;
				e.printStackTrace();
			}
		}
		
		return taskFail;
	}

	/**
	 * Canonical paths resolve .. segments. The separator added to the base keeps a sibling such as
	 * profiles2/x from matching. For example, base /f/profiles gives the prefix /f/profiles/, and
	 * /f/profiles/../x resolves to /f/x, which fails. An IOException counts as outside.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Calls get_misc, get_name and get_audio in turn, each with the phone MAC as the JSON body. A
	 * missing or empty response returns null, while a JSON error only leaves out that response's
	 * keys. The IP is added once all three have answered.
	 */
	private class GetRobotInfoTask extends AsyncTask<Void, Void, HashMap<String, String>> {
		@Override
		protected HashMap<String, String> doInBackground(Void ... parms) {
			JSONObject jsonMAC = ComposeJSON.composeMacJSON(robotState.getMobileWifiMac());
			HashMap<String, String> hash = new HashMap<String, String>();
			int power = 0 , status = 0 , capacity = 0 , volume = 0 , language = 0 ;
			
			Log.d(TAG, "Robot IP address: " + robotIPaddr);	
			
			byte[] bytes = Http.HttpPost(robotState.getRobotURL("get_misc"), jsonMAC);
			if (bytes == null || bytes.length <= 0) {
				Log.e(TAG, "Connect to robot failed.");
				return null;	
			} else {
				JSONObject json;
				try {
					json = new JSONObject(new String(bytes));

					JSONObject obj = json.getJSONObject("status");
					status = obj.getInt("status");
					power = obj.getInt("power");
					capacity = json.getInt("power");
					

					hash.put("status", Integer.toString(status));
					hash.put("power", Integer.toString(power));
					hash.put("capacity", Integer.toString(capacity));


				} catch (JSONException e) {
					
					e.printStackTrace();
				}

				bytes = Http.HttpPost(robotState.getRobotURL("get_name"), jsonMAC);
				if (bytes == null || bytes.length <= 0) {
					Log.e(TAG, "Cannot connect to robot..");
					return null;	
				} else {
					try {
						json = new JSONObject(new String(bytes));
						hash.put("name", json.getString("name"));
						
					} catch (JSONException e) {
						
						e.printStackTrace();
					}

					bytes = Http.HttpPost(robotState.getRobotURL("get_audio"), jsonMAC);
					if (bytes == null || bytes.length <= 0) {
						Log.e(TAG, "Cannot connect to robot...");
						return null;
					} else {
						try {
							json = new JSONObject(new String(bytes));
							JSONObject jaudio =  json.getJSONObject("audio");
							volume = jaudio.getInt("volume");
							language = jaudio.getInt("language");
							
							hash.put("volume", String.valueOf(volume));
							hash.put("language", String.valueOf(language));

						} catch (JSONException e) {
							
							e.printStackTrace();
						}
					}
				}

				hash.put("IP", robotIPaddr);						
			}
			
			return hash;
		}
		
		@Override
		protected void onPostExecute(HashMap<String, String> info) {
			
			// A null result reports FAIL with code 2. Otherwise the map goes to setInfo, and END
			// is the state that ConnectingStateMachine.update treats as finishing this last stage.
			if (info == null || info.isEmpty()) {
				setState(State.FAIL, 2);			
			} else {
				setInfo(info);
				setState(ConnectingState.State.END, 0);			
			}			
		}
	}

	private class GetRobotPathTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void ... parms) {
			JSONObject jsonMAC = ComposeJSON.composeMacJSON(robotState.getMobileWifiMac());
			byte[] zlibPath;

			zlibPath = Http.HttpPost(robotState.getRobotURL("get_path"), jsonMAC);
			if (zlibPath == null || zlibPath.length <= 0) {
				Log.e(TAG, "Connect to robot failed.");					
			} else {
				byte[] bytesDecompressed;
				bytesDecompressed = Compressor.decompress(zlibPath, zlibPath.length);
				ByteBuffer bb = ByteBuffer.wrap(bytesDecompressed);
				// The decompressed bytes are read as little-endian 16-bit values, so 6 bytes give
				// 3 entries; an odd trailing byte is dropped.
				ShortBuffer shortBuf = bb.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
				short[] path = new short[shortBuf.limit()];   
				shortBuf.get(path);   

				Log.d(TAG, "Cleaning path size: " + path.length);

				// The shared list is cleared only when a path has arrived, so a failed request
				// leaves the previous path in place.
				robotState.cleanPathPoints.clear();

				for(int idx=0; idx < path.length; idx++) {
					robotState.cleanPathPoints.add(path[idx]);
				}
			}
			
			return null;
		}
		
		/**
		 * The service is started whether or not the path request succeeded.
		 */
		@Override
		protected void onPostExecute(Void parms) {
			
			// Start the cleaning path service
			mContext.startService(new Intent(
					mContext.getApplicationContext(),
					CleaningPathService.class));
		}
	}

}
