package com.telvevel.gundam.wingzero.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.data.JobTemplate;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the bundled XML files for map layers, job templates and supported models into plain lists.
 */
public class XmlParserManager {	 
	private static final int RESOURCE_ID_JOB_TEMPLATES = R.raw.job_templates;
	protected static final int RESOURCE_ID_SUP_MODEL = R.raw.support_model_list;
	
	//TAGS
	private static final String TAG_SUPPORTED_MAP_LAYER 	= "SupportedMapLayer";
	private static final String TAG_JOBTEMPLATE 		 	= "JobTemplate";	
	private static final String TAG_SUPPORTED_MODEL_LIST 	= "model";
	
	//ATTRIBUTES FOR TAG_SUPPORTED_MAP_LAYER
	private static final String ATTRIBUTE_ID 				= "id";
	private static final String ATTRIBUTE_INDEX 			= "Index";
	private static final String ATTRIBUTE_MAP_INDEXE 		= "MapIndex";
	private static final String ATTRIBUTE_UITYPE 			= "UIType";
	private static final String ATTRIBUTE_ACTION_CLASS		= "ActionClass";
	private static final String ATTRIBUTE_FUNCTION		 	= "Function";
	private static final String ATTRIBUTE_DESCRIBE_RESOURCE	= "DescribeResource";
	private static final String ATTRIBUTE_COLOR				= "Color";
	private static final String ATTRIBUTE_ENABLE			= "Enable";
	protected static final String RESOURCE_MAP_LAYERS_FILE = "map_layers.xml";
	
	//ATTRIBUTE FOR SUPPORTED MODEL LIST
	private static final String ATTRIBUTE_NAME				= "name";
	
	// attributes for JOB TEMPLATE
	private static final String ATTR_ID						= "id";
	private static final String ATTR_NAME_RESOURCE 			= "NameResource";				// indicate string
	private static final String ATTR_DRAWABLE_RESOURCE 		= "DrawableResource";			// indicate drawable
	private static final String ATTR_COLOR 					= "Color";
	private static final String ATTR_CLEAN_POWER 			= "CleanPower";
	private static final String ATTR_CLEAN_COMMAND 			= "CleanCommand";
	private static final String ATTR_CLEAN_TYPE_ICONE 		= "CleanTypeIcon";				// indicate drawable

	private static final String ATTR_MAP_INDEX_RANGE 		= "MapIndexRange";
	private static final String ATTR_MAX_CLEAN_ZONE 		= "MaxCleanZones";
	private static final String ATTR_MAX_VIRTUAL_WALL 		= "MaxVirtualWalls";

	// parser tool	
	private static InputStream openStream(Context ctx, String path, FOLDER_TYPE folderType, RES_TYPE resType) throws IOException {
		InputStream is = null;
		if(folderType==FOLDER_TYPE.ASSETS){
			if(resType==RES_TYPE.MAP_LAYERS)
				is = ctx.getAssets().open(path+"/"+RESOURCE_MAP_LAYERS_FILE);
		}else if(folderType==FOLDER_TYPE.RAW){//RES
			if(resType==RES_TYPE.JOB_TEMPLATES)
				is = ctx.getResources().openRawResource(RESOURCE_ID_JOB_TEMPLATES);
			else if (resType==RES_TYPE.MODELS)
				is =ctx.getResources().openRawResource(RESOURCE_ID_SUP_MODEL);
		}
		return is;
	}
	
	private static Document getXMLDocument(Context ctx, String path, FOLDER_TYPE folderType, RES_TYPE resType) throws SAXException, IOException{
		DocumentBuilder db = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		// The stream is closed as soon as parsing finishes, whether it succeeds or throws.
		try (InputStream is = openStream(ctx, path, folderType, resType)) {
			Document doc =  db.parse(is);
			return doc;
		}
	}
	
