/*
 * Resolves a connection error index to a localized message by reading the connect_failed_result
 * typed array, where each entry is a string resource id; the constants name indexes 0 to 5. The
 * lookup runs once, in the constructor.
 */
package com.telvevel.gundam.wingzero.app;

import android.content.Context;
import android.content.res.TypedArray;

import com.telvevel.gundam.wingzero.R;

public class ConnectingErrorMessage {
    private int mId = -1;
    private Context mContext = null;
    private String mMessageDescribe;

    /* Connecting Error */
    public static final int ERROR_CONNECT_SUCCESS = 0;
    public static final int ERROR_CONNECT_FAIL = 1;
    public static final int ERROR_ROBOTACTIVE_FAIL = 2;
    public static final int ERROR_GET_ROBOT_TIME_FAIL = 3;
    public static final int ERROR_SYNC_PROFILE_FAIL = 4;

    /* User Cancel */
    public static final int ERROR_CANCELED = 5;


    public ConnectingErrorMessage(Context context, int id) {
        mContext = context;
        mId = id;
        doArrayTransform();
    }

    private ConnectingErrorMessage doArrayTransform() {

        // An id of -1, or one beyond the array length, matches no index, so the description stays
        // null.
        TypedArray typedArray = mContext.getResources().obtainTypedArray(R.array.connect_failed_result);
        int arrayLength = typedArray.length();

        for (int i = 0; i < arrayLength; i++) {
            if (mId == i) {
                mMessageDescribe = mContext.getResources().getString(typedArray.getResourceId(i, 0));
            }
        }

        // The TypedArray must be recycled after use; the message is copied out before this call.
        typedArray.recycle();

        return this;
    }

    public int getMessageIndex() {
        return mId;
    }

    public String getMessageDescription() {
        return mMessageDescribe;
    }
}
