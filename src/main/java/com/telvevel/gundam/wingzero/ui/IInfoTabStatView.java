/*
 * Implemented by InfoStatusView to place fault markers and rebuild its status list.
 */
package com.telvevel.gundam.wingzero.ui;

public interface IInfoTabStatView{
    public void showFaultLocation(int x, int y, int priority);
    public void showResult();
}
