/*
 * A record with public fields for one schedule entry: an int-array uuid, a type, an enabled flag,
 * date-time fields, and the minuteswest and dsttime zone pair that ComposeJSON also uses. The
 * constructor stores every argument as given, shares the uuid array and checks no ranges.
 */
package com.telvevel.gundam.corelib.virtualrobot.data;

public class Schedule {
    public int[] uuid;
    public int type;
    public boolean enable;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int min;
    public int sec;
    public int minuteswest;
    public int dsttime;
    public Schedule(int[] uuid, int type, boolean enable, int year, int month, int day, int hour, int min, int sec, int minuteswest, int dsttime){
        this.uuid = uuid;
        this.type = type;
        this.enable = enable;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.min = min;
        this.sec = sec;
        this.minuteswest = minuteswest;
        this.dsttime = dsttime;
    }
}
