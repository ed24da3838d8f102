/*
 * Plain holder for a map's width, height, orgX, orgY and scale, kept exactly as passed to the
 * constructor in public mutable fields.
 */
package com.telvevel.gundam.common.map;

public class MapInfo {

    public int width;
    public int height;
    public int orgX;
    public int orgY;
    public double scale;

    public MapInfo(int orgMapWidth, int orgMapHeight, int orgX, int orgY, double scale) {
        this.width = orgMapWidth;
        this.height = orgMapHeight;
        this.orgX = orgX;
        this.orgY = orgY;
        this.scale = scale;
    }
}
