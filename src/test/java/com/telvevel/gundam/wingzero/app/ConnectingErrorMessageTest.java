/*
 * Checks that ConnectingErrorMessage gives each connection failure code its English text, read
 * from the app's resources, and gives null for a code it does not know.
 */
package com.telvevel.gundam.wingzero.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectingErrorMessageTest {

    private static String message(int code) {
        // A new message object is built per code from the Robolectric application context, which
        // supplies the strings.
        Context context = RuntimeEnvironment.getApplication();
        return new ConnectingErrorMessage(context, code).getMessageDescription();
    }

    @Test
    public void eachFailureCodeHasItsMessage() {
        assertEquals("Cannot connect to the robot's Wi-Fi network.", message(ConnectingErrorMessage.ERROR_CONNECT_FAIL));
        assertEquals("Cannot read the robot's clock.", message(ConnectingErrorMessage.ERROR_GET_ROBOT_TIME_FAIL));
        assertEquals("Cannot load the robot's profile.", message(ConnectingErrorMessage.ERROR_SYNC_PROFILE_FAIL));
        assertEquals("Connecting was canceled.", message(ConnectingErrorMessage.ERROR_CANCELED));
        // Code 9 is not one of the failure codes, so there is no description.
        assertEquals(null, message(9));
    }
}
