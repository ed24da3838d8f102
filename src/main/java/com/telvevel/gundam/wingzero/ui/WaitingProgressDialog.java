package com.telvevel.gundam.wingzero.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * Dialog showing an indeterminate progress while the app waits for the robot.
 */
public class WaitingProgressDialog extends Dialog {

	public WaitingProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProgressBar progressBar = new ProgressBar(getContext());
		progressBar.setIndeterminate(true);
		// The progress bar is the entire content. The theme given to the constructor decides the
		// frame and background.
		setContentView(progressBar);
	}
}
