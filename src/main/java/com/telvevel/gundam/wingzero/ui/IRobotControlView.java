package com.telvevel.gundam.wingzero.ui;

/**
 * The Interface IRobotControlView.
 */
public interface IRobotControlView {
}
