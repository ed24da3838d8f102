/*
 * Sends one JSON body by HTTP POST and returns the raw response bytes, or null on any failure. The
 * request declares JSON for both Content-Type and Accept. The connection is disconnected whether
 * the call succeeds or fails.
 */
package com.telvevel.gundam.corelib.virtualrobot.net;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Http {
	
	private static final String TAG = "Http";
	
	public static byte[] HttpPost(URL url, JSONObject jsonData) {
		boolean httpOK = false;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Accept", "application/json");
			// Allows up to 5 s to connect and 8.5 s to wait on each read; a timeout surfaces as an
			// exception that is logged and turns the result into null.
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(8500);
			
			if(jsonData != null) {
				OutputStreamWriter os = new OutputStreamWriter(conn.getOutputStream());
				os.write(jsonData.toString());
				os.close();
			}
			
			// Only status 200 counts as success; any other code, including other 2xx codes, logs
			// the response message and yields null.
			if (conn.getResponseCode() == 200) {
				InputStream in = conn.getInputStream();
				BufferedInputStream bin = new BufferedInputStream(in);
				byte[] b = new byte[512];
				int readSize;
				while ((readSize = bin.read(b)) > 0) {
					baos.write(b, 0, readSize);
				}
				if (in != null)
					in.close();
				httpOK = true;
			} else {
				Log.e(TAG, "Response code: " + conn.getResponseMessage());
			}
			
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (conn != null) 
				conn.disconnect();
		}
		return (httpOK ? baos.toByteArray() : null);
	}
}
