package com.telvevel.gundam.standin;

import android.app.Activity;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine: the robot stand-in switched on, the phone on the loopback
 * Wi-Fi, the app launched under Robolectric as Android launches it, one discovery cycle; then
 * what the screen shows. Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        PrintStream err = System.err;
        System.setErr(new PrintStream(OutputStream.nullOutputStream())); // Robolectric's broadcast traces
        Robot.start();
        try {
            Host.joinWifi("\"HomeWifi\"");
            Activity screen = Host.launch();
            Host.run(4000);
            Activity next = Host.next();
            if (next != null) {
                screen = next;
            }
            System.out.println("---- " + screen.getClass().getSimpleName());
            System.out.print(Host.screen(screen));
        } finally {
            Host.stopServices();
            Robot.stop();
            System.setErr(err);
        }
    }
}
