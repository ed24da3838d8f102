/*
 * Adapts a list of maps into rows of the info_status_ll_msg_item layout; each map holds an
 * AlertMsg under "msg" and a Calendar under "time". getView reuses or inflates a row, binds its
 * widgets into the shared mMsgItem holder, then fills the type label with the id, the date, the
 * description, the disposal text and a solved or error icon. Because mMsgItem is replaced on every
 * getView call, initView must run before initData for the same row.
 */
package com.telvevel.gundam.wingzero.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.common.AlertMsg;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The Class InfoStatusBaseAdapter.
 */
public class InfoStatusBaseAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * The m inflater.
     */
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied; getCount and initData read it directly, so a null list fails
     * in getCount.
     */
    private List<Map<String, Object>> mlist = null;

    /**
     * The m msg item.
     */
    protected InfoStatusMsgItem mMsgItem;

    /**
     * Instantiates a new info status base adapter.
     *
     * @param context the context
     * @param list    the list
     */
    public InfoStatusBaseAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mlist = list;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.info_status_ll_msg_item, null);
        // Views are looked up again on every call, even for recycled rows, because no holder is
        // stored on the view with setTag.
        initView(convertView);
        initData(position);
        return convertView;

    }

    private void initView(View v) {
        mMsgItem = new InfoStatusMsgItem();
        mMsgItem.mSymbol = (ImageView) v.findViewById(R.id.infoStatus_tv_symbol);
        mMsgItem.mSolutionTitle = (TextView) v.findViewById(R.id.infoStatus_tv_solutionTitle);
        mMsgItem.mTypeTitle = (TextView) v.findViewById(R.id.infoStatus_tv_type);
        mMsgItem.mTime = (TextView) v.findViewById(R.id.infoStatus_tv_time);
        mMsgItem.mCodeDescribe = (TextView) v.findViewById(R.id.infoStatus_tv_codeDescribe);
        mMsgItem.mSolutionDescribe = (TextView) v.findViewById(R.id.infoStatus_tv_solutionDescribe);
    }

    /**
     * Inits the data.
     *
     * @param position the position
     */
    private void initData(int position) {
        AlertMsg msg = (AlertMsg) mlist.get(position).get("msg");
        Calendar time = (Calendar) mlist.get(position).get("time");
        int id = msg.getId();
        AlertMsg.TYPE type = msg.getType();
        // ERROR and WARNING get localized labels; any other type leaves an empty prefix so only
        // the id shows, e.g. ERROR with id 12 gives the error label followed by 12.
        String typeTitle = "";
        switch (type) {
            case ERROR:
                typeTitle = mContext.getResources().getString(R.string.infoStat_tv_errorType);
                break;
            case WARNING:
                typeTitle = mContext.getResources().getString(R.string.infoStat_tv_warningType);
                break;
            default:
                break;
        }
        mMsgItem.mTypeTitle.setText(typeTitle + id);
        // Calendar.MONTH is zero-based, hence the +1; month value 2 prints as 03, with zero-padded
        // month and day.
        mMsgItem.mTime.setText(String.format("%d/%02d/%02d", time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1,
                time.get(Calendar.DAY_OF_MONTH)));
        mMsgItem.mCodeDescribe.setText(msg.getDescText());
        mMsgItem.mSolutionDescribe.setText(msg.getDisposalText());

        // The icon depends on whether the AlertMsg reports itself solved for this row's time: the
        // work icon if so, the error icon otherwise.
        if (msg.getIsSolve(time))
            mMsgItem.mSymbol.setBackground(ContextCompat.getDrawable(mContext, R.drawable.robot_main_ic_work));
        else
            mMsgItem.mSymbol.setBackground(ContextCompat.getDrawable(mContext, R.drawable.robot_main_ic_error));
    }
}
