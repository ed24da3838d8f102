/*
 * Shows the scanned access points and a manual-setting entry, each as a clickable row.
 * WifiScanManager is created with this activity and reports results through update(), which
 * replaces mScanResults and rebuilds both lists. Each AP row's view id is its index in
 * mScanResults, and the manual row uses Integer.MAX_VALUE, so one click handler can tell them
 * apart. Scanning starts in onCreate, the scan receiver is unregistered in onStop, and any open
 * dialogs are dismissed in onDestroy.
 */
package com.telvevel.gundam.wingzero.ui;

import android.app.ActionBar;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.common.WifiScanManager;

import java.util.LinkedList;
import java.util.List;

public class WifiScanView extends ConnectiveActivity implements IWifiScanView, View.OnClickListener {
    /**
     * Integer.MAX_VALUE can never equal a valid list index, so the manual row never collides with
     * an AP row.
     */
    private static final int MANUAL_SETTING_ID = Integer.MAX_VALUE;
    private WifiManualSettingDialog mWifiConfigManualSetupDialog = null;
    private LinearLayout mWifiAPs;
    private LinearLayout mWifiManualSetting;
    private WifiScanManager mWifiScanManager;
    /**
     * Starts empty, so any click before the first update matches no AP.
     */
    private List<ScanResult> mScanResults = new LinkedList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_scan_view_layout);
        initComponents();
        initActionBar();

        // Must follow initComponents, which creates mWifiScanManager.
        mWifiScanManager.showAllConfigurationsOnNetwork();
    }

    /**
     * Initialize the actionbar by manipulating UI works
     */
    @Override
    protected void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        String title = getResources().getString(R.string.wifiScan_ab_operateHint);
        actionBar.setTitle(title);
        super.initActionBar();
    }

    /**
     * Handle actionbar item selections
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.finish();
        } else if (itemId == R.id.wifiScan_ab_refresh) {
            // Refresh only starts a new scan; the rows change when the manager next calls
            // update().
            mWifiScanManager.startScanWifiAp();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Inflate the actionbar layout
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wifi_scan_actionbar_refresh, menu);

        return true;
    }

    /**
     * Handle onClick event
     */
    @Override
    public void onClick(View v) {
        int uiId = v.getId();
        checkSelectedWifiAp(uiId);
    }

    /**
     * Get WifiApItem components by id
     */
    private WifiApItem getWifiApItem(int id) {
        WifiApItem wifiApItem = new WifiApItem(getContext());
        wifiApItem.setId(id);
        // Concatenating with "" turns a null SSID into the text "null" instead of throwing.
        wifiApItem.getLeftText().setText("" + mScanResults.get(id).SSID);
        wifiApItem.getLeftText().setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        wifiApItem.getCheckBox().setVisibility(View.GONE);
        wifiApItem.getRightText().setVisibility(View.GONE);
        wifiApItem.getUpSplitLine().setVisibility(View.GONE);
        wifiApItem.setOnClickListener(this);
        return wifiApItem;
    }

    /**
     * Get WifiApItem components of WifiManualSetting
     */
    private WifiApItem getWifiManualSettingItem()
    {
        WifiApItem wifiApItem = new WifiApItem(getContext());
        wifiApItem.setId(MANUAL_SETTING_ID);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins in LayoutParams are in pixels, so this is a 30 px gap above the manual row.
        params.setMargins(0, 30, 0, 0);
        wifiApItem.setLayoutParams(params);

        wifiApItem.getLeftText().setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        wifiApItem.getLeftText().setText(getResources().getString(R.string.wifiScan_iv_manualSetting));
        wifiApItem.getRightText().setVisibility(View.GONE);
        wifiApItem.getCheckBox().setVisibility(View.GONE);
        wifiApItem.getRightIcon().setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.robot_wifi_setting));
        wifiApItem.setOnClickListener(this);

        return wifiApItem;
    }

    /**
     * Wifi configuration setup dialog on the AP selected
     */
    private void checkSelectedWifiAp(int uiId) {
        // Ids 0 to size-1 are list indices. update() rebuilds every row whenever mScanResults is
        // replaced, which keeps ids and list in step.
        if (uiId < mScanResults.size()) {
            mWifiScanManager.prepareWifiConfigSetupDialog(mScanResults.get(uiId));
        } else if(uiId == MANUAL_SETTING_ID){
            // Created once and reused, so text typed into the dialog stays there when it is
            // reopened.
            if (mWifiConfigManualSetupDialog == null) {
                mWifiConfigManualSetupDialog = new WifiManualSettingDialog(getContext(), R.style.voiceControl_dlg_image);
            }
            mWifiConfigManualSetupDialog.show();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Get UI components by id, and initialize WifiScanManager
     */
    private void initComponents() {
        mWifiAPs = (LinearLayout) findViewById(R.id.wifiScan_ll_ap);
        mWifiManualSetting = (LinearLayout) findViewById(R.id.wifiScan_ll_manualSetting);
        // The activity is passed for both constructor arguments.
        mWifiScanManager = new WifiScanManager(this, this);
        mWifiScanManager.startScanWifiAp();
    }

    @Override
    protected void onStop() {
        // Unregisters the scan receiver when the activity is no longer visible.
        mWifiScanManager.unregisterWifiScan();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Update current view
     */
    @Override
    public void update(WifiScanManager.WifiReceiver wifiReceiver) {
        // Replaces the list reference; the old rows are removed in refreshWifiAPs.
        mScanResults = wifiReceiver.getScanResult();
        refreshWifiAPs();
        refreshWifiManualSetting();
    }

    /**
     *  Refresh wifi AP items
     */
    private void refreshWifiAPs() {
        mWifiAPs.removeAllViews();
        int scanResultsSize = mScanResults.size();
        for(int i = 0; i < scanResultsSize; i++) {
            mWifiAPs.addView(getWifiApItem(i));
        }
    }

    private void refreshWifiManualSetting() {
        mWifiManualSetting.removeAllViews();
        mWifiManualSetting.addView(getWifiManualSettingItem());
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialogs here keeps their windows from outliving the activity.
        if (mWifiConfigManualSetupDialog != null) {
            mWifiConfigManualSetupDialog.dismiss();
        }
        mWifiScanManager.dismissWifiConfigSetupDialog();
        super.onDestroy();
    }
}
