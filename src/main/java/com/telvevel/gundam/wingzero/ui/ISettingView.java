/*
 * View contract for a settings screen: one action per entry, plus showing a dialog.
 */
package com.telvevel.gundam.wingzero.ui;

public interface ISettingView {
    public void performRename();
    public void performNotificiation();
    public void performLegal();
    public void performInfoLog();
    public void performWifiScan();
    public void showDialog();
}
