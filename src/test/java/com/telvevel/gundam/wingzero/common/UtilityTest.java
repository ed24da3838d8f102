/*
 * Checks two Utility helpers: getLatestTimeStamp, which picks the latest date among schedules, and
 * getContractedBitmap, which is given a bitmap already at 1024 × 1024.
 */
package com.telvevel.gundam.wingzero.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import com.telvevel.gundam.corelib.virtualrobot.data.Schedule;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    private static Schedule at(int year, int month, int day, int hour) {
        // The helper fixes every field but the year, month (counted from 1), day and hour.
        return new Schedule(new int[] {0}, 604800, true, year, month, day, hour, 0, 0, 0, 0);
    }

    @Test
    public void theLatestTimeStampIsThatOfTheLatestSchedule() {
        Calendar latest = Calendar.getInstance();
        // clear() zeroes the milliseconds and seconds so the expected value holds only the date
        // and hour.
        latest.clear();
        latest.set(2026, Calendar.DECEMBER, 24, 9, 0, 0);
        Utility utility = new Utility(null);

        assertEquals(latest.getTimeInMillis(),
                utility.getLatestTimeStamp(new Schedule[] {at(2026, 12, 20, 18), at(2026, 12, 24, 9), at(2026, 1, 2, 7)}));
        // With no schedules the result is 0.
        assertEquals(0L, utility.getLatestTimeStamp(new Schedule[0]));
    }

    @Test
    public void aBitmapAlreadyOfTheContractedSizeStaysUsable() {
        Bitmap map = Bitmap.createBitmap(new int[1024 * 1024], 1024, 1024, Bitmap.Config.ARGB_8888);

        // The returned bitmap must not be recycled when no scaling was needed.
        assertFalse(Utility.getContractedBitmap(map).isRecycled());
    }
}
