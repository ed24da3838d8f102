package com.telvevel.gundam.wingzero.ui;

import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;

import java.util.List;

/**
 * The Interface IDeviceListView.
 */
public interface IDeviceListView {

    /**
     * Refresh device list.
     *
     * @param devices   the devices
     * @param removeAll the remove all
     */
    public void refreshDeviceList(List<RobotDeviceInfo> devices, List<RobotDeviceInfo> removeAll);

    /**
     * On search cycle start.
     */
    public void onSearchCycleStart();

    /**
     * On search cycle end.
     */
    public void onSearchCycleEnd();

    /**
     * Dismiss switch ap dialog.
     */
    public void dismissSwitchApDialog();

    /**
     * Removes the all device list items.
     */
    public void removeAllDeviceListItems();

    /**
     * Display no wifi connect screen.
     */
    public void displayNoWifiConnectScreen();

    /**
     * Display no device found screen.
     */
    public void displayNoDeviceFoundScreen();


    /**
     * Unlike the other members, this one has no Javadoc. It reads state back from the view, where
     * the rest push updates or screen changes to it.
     */
    public RobotDeviceInfo getCurrentDeviceInfo();

}
