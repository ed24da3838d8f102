/*
 * Looks up error and warning alerts by status code in two tables taken from a ProfileParser, and
 * builds a stand-alone AlertMsg for any code the tables lack, using localized text from the
 * Context.
 */
package com.telvevel.gundam.wingzero.common;

import android.content.Context;

import com.telvevel.gundam.wingzero.R;

import java.util.Hashtable;
import java.util.Map;

public class MessageProvider {

	/**
	 * These initial empty tables are replaced in the constructor by the parser's maps, so the
	 * lookups read the parser's data.
	 */
	private Map<Integer, AlertMsg> mErrorMsgTable = new Hashtable<Integer, AlertMsg>();
	private Map<Integer, AlertMsg> mWarningMsgTable = new Hashtable<Integer, AlertMsg>();
	private Context context;
	
	public MessageProvider(ProfileParser parser,Context context){
		mErrorMsgTable = parser.getErrorMsgs();
		mWarningMsgTable = parser.getWarningMsgs();
		this.context = context;
	}
	
	public Map<Integer, AlertMsg> getErrorMsgs() {
		return mErrorMsgTable;
	}
	
	/**
	 * For example, if code 999 has no entry, the result is a new AlertMsg with id 999, type ERROR
	 * and the unknown-error string followed by 999; it is built fresh on every call and never
	 * stored in the table.
	 */
	public AlertMsg getErrorMsg(int statusCode) {
		AlertMsg msg = mErrorMsgTable.get(statusCode);
		if (msg == null) {
			msg = getUnknownMsg(AlertMsg.TYPE.ERROR, statusCode);
		}
		return msg;
	}
	
	public Map<Integer, AlertMsg> getWarningMsgs() {
		return mWarningMsgTable;
	}
	
	public AlertMsg getWarningMsg(int statusCode) {
		AlertMsg msg = mWarningMsgTable.get(statusCode);
		if (msg == null) {
			msg = getUnknownMsg(AlertMsg.TYPE.WARNING, statusCode);
		}
		return msg;
	}

	/**
	 * Description and disposal get the same text, and both audio paths are null.
	 */
	private AlertMsg getUnknownMsg(AlertMsg.TYPE statusType, int statusCode) {
		AlertMsg msg = new AlertMsg();
		msg.setId(statusCode);
		msg.setType(statusType);
		if (statusType == AlertMsg.TYPE.ERROR) {
			msg.setDesc(context.getResources().getString(R.string.unknow_error_code) + statusCode, null);
			msg.setDisposal(context.getResources().getString(R.string.unknow_error_code) + statusCode, null);
		} else {
			msg.setDesc(context.getResources().getString(R.string.unknow_warning_code) + statusCode, null);
			msg.setDisposal(context.getResources().getString(R.string.unknow_warning_code) + statusCode, null);
		}
		return msg;
	}

}
