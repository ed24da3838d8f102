/*
 * Status screen that pairs a list of alert messages with a robot image marking fault locations.
 * The list comes from mConnectivePresenter.getStatusMessages() and is rebuilt in showResult, which
 * runs on resume and whenever showError, showWarning or showNormal is called. Tapping a row clears
 * the image area and loads the picture for that alert's first fault location, or the profile's
 * main robot picture when it has none. loadImagePath sets mUnitX and mUnitY, which
 * showFaultLocation uses to scale and position markers, so an image must be loaded before any
 * marker is placed.
 */
package com.telvevel.gundam.wingzero.ui;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.common.AlertMsg;
import com.telvevel.gundam.wingzero.common.FaultLocation;
import com.telvevel.gundam.wingzero.common.G;
import com.telvevel.gundam.wingzero.common.ProfileProvider;
import com.telvevel.gundam.wingzero.data.GlobalData;

import java.util.List;
import java.util.Map;

/**
 * The Class InfoStatusView.
 */
public class InfoStatusView extends ConnectiveActivity implements IInfoTabStatView, OnClickListener {

    private final String TAG = "InfoStatusView";
    /**
     * Divisor that turns bitmap pixels into per-mille units: a 2000 px wide bitmap gives mUnitX
     * 2.0.
     */
    private final Float PERCENTAGE = 1000.0f;
    private final int TEXT_SIZE = 100;
    private final int TEXT_WIDTH = 120;
    private final int TEXT_HEIGHT = 120;
    private final int LATEST_STATUS = 0;
    /**
     * Sentinel path telling loadImagePath to use the profile's main robot picture instead of a
     * fault image.
     */
    private final String DEFAULT = "default";
    private ListView mMessageList;
    private InfoStatusBaseAdapter mMessageAdapter;
    private Handler mHandler;
    private RelativeLayout mImageLayout;
    /**
     * Pixels per thousandth of the loaded bitmap's width and height; these stay null until
     * loadImagePath has run.
     */
    private Float mUnitX;
    private Float mUnitY;
    /**
     * Assigned at the end of onCreate, after showFaultLocationMsg(0); the runnable posted by
     * showFaultLocation reads it.
     */
    private Context context;

