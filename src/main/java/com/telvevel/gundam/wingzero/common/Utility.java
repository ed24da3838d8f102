/*
 * Collects app helpers that share one static Context set by the constructor: reflection lookups of
 * string and drawable resource ids, schedule timestamp math, MAC and index helpers, and thumbnail
 * files in the app's private files directory. Thumbnails are named from an MD5 hex of an object
 * name plus a millisecond timestamp, and getThumbnailFileName and readThumbnailFile match the
 * 32-character hash prefix and pick the file with the largest timestamp. Each new instance
 * overwrites the shared Context, so the most recently constructed one is used by all instances.
 */
package com.telvevel.gundam.wingzero.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;
import android.view.Window;

import com.telvevel.gundam.corelib.virtualrobot.data.Schedule;
import com.telvevel.gundam.wingzero.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

public class Utility {
	private final String TAG = "Utility";
	private final static boolean DBG_LOG = true;
	// shared context, for using getFileStreamPath function
	private static Context mContext;
	/**
	 * Length of an MD5 hex string, the fixed prefix of every generated thumbnail name.
	 */
	private final static int ENCODE_NAME_PART_LENGTH = 32;

	private final String OVAL_DRAWABLE_NAME = "_oval";
	private final String RECT_DRAWABLE_NAME = "_rect";
	
	public Utility(Context context) {
		mContext = context;
	}

	public static String getLast4MAC(String mac) {
		String last4MAC = null;
		assert (mac != null);
		assert (mac.length() == 17);
		// For "AA:BB:CC:DD:EE:FF" stripping colons leaves the 12 digits "AABBCCDDEEFF", and index
		// 8 onward is "EEFF"; the asserts run only when assertions are enabled.
		String strTempMac = mac.replace(":", "");
		last4MAC = strTempMac.substring(8);

		return last4MAC;
	}
	
	public static  int searchMinEmptyIndex(int min, int max, ArrayList<Integer> arrInt){           
	    // Sorts the caller's list in place; if it is empty or lies wholly outside [min, max], min
	    // is free at once.
	    Collections.sort(arrInt);
	    if(arrInt.size() == 0 || (arrInt.get(arrInt.size()-1).intValue()<min) || (arrInt.get(0).intValue()>max))
	    	return min;
	    
	  	    
		// Otherwise returns the lowest unused value in the range, so min 1, max 5 and list [1,2,4]
		// give 3; -1 means every value is taken.
		for (int i=min ; i<=max ; i++){
			if (arrInt.contains(i)==false)
				return i;
			}

	    return -1;
	}
	
