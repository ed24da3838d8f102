/*
 * Static helpers that build JSON request objects for a robot and parse its time reply into a
 * Calendar. Most messages put one nested command object beside a top-level "mac" key; login and
 * logout put the MAC inside their nested object, composeMacJSON sends only the MAC, and the
 * reset-warning message has no MAC at all. On JSONException each builder prints the stack trace
 * and returns whatever it built so far instead of throwing.
 */
package com.telvevel.gundam.corelib.virtualrobot.data;

import android.os.Build;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ComposeJSON {
    /**
     * Produces {"drive":{"action":a,"power":p},"mac":m}, with action and power passed through
     * unchanged.
     */
    public static JSONObject composeControlJSON(int action, int power, String mac) {
        JSONObject drive = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            drive.put("action", action);
            drive.put("power", power);
            control.put("drive", drive);
            control.put("mac", mac);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return control;
    }

    public static JSONObject composeGetMapJSON(int index, int x, int y, int width, int height, String mac) {
        // Stays null until the outer object is created, so a failure while filling the inner
        // request returns null here, not a partial object.
        JSONObject data = null;
        try {
            JSONObject tempRequestJson = new JSONObject();
            tempRequestJson.put("index", index);
            tempRequestJson.put("x", x);
            tempRequestJson.put("y", y);
            tempRequestJson.put("width", width);
            tempRequestJson.put("height", height);
            data = new JSONObject();
            data.put("get_map", tempRequestJson);
            data.put("mac", mac);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static JSONObject composeKeepAliveJSON(String macAddress) {
        JSONObject keepAlive = new JSONObject();
        try {
            // The keep-alive value is always 0; only the key's presence and the MAC vary.
            keepAlive.put("keep_alive", 0);
            keepAlive.put("mac", macAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return keepAlive;
    }

    /**
     * Produces {"reset_warning":{"id":n}}, the only builder here that carries no MAC.
     */
    public static JSONObject composeResetWarningJSON(int id) {
        JSONObject warningIDObj = new JSONObject();
        JSONObject warningObj = new JSONObject();
        try {
            warningIDObj.put("id", id);
            warningObj.put("reset_warning", warningIDObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return warningObj;
    }

    /**
     * Reads the same "time" and "time_zone" layout that composeTimeJSON writes and returns null on
     * any JSONException, such as a malformed string or a missing key; "dsttime" is ignored.
     */
    public static final Calendar getCalendarFromJSON(String timeDataJSONString) {
        Calendar robotTime = null;
        try {
            JSONObject timeDataJSON = new JSONObject(timeDataJSONString);
            JSONObject timeDataObj = timeDataJSON.getJSONObject("time");
            JSONObject timeZoneJSON = timeDataJSON.getJSONObject("time_zone");
            int minuteswest = timeZoneJSON.getInt("minuteswest");
            // minuteswest counts minutes west of UTC, so it is negated and turned into
            // milliseconds for a raw offset, e.g. -480 gives +28,800,000 ms, which is UTC+8.
            int msTimeOffsetMinusMinuteswest = -1 * minuteswest * 60000;
            String timeZones[] = TimeZone.getAvailableIDs(msTimeOffsetMinusMinuteswest);
            // Takes the last ID with that raw offset; if no zone matches, the array is empty and
            // the index throws ArrayIndexOutOfBoundsException, which the JSONException handler
            // does not catch.
            String id = timeZones[timeZones.length - 1];
            TimeZone tz = TimeZone.getTimeZone(id);
            robotTime = Calendar.getInstance(tz);
            // The wire month is 1-based and Calendar's is 0-based, hence the minus 1; milliseconds
            // keep the value they had when getInstance ran.
            robotTime.set(timeDataObj.getInt("year"), timeDataObj.getInt("month") - 1, timeDataObj.getInt("day"),
                    timeDataObj.getInt("hour"), timeDataObj.getInt("min"), timeDataObj.getInt("sec"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return robotTime;
    }


    public static JSONObject composeMacJSON(String deviceMAC) {
        JSONObject macAddressJSON = new JSONObject();

        try {
            macAddressJSON.put("mac", deviceMAC);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return macAddressJSON;
    }

    /**
     * Writes the calendar's fields in the calendar's own zone, adding 1 to the 0-based month, e.g.
     * MONTH 0 is sent as 1; minuteswest and dsttime are copied as given, not derived from the
     * calendar.
     */
    public static JSONObject composeTimeJSON(Calendar timeCalendar, int minuteswest, int dsttime, String mac) {
        JSONObject newTimeJSONObj = new JSONObject();
        JSONObject dateJSONObj = new JSONObject();
        JSONObject timeZoneJSONObj = new JSONObject();

        try {
            dateJSONObj.put("year", timeCalendar.get(Calendar.YEAR));
            dateJSONObj.put("month", timeCalendar.get(Calendar.MONTH) + 1);
            dateJSONObj.put("day", timeCalendar.get(Calendar.DAY_OF_MONTH));
            dateJSONObj.put("hour", timeCalendar.get(Calendar.HOUR_OF_DAY));
            dateJSONObj.put("min", timeCalendar.get(Calendar.MINUTE));
            dateJSONObj.put("sec", timeCalendar.get(Calendar.SECOND));

            newTimeJSONObj.put("time", dateJSONObj);

            timeZoneJSONObj.put("minuteswest", minuteswest);
            timeZoneJSONObj.put("dsttime", dsttime);

            newTimeJSONObj.put("time_zone", timeZoneJSONObj);
            newTimeJSONObj.put("mac", mac);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return newTimeJSONObj;
    }

    public static JSONObject composeNameJSON(String deviceName, String deviceMAC) {
        JSONObject nameJSON = new JSONObject();
        try {
            nameJSON.put("name", deviceName);
            nameJSON.put("mac", deviceMAC);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nameJSON;
    }

    /**
     * Wraps the MAC, a fixed password literal, and the device's brand, model and SDK level from
     * android.os.Build under a single "login" key.
     */
    public static JSONObject composeLoginJSON(String stringMACAddress) {
      /*
      {"login":{"brand":"MSI","mac":"aa-bb-cc-dd-ee-ff","model":"HexagonPlayer","password":"42195","sdk":18}}
       */
        JSONObject loginJSONObj = new JSONObject();
        JSONObject passwordObj = new JSONObject();
        try {
            passwordObj.put("mac", stringMACAddress);
            passwordObj.put("password", "42195");
            passwordObj.put("brand", Build.BRAND);
            passwordObj.put("model", Build.MODEL);
            passwordObj.put("sdk", Build.VERSION.SDK_INT);
            loginJSONObj.put("login", passwordObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginJSONObj;
    }

    /**
     * Produces {"logout":{"mac":m}}.
     */
    public static JSONObject composeLogoutJSON(String stringMACAddress) {
        JSONObject logoutJSONObj = new JSONObject();
        JSONObject macObj = new JSONObject();
        try {
            macObj.put("mac", stringMACAddress);
            logoutJSONObj.put("logout", macObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return logoutJSONObj;
    }

    /**
     * Produces {"audio":{"volume":v,"language":l},"mac":m} with no range check on volume or
     * language.
     */
    public static JSONObject composeSetAudioJSON(int volume, int language, String macAddress) {
        JSONObject audioObject = new JSONObject();
        JSONObject setAudioJSON = new JSONObject();

        try {
            audioObject.put("volume", volume);
            audioObject.put("language", language);

            setAudioJSON.put("audio", audioObject);
            setAudioJSON.put("mac", macAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return setAudioJSON;
    }
}
