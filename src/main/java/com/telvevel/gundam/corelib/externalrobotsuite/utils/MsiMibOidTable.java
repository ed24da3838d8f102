package com.telvevel.gundam.corelib.externalrobotsuite.utils;

/**
 * SNMPのMIB OID処理
 */
public class MsiMibOidTable {

	/** SNMPリクエストのOIDパラメータ数 */
	public static final int REQUEST_OID_SIZE = 4;
	
	/** 機種名のOID */
	public static final String MODEL_NAME_INDEX = "1.3.6.1.4.1.9091.1.1.2.0";
	
	/** 型番のOID */
	public static final String MODEL_NUMBER_INDEX = "1.3.6.1.4.1.9091.1.1.1.0";
	
	/** シリアル番号のOID */
	public static final String SERIAL_NUMBER_INDEX = "1.3.6.1.4.1.9091.1.1.3.0";
	
	/** デバイス名のOID */
	public static final String DEVICE_NAME_INDEX = "1.3.6.1.4.1.9091.1.1.4.0";
	
	/** ファームウェアバージョンのOID */
	public static final String FIRMWARE_VERSION_INDEX = "1.3.6.1.4.1.9091.1.1.5.0";
	
	/** Wirelessプロファイルのアドレス */
	public static final String WIRELESS_PROFILE_INDEX = "1.3.6.1.4.1.9091.1";
	
	/** IPアドレスのOID */
	public static final String IP_ADDRESS_INDEX = "1.3.6.1.2.1.4.20.1.1";
	
	/** MACアドレスのOID */
	public static final String MAC_ADDRESS_INDEX = "1.3.6.1.2.1.2.2.1.6.2";

	/** Soft APのOID */
	public static final String SOFT_AP_INDEX = "1.3.6.1.4.1.9091.3.1.1.1.3";
}
