package com.telvevel.gundam.wingzero.data;

import android.graphics.Bitmap;

import com.telvevel.gundam.common.map.IMapComponent;
import com.telvevel.gundam.corelib.virtualrobot.data.Map;

/**
 * Interface that interact with corelib.virtual.robot.data.Map 
 * and relative thumbnails.
 */
public interface IJobMapEditModel {

	/**
	 * Save map with specific file name. The file name must follow 
	 * the pattern of _CA_ or _VW_, the outcome file will be store 
	 * in application directory.
	 *  
	 * @param map The zone map or the virtual wall map.
	 * @param type TARGET_ZONE or VIRTUAL_WALL
	 * @return true if saving successfully.
	 */
	public boolean saveMap(Map map, IMapComponent.SHAPE_LAYER_TYPE type);

	/**
	 * Load map from application directory.
	 * 
	 * @param mapPath path of map.
	 * 
	 * @return instance of map.
	 */
	public Map loadMap(String mapPath);

	/**
	 * User setting timestamp for preview thumbnail image of Job map zone.
	 * 
	 * @param thumbnailImage The instance of Bitmap thumbnail image.
	 * @return result that save success or not.
	 */
	public boolean saveThumbnail(Bitmap thumbnailImage);

}
