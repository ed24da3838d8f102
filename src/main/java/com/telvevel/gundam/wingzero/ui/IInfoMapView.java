/*
 * View contract for a map screen: redraw maps, refresh robot position, show error status.
 */
package com.telvevel.gundam.wingzero.ui;

import com.telvevel.gundam.corelib.virtualrobot.data.Map;

import java.util.ArrayList;

public interface IInfoMapView {
    public void refreshMapView(ArrayList<Map> maps);
    public void refreshRobotPosition();
    public void showErrorMsg(String status);
}
