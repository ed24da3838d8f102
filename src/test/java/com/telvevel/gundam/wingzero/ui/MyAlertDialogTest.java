/*
 * Builds the alert dialog, and its fragment form, on a bare Activity. The first test checks that a
 * positive action set before show runs on click. The second checks that the fragment, built from a
 * Context with icon and title arguments, shows with its never-show box unticked.
 */
package com.telvevel.gundam.wingzero.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.telvevel.gundam.wingzero.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's alert dialogs, which the connection, settings and map screens raise. */
@RunWith(RobolectricTestRunner.class)
public class MyAlertDialogTest {

    @Test
    public void aButtonActionSetBeforeTheDialogShowsRuns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyAlertDialog dialog = new MyAlertDialog(activity);
        // A one-element array lets the lambda record the click, because locals it captures must be
        // effectively final.
        boolean[] clicked = {false};

        dialog.setPositiveButtonAction(v -> clicked[0] = true);
        dialog.show();
        dialog.findViewById(R.id.alert_dialog_btn_positive).performClick();

        assertTrue(clicked[0]);
    }

    @Test
    public void theFragmentDialogMadeFromAContextShowsWithItsNeverShowBox() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The cast gives the argument the static type Context, selecting the constructor that
        // takes one.
        MyAlertDialogFragment dialog = new MyAlertDialogFragment((Context) activity);
        Bundle arguments = new Bundle();
        arguments.putInt("icon", R.drawable.robot_dialog_ic_error);
        arguments.putString("title", "Reset the map?");
        dialog.setArguments(arguments);

        dialog.show(activity.getFragmentManager(), null);
        // Idling the main looper runs the pending fragment transaction, so the dialog exists and
        // shows afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.setCheckBoxVisibility(View.VISIBLE);

        assertTrue(dialog.getDialog().isShowing());
        assertFalse(dialog.isNeverShowChecked());
    }
}
