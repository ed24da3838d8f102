/*
 * Holds the widgets of one status row; InfoStatusBaseAdapter.initView looks them up and initData
 * fills them.
 */
package com.telvevel.gundam.wingzero.ui;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The Class InfoStatusMsgItem.
 */
public class InfoStatusMsgItem {
    protected ImageView mSymbol;
    protected TextView mSolutionTitle;
    protected TextView mTypeTitle;
    protected TextView mTime;
    protected TextView mCodeDescribe;
    protected TextView mSolutionDescribe;
    protected ImageButton mVoice;
}
