/*
 * Immutable record of one map layer: an id, a map index, a colour string and a display-name
 * resource, all set once in the constructor.
 */
package com.telvevel.gundam.wingzero.common;

public class MapLayer {
	
	private int mId;
	private int mMapIndex;
	private String mColor;
	private String mDisplayNameResource;
	
	public MapLayer(int id, int mapIndex, String color, String displayNameResource){
		mId = id;
		mMapIndex = mapIndex;
		mColor = color;
		mDisplayNameResource = displayNameResource;
	}
	
	public int getId(){
		return mId;
	}
	
	public int getMapIndex(){
		return mMapIndex;
	}
	
	public String getColor(){
		return mColor;
	}
	
	/**
	 * Returns the stored resource string as given, not text resolved from it.
	 */
	public String getDisplayName(){
		return mDisplayNameResource;
	}
	

}
