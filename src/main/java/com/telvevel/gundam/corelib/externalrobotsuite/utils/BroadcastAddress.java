/*
 * Computes the broadcast address of a dotted IPv4 address and netmask. Each mask octet is inverted
 * and ORed with the matching address octet. The low 8 bits of each result are written as binary
 * text, then read back as decimal.
 */
package com.telvevel.gundam.corelib.externalrobotsuite.utils;

/**
 * ブロードキャストアドレスの取得
 */
public class BroadcastAddress {

    private String mIp;
    private String mMask;
    private final static int BYTE_SIZE = 8;

    /**
     * コンストラクタ
     */
    public BroadcastAddress(String ip, String Mask) {
        this.mIp = ip ;
        this.mMask = Mask;
    }

    /**
     * ブロードキャストアドレスを算出し返却
     */
    public String getNetBroadcastAddress() {
        return calculateBroadcastAddress();
    }

    /**
     * ブロードキャストアドレス算出処理
     */
    private String calculateBroadcastAddress() {
        // ネットマスクを.で分割
        String[] maskSplit = mMask.split("\\.");
        // 今後が計算するためのStringBuffer設定
        StringBuffer sb = new StringBuffer();
        int maskSplitLength = maskSplit.length;
        // ネットマスクのビットを反転する処理
        for(int i =0; i < maskSplitLength; i++){
            // For mask octets 0..255 the inverse is negative, e.g. 255 becomes -256 and 0 becomes
            // -1.
            maskSplit[i] = String.valueOf((~(Integer.parseInt(maskSplit[i]))));
        }
        // 自分のIPアドレスを.で分割
        String[] ipSplit = mIp.split("\\.");
        // BroadcastAddresの算出計算
        for(int i =0; i< maskSplitLength; i++){
            // The address needs at least as many parts as the mask. Address octet 23 with mask
            // octet 0 gives -1, whose low 8 bits are 255; with mask 255 it gives -233, whose low 8
            // bits are 23.
            maskSplit[i] = String.valueOf(Integer.parseInt(ipSplit[i]) | Integer.parseInt(maskSplit[i]));
        }

        // 算出した値を二進数にしてStringBufferに設定し
        for(int i = 0; i< maskSplitLength; i++){
            sb.append(formatNumber(maskSplit[i]));
            sb.append(".");
        }

        // 最後の.をけしまし
        sb.deleteCharAt(sb.length()-1);

        // 算出されたBroadcastアドレスを返却する
        return parseIp(sb.toString());
    }

    /**
     *  int値を8桁の二進数文字列に変換する処理
     */
    private String intToStr(int num){
        String outPut = Integer.toBinaryString(num);

        // Negative input yields 32 characters, so count is below zero and no padding runs; the
        // last 8 characters are the low byte. Non-negative input is left-padded to 8 digits.
        int count = BYTE_SIZE - outPut.length();
        for (int j =0; j < count; j++) {
            outPut = "0" + outPut;
        }
        // 負の値は32桁になるため下位8桁のみ使用
        if(count < 0){
            outPut = outPut.substring(24,32);
        }
        return outPut;
    }

    /**
     *  String型の数字を8桁の０、１に変換する
     */
    private String formatNumber(String num){
        int temp = Integer.parseInt(num);
        return intToStr(temp);
    }

    /**
     *  IPをドット区切りの通常表式に変換する
     */
    private String parseIp(String address) {

        String[] addressSplit = address.split("\\.");

        StringBuffer sb = new StringBuffer();

        int addressSplitLength = addressSplit.length;


        for (int i = 0; i < addressSplitLength ; i++) {
            sb.append(strToInt(addressSplit[i]));
            sb.append(".");
        }
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    /**
     * String型の二進数字をint値に変換する
     */
    private int strToInt(String str){
        int length = str.length();
        int result = 0;
        int top = length;

        int strLength = str.length();

        for (int j = 0; j < strLength; j++) {
            String tmp = String.valueOf(str.charAt(j));
            top--;
            // Reads the string as big-endian binary: for 11000000 the first digit weighs 2^7,
            // giving 192.
            result += (int)Math.pow(2,top) * Integer.parseInt(tmp);
        }
        return result;
    }
}
