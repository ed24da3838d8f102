/*
 * Discovers devices on the local Wi-Fi subnet with an SNMP v2c GET broadcast and pushes wireless
 * settings to one device with an SNMP SET. startDeviceDiscovery sends the GET from a background
 * thread and starts a 3-second countdown. Replies collect in mDeviceList until the countdown ends.
 * Listeners then get onReceiveDeviceList, the map is cleared, and a second call closes the cycle
 * with onCycleEnd. Wireless settings build up in mProfile through the add methods until
 * sendProfile turns them into one SET request, then empties the profile.
 */
package com.telvevel.gundam.corelib.externalrobotsuite.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class RobotSuiteBaseOnSnmp implements IRobotDiscoveryImplement, ISetupWirelessProfile {
	private final String TAG = "RobotSuiteBaseOnSnmp";
	/**
	 * Each of these indexes both mOids and the per-device record array; IP has no OID and is
	 * filled from the reply's sender address.
	 */
	public final static int MODEL_NAME = 0;
	public final static int DEVICE_NAME = 1;
	public final static int MAC_ADDRESS = 2;
	public final static int FIRMWARE_VERSION = 3;
	public final static int IP = 4;

	/**
	 * mSearchTimes moves from 0 to 1 within a cycle, so one cycle is a single broadcast followed
	 * by a countdown.
	 */
	private static final int INIT_ONE_CYCLE_SEARCH_TIMES = 0;
	private static final int ONE_CYCLE_SEARCH_TIMES = 1;
	private static final int DEVICE_LIST_SIZE = 5;
	private static final String ARP_PATH = "/proc/net/arp";
	// Default community string
	private static final OctetString COMMUNITY = new OctetString("public");
	private static final String PORT = "161";
	private static final int TIMEOUT_MILLSECOND = 3000;

	private Context mContext;
	private SnmpUtils mSnmpUtils;
	private ArrayList<IDeviceDiscoveryListener> mListenerList;
	private int mOidSize;
	private String[] mOids;
	private HashMap<String, String[]> mDeviceList;
	private CountDownTimer mCountDown;
	/**
	 * Static, so every instance shares the same cycle counter.
	 */
	private static int mSearchTimes;
	/**
	 * Insertion order is kept, so SET bindings go out in the order fields were first added.
	 */
	private LinkedHashMap<String, String> mProfile;
	private ArrayList<IWirelessProfileListener> mProfileListenerList;

	public RobotSuiteBaseOnSnmp(Context context) {
		mContext = context;
		mSearchTimes = INIT_ONE_CYCLE_SEARCH_TIMES;
		mSnmpUtils = new SnmpUtils();
		mDeviceList = new HashMap<String, String[]>();
		mListenerList = new ArrayList<IDeviceDiscoveryListener>();
		mProfileListenerList = new ArrayList<IWirelessProfileListener>();

		// Positions past FIRMWARE_VERSION, if REQUEST_OID_SIZE allows any, are left null here.
		mOidSize = MsiMibOidTable.REQUEST_OID_SIZE;
		mOids = new String[mOidSize];
		mOids[MODEL_NAME] = MsiMibOidTable.MODEL_NAME_INDEX; // Model name (String)
		mOids[DEVICE_NAME] = MsiMibOidTable.DEVICE_NAME_INDEX; // Device Identity
															// (String)
		mOids[MAC_ADDRESS] = MsiMibOidTable.MAC_ADDRESS_INDEX; // MAC address (String)
		mOids[FIRMWARE_VERSION] = MsiMibOidTable.FIRMWARE_VERSION_INDEX; // Firmware
																// version
																// (String)

		mProfile = new LinkedHashMap<String, String>();
	}

	@Override
	public void startDeviceDiscovery() {
		// Worked out once per call, before the background thread starts.
		final String broadcastAddress = getBroadcastAddress(mContext);
		ResponseListener responseListener = new ResponseListener() {
			@Override
			public void onResponse(ResponseEvent event) {
				PDU response = event.getResponse();
				if (response == null) {
					Log.d(TAG, "startDeviceDiscovery timeout");
					// A null response means no reply came within the timeout, so the session is
					// closed.
					closeSession((Snmp) event.getSource());
				} else if (response.getErrorStatus() == PDU.noError) {
					// Decode variable bindings
					Vector<? extends VariableBinding> vbs = response
							.getVariableBindings();
					int vbsSize = vbs.size();
					String[] record = new String[DEVICE_LIST_SIZE];
					String deviceName = null;
					
					// if model name is not valid
					if(vbs.get(0).getSyntax() == SMIConstants.EXCEPTION_NO_SUCH_OBJECT){
						return;
					}
				
					for (int i = 0; i < vbsSize; i++) {
						VariableBinding vb = vbs.get(i);
						Variable variable = vb.getVariable();
						String variableStr = variable.toString();
						// record device name for hash key
						if (i == DEVICE_NAME) {
							deviceName = variableStr;
						}

						record[i] = variableStr;
					}
					record[IP] = event.getPeerAddress().toString();
					String[] readIp = record[IP].split("/");
					String targetIp = readIp[0];
					// This overwrites the MAC value from the SNMP reply and may set it to null if
					// the ARP cache has no valid entry.
					record[MAC_ADDRESS] = getMacFromArpCache(targetIp);
					// Add to hash map for report
					synchronized (mDeviceList) {
						mDeviceList.put(deviceName, record);
					}
				} else {
					Log.e(TAG, "Error: " + response.getErrorStatusText());
				}
			}
		};
		// A count of 0 starts a broadcast, 1 ends the cycle, and any other value only resets to 0
		// without sending.
		if (mSearchTimes < ONE_CYCLE_SEARCH_TIMES) {
			// SNMP should NOT run on the main thread
			Thread requestThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Snmp snmp;
					try {
						Log.d(TAG, Integer.toString(mSearchTimes));
						snmp = new Snmp(new DefaultUdpTransportMapping());
						snmp.listen();
						CommunityTarget communityTarget = mSnmpUtils
								.createCommunityTarget();
						communityTarget.setCommunity(COMMUNITY);
						communityTarget
								.setVersion(SnmpConstants.version2c);
						Address targetAddress = new UdpAddress(
								broadcastAddress + "/" + PORT);
						communityTarget.setAddress(targetAddress);
						communityTarget.setTimeout(TIMEOUT_MILLSECOND);
						PDU pdu = mSnmpUtils.createGetPdu(mOids);
						snmp.send(pdu, communityTarget, null, responseListener);
					} catch (IOException e) {
						e.printStackTrace();
						Log.e(TAG, e.toString());
					}
				}
			});
			requestThread.start();
			// Set timer for listener after timeout
			mCountDown = new CountDownTimer(TIMEOUT_MILLSECOND, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					Log.d(TAG, "Count down seconds remaining: "
							+ millisUntilFinished / 1000);
				}

				@Override
				public void onFinish() {
					// If time expired, call listener to report list.
					synchronized (mDeviceList) {
						int listenerSize = mListenerList.size();
						for (int i = 0; i < listenerSize; i++) {
							mListenerList.get(i).onReceiveDeviceList();
						}
						mDeviceList.clear();
					}
					mSearchTimes++;
					// With the count now at 1, this re-entry takes the cycle-end branch.
					startDeviceDiscovery();
				}
			}.start();
		} else if (mSearchTimes == ONE_CYCLE_SEARCH_TIMES) {
			mSearchTimes = INIT_ONE_CYCLE_SEARCH_TIMES;
			int listenerSize = mListenerList.size();
			for (int i = 0; i < listenerSize; i++) {
				mListenerList.get(i).onCycleEnd();
			}
			synchronized (mDeviceList) {
				mDeviceList.clear();
			}
			return;
		} else {
			mSearchTimes = INIT_ONE_CYCLE_SEARCH_TIMES;
		}
	}

	/**
	 * You can call method to stop device discovery function by yourself.
	 */
	@Override
	public void stopDeviceDiscovery() {
		// Stop counting down
		if (mCountDown != null) {
			// Cancelling stops onFinish, so no further round is reported or started.
			mCountDown.cancel();
		}
		int listenerSize = mListenerList.size();
		for (int i = 0; i < listenerSize; i++) {
			mListenerList.get(i).onCycleEnd();
		}
		synchronized (mDeviceList) {
			mDeviceList.clear();
		}
		mSearchTimes = INIT_ONE_CYCLE_SEARCH_TIMES;
	}

	/**
	 * Register a listener if user want to get the device list.
	 */
	@Override
	public void registerDeviceDiscovery(IDeviceDiscoveryListener listener) {
		// Duplicates are ignored, so each listener is called once per event.
		if (mListenerList.contains(listener) == false) {
			mListenerList.add(listener);
		}
	}

	/**
	 * Remove a registered device discovery listener.
	 */
	@Override
	public void unregisterDeviceDiscovery(IDeviceDiscoveryListener listener) {
		if (mListenerList.contains(listener)) {
			int index = mListenerList.indexOf(listener);
			if (index >= 0) {
				mListenerList.remove(index);
			}
		}
	}

	/**
	 * Return the latest device list of this cycle search.
	 */
	@Override
	public HashMap<String, String[]> getDeviceList() {
		// Returns the live map, not a copy; it is emptied right after onReceiveDeviceList and at
		// cycle end.
		return mDeviceList;
	}

	private String getBroadcastAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifi.getConnectionInfo();
		int lAddress = wifiInfo.getIpAddress();
		String address = formatIpAddress(lAddress);
		DhcpInfo myInfo = wifi.getDhcpInfo();
		int netMask = myInfo.netmask;
		String subnet = formatIpAddress(netMask);
		// The broadcast address is derived from the Wi-Fi IP and the DHCP netmask, both in dotted
		// form.
		BroadcastAddress myBroadcast = new BroadcastAddress(address, subnet);
		return myBroadcast.getNetBroadcastAddress();
	}

	private String formatIpAddress(int lAddress) {
		return "" + (lAddress & 0xff) + "." + ((lAddress >> 8) & 0xff) + "."
				+ ((lAddress >> 16) & 0xff) + "." + ((lAddress >> 24) & 0xff);
	}

	/**
	 * Setup wireless profile
	 */
	private static final String OID_SSID = "1.3.6.1.4.1.9091.1.2.2";
	private static final String OID_PROTO = "1.3.6.1.4.1.9091.1.2.3";
	private static final String OID_KEY_MGMT = "1.3.6.1.4.1.9091.1.2.4";
	private static final String OID_AUTH_ALG = "1.3.6.1.4.1.9091.1.2.5";
	private static final String OID_PAIRWISE = "1.3.6.1.4.1.9091.1.2.6";
	private static final String OID_GROUP = "1.3.6.1.4.1.9091.1.2.7";
	private static final String OID_PSK = "1.3.6.1.4.1.9091.1.2.8";
	private static final String OID_WEP_KEY = "1.3.6.1.4.1.9091.1.2.9";
	private static final String OID_COMPLETE = "1.3.6.1.4.1.9091.1.2.1";

	/**
	 * Calling an add method again for the same field replaces its value but keeps its original
	 * position.
	 */
	@Override
	public void addSsidToProfile(String ssid) {
		mProfile.put(OID_SSID, ssid);
	}

	@Override
	public void addProtoToProfile(String proto) {
		mProfile.put(OID_PROTO, proto);
	}

	@Override
	public void addKeyMgmtToProfile(String keymgmt) {
		mProfile.put(OID_KEY_MGMT, keymgmt);
	}

	@Override
	public void addAuthAlgToProfile(String authalg) {
		mProfile.put(OID_AUTH_ALG, authalg);
	}

	@Override
	public void addPairwiseToProfile(String pairwise) {
		mProfile.put(OID_PAIRWISE, pairwise);
	}

	@Override
	public void addGroupToProfile(String group) {
		mProfile.put(OID_GROUP, group);
	}

	@Override
	public void addPskToProfile(String psk) {
		mProfile.put(OID_PSK, psk);
	}

	@Override
	public void addWepKeyToProfile(String wepkey) {
		mProfile.put(OID_WEP_KEY, wepkey);
	}

	@Override
	public void sendProfile(String destinationIp) {
		// The completion marker is put after the other fields on every send, because the map was
		// cleared last time, so it is always the final binding.
		mProfile.put(OID_COMPLETE, "complete");
		PDU pdu = mSnmpUtils.createSetPdu(mProfile);
		sendSnmpCommand(pdu, destinationIp);
		// Cleared after the PDU is built, so the next profile starts empty.
		mProfile.clear();
	}

	private void sendSnmpCommand(final PDU pdu, final String destinationIp) {
		ResponseListener responseListener = new ResponseListener() {
			@Override
			public void onResponse(ResponseEvent event) {
				((Snmp) event.getSource()).cancel(event.getRequest(), this);
				closeSession((Snmp) event.getSource());
				int errorCode;
				PDU response = event.getResponse();
				if (response == null) {
					Log.d(TAG, "sendSnmpCommand timeout");
					// Listeners get 0 for success, SNMP_ERROR_TIMEOUT when no reply came, or the
					// agent's error status.
					errorCode = SnmpConstants.SNMP_ERROR_TIMEOUT;
				} else {
					if (response.getErrorStatus() == PDU.noError) {
						Log.d(TAG, "No Error");
						errorCode = 0;
					} else {
						Log.e(TAG, "Error:" + response.getErrorStatusText());
						errorCode = response.getErrorStatus();
					}
				}
				int listenerSize = mProfileListenerList.size();
				for (int i = 0; i < listenerSize; i++) {
					mProfileListenerList.get(i).onWirelessProfileGetResult(
							errorCode);
				}
			}
		};
		// SNMP should NOT run on main thread
		Thread requestThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Snmp snmp;
				try {
					// Initialize
					snmp = new Snmp(new DefaultUdpTransportMapping());
					snmp.listen();
					CommunityTarget communityTarget = mSnmpUtils
							.createCommunityTarget();
					communityTarget.setCommunity(COMMUNITY);
					communityTarget.setVersion(SnmpConstants.version2c);
					Address targetAddress = new UdpAddress(destinationIp + "/"
							+ PORT);
					communityTarget.setAddress(targetAddress);
					communityTarget.setTimeout(TIMEOUT_MILLSECOND);

					// Send the SNMP command
					snmp.send(pdu, communityTarget, null, responseListener);
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, e.toString());
				}
			}
		});
		requestThread.start();
	}

	private void closeSession(Snmp snmp) {
		try {
			snmp.close();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
	}

	public void registerWirelessProfile(
			IWirelessProfileListener wirelessprofilelistener) {
		// Unlike device listeners, duplicates are not checked, so a listener added twice is called
		// twice.
		mProfileListenerList.add(wirelessprofilelistener);
	}

	public void unregisterWirelessProfile(
			IWirelessProfileListener wirelessprofilelistener) {
		// Removes only the first matching entry.
		int index = mProfileListenerList.indexOf(wirelessprofilelistener);
		if (index >= 0) {
			mProfileListenerList.remove(index);
		}
	}

	/**
	 * Look up the MAC address of the given IP in the ARP cache.
	 */
	private String getMacFromArpCache(String ip) {
		if (ip == null) {
			return null;
		}
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(ARP_PATH));
			String line;
			while ((line = br.readLine()) != null) {
				// /proc/net/arp columns are IP address, HW type, Flags and HW address, so index 3
				// is the MAC; the header line never equals an IP.
				String[] splitted = line.split(" +");
				if ((splitted != null) && (splitted.length >= 4)) {
					if (ip.equals(splitted[0])) {
						String mac = splitted[3];
						// Make sure it is a truly MAC address
						if (mac.matches("..:..:..:..:..:..")) {
							return mac;
						} else {
							return null;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
