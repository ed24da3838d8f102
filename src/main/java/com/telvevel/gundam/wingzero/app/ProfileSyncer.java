package com.telvevel.gundam.wingzero.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;
import com.telvevel.gundam.wingzero.common.G;
import com.telvevel.gundam.wingzero.common.ProfileParser;
import com.telvevel.gundam.wingzero.common.UnZipFile;
import com.telvevel.gundam.wingzero.common.exception.ProfileFormatException;
import com.telvevel.gundam.wingzero.common.exception.ProfileNotMatchException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * This class is responsible for setting up data resource for presenter. 
 * Use "setOnSyncStateChangeListener" to get what is now setting up...
 * </p> 
 * <p>
 * A code example as below:<br/>
 * <code>
 * 
 * aProfileSyncer.setOnSyncStateChangeListener( new ProfileSyncStateListener(){
 * 		@Override
 * 		public void onStateChanged(ProfileSyncStateListener.State state) {
 * 			handleStateChange(state);
 * 		});
 * 
 * //Start data resource initialization
 * ProfileParser pp = mProfileSyncer.startSyncData();
 * if(pp == null){
 * 		//Something error occurred...
 * }else{
 * 		//pp is parser for further using...
 * }
 * </code>
 * </p>
 *
 */
public class ProfileSyncer {

	private final String TAG = "ProfileSyncer";
	
	private Context mCtx = null;
	private RobotDeviceInfo mRobotDeviceInfo = null;
	private ProfileSyncStateListener mSyncStateChangeListener = null;
	/**
	 * Only the parent folder and file name of this path are used, to place the persistent profile
	 * copy.
	 */
	private String mTmpProfilePath = "";
	/**
	 * A template with model and version placeholders, which startSyncData replaces in place.
	 * Calling it again on the same object finds no placeholders, so the first model and version
	 * stay.
	 */
	private String mResourcePathPrefix = G.PROFILE_MODEL_URL;
	
	/**
	 * startSyncData polls these flags only between steps; a step already running finishes first.
	 */
	private boolean mIsCanceled = false;
	private boolean mIsPause = false;
	private static final String COMPLETE_FILE = "complete";

	/**
	 * <p>
	 * Using this constructer for create ProfileSyncer object.
	 * </p>
	 * @param ctx Current context which created this object.
	 * @param info Record the basic information about robot.
	 * @param CDRVersion Not used.
	 */
	public ProfileSyncer(Context ctx, RobotDeviceInfo info, String CDRVersion){
		mCtx = ctx;
		mRobotDeviceInfo = info;

		mTmpProfilePath = mCtx.getFilesDir().getAbsolutePath() 
				+ G.PROFILE_ROOT_IN_APP + G.PROFILE_NAME;
	}

	public void setCancel(boolean isCanceled) {
		mIsCanceled = isCanceled;
	}
	
	public void setPause(boolean isPause) {
		mIsPause = isPause;
	}
	
	/**
	 * Polls every 100 ms and returns only after setPause(false). An interrupt is logged and the
	 * loop keeps going.
	 */
	public void waitWhileStop() {
		while (mIsPause) {
			try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
		}
	}

	/**
	 * <p>
	 * This function sets a listener which will receive the current 
	 * setting up state. You can use this information for updating the UI.
	 * </p>
	 * @param ssscl a state listener 
	 */
	public void setOnSyncStateChangeListener(ProfileSyncStateListener ssscl){
		mSyncStateChangeListener = ssscl;
	}

	private String getAppVersion(){

		PackageManager manger = mCtx.getPackageManager();
		String version = "";

		try {
			PackageInfo info = manger.getPackageInfo( mCtx.getPackageName(), 0);
			version = info.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * On a mismatch, this stores the current version before any syncing. The next call then
	 * returns true even if this sync fails. A first run compares against the default
	 * "NoAppVersionField" and returns false.
	 */
	private boolean isAppVersionSame(){

		SharedPreferences settings = mCtx.getSharedPreferences("DATA", 0);
		String recordAppVersion = settings.getString("APP_VERSION", "NoAppVersionField");
		String currentAppVersion = getAppVersion();
		boolean isSame;

		if(currentAppVersion.equals(recordAppVersion)){
			isSame = true;
		}
		else{
			SharedPreferences.Editor spe = settings.edit();
			spe.putString("APP_VERSION", currentAppVersion);
			spe.commit();
			isSame = false;
		}
		return isSame;
	}
	
	/**
	 * <p>
	 * This function parses the bundled profile, copies and unzips its 
	 * resources if needed, and returns a ProfileParser object. If the 
	 * function fails or is canceled, it returns null. 
	 * So please do a null pointer checking when using the parser.
	 * </p>
	 * @return if succeed, return a corresponding profileParser; if failed, return a null;
	 */
	public ProfileParser startSyncData(){

		// Requires a listener set through setOnSyncStateChangeListener; a null listener throws
		// here.
		mSyncStateChangeListener.onStateChanged(ProfileSyncStateListener.State.START_GET_PROFILE);
		
		waitWhileStop();
		// Cancelling returns null without a FINISH callback, here and at every later check.
		if (mIsCanceled) {
			return null;
		}
		
		mSyncStateChangeListener.onStateChanged(ProfileSyncStateListener.State.FINISH);
		
		waitWhileStop();
		if (mIsCanceled) {
			return null;
		}
		
		// Parse profile
		String model, version;
		ProfileParser parser;
		try {
			// The profile is always parsed from assets, never from the persistent copy.
			InputStream inputStreamProfile = mCtx.getAssets().open(G.PROFILE_NAME);
			parser = new ProfileParser(mCtx, mRobotDeviceInfo.getModel(), inputStreamProfile);
			inputStreamProfile.close();
		} catch (ProfileNotMatchException e) {
			e.printStackTrace();
			return null;
		} catch (ProfileFormatException e) {
			e.printStackTrace();
			return null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		model = parser.getRobotModel();
		version  = parser.getProfileVersion();
		
		mResourcePathPrefix = mResourcePathPrefix.replace( G.PROFILE_URL_VARIABLE_MODEL, model);
		mResourcePathPrefix = mResourcePathPrefix.replace( G.PROFILE_URL_VARIABLE_VERSION, version);

		String firmwareURL = parser.getProfileResourceUrl();
		// Removes every "./" occurrence, so "./meta.zip" becomes "meta.zip".
		firmwareURL = firmwareURL.replace("./", "");
		
		
		String resourceTargetFileinApp = mCtx.getFilesDir().getAbsolutePath()
				+ mResourcePathPrefix + firmwareURL;
		
		// When the app version differs, the new version is already recorded and
		// isDataAlreadySynced is not called.
		if(isAppVersionSame() && isDataAlreadySynced(model, version)){
			Log.d(TAG, "Data already synced and same App version.");
			mSyncStateChangeListener.onStateChanged(ProfileSyncStateListener.State.FINISH);
		}else{
			/* Copy profile.xml to persistent folder */
			File originFile = new File(mTmpProfilePath);

			// The profile copy goes to <profile parent>/<model>/<version>/<profile name>.
			String folderPath = originFile.getParent() + "/" + model + "/" + version;
			File folder = new File(folderPath);
			if(!folder.exists()){
				folder.mkdirs();
			}

			String newFilePath = folderPath + "/" + originFile.getName();
			if (!copyAssets2PersistentFolder(G.PROFILE_NAME, newFilePath)) {
				mSyncStateChangeListener.onStateChanged(ProfileSyncStateListener.State.FINISH);
				Log.d(TAG, "Copy profile.xml failed.");
				return null;
			}
			
			waitWhileStop();
			if (mIsCanceled) {
				return null;
			}

			
			/* Copy meta_data.zip to persistent folder */
			mSyncStateChangeListener.onStateChanged(ProfileSyncStateListener.State.START_GET_RESOURCE);
			
			// The target path is the files dir plus the resolved prefix plus the resource URL. The
			// marker written by makeComplete lives under the same prefix.
			if (!copyAssets2PersistentFolder(G.META_DATA_NAME, resourceTargetFileinApp)) {
				mSyncStateChangeListener.onStateChanged(ProfileSyncStateListener.State.FINISH);
				Log.d(TAG, "Copy meta_data.zip failed.");
				return null;
			}
			
			waitWhileStop();
			if (mIsCanceled) {
				return null;
			}
			
			/* Unzip meta data */
			mSyncStateChangeListener.onStateChanged(ProfileSyncStateListener.State.UNZIP_RESOURCE);
		
			boolean isUnzipResource = unzipResource(resourceTargetFileinApp);
			
			if(!isUnzipResource){
				mSyncStateChangeListener.onStateChanged(ProfileSyncStateListener.State.FINISH);
				Log.d(TAG, "Unzip meta_data.zip failed.");
				return null;
			}
			
			waitWhileStop();
			if (mIsCanceled) {
				return null;
			}
			
			/* Check data ready */
			mSyncStateChangeListener.onStateChanged(ProfileSyncStateListener.State.ENVIRONMENT_SETUP);
			
			// The marker is written last. A run that fails or is cancelled earlier leaves no
			// marker, so the next run repeats every step.
			if(!makeComplete(model, version)){
				mSyncStateChangeListener.onStateChanged(ProfileSyncStateListener.State.FINISH);
				Log.d(TAG, "Make complete failed.");
				return null;
			}
			waitWhileStop();
			if (mIsCanceled) {
				return null;
			}			
			
			/* Finish all data operation */
			mSyncStateChangeListener.onStateChanged(ProfileSyncStateListener.State.FINISH);
	
		}
		
		return parser;
	}

    /**
     * Writes a marker file whose content is the word "complete". isDataAlreadySynced checks only
     * that this file exists.
     */
    private boolean makeComplete(String model, String version) {

        boolean isSuccess = true;
        String checkingFile = mCtx.getApplicationContext().getFilesDir() + mResourcePathPrefix + COMPLETE_FILE;
        try {
            OutputStream localOut = new BufferedOutputStream(new FileOutputStream(checkingFile));
            localOut.write(COMPLETE_FILE.getBytes());
            localOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    private boolean unzipResource(String resourcePath){
		UnZipFile unZip = new UnZipFile();
		return unZip.unZip( resourcePath);		
	}
    
    /**
     * Copy a file from the "assets" folder to the given target path
     * @param fileName - The name of file you want to copy from "assets" folder
     * @param target - The path of the file to write
     * @return true if the copy succeeded
     */
    private boolean copyAssets2PersistentFolder(String fileName, String target) {
        boolean isSuccess = false;

        try {
            InputStream inputStreamProfile = mCtx.getAssets().open(fileName);
            
            File f = new File(target);
            OutputStream outputStream = new FileOutputStream(f);

            // Copies in 1024-byte chunks until read returns 0 or -1.
            byte buf[] = new byte[1024];
            int len;

            while ((len = inputStreamProfile.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }

            outputStream.close();
            inputStreamProfile.close();
            isSuccess = true;
        } catch (IOException e) {
            // On failure, a partly written target file may be left behind.
            Log.e(TAG, "Copy file failed.");
            e.printStackTrace();
        }

        return isSuccess;
    }
	
	/**
	 * True whenever the marker exists under the resolved prefix; the unzipped files themselves are
	 * not checked.
	 */
	private boolean isDataAlreadySynced(String model, String version){
		String checkingFile = mCtx.getApplicationContext().getFilesDir() + mResourcePathPrefix + COMPLETE_FILE;
		
        File file = new File(checkingFile);
        return file.exists();
	}
}
