package com.telvevel.gundam.corelib.externalrobotsuite.utils;

/**
 * Wirelessプロファイル設定のインターフェース
 */
public interface ISetupWirelessProfile {

	/**
	 * プロトコルを設定
	 */
	public void addProtoToProfile(String proto);
	
	/**
	 * 鍵管理方式を設定
	 */
	public void addKeyMgmtToProfile(String keyMgmt);

	/**
	 * グループ暗号化方式を設定
	 */
	public void addGroupToProfile(String group);

	/**
	 * 暗号化方式の設定
	 */
	public void addPairwiseToProfile(String pairwise);
	
	/**
	 * プロファイルを送信
	 */
	public void sendProfile(String profile);

	/**
	 * 認証アルゴリズムを設定
	 */
	public void addAuthAlgToProfile(String authAlg);
	
	/**
	 * SSIDを設定
	 */
	public void addSsidToProfile(String ssid);

	/**
	 * PSKを設定
	 */
	public void addPskToProfile(String psk);

	/**
	 * WEPキーを設定
	 */
	public void addWepKeyToProfile(String wepKey);
}
