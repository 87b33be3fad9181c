/*
 * Feeds login records to a list. resetData replaces the rows, setMode switches the mode of every
 * row, and getView binds a record, the mode and the delete listener to a recycled or new
 * LoginUserInfoView.
 */
package com.alritra.gamecenter.android.third.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alritra.gamecenter.android.third.LoginRecordEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the local user list, one LoginUserInfoView per record, all in the same mode.
 */
public class YDLocalUserInfoAdapter extends BaseAdapter {
    private final List<LoginRecordEntity> mData = new ArrayList<>();
    private int mMode = LoginUserInfoView.MODE_SHOW_LIST;
    private LoginUserInfoView.OperateListener mListener;

    public void setOnClickDeleteRecordListener(LoginUserInfoView.OperateListener listener) {
        mListener = listener;
    }

    public void resetData(List<LoginRecordEntity> data) {
        mData.clear();
        // The records are copied into the adapter's own list, so later changes to the caller's
        // list do not show until resetData is called again.
        mData.addAll(data);
        // Runs before notifyDataSetChanged, so it has happened before any row is rebound.
        LoginUserInfoView.updateCalculateLastLoginTime();
        notifyDataSetChanged();
    }

    public void setMode(int mode) {
        mMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public LoginRecordEntity getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LoginUserInfoView view = convertView instanceof LoginUserInfoView
                ? (LoginUserInfoView) convertView : new LoginUserInfoView(parent.getContext());
        // All three are set on every call, because a recycled view still holds the state of the
        // row it showed before.
        view.setData(getItem(position));
        view.setMode(mMode);
        view.setOperateListener(mListener);
        return view;
    }
}