    /*
     * (non-Javadoc)
     * @see com.telvevel.gundam.wingzero.ui.ConnectiveActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_status_rl_main);
        init();
        // Loads the image for message index 0 before any adapter is set; if the message list is
        // empty, the exception is caught and printed inside showFaultLocationMsg.
        showFaultLocationMsg(0);
        initActionBar();
        context = getBaseContext();
    }

    @Override
    protected void initActionBar() {
        ActionBar actionbar = getActionBar();
        actionbar.setTitle(getResources().getString(R.string.info_status_title));
        actionbar.setDisplayHomeAsUpEnabled(true);
        super.initActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                isStopPositionService = false;
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void init() {
        mHandler = new Handler();

        mMessageList = (ListView) findViewById(R.id.infoStat_lv_statusList);
        mImageLayout = (RelativeLayout) findViewById(R.id.infoStat_rl_imageGroup);

        mMessageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Removes the previous image and markers before loading the tapped message's
                // image.
                mImageLayout.removeAllViews();
                showFaultLocationMsg(position);

            }
        });
    }

    // Indicate error location (x ,y)
    @Override
    public void showFaultLocation(final int x, final int y, final int priority) {
        // mHandler was created on the main thread in init, so the styling and addView in the
        // posted runnable run there whichever thread calls this.
        final TextView descriptionText = new TextView(this);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                descriptionText.setTextSize(TEXT_SIZE);
                descriptionText.setTextColor(ContextCompat.getColor(context, R.color.infoStat_tv_symbolDescribe));
                descriptionText.setGravity(Gravity.CENTER);

                // priority is used directly as a drawable resource id.
                descriptionText.setBackground(ContextCompat.getDrawable(context, priority));
                // Width and height both scale with mUnitY, so markers stay square: with mUnitY 1.5
                // a marker is 180 by 180 px.
                descriptionText.setWidth(Math.round(mUnitY * TEXT_WIDTH));
                descriptionText.setHeight(Math.round(mUnitY * TEXT_HEIGHT));
                // x and y are in thousandths of the image; e.g. mUnitX 2.0 and x 250 shift the
                // marker 500 px right.
                descriptionText.setTranslationX(mUnitX * x);
                descriptionText.setTranslationY(mUnitY * y);
                mImageLayout.addView(descriptionText);
            }
        });
    }


    /**
     * Load image path.
     *
     * @param path the path
     *
     * @return the bitmap
     */
    public Bitmap loadImagePath(String path) {
        Bitmap bitmap;
        GlobalData globaldata = (GlobalData) getApplicationContext();
        ProfileProvider Provider = globaldata.getProfileProvider();
        ImageView imageView = new ImageView(this);
        String profileDefaultPath = G.PROFILE_MODEL_URL;
        // Builds the profile folder under the app files directory by substituting the robot model
        // and profile version into the placeholders of G.PROFILE_MODEL_URL.
        String profilePath = getFilesDir().getAbsolutePath() + profileDefaultPath.replace(G.PROFILE_URL_VARIABLE_MODEL,
                Provider.getRobotModel()).replace(G.PROFILE_URL_VARIABLE_VERSION, Provider.getProfileVersion());
        // DEFAULT is compared by value; any other path is taken as relative to the profile folder.
        if (path.equals(DEFAULT)) {
            path = profilePath + Provider.getRobotMainPictureUrl();
            bitmap = BitmapFactory.decodeFile(path);
        } else {
            path = profilePath + path;
            bitmap = BitmapFactory.decodeFile(path);
        }
        // Clears the old image and markers, so markers must be added after this call.
        mImageLayout.removeAllViews();
        imageView.setImageBitmap(bitmap);
        mImageLayout.addView(imageView);
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, and getWidth
        // then throws; showFaultLocationMsg catches that.
        mUnitX = (float) (bitmap.getWidth()) / PERCENTAGE;
        mUnitY = (float) (bitmap.getHeight()) / PERCENTAGE;
        return bitmap;
    }

    private void showFaultLocationMsg(int position) {
        try {
            // Reads the same presenter list the adapter shows, so position matches the tapped row.
            AlertMsg msg = (AlertMsg) mConnectivePresenter.getStatusMessages().get(position).get("msg");
            List<FaultLocation> listFaultLocations = msg.getFaultLocationList();
            int numOfPoint = listFaultLocations.size();
            String path = "";
            // With no fault points, the profile's main picture is shown.
            if (numOfPoint == 0) { // Will replace by default picture if there is no fault location set
                Log.d(TAG, "NO FLAULTLOCATION POINT ");
                loadImagePath(InfoStatusView.this.DEFAULT);
            } else if (numOfPoint > 0) { // show fault location, but only one picture will be shown totally
                path = listFaultLocations.get(0).getImagePath();
                for (int i = 0; i < numOfPoint; i++) {
                    loadImagePath(path); // image path of the first fault point
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Show result.
     */
    @Override
    public void showResult() {
        // The adapter is built from the current presenter messages on the calling thread; only
        // setAdapter is posted to the main thread.
        mMessageAdapter = new InfoStatusBaseAdapter(this, mConnectivePresenter.getStatusMessages());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMessageList.setAdapter(mMessageAdapter);
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onResume() {
        // Rebuilds the list each time the screen returns to the foreground.
        showResult();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Error, warning and normal notifications all only refresh the list; msg and code are ignored.
     */
    @Override
    public void showError(String msg, int code) {
        showResult();
    }

    @Override
    public void showWarning(String msg, int code) {
        showResult();
    }

    @Override
    public void showNormal() {
        showResult();
        mHandler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }
}
