package com.telvevel.gundam.wingzero.data;

import java.io.Serializable;

/**
 * 
 * We use a simple bean to hold a job template
 * 
 */
public class JobTemplate implements Serializable {
	
	/**
	 * These are static and not final, so they are shared by all templates and not serialized with
	 * one. In decimal, the wall index bounds are 10 and 29, and the coverage map index is 70.
	 */
	public static int VIRTUALWALL_MAPINDEX_UPPERBOUND = 0x1d;
	public static int VIRTUALWALL_MAPINDEX_LOWERBOUND = 0x0a;
	public static int COVERAGEMAP_MAPINDEX = 0x46;

	/* Type definition */
	/**
	 * Pre defined single value for Corner Clean Job template.
	 */
	public static final int CORNER_CLEAN_JOB = 0;
	/**
	 * Pre defined single value for Multiple Room Job template.
	 */
	public static final int MULTIPLE_ROOM_JOB = 1;
	/**
	 * Pre defined single value for Target Job template.
	 */
	public static final int TARGET_JOB = 2;
	/**
	 * Pre defined single value for Auto Job template.
	 */
	public static final int AUTO_MODE = 3;
	/**
	 * Pre defined single value for Spiral Mode Job template.
	 */
	public static final int SPIRAL_MODE = 4;
	/**
	 * Pre defined single value for Wall Following Job template.
	 */
	public static final int WALL_FOLLOWING = 5;
	/* End of Type definition */
	
	/**
	 * Used to identify from JobTemplateProvider.
	 */
	private int mTemplateId;
	/**
	 * Name string of specific template.
	 */
	private String mName;
	/**
	 * The array is stored and returned by reference. Changes made by a caller show up in this
	 * template.
	 */
	private int[] mDrawable;
	private int mColor;
	private int mCleanPower;
	private int mCleanCommand;
	private int mMinMapIndex;
	private int mMaxMapIndex;
	private int mMaxCleanZones;
	private int mMaxVirtualWalls;
	private int mCleanTypeIcon;
	/**
	 * No constructor argument sets this, and nothing in this class assigns it, so getDescription
	 * returns null.
	 */
	private String mDescription;

	/**
	 * Create job template object to store object parameters.
	 * 
	 * @param templateId id of specific template.
	 * @param name name string of specific template.
	 * @param drawable drawable ids for specific template.
	 * @param color defined color such as PRIMARY_COLOR, COLORFUL...etc.
	 * @param cleanPower defined power value such as AUTO_POWER, POWER_HIGH...etc.
	 * @param cleanCommand defined clean command value.
	 * @param minMapIndex number of minimum map index.
	 * @param maxMapIndex number of maximum map index.
	 * @param maxCleanZones maximum number at specific dimension map.
	 * @param maxVirtualWalls maximum wall number at specific dimension map.
	 * @param cleanTypeIcon defined icon for Job type.
	 */
	public JobTemplate(int templateId, String name, int[] drawable,
						int color, int cleanPower, int cleanCommand, 
						int minMapIndex, int maxMapIndex, int maxCleanZones,
						int maxVirtualWalls, int cleanTypeIcon) {
		// Values are stored exactly as given, with no range checks. minMapIndex is not compared
		// against maxMapIndex.
		mTemplateId = templateId;
		mName = name;
		mDrawable = drawable;
		mColor = color;
		mCleanPower = cleanPower;
		mCleanCommand = cleanCommand;
		mMinMapIndex = minMapIndex;
		mMaxMapIndex = maxMapIndex;
		mMaxCleanZones = maxCleanZones;
		mMaxVirtualWalls = maxVirtualWalls;
		mCleanTypeIcon = cleanTypeIcon;
	}

	public int getTemplateId() {
		return mTemplateId;
	}

	public String getName() {
		return this.mName;
	}

	public int[] getDrawable() {
		return mDrawable;
	}

	public int getColor() {
		return this.mColor;
	}

	public int getCleanPower() {
		return this.mCleanPower;
	}
	
	public int getCleanCommand() {
		return this.mCleanCommand;
	}
	
	public int getMinMapIndex() {
		return this.mMinMapIndex;
	}
	
	public int getMaxMapIndex() {
		return this.mMaxMapIndex;
	}
	
	public int getMaxCleanZones() {
		return this.mMaxCleanZones;
	}
	
	public int getMaxVirtualWalls() {
		return this.mMaxVirtualWalls;
	}
	
	public int getCleanTypeIcon() {
		return this.mCleanTypeIcon;
	}
	
	/**
	 * Get description of specific Job template.
	 * 
	 * @return description string.
	 */
	public String getDescription() {
		
		return this.mDescription;
	}

}