	public String resource2String(String value) {
		String str = "not-define";

		try {
			// Looks up the generated string id by field name; the field is static, so the argument
			// to getInt is ignored, and a missing name leaves "not-define".
			Field field = R.string.class.getDeclaredField(value);
			int resId = field.getInt(field);

			str = mContext.getResources().getString(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	public int string2Drawable(String value) {
		int resId = 0;

		try {
			// Same reflection lookup for drawables; 0 comes back when no drawable has that name.
			Field field = R.drawable.class.getDeclaredField(value);
			resId = field.getInt(field);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resId;
	}
	
	public int[] resource2TZDrawable(String value) {
		int[] resIds = new int[2];

		try {
			// Needs both the value + "_oval" and value + "_rect" drawables; if either is missing
			// the whole result is null rather than a half-filled array.
			Field field = R.drawable.class
					.getDeclaredField(value + OVAL_DRAWABLE_NAME);
			resIds[0] = field.getInt(field);

			field = R.drawable.class.getDeclaredField(value + RECT_DRAWABLE_NAME);
			resIds[1] = field.getInt(field);
		} catch (Exception e) {
			e.printStackTrace();
			resIds = null;
		}

		return resIds;
	}
	
	public long getLatestTimeStamp (Schedule[] m_lst_schedule){
		assert(m_lst_schedule != null);

		final int SCHEDULE_MAX_LENGTH = m_lst_schedule.length;
		long swapLong = 0L;
		// An empty array yields 0 instead of reading a last element that does not exist.
		if (SCHEDULE_MAX_LENGTH == 0) {
			return swapLong;
		}
		long[] swapLongArray = new long[SCHEDULE_MAX_LENGTH];
		for (int i=0 ; i < SCHEDULE_MAX_LENGTH ; i++ ) {
			try {
				Calendar time = Calendar.getInstance();
				// clear zeroes fields that are not set, such as milliseconds, and Calendar months
				// start at zero, hence month - 1.
				time.clear();
				time.set(m_lst_schedule[i].year, m_lst_schedule[i].month - 1, m_lst_schedule[i].day,
						m_lst_schedule[i].hour, m_lst_schedule[i].min, m_lst_schedule[i].sec);
				swapLongArray[i] = time.getTimeInMillis();
		    }
		    catch(Exception e){
		    	e.printStackTrace();
		    }			
		}
		
		// Ascending order puts the largest millisecond value, the latest schedule, at the end.
		Arrays.sort(swapLongArray);
		// return the latest one
		return (swapLongArray[SCHEDULE_MAX_LENGTH-1]);
	}

	public static boolean isFileExist(Context ctx, String fileName) {
		File file = ctx.getFileStreamPath(fileName);
		return file.exists();
	}

	public static Bitmap getContractedBitmap(Bitmap origin) {
		int width = origin.getWidth();
		int height = origin.getHeight();
		// Scales each axis on its own to exactly 1024x1024, so aspect ratio is not kept: 2048x512
		// gives factors 0.5 and 2.0.
		float scaleWidth = (float) 1024 / width;
		float scaleHeight = (float) 1024 / height;

		Matrix mx = new Matrix();
		mx.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(origin, 0, 0, width, height,
				mx, false);
		// createBitmap can hand back the same object when nothing changes, so origin is recycled
		// only when a new bitmap was made.
		if (resizedBitmap != origin) {
			origin.recycle();
		}
		return resizedBitmap;
	}
	
	public String getThumbnailFileName(String objectName) {
		// Generated names start with the 32-character hash, so this prefix is stable for an object
		// while the timestamp part changes.
		String encodeName = genThumbnailFileName(objectName).substring(0, ENCODE_NAME_PART_LENGTH);
		File file = new File(mContext.getFilesDir().getAbsolutePath());
		String[] fileLst = file.list();
		int sz = fileLst.length;
		ArrayList<Long> arrList = new ArrayList<Long>();
		HashMap<Long, String> hTable = new HashMap<Long, String>();

		for (int i = 0; i < sz; i++) {
			if (fileLst[i].startsWith(encodeName)) {
				// Takes the text between the first underscore and the first dot, so
				// "<hash>_42.png" gives 42; a matching name without that shape throws.
				Long ts = Long.valueOf(fileLst[i].split("_")[1].split("\\.")[0]);
				arrList.add(ts);
				hTable.put(ts, fileLst[i]);
			}
		}

		String ret = null;
		// The newest timestamp wins; null when no file matches.
		if (!arrList.isEmpty()) {
			Long ts = Collections.max(arrList);
			ret = hTable.get(ts);
		}

		return ret;
	}

	public Bitmap readThumbnailFile(String objectName) {
		Bitmap bitmap = null;

		String encodeName = genThumbnailFileName(objectName).substring(0,
				ENCODE_NAME_PART_LENGTH);

		String fSep = "/";
		String path = mContext.getFilesDir().getAbsolutePath();

		File file = new File(path);
		String[] fileLst = file.list();
		int sz = fileLst.length;

		if (DBG_LOG) {
			Log.d(TAG, "md5= " + encodeName);
		}

		ArrayList<Long> arrList = new ArrayList<Long>();
		HashMap<Long, String> hTable = new HashMap<Long, String>();

		for (int i = 0; i < sz; i++) {
			if (fileLst[i].startsWith(encodeName)) {
				Long ts = Long.valueOf(fileLst[i].split("_")[1].split("\\.")[0]);
				arrList.add(ts);
				hTable.put(ts, fileLst[i]);
			}
		}

		if (!arrList.isEmpty()) {
			Long ts = Collections.max(arrList);

			BitmapFactory.Options o = new BitmapFactory.Options();
			// Decodes the newest matching file as 32-bit ARGB; decodeFile gives null if the file
			// cannot be decoded.
			o.inPreferredConfig = Bitmap.Config.ARGB_8888;

			String strFName = path + fSep + hTable.get(ts);
			if (DBG_LOG) {
				Log.d(TAG, strFName);
			}
			bitmap = BitmapFactory.decodeFile(strFName, o);
		}

		return bitmap;
	}

	public Bitmap readDefaultThumbnailFile() {
		Bitmap bitmap = null;
		String fName = G.DEFAULT_THUMBNAIL_FILE;
		File file = mContext.getFileStreamPath(fName);

		if (file.exists()) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inPreferredConfig = Bitmap.Config.ARGB_8888;

			String strFName = file.getAbsolutePath();
			if (DBG_LOG) {
				Log.d(TAG, strFName);
			}
			bitmap = BitmapFactory.decodeFile(strFName, o);
		}

		return bitmap;

	}

	public boolean saveBitmapToThumbnail(Bitmap bitmap) {
		boolean isSuc = false;

		final String FILE_NAME = G.DEFAULT_THUMBNAIL_FILE;
		try {
			// MODE_PRIVATE replaces any existing file of that name, and since PNG is lossless the
			// quality value 100 does not change the output.
			FileOutputStream fos = mContext.openFileOutput(FILE_NAME,
					Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			isSuc = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return isSuc;
	}

	public boolean saveBitmapToThumbnail(Bitmap bitmap, String name) {
		boolean isSuc = false;
		// Same write as the default thumbnail, but to a caller-chosen name such as one from
		// genThumbnailFileName.
		String FILE_NAME = name;
		try {
			FileOutputStream fos = mContext.openFileOutput(FILE_NAME,
					Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			isSuc = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return isSuc;
	}

	public static String genThumbnailFileName(String name) {
		String headString = genMD5StringByName(name);
		// The timestamp suffix gives each call a new name, so repeated saves for one object add
		// files that the readers tell apart by timestamp.
		Long currentTimestamp = System.currentTimeMillis();
		String currentTimestampString = currentTimestamp.toString();

		return (headString + "_" + currentTimestampString + ".png");
	}

	private static String genMD5StringByName(String name) {
		MessageDigest algorithm;
		try {
			// When MD5 is not available the method returns null.
			algorithm = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e1) {
			e1.getStackTrace();
			return null;
		}

		byte[] bNameString = name.getBytes();

		int i = bNameString.length;
		algorithm.update(bNameString, 0, i);

		byte[] digest = algorithm.digest();

		BigInteger bigInt = new BigInteger(1, digest);
		// BigInteger drops leading zero digits, so the hex is left-padded with zeros back to 32
		// characters.
		String hashtext = bigInt.toString(16);

		return String.format("%32s", hashtext).replace(' ', '0');
	}
	
	public int getStatusBarHeight() { 
	      Rect rectangle = new Rect();
	      // Requires the shared Context to be an Activity, or the cast throws; the top of the
	      // visible display frame is the space taken by the status bar.
	      Window window = ((Activity) mContext).getWindow();
	      window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
	      int statusBarHeight = rectangle.top;
	      return statusBarHeight;
	}
}
