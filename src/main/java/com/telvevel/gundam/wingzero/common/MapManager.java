package com.telvevel.gundam.wingzero.common;

import android.content.Context;
import android.util.Log;

import com.telvevel.gundam.corelib.virtualrobot.data.Map;
import com.telvevel.gundam.wingzero.data.GlobalData;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.List;

public class MapManager {

	private Context mContext;
	private static final String TAG = "MapManager";
	private static final boolean DBG_LOG = true;
	/**
	 * Number of header fields: index, height, width, in that order.
	 */
	private static final int FILE_PTR = 3 ;

	

	public MapManager(Context context) {
		this.mContext = context ;
	}
	
	/**
	 * It will get the supported layer list and return the list
	 * @return supported layer list
	 */
	public List<MapLayer> getSupportedLayers(){
		List<MapLayer> supportedMapLayers = null ;
		// retrieve the robot model
		GlobalData globalData = (GlobalData)mContext.getApplicationContext();
		String model = globalData.getRobotDeviceInfo().getModel();
		supportedMapLayers = XmlParserManager.getSupportedMapsData(mContext, model);	
		
		return supportedMapLayers ;

	}
	
	/**
	 * load the Map from App file
	 * @param filename
	 * @return the map, or null when the file can't be read
	 */
	public Map loadMapFromAppFile(String filename){
		
		Map mapData = null;
		FileInputStream inS ;	
		int [] map_info = new int[FILE_PTR];

		try {
			inS = mContext.openFileInput(filename) ;
			
			// header: index, height and width, each stored as a length byte followed by its bytes
			for(int index=0; index < map_info.length ; index ++){
				// The length prefix is one unsigned byte, matching fos.write(lng), which writes
				// the low 8 bits.
				int length = inS.read() ; 
				byte[] bytes = new byte[length] ;							
				inS.read(bytes) ;
				// BigInteger decodes big-endian two's complement, the inverse of toByteArray. For
				// example, 2048 is stored as length 2 followed by 0x08 0x00.
				BigInteger bigInt = new BigInteger(bytes) ;
				map_info[index] = bigInt.intValue() ;
			}				
			// The data length is height times width, so the header order must match
			// saveMap2AppFile. For 2048 by 2048 this is 4,194,304 bytes.
			byte[] mapBytes = new byte[map_info[1]*map_info[2]] ;
			inS.read(mapBytes) ;
			inS.close() ;
			
			
			if(DBG_LOG) {
				Log.d(TAG, "map_readHeight = "+map_info[1]) ;
				Log.d(TAG, "map_readWidth = "+map_info[2]) ;
			}
			mapData = new Map(map_info[0], map_info[1], map_info[2], mapBytes);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return mapData; 
	}
	
	
	/**
	 * save the map to App file
	 * @param map
	 * @param filename
	 * @return true when the map was written
	 */
	public boolean saveMap2AppFile(Map map, String filename){

		boolean writeDone = false ;
		FileOutputStream fos ;
		byte[] byteMap = null ;
		try {
			fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
									
			byteMap = BigInteger.valueOf(map.getIndex()).toByteArray() ;
			// save the index length
			int lng = byteMap.length ;
			// An int's toByteArray is at most 4 bytes, so the length always fits the single byte
			// written.
			fos.write(lng); 
			// save the index
			fos.write(byteMap); 
			
			byteMap = BigInteger.valueOf(map.getHeight()).toByteArray();
			lng = byteMap.length ;
			fos.write(lng);
			fos.write(byteMap);
		
			byteMap = BigInteger.valueOf(map.getWidth()).toByteArray() ;
			lng = byteMap.length ;
			fos.write(lng);
			fos.write(byteMap);
			
			// Written raw with no length prefix. The reader takes the size from height times
			// width, so the data must be exactly that long.
			fos.write(map.getData());
			
			
			fos.close();
			writeDone = true ;
			
			if(DBG_LOG) {
				Log.d(TAG, "map_saveHeight="+map.getHeight()) ;
				Log.d(TAG, "map_saveWidth="+map.getWidth()) ;
			}
	
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		} 	
		
		return writeDone;
	}
	
	

}
