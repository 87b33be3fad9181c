/*
 * Renders one saved login record as a row: an icon chosen by login type, the display name, a
 * relative last-login time and an optional frequent tag. The relative time is measured against one
 * static timestamp shared by every instance, which only updateCalculateLastLoginTime refreshes, so
 * rows bound after the same refresh use the same reference moment. setMode decides which trailing
 * icon shows and whether a row tap counts as a selection. Both clicks hand the registered
 * OperateListener the entity last passed to setData.
 */
package com.alritra.gamecenter.android.third.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritra.gamecenter.android.third.LoginRecordEntity;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 登录用户记录信息View
 */
public class LoginUserInfoView extends FrameLayout {

    /**
     * 普通样式：右侧展示更多样式
     */
    public static final int MODE_NORMAL = 0;
    /**
     * 展示列表的：点击切换记录
     */
    public static final int MODE_SHOW_LIST = 1;
    /**
     * 列表展示删除记录的：显示删除样式
     */
    public static final int MODE_SHOW_DELETE = 2;
    /**
     * 当前展示模式
     */
    private int mode = MODE_NORMAL;

    /**
     * Reference "now" for all rows. It is set when the class loads and replaced only by
     * updateCalculateLastLoginTime, so relative times go stale unless that is called before
     * binding.
     */
    private static long sLastCurrentTimeMillis = System.currentTimeMillis();
    private ImageView ivLoginIcon;
    private TextView tvNickName;
    private TextView tvLastLoginTime;
    private ImageView ivFrequentTag; // 常用标签
    private ImageView ivSeeMore;
    private ImageView ivDel;
    private LoginRecordEntity entity;
    private OperateListener operateListener;

    public LoginUserInfoView(Context context) {
        super(context);
        init(context);
    }

    public LoginUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoginUserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LoginUserInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Inflates the layout into this view itself, then finds the children by resource name. The
     * click listeners read mode and entity when clicked, so later setMode or setData calls take
     * effect without registering them again.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,
                "ty_sdk_yd_user_info_view_layout"), this);
        ivLoginIcon = findViewById(ResourceUtil.getId(context, "iv_ty_sdk_user_info_login_icon"));
        tvNickName = findViewById(ResourceUtil.getId(context, "tv_ty_sdk_user_info_nick_name"));
        tvLastLoginTime =
                findViewById(ResourceUtil.getId(context, "tv_ty_sdk_user_info_last_login_time_hint"));
        ivFrequentTag = findViewById(ResourceUtil.getId(context, "iv_ty_sdk_user_info_frequent_tag"));
        ivSeeMore = findViewById(ResourceUtil.getId(context, "iv_ty_sdk_user_info_see_more_icon"));
        ivDel = findViewById(ResourceUtil.getId(context, "iv_ty_sdk_user_info_del_icon"));
        ivDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateListener != null) {
                    // Delete is reported in any mode, though the icon is only visible in
                    // MODE_SHOW_DELETE; entity is null if setData was never called or was given
                    // null.
                    operateListener.onClickDelRecord(entity);
                }

            }
        });

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap means selection only in list mode; in the other modes the tap is
                // ignored.
                if (operateListener != null && mode == MODE_SHOW_LIST) {
                    operateListener.onSelectRecord(entity);
                }
            }
        });
        setMode(MODE_NORMAL);
    }


    public void setData(LoginRecordEntity entity) {
        this.entity = entity;
        // A null record is stored, so clicks report null, but the views keep whatever the previous
        // record set.
        if (entity == null) return;
        String loginType = entity.loginType;
        // loginType must be non-null, because a switch on a null String throws
        // NullPointerException; any type not listed leaves the icon unchanged.
        switch (loginType) {
            case "yidunlogin":
            case "phoneAndcode":
                ivLoginIcon.setImageResource(ResourceUtil.getDrawableId(getContext(), "ty_sdk_yd_phone_icon"));
                break;
            case "weixin":
                ivLoginIcon.setImageResource(ResourceUtil.getDrawableId(getContext(), "ty_sdk_yd_wx_icon"));
                break;
            case "tyGuest":
                ivLoginIcon.setImageResource(ResourceUtil.getDrawableId(getContext(), "ty_sdk_yd_guest_icon"));
                break;
        }

        tvNickName.setText(entity.getShowName());
        tvLastLoginTime.setText("上次登录 " + getFormatLastLoginTime(sLastCurrentTimeMillis,
                entity.lastLoginTime));
        ivFrequentTag.setVisibility(entity.frequentTag ? View.VISIBLE : View.GONE);
    }

    public static void updateCalculateLastLoginTime() {
        sLastCurrentTimeMillis = System.currentTimeMillis();
        SDKLog.d("updateCalculateLastLoginTime, sLastCurrentTimeMillis:" + sLastCurrentTimeMillis);
    }

    /**
     * Converts the gap to whole seconds and returns the first band it falls into, truncating each
     * division: 150 s gives 2分钟前, 7,500 s gives 7500/3600 = 2 so 2小时前, and 200,000 s gives 2天前. A
     * login later than the reference gives a negative gap and an empty string. From 30 days
     * (2,592,000 s) on, the login date is shown instead.
     */
    private String getFormatLastLoginTime(long currentTime, long lastLoginTime) {
        SDKLog.d("getFormatLastLoginTime, currentTime:" + currentTime + ", lastLoginTime:" + lastLoginTime);

        long diffTime = (currentTime - lastLoginTime) / 1000;
        SDKLog.d("diffTime:" + diffTime);
        if (diffTime < 0) {
            return "";
        }
        if (diffTime < 60) {
            return "刚刚";
        }
        if (diffTime < 60 * 60) {
            return diffTime / 60 + "分钟前";
        }
        if (diffTime < 24 * 60 * 60) {
            return diffTime / 3600 + "小时前";
        }
        // 超过30天直接显示日期，格式如yyyy-MM-dd
        if (diffTime < 30 * 24 * 60 * 60) {
            return diffTime / (24 * 60 * 60) + "天前";
        }
        Date date = new Date(lastLoginTime);
        // The pattern is formatted in the device's default locale and default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(date);
    }


    /**
     * Both trailing icons are hidden first so a mode switch never leaves the previous one visible;
     * MODE_SHOW_LIST and any unknown value show neither icon.
     */
    public void setMode(int mode) {
        this.mode = mode;
        ivSeeMore.setVisibility(View.GONE);
        ivDel.setVisibility(View.GONE);
        switch (mode) {
            case MODE_NORMAL:
                ivSeeMore.setVisibility(View.VISIBLE);
                break;
            case MODE_SHOW_LIST:
                break;
            case MODE_SHOW_DELETE:
                ivDel.setVisibility(View.VISIBLE);
                break;
        }

    }


    public void setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
    }

    public interface OperateListener {
        void onSelectRecord(LoginRecordEntity entity);

        void onClickDelRecord(LoginRecordEntity entity);
    }
}
