/*
 * Checks InfoComponent.convertStatusID(first, power): the power mode alone decides the status,
 * except in power modes 3 to 5, where the first value picks the cleaning job.
 */
package com.telvevel.gundam.corelib.virtualrobot.component.cleaning;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InfoComponentTest {

    @Test
    public void powerModeDecidesStatusOutsideCleaning() {
        // Outside cleaning, value 21 gives STANDBY for every power listed, while 25 with power 6
        // gives FIND_DOCK.
        assertEquals(InfoComponent.FIND_DOCK, InfoComponent.convertStatusID(25, 6));
        for (int power : new int[] {9, 12, 50, 51}) {
            assertEquals(InfoComponent.STANDBY, InfoComponent.convertStatusID(21, power));
        }
        // With the same first value, 52 and 53 give ON_CHARGE and 54 gives CHARGE_FULL.
        assertEquals(InfoComponent.ON_CHARGE, InfoComponent.convertStatusID(3, 52));
        assertEquals(InfoComponent.ON_CHARGE, InfoComponent.convertStatusID(3, 53));
        assertEquals(InfoComponent.CHARGE_FULL, InfoComponent.convertStatusID(3, 54));
    }

    @Test
    public void aiStatusDecidesTheCleaningJobInCleaningPowerModes() {
        // Each cleaning power mode maps 21, 26 and 102 to the same three jobs.
        for (int power : new int[] {3, 4, 5}) {
            assertEquals(InfoComponent.AUTO_CLEAN, InfoComponent.convertStatusID(21, power));
            assertEquals(InfoComponent.WALL_FOLLOW_CLEAN, InfoComponent.convertStatusID(26, power));
            assertEquals(InfoComponent.TARGET_ZONE_CLEAN, InfoComponent.convertStatusID(102, power));
        }
        // any other cleaning mode (spiral, corner) is plain cleaning
        assertEquals(InfoComponent.CLEANING, InfoComponent.convertStatusID(22, 3));
    }
}
