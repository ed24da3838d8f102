/*
 * Activity that shows the robot's map, downloaded over HTTP and decompressed, with the robot's
 * position and an optional cleaning-path overlay. onCreate runs InitTask, which fetches the
 * position and the full 2048x2048 map, builds the first bitmap in refreshUI and then starts
 * runnableGetMap. That runnable reposts itself and runs DownloadMapTask for a window around the
 * robot. A downloaded map goes through refreshMapView to RefreshTask, which converts it to a
 * bitmap in the background and posts DRAW_MAP, and handleMessage draws it with the path points.
 * Broadcast receivers update mRobotPosition, the path start index and the redraw triggers, while
 * the goDownloadMap and atLeastShowOnce flags decide whether a poll actually downloads.
 */
package com.telvevel.gundam.wingzero.ui;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvevel.gundam.common.map.MapComponent;
import com.telvevel.gundam.common.map.MapInfo;
import com.telvevel.gundam.common.map.RobotView;
import com.telvevel.gundam.corelib.virtualrobot.component.cleaning.InfoComponent;
import com.telvevel.gundam.corelib.virtualrobot.data.ComposeJSON;
import com.telvevel.gundam.corelib.virtualrobot.data.Map;
import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotIOException;
import com.telvevel.gundam.corelib.virtualrobot.data.exception.RobotNotActivateException;
import com.telvevel.gundam.corelib.virtualrobot.net.Http;
import com.telvevel.gundam.service.CleaningPathService;
import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.app.InfoMapPresenter;
import com.telvevel.gundam.wingzero.common.Compressor;
import com.telvevel.gundam.wingzero.common.G;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoMapView extends ConnectiveActivity implements IInfoMapView {

	private final String TAG = "InfoMapView"; // class-id
	/**
	 * DownloadMapTask adds the TZ and VW overlay maps only when the downloaded map carries this
	 * index.
	 */
	final int BASE_MAP_INDEX = 0x0; // index 0 for the base map in firmware
	final int VW_MAP_INDEX = 0xA; // index 10 for VW
	final int TZ_MAP_INDEX = 0x1E; // index 30 for TZ, ZT
	/**
	 * A download with this index always fetches the whole map, not a window around the robot.
	 */
	final int PATH_MAP_INDEX = 0x46; // index 70 for path map

	/**
	 * Toggled by displayCleaningPath and cleared by a map reset; DRAW_MAP and CleaningPathReceiver
	 * draw path points only while it is true.
	 */
	boolean showCleaningPath;
	/**
	 * Set by ResetMapTask and consumed by the next DownloadMapTask, which then fetches the whole
	 * map once and restores the default delay.
	 */
	private boolean showWholeMap = false;
	/**
	 * Set by GetRobotStatusTask for cleaning statuses 6 or 4 with a matching clean zone; it makes
	 * DownloadMapTask add the overlay from JobMapEditActivity to a base map.
	 */
	private boolean showTZMap = false;
	private boolean showVWMap = false;

	// position tracking
	float[] mRobotPosition = new float[] { 1023, 1023, 0.5f };

	// status, customize icon
	ImageView cleaningPath;

	// map
	ArrayList<Map> mObservedMaps = new ArrayList<Map>();
	/**
	 * Created by showConfirmDialog and dismissed by either button listener.
	 */
	MyAlertDialogFragment dialog;
	private final int defaultRefreshMapSize = 500;
	private final int refreshMapSmallSize = 500;
	/**
	 * Side length of the square window DownloadMapTask requests around the robot; with the robot
	 * at (1023, 1023) and 500 the window starts at (773, 773) and spans 500 by 500.
	 */
	private int refreshMapSize = defaultRefreshMapSize;
	/**
	 * Period of the polling runnable in milliseconds: 2500 by default, 3500 while the path is
	 * shown, and 6000 after a reset until the next whole-map download restores the default.
	 */
	private int getMapDelay = 2500;

	private final int defaultGetMapDelay = 2500;
	private final int getMapLongDelay = 6000;

	/**
	 * True from the reset confirmation until ResetMapTask finishes; while set, downloaded maps are
	 * not passed on and DRAW_MAP draws nothing.
	 */
	private boolean isResetMap = false;
	/**
	 * Set in onCreate so the first onResume does not start polling before InitTask has drawn a
	 * map; onPause clears it, so a later onResume restarts the polling.
	 */
	private boolean isGetMap = false;
	/**
	 * Set when a download returns nothing, which shows the no-signal views; the next successful
	 * download hides them and restores the normal robot icon.
	 */
	boolean cannnotGetMapInfo = false;
	/**
	 * Offset into robotState.cleanPathPoints from which the path is drawn; GetRobotStatusTask
	 * resets it to 0 and CleaningPathIndexChangeReceiver moves it down.
	 */
	private int pathStartIndex = 0;

	/**
	 * Full map size in cells, used for the first download and to clamp the polled window.
	 */
	private final int mapWidth = 2048;
	private final int mapHeight = 2048;

	/**
	 * Held only while handleMessage draws the map layer from mapBitmap and the path list.
	 */
	private final Lock lock = new ReentrantLock();
	/**
	 * A poll is skipped when this is false after a map has been shown once; PositionReceiver sets
	 * it after a large enough move and ResetMapTask sets it after a reset.
	 */
	private boolean goDownloadMap = true;
	private boolean atLeastShowOnce = false;
	/**
	 * Position at which goDownloadMap was last set; later moves are measured from here.
	 */
	private float preX = 0, preY = 0;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		cleaningPathReceiver = new CleaningPathReceiver();
		filter = new IntentFilter();
		filter.addAction("com.telvevel.gundam.service.cleaning_path");

		cleaningPathIndexChangeReceiver = new CleaningPathIndexChangeReceiver();
		pathIndexChangeFilter = new IntentFilter();
		pathIndexChangeFilter.addAction("com.telvevel.gundam.service.index_change");

		positionReceiver = new PositionReceiver();
		positionFilter = new IntentFilter();
		positionFilter.addAction("com.telvevel.gundam.service.position");

		// Throws NullPointerException when the intent has no extras bundle, which skips the toast;
		// with any bundle present the toast is shown.
		try {
			@SuppressWarnings("unchecked")
			ArrayList<Integer> cleanZone = (ArrayList<Integer>) getIntent().getExtras()
					.getSerializable("clean_zone");
			Toast.makeText(this, getString(R.string.clean_now_toast),
					Toast.LENGTH_LONG).show();
		} catch (NullPointerException e) {
		}

		// init UI
		initialLayout();
		// Stays visible until the first DRAW_MAP is drawn or InitTask ends.
		showProgressDialog();

		// init map
		isGetMap = true;
		// InitTask gets its own executor, so its wait for layout does not queue behind
		// DownloadMapTask on the serial executor.
		new InitTask().executeOnExecutor(Executors.newSingleThreadExecutor());

		// set onClickListener for cleaning path button
		cleaningPath.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				displayCleaningPath();
			}
		});

		showTZMap = false;
		showVWMap = false;
		// Its result decides showTZMap, showVWMap and the cleaning status used by the path index
		// receiver.
		new GetRobotStatusTask().executeOnExecutor(Executors.newCachedThreadPool());
		getMapHandler = new Handler();
		// Each run downloads the base map and reposts itself with the current getMapDelay, so a
		// changed delay takes effect from the next cycle; stopping it requires removing the
		// handler's callbacks.
		runnableGetMap = new Runnable() {
			@Override
			public void run() {
				new DownloadMapTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, 0);
				getMapHandler.postDelayed(this, getMapDelay);
			}
		};
	}

	private void showProgressDialog() {
		// Indeterminate dialog moved 150 pixels up from its default position.
		progressDialog = android.app.ProgressDialog.show(
				this,
				getResources().getString(R.string.infoMap_reading),
				getResources().getString(R.string.infoMap_waiting), true);
		progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(
				this, R.drawable.common_pb_color));
		WindowManager.LayoutParams params = progressDialog.getWindow()
				.getAttributes();
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		params.y -= 150;

		progressDialog.getWindow().setAttributes(params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending messages are dropped first, so handleMessage does not run against the views and
		// bitmaps released below.
		mRefreshHandler.removeCallbacksAndMessages(null);
		mRobotView = null;
		mapInfo = null;
		mPresenter.recycleBitmap();
		mPresenter.releaseMemory();
		
		mMapComponent.releaseMemory();

		if (mapBitmap != null) {
			mapBitmap.recycle();
			mapBitmap = null;
		}
	}

	@Override
	protected void onResume() {
		// Receivers are registered on every resume and unregistered in onPause, so each register
		// call is paired with one unregister.
		super.onResume();

		registerReceiver(cleaningPathReceiver, filter);
		registerReceiver(cleaningPathIndexChangeReceiver, pathIndexChangeFilter);
		registerReceiver(positionReceiver, positionFilter);
		// Fetches the position once on resume instead of waiting for the next broadcast.
		new GetRobotPositionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// Polling restarts here only after a pause; on first start InitTask starts it once the map
		// exists.
		if (!isGetMap) {
			getMapHandler.postDelayed(runnableGetMap, getMapDelay);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		unregisterReceiver(cleaningPathIndexChangeReceiver);
		unregisterReceiver(positionReceiver);
		unregisterReceiver(cleaningPathReceiver);
		if (getMapHandler != null) {
			// Cleared so the next onResume posts the polling runnable again.
			isGetMap = false;
			getMapHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void showDisconnection() {
		super.showDisconnection();
		// Polling stops while disconnected.
		if (getMapHandler != null) {
			getMapHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Toggles the path overlay. Turning it off restores the default delay and redraws the map
	 * without the path through RefreshTask. Turning it on lengthens the delay to 3500 ms and draws
	 * the current path at once. Either way CleaningPathService is told how often to query the
	 * position: every 1500 ms when off, 1000 ms when on.
	 */
	private void displayCleaningPath() {
		int getPositionPeriod = 1500;
		if (showCleaningPath) {
			showCleaningPath = false;
			getMapDelay = defaultGetMapDelay;
			refreshMapSize = refreshMapSmallSize;
			cleaningPath.setBackgroundResource(R.drawable.robot_btn_off);
			new RefreshTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		} else {
			cleaningPath.setBackgroundResource(R.drawable.robot_btn_on);
			showCleaningPath = true;
			getPositionPeriod = 1000;
			getMapDelay = defaultGetMapDelay + 1000;
			refreshMapSize = defaultRefreshMapSize;
			if (notDrawHistoryPath && robotState.cleanPathPoints != null) {
				Log.d(TAG, "ShowCleaningPath StartIndex: " + pathStartIndex
						+ " size: " + robotState.cleanPathPoints.size());
				// Only points from pathStartIndex to the end are copied and drawn; with 10 points
				// and a start index of 9 the test fails and the map is drawn without a path.
				if (pathStartIndex < robotState.cleanPathPoints.size() - 1) {
					mMapComponent.refreshMapLayer(mapBitmap, new ArrayList<Short>(
							robotState.cleanPathPoints.subList(pathStartIndex,
									robotState.cleanPathPoints.size())));
				} else {
					mMapComponent.refreshMapLayer(mapBitmap);
				}
			} else if (mapBitmap != null && robotState.cleanPathPoints != null) {
				mMapComponent.refreshMapLayer(mapBitmap, robotState.cleanPathPoints);
			}
		}
		Intent serviceIntent = new Intent(getApplicationContext(),
				CleaningPathService.class);
		// tell the service how often to query the position
		serviceIntent.putExtra("query_position_period", getPositionPeriod);
		startService(serviceIntent);
	}

	CleaningPathReceiver cleaningPathReceiver;
	IntentFilter filter;
	CleaningPathIndexChangeReceiver cleaningPathIndexChangeReceiver;
	IntentFilter pathIndexChangeFilter;
	PositionReceiver positionReceiver;
	IntentFilter positionFilter;

	private int robotCleaningStatus;
	private boolean notDrawHistoryPath = false;

	MyHandler mRefreshHandler;
	InfoMapPresenter mPresenter;

	MapComponent mMapComponent;
	MapInfo mapInfo;

	ImageButton mCenterRobot;
	TextView noSignalDesc;
	ImageView noSignalImg;
	Handler getMapHandler;
	private Runnable runnableGetMap;
	Bitmap mapBitmap = null;
	android.app.ProgressDialog progressDialog;
	private RobotView mRobotView;
	static final int REFRESH_POSITION = 2;
	static final int DRAW_MAP = 4;
	static final int MOVE_ROBOT_CENTER = 5;

	// refresh map
	@Override
	public void refreshMapView(ArrayList<Map> observedMaps) {
		mObservedMaps = observedMaps;
		new RefreshTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	// refresh robot position
	@Override
	public void refreshRobotPosition() {
		try {
			// Drawing is done on the handler's thread; the message tells it to push mRobotPosition
			// to the map component.
			Message message = Message.obtain();
			message.what = REFRESH_POSITION;
			mRefreshHandler.sendMessage(message);
		} catch (RobotIOException e) {
			changeRobotIcon(R.drawable.robot_map_ic_robot_warning);
		} catch (RobotNotActivateException e) {
		}
	}

	/**
	 * Called by MyHandler on the main thread. REFRESH_POSITION moves the robot icon to
	 * mRobotPosition. DRAW_MAP redraws mapBitmap, adding path points only when the overlay is on.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case REFRESH_POSITION:
			mMapComponent.refreshRobotPosition(mRobotPosition);
			break;
		case DRAW_MAP: // refresh map layer
			// While the component reports refresh disabled, this redraw is dropped, not retried;
			// the next poll or path broadcast triggers another.
			if (mMapComponent.isDisableRefresh()) {
				Log.e(TAG, "someone touch screen");
				break;
			}
			if (!isResetMap && mapBitmap != null) {
				try {
					lock.lock();
					if (showCleaningPath && robotState.cleanPathPoints != null) {
						// Index 0 draws the whole list without copying it.
						if (pathStartIndex == 0) {
							mMapComponent.refreshMapLayer(mapBitmap, robotState.cleanPathPoints);
						} else if (pathStartIndex < robotState.cleanPathPoints.size() - 1) {
							mMapComponent.refreshMapLayer(
									mapBitmap,
									new ArrayList<Short>(robotState.cleanPathPoints
										.subList(pathStartIndex,
										robotState.cleanPathPoints.size())));
						} else {
							mMapComponent.refreshMapLayer(mapBitmap);
						}
					} else {
						mMapComponent.refreshMapLayer(mapBitmap);
					}
				} finally {
					lock.unlock();
				}

				// The first draw after the dialog was shown centres the view on the robot and
				// closes the dialog.
				if (!isResetMap && progressDialog.isShowing()) {
					mMapComponent.moveCenterToRobot();
					progressDialog.dismiss();
				}
			}
			break;
		}
	}

	private void initialLayout() {
		// UI
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.info_map_view);
		mMapComponent = (MapComponent) findViewById(R.id.infoMap_rl_mapComponent);
		mCenterRobot = (ImageButton) findViewById(R.id.infoMap_btn_center);
		noSignalDesc = (TextView) findViewById(R.id.infoMap_tv_no_signal);
		noSignalImg = (ImageView) findViewById(R.id.map_info_ic_no_signal);
		cleaningPath = (ImageView) findViewById(R.id.map_ib_cleaning_path);
		// Stays disabled until refreshUI has built the first map.
		cleaningPath.setEnabled(false);

		mPresenter = new InfoMapPresenter(this);
		// Both are created before InitTask runs, since its completion uses the presenter and the
		// handler.
		mRefreshHandler = new MyHandler(this);

		mCenterRobot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMapComponent.moveCenterToRobot();
			}
		});
		initActionBar();
	}

	@Override
	protected void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.mainMenu_tv_map);
		super.initActionBar();
	}

	/**
	 * Blocking request run from InitTask's background thread; on a JSON error mRobotPosition keeps
	 * its old values, and on an empty reply nothing changes.
	 */
	private void downloadPosition() {
		byte[] buf = Http.HttpPost(toURL("get_position"), 
				ComposeJSON.composeMacJSON(mac));
		double[] currentPosition = null;
		if (buf != null && buf.length > 0) {
			currentPosition = new double[3];
			JSONObject position;
			try {
				position = new JSONObject(new String(buf))
						.getJSONObject("position");
				currentPosition[0] = position.getDouble("x");
				currentPosition[1] = position.getDouble("y");
				currentPosition[2] = position.getDouble("a");
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}

			mRobotPosition[0] = (float) currentPosition[0];
			mRobotPosition[1] = (float) currentPosition[1];
			mRobotPosition[2] = (float) currentPosition[2];
		}
	}

	/**
	 * Downloads the position first, then the whole map, then waits in 150 ms steps until
	 * MapComponent has been measured before returning; returns null when the map download gives
	 * nothing.
	 */
	private Map downloadMapAndPosition() {
		downloadPosition();
		Map map = getRawMap(0, 0, 0, mapWidth, mapHeight);  // robot may move when getMap
		if (map != null) {
			WeakReference<Map> temp = new WeakReference<Map>(map);
			while (!mMapComponent.isLayoutMeasured()) {
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return temp.get();
		} else {
			return null;
		}
	}

	/**
	 * On success it builds the map UI, closes the dialog and starts polling. On failure it only
	 * closes the dialog, and polling then begins only after a pause and resume.
	 */
	private class InitTask extends AsyncTask<Void, Void, Map> {
		@Override
		protected Map doInBackground(Void... params) {
			return downloadMapAndPosition();
		}

		@Override
		protected void onPostExecute(Map map) {
			if (map != null) {
				refreshUI(map);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				getMapHandler.postDelayed(runnableGetMap, getMapDelay);
			} else if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Builds the first bitmap, adds it and the robot icon to MapComponent and enables the path
	 * button. The icon is scaled to 7% of the screen width: on a 1080-pixel screen with a
	 * 108-pixel icon, 1080/100*7/108 gives a scale of 0.7.
	 */
	private void refreshUI(Map map) {
		cleaningPath.setEnabled(true);
		ArrayList<Map> maps = new ArrayList<Map>();
		maps.add(map);
		mapBitmap = mPresenter.getConvertedMap(maps);

		mMapComponent.addMapLayer(mapBitmap, map);
		mapInfo = new MapInfo(mapWidth, mapHeight, -20, -20, 0.1);
		mMapComponent.setMapInfo(mapInfo);
		mRobotView = mMapComponent.addRobotImage(R.drawable.robot_map_ic_robot);
		int width = Resources.getSystem().getDisplayMetrics().widthPixels;
		float scale = (width/100f) * 7 / mRobotView.getImgWidth();
		mRobotView.setScaleX(scale);
		mRobotView.setScaleY(scale);
		refreshRobotPosition();
		mCenterRobot.setEnabled(true);

		registerRefreshMap();
	}

	@Override
	public void showErrorMsg(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(InfoMapView.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void changeRobotIcon(final int iconId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mMapComponent.changeRobotIcon(iconId);
			}
		});
	}

	/**
	 * Centres the map view on the last known robot position.
	 */
	private void registerRefreshMap() {
		try {
			mMapComponent.moveCenterToRobot(mRobotPosition);
		} catch (RobotIOException e) {
			changeRobotIcon(R.drawable.robot_map_ic_robot_warning);
		} catch (RobotNotActivateException e) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		int id = item.getItemId();
		// Going up leaves the position service running, closes this screen and brings the main
		// screen forward with SINGLE_TOP.
		if (id == android.R.id.home) {
			isStopPositionService = false;
			finish();
			Intent intent = new Intent(G.ACTION_VIEW_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			consumed = true;
		} else if (id == R.id.map_ab_reset) {
			showConfirmDialog();
			consumed = true;
		} else {
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.map_ab_item, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	View.OnClickListener positiveBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				isResetMap = true;
				showCleaningPath = false;
				refreshMapSize = defaultRefreshMapSize;
				mRefreshHandler.removeMessages(DRAW_MAP);
				getMapHandler.removeCallbacksAndMessages(null);
				Intent serviceIntent = new Intent(getApplicationContext(),
						CleaningPathService.class);
				serviceIntent.putExtra("clear_data", true);
				startService(serviceIntent);

				showTZMap = false;
				showVWMap = false;
				mapBitmap = mPresenter.getBlankMap();
				mMapComponent.refreshMapLayer(mapBitmap);
				cleaningPath.setBackgroundResource(R.drawable.robot_btn_off);
				robotState.setTZcleanPathIdx(0);
				robotState.setAutoCleanPathIdx(0);
				robotState.setWFcleanPathIdx(0);
				robotState.cleanPathSize = 0;
				robotState.cleanZone.clear();
				robotState.cleanPathPoints.clear();
				showProgressDialog();
				new ResetMapTask().executeOnExecutor(Executors
						.newCachedThreadPool());

			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog.dismiss();
		}
	};

	View.OnClickListener negativeBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};

	/**
	 * Builds the reset confirmation with its icon, texts and button listeners and shows it as a
	 * fragment.
	 */
	private void showConfirmDialog() {
		dialog = new MyAlertDialogFragment(this);
		Bundle args = new Bundle();
		String titleStr = getResources().getString(R.string.reset_map_dialog_title);
		String description = getResources().getString(R.string.reset_map_confirm);
		String btnLeft = getResources().getString(R.string.reset_map_no);
		String btnRight = getResources().getString(R.string.reset_map_yes);

		args.putInt("icon", R.drawable.robot_dialog_ic_reset_map);
		args.putString("title", titleStr);
		args.putString("description", description);
		args.putString("btnRight", btnRight);
		args.putString("btnLeft", btnLeft);

		dialog.setArguments(args);
		dialog.setPositiveButtonAction(positiveBtnListener);
		dialog.setNegativeButtonAction(negativeBtnListener);
		dialog.show(getFragmentManager(), "dialog");
	}

	/**
	 * Holds the activity weakly, so queued messages do not keep it alive; a message arriving after
	 * collection is ignored.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<InfoMapView> myClassWeakReference;

		public MyHandler(InfoMapView myClassInstance) {
			myClassWeakReference = new WeakReference<InfoMapView>(
					myClassInstance);
		}

		@Override
		public void handleMessage(Message msg) {
			InfoMapView myClass = myClassWeakReference.get();
			if (myClass != null) {
				myClass.handleMessage(msg);
			}
		}
	}

	// download a map area from the robot and decompress it
	private Map getRawMap(int index, int xStart, int yStart, int width, int height) {
		Map map = null;
		JSONObject getMapJSON = ComposeJSON.composeGetMapJSON(index, xStart,
				yStart, width, height, mac);

		byte[] buf = Http.HttpPost(toURL("get_map"), getMapJSON);
		if (buf != null && buf.length > 0) {
			byte[] bytesRead = Compressor.decompress(buf, buf.length);
			map = new Map(0, mapWidth, mapHeight, 0, 0, bytesRead);
		}
		return map;
	}
	
	@Override
	public void onBackPressed() {  
	    super.onBackPressed();
	    if (getMapHandler != null) {
			getMapHandler.removeCallbacksAndMessages(null);
		}
		Intent intent = new Intent(G.ACTION_VIEW_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Sends the reset request. Whatever the reply, onPostExecute schedules a whole-map download
	 * with a 6000 ms period, the first one after 5100 ms, and clears isResetMap.
	 */
	private class ResetMapTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... parms) {

			JSONObject json = ComposeJSON.composeMacJSON(mac);
			byte[] buf = Http.HttpPost(toURL("reset_map"), json);
			if (buf != null && buf.length > 0) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showWholeMap = true;
			getMapDelay = getMapLongDelay;
			goDownloadMap = true;
			atLeastShowOnce = false;
			getMapHandler.postDelayed(runnableGetMap, 5100);
			isResetMap = false;
		}
	}

	/**
	 * Downloads the square window around the robot, clamped to the map. With the robot at (1900,
	 * 100) and size 500, x is 1650 and y clamps from -150 to 0; 1650+500 exceeds 2048, so the
	 * width becomes 2048-1650-1 = 397 and the height stays 500.
	 */
	private class DownloadMapTask extends AsyncTask<Integer, Integer, Map> {
		@Override
		protected Map doInBackground(Integer... params) {
			Map map = null;

			if (!goDownloadMap && atLeastShowOnce) {
				return null;
			}

			int x = (int) mRobotPosition[0] - refreshMapSize/2;
			int y = (int) mRobotPosition[1] - refreshMapSize/2;
			x = x <= 0 ? 0 : x;
			y = y <= 0 ? 0 : y;

			int remainX = refreshMapSize + x > mapWidth ? (mapWidth - x - 1)
					: refreshMapSize;
			int remainY = refreshMapSize + y > mapHeight ? (mapHeight - y - 1)
					: refreshMapSize;

			// Whole-map mode also puts the polling period back to the default.
			if (showWholeMap || params[0] == PATH_MAP_INDEX) {
				showWholeMap = false;
				x = 0;
				y = 0;
				remainX = mapWidth;
				remainY = mapHeight;
				getMapDelay = defaultGetMapDelay;
			}
			JSONObject getMapJSON = ComposeJSON.composeGetMapJSON(
					params[0], x, y, remainX, remainY, mac);

			byte[] buf = Http.HttpPost(toURL("get_map"), getMapJSON);
			if (buf != null && buf.length > 0) {
				byte[] bytesRead = Compressor.decompress(buf, buf.length);
				map = new Map(params[0], remainX, remainY, x, y, bytesRead);
			}
			return map;
		}

		@Override
		protected void onPostExecute(Map map) {

			// A skipped run returns null, and this check keeps it from being treated as a failed
			// download that shows the no-signal views.
			if (!goDownloadMap && atLeastShowOnce) {
				return;
			}

			if (map == null) {
				cannnotGetMapInfo = true;
				changeRobotIcon(R.drawable.robot_map_ic_robot_warning);
				noSignalDesc.setVisibility(View.VISIBLE);
				noSignalImg.setVisibility(View.VISIBLE);
			} else {
				ArrayList<Map> maps = new ArrayList<Map>();
				maps.add(map);
				// Overlay maps from JobMapEditActivity are stacked only onto a base map.
				if (showTZMap && JobMapEditActivity.tzMap != null && map.getIndex() == BASE_MAP_INDEX) {
					maps.add(JobMapEditActivity.tzMap);
				}
				if (showVWMap && JobMapEditActivity.vwMap != null && map.getIndex() == BASE_MAP_INDEX) {
					maps.add(JobMapEditActivity.vwMap);
				}
				if (cannnotGetMapInfo) {
					cannnotGetMapInfo = false;
					noSignalDesc.setVisibility(View.INVISIBLE);
					noSignalImg.setVisibility(View.INVISIBLE);
					changeRobotIcon(R.drawable.robot_map_ic_robot);
				}
				if (!isResetMap) {
					refreshMapView(maps);
				}

				// After a successful map, later polls download only once PositionReceiver reports
				// enough movement.
				atLeastShowOnce = true;
				goDownloadMap = false;
			}
		}
	}

	/**
	 * Same request as downloadPosition, but the result is applied on the main thread; a JSON error
	 * yields null, which leaves the position and the icon unchanged.
	 */
	private class GetRobotPositionTask extends AsyncTask<Void, Integer, double[]> {
		@Override
		protected double[] doInBackground(Void... parms) {
			byte[] buf = Http.HttpPost(toURL("get_position"),
					ComposeJSON.composeMacJSON(mac));
			double[] currentPosition = null;
			if (buf != null && buf.length > 0) {
				currentPosition = new double[3];
				try {
					JSONObject position = new JSONObject(new String(buf))
							.getJSONObject("position");
					currentPosition[0] = position.getDouble("x");
					currentPosition[1] = position.getDouble("y");
					currentPosition[2] = position.getDouble("a");
				} catch (JSONException e) {
					e.printStackTrace();
					currentPosition = null;
				}
			}
			return currentPosition;
		}

		@Override
		protected void onPostExecute(double[] currentPosition) {
			Log.d(TAG, "GetRobotPositionTask onPostExecute()");
			if (currentPosition != null) {
				mRobotPosition[0] = (float) currentPosition[0];
				mRobotPosition[1] = (float) currentPosition[1];
				mRobotPosition[2] = (float) currentPosition[2];
				Log.d(TAG, "mRobotPosition[0]: " + mRobotPosition[0]);
				Log.d(TAG, "mRobotPosition[1]: " + mRobotPosition[1]);
				Log.d(TAG, "mRobotPosition[2]: " + mRobotPosition[2]);
				Message message = Message.obtain();
				message.what = REFRESH_POSITION;
				mRefreshHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Fetches status and power level once. The list holds zero or two entries, because both values
	 * are parsed before either is added, so get(1) exists whenever the list is not empty.
	 */
	private class GetRobotStatusTask extends
			AsyncTask<Void, Void, ArrayList<Integer>> {
		@Override
		protected ArrayList<Integer> doInBackground(Void... parms) {
			int status, powerLevel;
			ArrayList<Integer> aiStatus = new ArrayList<Integer>();

			byte[] buf = Http.HttpPost(toURL("get_status"),
					ComposeJSON.composeMacJSON(mac));

			if (buf != null && buf.length > 0) {
				try {
					JSONObject json = new JSONObject(new String(buf));
					status = json.getInt("status");
					powerLevel = json.getInt("power");
					aiStatus.add(status);
					aiStatus.add(powerLevel);
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
				}
			} else {
				Log.e(TAG, "Connect to robot failed.");
			}

			return aiStatus;
		}

		@Override
		protected void onPostExecute(ArrayList<Integer> aiStatus) {
			if (aiStatus.size() > 0) {
				robotCleaningStatus = InfoComponent.convertStatusID(aiStatus.get(0), aiStatus.get(1));
				// A fresh status restarts path drawing from index 0 and limits displayCleaningPath
				// to points from pathStartIndex onward.
				notDrawHistoryPath = true;
				pathStartIndex = 0;
				// 6: TZ cleaning, 4: auto cleaning
				if (robotCleaningStatus == 6
						|| robotCleaningStatus == 4) {
					if (robotState.cleanZone.contains(0)
							|| robotState.cleanZone.contains(1)) {
						showTZMap = true;
					}
					if (robotState.cleanZone.contains(2)) {
						showVWMap = true;
					}
				}
			}
		}
	}

	// convert the observed maps into a bitmap and redraw it
	private class RefreshTask extends AsyncTask<Void, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(Void... params) {
			return mPresenter.getConvertedMap(mObservedMaps);
		}

		@Override
		protected void onPostExecute(Bitmap map) {
			if (map != null && !map.isRecycled()) {
				mapBitmap = map.copy(Bitmap.Config.RGB_565, true);
				map.recycle();
				if (!isResetMap) {
					Message m = new Message();
					m.what = DRAW_MAP;
					mRefreshHandler.sendMessage(m);
					mPresenter.recycleBitmap();
				}

				// While an overlay is shown the polled window uses the default size.
				if (showTZMap || showVWMap) {
					refreshMapSize = defaultRefreshMapSize;
				}
			}
		}
	}

	/**
	 * Redraws the map with new path data only while the overlay is on.
	 */
	private class CleaningPathReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (InfoMapView.this.showCleaningPath) {
					Message m = new Message();
					m.what = DRAW_MAP;
					mRefreshHandler.sendMessage(m);
				}
			} catch (NullPointerException e) {
				Log.w(TAG, "Cannot get robot cleaning path data.");
			}
		}
	}

	/**
	 * Stores each broadcast position and moves the icon. A move of at least 15 units from the last
	 * recorded point allows the next map download: from (100,100) to (109,112) the distance is
	 * sqrt(81+144) = 15, so a download follows. A smaller move leaves goDownloadMap false.
	 */
	private class PositionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Bundle bundle = intent.getExtras();
				float x = bundle.getFloat("position_x");
				float y = bundle.getFloat("position_y");
				float a = bundle.getFloat("position_a");
				mRobotPosition[0] = x;
				mRobotPosition[1] = y;
				mRobotPosition[2] = a;
				Message message = Message.obtain();
				message.what = REFRESH_POSITION;
				mRefreshHandler.sendMessage(message);
				if (Math.hypot(x - preX, y - preY) >= 15) {
					goDownloadMap = true;
					preX = x;
					preY = y;
				} else {
					goDownloadMap = false;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shifts pathStartIndex down by reduce_amount, never below 0: a start of 120 with 50 removed
	 * gives 70, with 150 removed gives 0. The new index is then stored in robotState for the
	 * current cleaning mode.
	 */
	private class CleaningPathIndexChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				int reduceAmount = intent.getExtras().getInt("reduce_amount");
				if (pathStartIndex > reduceAmount) {
					pathStartIndex -= reduceAmount;
				} else {
					pathStartIndex = 0;
				}
				switch (robotCleaningStatus) {
				case InfoComponent.TARGET_ZONE_CLEAN: // TZ cleaning
					robotState.setTZcleanPathIdx(pathStartIndex);
					break;
				case InfoComponent.WALL_FOLLOW_CLEAN: // wall-follow cleaning
					robotState.setWFcleanPathIdx(pathStartIndex);
					break;
				case InfoComponent.AUTO_CLEAN: // auto cleaning
					robotState.setAutoCleanPathIdx(pathStartIndex);
					break;
				}
			} catch (NullPointerException e) {
				Log.w(TAG, e.toString());
			}
		}
	}
}
