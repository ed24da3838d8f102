package com.telvevel.gundam.wingzero.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Dialog showing an indeterminate progress while the app waits for the robot.
 */
public class ProgressDialog extends DialogFragment {

	/**
	 * The framework recreates a fragment through its public no-argument constructor.
	 */
	public ProgressDialog() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The whole view is one indeterminate ProgressBar, with no layout file.
		ProgressBar progressBar = new ProgressBar(getActivity());
		progressBar.setIndeterminate(true);
		return progressBar;
	}
}