	/**
	 * get the MapLayer Information Form Asset's assigned machine
	 * @param ctx - Context
	 * @param machine - assign one target machine to parse the resource
	 * @return return Result List<MapLayer> contains the resource of the specifiad machine
	 */
	public static List<MapLayer> getSupportedMapsData(Context ctx, String machine) {
		List<MapLayer> mapLayerList = new ArrayList<MapLayer>();
		Utility util = new Utility(ctx);
		Document doc = null;
		
		try {
			doc = getXMLDocument(ctx, machine, FOLDER_TYPE.ASSETS, RES_TYPE.MAP_LAYERS);
		} catch (SAXException e) {
			e.printStackTrace();
			return null;	//for parser fail
		} catch (IOException e) {
			e.printStackTrace();
			return null;	//for IO problem
		}
		
		Element root = doc.getDocumentElement();
		// getElementsByTagName searches all descendants in document order, not just direct
		// children of the root.
		NodeList nodes = root.getElementsByTagName(TAG_SUPPORTED_MAP_LAYER);
		
        int nodeCount = nodes.getLength();
        for (int i = 0; i < nodeCount; i++) {
        	Element node = (Element) nodes.item(i); 
        	// A missing attribute yields "", so Integer.valueOf throws NumberFormatException and
        	// aborts the whole call instead of returning null.
        	int layerId = Integer.valueOf(node.getAttribute(ATTRIBUTE_ID));
        	int layerMapIndex = Integer.valueOf(node.getAttribute(ATTRIBUTE_MAP_INDEXE));
        	String colorString = node.getAttribute(ATTRIBUTE_COLOR);
        	String layerDescription = util.resource2String(node.getAttribute(ATTRIBUTE_DESCRIBE_RESOURCE));
        	MapLayer newLayer = new MapLayer(layerId, layerMapIndex, colorString, layerDescription);
        	mapLayerList.add(newLayer);  
        }
		return mapLayerList;
	}
	
	/******************************** JobTemplate  ******************************/
	public static List<JobTemplate> getJobTemplateData(Context ctx) {
		List<JobTemplate> jobtemplateList = new ArrayList<JobTemplate>();
		Utility util = new Utility(ctx);
		Document doc = null;
		try {
			doc = getXMLDocument(ctx, null, FOLDER_TYPE.RAW, RES_TYPE.JOB_TEMPLATES);
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		Element root = doc.getDocumentElement();
		NodeList nodes = root.getElementsByTagName(TAG_JOBTEMPLATE);
		int nodeCount = nodes.getLength();
        for (int i = 0; i < nodeCount; i++) {
        	Element node = (Element) nodes.item(i); 
        	int jobtemplateId = Integer.valueOf(node.getAttribute(ATTR_ID));
        	String jobtemplateName = util.resource2String(node.getAttribute(ATTR_NAME_RESOURCE));
        	int[] jobDrawable = util.resource2TZDrawable(node.getAttribute(ATTR_DRAWABLE_RESOURCE));
        	// Accepts "#RRGGBB", "#AARRGGBB" or a colour name. "#FF0000" gives opaque red
        	// 0xFFFF0000, and anything else throws IllegalArgumentException.
        	int jobColor = Color.parseColor(node.getAttribute(ATTR_COLOR));
        	int cleanPower = Integer.valueOf(node.getAttribute(ATTR_CLEAN_POWER));
        	int cleanCMD = Integer.valueOf(node.getAttribute(ATTR_CLEAN_COMMAND));
        	String mapIndexRange = node.getAttribute(ATTR_MAP_INDEX_RANGE);
        	// Expects "start,stop" with no spaces. "2,5" gives 2 and 5, "2, 5" fails in
        	// Integer.valueOf, and a value without a comma throws ArrayIndexOutOfBoundsException.
        	String[] mapRange = mapIndexRange.split(",");
        	int mapStartIndex = Integer.valueOf(mapRange[0]);
        	int mapStopIndex = Integer.valueOf(mapRange[1]);
        	int maxCleanZone = Integer.valueOf(node.getAttribute(ATTR_MAX_CLEAN_ZONE));
        	int maxVirtualWall = Integer.valueOf(node.getAttribute(ATTR_MAX_VIRTUAL_WALL));
        	int cleanTypeIcon = util.string2Drawable(node.getAttribute(ATTR_CLEAN_TYPE_ICONE));
        	JobTemplate newJob = new JobTemplate(jobtemplateId, jobtemplateName, jobDrawable, jobColor, 
        			cleanPower, cleanCMD, mapStartIndex, mapStopIndex, maxCleanZone, maxVirtualWall, cleanTypeIcon);
        	jobtemplateList.add(newJob);
        }
        return jobtemplateList;
    }

	private enum FOLDER_TYPE{
		RAW,
		ASSETS
	}
	
	private enum RES_TYPE{
		REMOTE_CTRL,
		MAP_LAYERS,
		JOB_TEMPLATES,
		MODELS,
	}
	/******************************** Support Model List  ******************************/
	public static List<String> getSupportedModel(Context ctx){
		List<String> supModelList = new ArrayList<String>();
		Document doc = null;
		try {
			doc = getXMLDocument(ctx, null, FOLDER_TYPE.RAW, RES_TYPE.MODELS);
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		Element root = doc.getDocumentElement();
		NodeList nodes = root.getElementsByTagName(TAG_SUPPORTED_MODEL_LIST);

		int nodeCount = nodes.getLength();
        for (int i = 0; i < nodeCount; i++) {
        	Element node = (Element) nodes.item(i); 
        	supModelList.add(node.getAttribute(ATTRIBUTE_NAME));
        }
        return supModelList;
	}
}
