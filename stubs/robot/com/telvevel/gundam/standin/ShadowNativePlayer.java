package com.telvevel.gundam.standin;

import com.telvevel.gundam.corelib.virtualrobot.data.NativePlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for NativePlayer's native library, which the app does not ship: a Robolectric shadow
 * (registered in robolectric.properties) that hands the UI command to the robot stand-in.
 */
@Implements(NativePlayer.class)
public class ShadowNativePlayer {

    @Implementation
    protected static int setUiCmd(long cmdFunction, int cmd) {
        Robot robot = Robot.current();
        return robot == null ? -1 : robot.setUiCmd(cmd);
    }
}
