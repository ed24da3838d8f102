package com.telvevel.gundam.corelib.externalrobotsuite.utils;

/**
 * Wirelessプロファイル設定のリスナーインターフェース
 */
public interface IWirelessProfileListener {

	/**
	 * プロファイル受信結果の報告
	 */
	public void onWirelessProfileGetResult(int stat);
}
