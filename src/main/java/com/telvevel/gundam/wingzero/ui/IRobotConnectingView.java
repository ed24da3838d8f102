package com.telvevel.gundam.wingzero.ui;

/**
 * The Interface IRobotConnectingView.
 */
public interface IRobotConnectingView {
}
