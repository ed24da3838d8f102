/*
 * Checks that a Calendar written by composeTimeJSON with its zone's minutes west is read back by
 * getCalendarFromJSON as the same instant, in zones east of, west of and on UTC.
 */
package com.telvevel.gundam.corelib.virtualrobot.data;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;

public class ComposeJSONTest {

    @Test
    public void aTimeSentWithItsZoneReadsBackAsTheSameInstant() throws Exception {
        for (String zone : new String[] {"Asia/Tokyo", "America/Bogota", "UTC"}) {
            Calendar sent = Calendar.getInstance(TimeZone.getTimeZone(zone));
            // Milliseconds are dropped so the sent time matches what the JSON can carry.
            sent.set(Calendar.MILLISECOND, 0);
            // This is minutes west of UTC: Tokyo, at +9 h, gives -540 and Bogota, at -5 h, gives
            // 300.
            int minuteswest = -TimeZone.getTimeZone(zone).getRawOffset() / 60000;

            JSONObject json = ComposeJSON.composeTimeJSON(sent, minuteswest, 0, "aa:bb:cc:dd:ee:01");
            Calendar read = ComposeJSON.getCalendarFromJSON(json.toString());

            // The 999 ms tolerance allows for sub-second loss only.
            assertEquals(zone, sent.getTimeInMillis(), read.getTimeInMillis(), 999);
            // The hour is written in the sent Calendar's own zone, not in UTC.
            assertEquals(sent.get(Calendar.HOUR_OF_DAY), json.getJSONObject("time").getInt("hour"));
        }
    }
}
