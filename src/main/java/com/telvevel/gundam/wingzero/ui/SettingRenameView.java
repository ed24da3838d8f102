/*
 * Lets the user rename the robot. The field starts with the name passed in the launching intent. A
 * text watcher turns Save on only while the text is non-empty and differs from that original. Save
 * posts the new name to the robot in the background. On success it stores the name locally and
 * closes the screen; on failure it shows a toast and stays open. Cancel and the action-bar up
 * button just finish the activity.
 */
package com.telvevel.gundam.wingzero.ui;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telvevel.gundam.corelib.virtualrobot.data.ComposeJSON;
import com.telvevel.gundam.corelib.virtualrobot.net.Http;
import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.data.SettingModel;

import org.json.JSONObject;

public class SettingRenameView extends ConnectiveActivity {
    private Button mSave;
    private Button mCancel;
    private EditText mRename;
    private String mOriginName;
    private final String TAG = "SettingRenameView";
    private ProgressDialog mProgressBar;
    /**
     * Compares each edit with mOriginName and styles Save to match. Example: with original "Robo",
     * typing "Robo1" enables it in blue, while "Robo" or an empty field disables it in grey.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence text, int start, int before,
				int count) {
			String textname = text.toString(); 
			if(textname.isEmpty() || (textname.equals(mOriginName))){
				mSave.setEnabled(false);
				mSave.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.settingRename_btn_disable));
			}else{
				mSave.setEnabled(true);
				mSave.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.haier_color_style_blue));
			}
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
	};
    
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.setting_rename);
    	
    	initActionBar();
    	initView();
    }
    
    protected void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.settingRename_tb_tittle);
		super.initActionBar();
    }
    
    private void initView(){
    	// SettingView's rename row puts the displayed robot name as a String under this "name"
    	// extra.
    	mOriginName = (String) getIntent().getSerializableExtra("name");
    	mSave = (Button) findViewById(R.id.settingRename_btn_save);
    	mCancel = (Button) findViewById(R.id.settingRename_btn_cancel);
    	mRename = (EditText) findViewById(R.id.settingRename_et_rename);
    	mRename.setText(mOriginName);
    	// The listener is attached after setText, so the prefill does not run the watcher; Save's
    	// first state comes from the layout.
    	mRename.addTextChangedListener(mTextWatcher);
    	
    	mSave.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	// Each click builds a new task because an AsyncTask instance can run only once.
            	// The thread-pool executor runs it outside the default serial queue.
            	SetRobotNameTask task = new SetRobotNameTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    	
    	mCancel.setOnClickListener( new View.OnClickListener() {
    		 
            public void onClick(View v) {
            	startParentActivity();
            }
        });
    }

    
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// action bar back button
		case android.R.id.home:
            // Only the up-button path clears the inherited isStopPositionService flag; Cancel
            // calls startParentActivity directly.
            isStopPositionService = false;
            startParentActivity();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	public void startParentActivity() {
        finish();
	}
    
    @Override
	public void onResume() {
		super.onResume();
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    public void showProgress(){
    	// Each call makes a new dialog and replaces the reference, so removeProgressBar dismisses
    	// only the most recent one.
    	mProgressBar = new ProgressDialog();
    	mProgressBar.show(getFragmentManager(), null);	
    }
    
	
    public void removeProgressBar(){
    	if(mProgressBar != null){
    		try{
    			// dismissAllowingStateLoss avoids the IllegalStateException that dismiss would
    			// throw if the activity state was saved while the request ran.
    			mProgressBar.dismissAllowingStateLoss();
    		}catch(NullPointerException e){
    			Log.e(TAG, "Null Exception: " +e.getMessage());
    		}
    	}
    }
    
    public void showSyncNameFailMessage(){
    	Toast.makeText(SettingRenameView.this, R.string.settingRename_toast_fail, Toast.LENGTH_LONG).show(); 
    }
    
    private class SetRobotNameTask extends AsyncTask<String, Void, Boolean> {  
        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override  
        protected Boolean doInBackground(String ... path) {  
        	// The field is read when the background work starts, so the name sent is whatever the
        	// EditText holds at that moment.
        	JSONObject json = ComposeJSON.composeNameJSON(mRename.getText().toString(), robotState.getMobileWifiMac());
        	byte[] response = Http.HttpPost(toURL("set_name"),json);
        	// Any non-empty response body counts as success; its content is not parsed.
        	return (response != null && response.length > 0) ? true : false;
        }  
  
        @Override  
        protected void onPostExecute(Boolean isOK) {
        	removeProgressBar();
        	if(isOK){
        		// The local copy is written only after the robot has returned a response, and then
        		// the screen closes.
        		new SettingModel(SettingRenameView.this).setNameToLocal(mRename.getText().toString());
        		startParentActivity();
        	}else{
        		showSyncNameFailMessage();
        	}
        }  
    }
}
