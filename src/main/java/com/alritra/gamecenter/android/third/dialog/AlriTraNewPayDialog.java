/*
 * Shows a purchase dialog with the product name and price, a grid of pay types, an optional AI
 * help icon and a submit button. The orientation is read once in onCreate. It picks the layout,
 * the column count, the window width and how many types show before the see-more row is expanded.
 * While super.onCreate runs, the app display metrics are swapped for a density derived from a
 * fixed design width and then restored, and PayTypeAdapter repeats that swap whenever it builds a
 * new item view. Grid taps change selectedPayType, and the debounced submit button copies it into
 * payData before handing payData to the SDKDialog.More listener, which also receives close events.
 */
package com.alritra.gamecenter.android.third.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritra.gamecenter.android.third.view.NewPayUIItemLandscapeView;
import com.alritra.gamecenter.android.third.view.NewPayUIItemPortraitView;
import com.alritra.gamecenter.android.third.view.NewPayUIItemView;
import com.alritra.gamesdk.api.AiHelpApi;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.dialog.view.AlriTraDialog;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.model.HelpShowParam;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlriTraNewPayDialog extends AlriTraDialog {

    private static final String TAG = "AlriTraNewPayDialog";

    /**
     * Inflated layout, kept so refreshViewHeight can look up the optional second portrait spacer
     * by id.
     */
    private View root = null;

    /**
     * Backs the grid and holds either the collapsed leading slice of allPayTypes or the full list.
     */
    private final PayTypeAdapter adapter;

    /** 当前选中的支付方式 */
    private PayType selectedPayType;

    /** 是否展开了更多支付方式 */
    private boolean showMore = false;

    /**
     * Item size in dp, converted to pixels once in getContentView; the width is applied only to
     * landscape item views.
     */
    private static final int PAY_TYPE_WIDTH = 227;
    private static final int PAY_TYPE_HEIGHT = 78;

    /**
     * Portrait row height in dp and also the per-row unit of portrait grid height, e.g. two types
     * give 2 × 58 = 116 dp.
     */
    private static final int PAY_TYPE_HEIGHT_PORTRAIT = 58;

    /**
     * Landscape dialog width in dp, used when two or more pay types share two columns.
     */
    private static final int DIALOG_WIDTH_MORE = 521;

    /**
     * Dialog width in dp for portrait and for a landscape dialog with a single pay type.
     */
    private static final int DIALOG_WIDTH_SINGLE = 424;

    /**
     * Window width in pixels, set in getContentView and applied in show.
     */
    private int windowWidth;

    /**
     * Original display metrics saved by setCustomDensity so that resetDensity can put them back.
     */
    private float density;

    private int densityDpi;

    private float scaledDensity;

    /** 是否是横屏 */
    private boolean isLandscape = false;

    /** UI设计宽度 */
    private static final float UI_DESIGN_WIDTH = 1080; // 设计稿的宽度

    //竖屏设计稿宽度
    private static final float UI_DESIGN_WIDTH_PORTRAIT = 499;

    /**
     * Copy of the product's pay types; the adapter's list is always this list or a leading slice
     * of it, so grid positions index it directly.
     */
    private final List<PayType> allPayTypes;

    /**
     * Its payType is overwritten with the current selection on each accepted submit click.
     */
    private final PayEventData.PayData payData;

    /** 实际使用的支付方式宽度 */
    private int itemWidth;

    /** 实际使用的支付方式高度 */
    private int itemHeight;

    /**
     * Receives both the submit click with payData and the close event; when null, both are
     * ignored.
     */
    private final SDKDialog.More onPayTypeClickListener;

    private ImageView ivAiHelper;

    private GridView gridViewTypes;

    private View vSpaceBetweenProdAndPayList;

    private View vSpaceBetweenSeeMoreAndPayButton;

    private View vSpaceBetweenPayListAndSeeMore;

    /**
     * Grid height in pixels once expanded, 215 dp in landscape and 234 dp in portrait, within
     * which the grid scrolls.
     */
    private int gridViewHeightInSeeMore;

    private TextView btnPayButton;

    private View vSeeMore;

    /** 支付方式gridView在只有一行时的高度 */
    private int gridViewHeightInSingleRow;

    /** 支付方式gridView在两行时的高度 */
    private int gridViewHeightInDoubleRow;

    /**
     * Precondition: when selectedPayType is null, productInfo.types must be non-empty, because its
     * first entry becomes the default selection.
     */
    public AlriTraNewPayDialog(Context context, PayEventData.PayData payData, PayType selectedPayType,
                             SDKDialog.More more) {
        super(context, ResourceUtil.getStyleId(SDKWrapper.getInstance().getAct(),
                "sdk_dialog_style"));

        adapter = new PayTypeAdapter();
        this.payData = payData;
        // 真实支付方式列表
        this.allPayTypes = new ArrayList<>(payData.productInfo.types);

        // 已选中的支付方式
        this.selectedPayType = selectedPayType == null ? allPayTypes.get(0) : selectedPayType;

        this.onPayTypeClickListener = more;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be set before super.onCreate, because the layout choice, the column count and the
        // heights in getContentView, as well as the density formula in setCustomDensity, all
        // branch on it.
        this.isLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The metrics are overridden only around super.onCreate, so work done during it sees the
        // design-based density while the rest of the app keeps the real one.
        setCustomDensity(getContext());
        super.onCreate(savedInstanceState);
        resetDensity(getContext());
    }

    @Override
    public void show() {
        // The window width comes from windowWidth, which getContentView fills in. It is applied
        // after super.show so that it overrides the window's default size.
        super.show();
        try {
            Window window = getWindow();
            View decorView = window.getDecorView();
            // Zeroes the decor view's padding so the content fills the whole window width set
            // next.
            decorView.setPadding(0, 0, 0, 0);

            SDKLog.d(TAG, "windowWidth:" + this.windowWidth);
            setSize(this.windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View getContentView() {

        // Landscape and portrait use separate layouts, and both must define every id looked up
        // below.
        root = getLayoutInflater().inflate(getLayoutId(isLandscape() ? "sdk_dialog_new_pay" : "sdk_dialog_new_pay_portrait"), null);
        ivAiHelper = root.findViewById(ResourceUtil.getId(getContext(), "iv_ty_sdk_pay_new_helper"));

        TextView tvProdName = root.findViewById(ResourceUtil.getId(getContext(), "tv_ty_sdk_pay_new_name"));
        TextView tvProdPrice = root.findViewById(ResourceUtil.getId(getContext(), "tv_ty_sdk_pay_new_price"));

        btnPayButton = root.findViewById(ResourceUtil.getId(getContext(), "btn_ty_sdk_pay_new_submit_pay"));
        gridViewTypes = root.findViewById(ResourceUtil.getId(getContext(), "gv_ty_sdk_pay_new_item_container"));
        vSeeMore = root.findViewById(ResourceUtil.getId(getContext(), "vg_ty_sdk_pay_new_see_more"));

        vSpaceBetweenProdAndPayList = root.findViewById(ResourceUtil.getId(getContext(), "v_ty_sdk_pay_new_item_between_prod_list"));
        vSpaceBetweenPayListAndSeeMore = root.findViewById(ResourceUtil.getId(getContext(), "v_ty_sdk_pay_new_item_between_list_see_more"));

        vSpaceBetweenSeeMoreAndPayButton = root.findViewById(ResourceUtil.getId(getContext(), "v_ty_sdk_pay_new_item_between_see_more_pay"));

        setAiHelper();

        tvProdName.setText(payData.productInfo.prodName);
        tvProdPrice.setText(payData.productInfo.prodPrice);

        // Converted once here and reused by every item view that PayTypeAdapter.getView builds.
        itemWidth = ResourceUtil.dpToPx(getContext(), PAY_TYPE_WIDTH);
        itemHeight = ResourceUtil.dpToPx(getContext(), isLandscape ? PAY_TYPE_HEIGHT : PAY_TYPE_HEIGHT_PORTRAIT);

        int itemCount = allPayTypes.size();

        ViewGroup.LayoutParams lp = gridViewTypes.getLayoutParams();
        // In landscape, one type gets a single centered column and the narrow width, while two or
        // more get two columns 10 dp apart and the wide width; portrait always uses one column and
        // the narrow width.
        if (isLandscape) {
            if (itemCount == 1) {
                gridViewTypes.setNumColumns(1);
                gridViewTypes.setGravity(Gravity.CENTER);
                windowWidth = ResourceUtil.dpToPx(getContext(), DIALOG_WIDTH_SINGLE);
            } else {
                gridViewTypes.setNumColumns(2);
                gridViewTypes.setHorizontalSpacing(ResourceUtil.dpToPx(getContext(), 10));
                windowWidth = ResourceUtil.dpToPx(getContext(), DIALOG_WIDTH_MORE);
            }
        } else {
            gridViewTypes.setNumColumns(1);
            windowWidth = ResourceUtil.dpToPx(getContext(), DIALOG_WIDTH_SINGLE);
        }

        // gridViewHeightInDoubleRow is set only in landscape and read only in landscape by
        // refreshViewHeight.
        if (isLandscape()) {
            gridViewHeightInSingleRow = ResourceUtil.dpToPx(getContext(), PAY_TYPE_HEIGHT);
            gridViewHeightInDoubleRow = gridViewHeightInSingleRow * 2;
            gridViewHeightInSeeMore = ResourceUtil.dpToPx(getContext(), 215);
        } else {
            gridViewHeightInSingleRow = ResourceUtil.dpToPx(getContext(), PAY_TYPE_HEIGHT_PORTRAIT);
            gridViewHeightInSeeMore = ResourceUtil.dpToPx(getContext(), 234);
        }

        gridViewTypes.setLayoutParams(lp);
        gridViewTypes.setAdapter(adapter);
        gridViewTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the adapter, but indexing allPayTypes gives the same
                // entry because the adapter holds allPayTypes or its leading slice; notifying
                // redraws every item's selected state.
                selectedPayType = allPayTypes.get(position);
                adapter.notifyDataSetChanged();
            }
        });


        // 设置条目
        if (allPayTypes.size() > getCountWhenNotShowMore()) {
            // The collapsed view holds only the first 4 types in landscape or 3 in portrait,
            // copied so the adapter's list is independent of allPayTypes; e.g. 6 portrait types
            // show types 0 to 2 plus the see-more row.
            adapter.setData(new ArrayList<>(allPayTypes.subList(0, getCountWhenNotShowMore())));
        } else {
            adapter.setData(allPayTypes);
        }

        // The chosen type reaches payData only when the button accepts a click, not when a grid
        // item is tapped.
        setDebounceOnClickListener(btnPayButton, new Runnable() {
            public void run() {
                payData.payType = selectedPayType;
                if (onPayTypeClickListener != null) {
                    onPayTypeClickListener.onButtonClick(AlriTraNewPayDialog.this, payData);
                }
            }
        });

        vSeeMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Expansion is one-way, since showMore is set only here, so the full list, the
                // taller grid and the hidden see-more row stay for this instance.
                showMore = true;
                adapter.setData(allPayTypes);
                refreshViewHeight(allPayTypes.size(), true);
                // Scrolls to the last type so the newly revealed entries come into view.
                gridViewTypes.smoothScrollToPosition(allPayTypes.size() - 1);
            }
        });

        refreshViewHeight(allPayTypes.size(), showMore);

        return root;
    }

    /**
     * A tap runs the action only if more than 1000 ms have passed since the previous tap, whether
     * that tap was accepted or not; the one-element array lets the listener update the time. E.g.
     * taps at 0, 600, 1400 and 2500 ms: the first runs, 600 and 1400 are ignored, and 2500 runs.
     */
    private void setDebounceOnClickListener(final View button, final Runnable action) {
        final long[] lastClickTime = {0};

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - lastClickTime[0]) > 1000) {
                    action.run();
                }
                lastClickTime[0] = currentTime;
            }
        });
    }

    /**
     * The entrance id and the disable flag come from SDKWrapper data, each replaced by a non-empty
     * value under the same key in payReq.extra; the welcome message comes only from extra and may
     * be null.
     */
    private void setAiHelper() {
        String entranceId = SDKWrapper.getInstance().getStringData("aihelp_pay_entrance_id");
        String disableEntrance = SDKWrapper.getInstance().getStringData("aihelp_disable_pay_entrance");
        String welcomeMsg = "";

        if (payData.payReq != null && payData.payReq.extra != null) {
            HashMap<String, String> extraMap = payData.payReq.extra;
            String entranceIdExtra = extraMap.get("aihelp_pay_entrance_id");
            if (!TextUtils.isEmpty(entranceIdExtra)) {
                entranceId = entranceIdExtra;
            }
            String disableEntranceExtra = extraMap.get("aihelp_disable_pay_entrance");
            if (!TextUtils.isEmpty(disableEntranceExtra)) {
                disableEntrance = disableEntranceExtra;
            }
            welcomeMsg = extraMap.get("aihelp_pay_entrance_welcome_msg");
        }

        // Hidden by default; a click handler registered on AiHelpApi takes precedence and shows
        // the icon whatever the flag says, otherwise the icon appears only when the flag is not
        // "true" in any case, an entrance id exists and AiHelpApi reports support.
        ivAiHelper.setVisibility(View.GONE);
        if (AiHelpApi.getInstance().getOnClickAihelpIconInSDK() != null) {
            ivAiHelper.setVisibility(View.VISIBLE);
            ivAiHelper.setOnClickListener(AiHelpApi.getInstance().getOnClickAihelpIconInSDK());
        } else if (!"true".equalsIgnoreCase(disableEntrance)) {
            if (!TextUtils.isEmpty(entranceId) && AiHelpApi.getInstance().isSupportAiHelper()) {
                ivAiHelper.setVisibility(View.VISIBLE);
                // Final copies let the anonymous listener capture the resolved values.
                final String finalEntranceId = entranceId;
                final String finalWelcomeMsg = welcomeMsg;
                ivAiHelper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AiHelpApi.getInstance().show(
                                HelpShowParam.newBuilder()
                                        .withEntranceId(finalEntranceId)
                                        .withWelcomeMsg(finalWelcomeMsg)
                                        .build());
                    }
                });
            }
        }
    }

    /**
     * 调整GridView、查看更多按钮显示区域的高度
     * @param itemCount 列表总计有多少个支付方式
     * @param showMore GridView是否展开显示
     */
    private void refreshViewHeight(int itemCount, boolean showMore) {

        // The top spacer is hidden only when the list is expanded and holds more types than the
        // collapsed view fits.
        vSpaceBetweenProdAndPayList.setVisibility(itemCount > getCountWhenNotShowMore() && showMore ?
                View.GONE : View.VISIBLE);

        int gridViewHeight; //支付方式GridView的高度
        // Landscape: fewer than 3 types take one 78 dp row, 3 or more collapsed take two rows (156
        // dp), and expanded is 215 dp. Portrait: fewer than 3 get 58 dp each, 3 or more collapsed
        // get 174 dp, and expanded is 234 dp.
        if (isLandscape()) {
            if (itemCount < 3) {
                gridViewHeight = gridViewHeightInSingleRow;
            } else if (showMore) {
                gridViewHeight = gridViewHeightInSeeMore;
            } else {
                gridViewHeight = gridViewHeightInDoubleRow;
            }
        } else {
            if (itemCount < getCountWhenNotShowMore()) {
                gridViewHeight = gridViewHeightInSingleRow * itemCount;
            } else if (showMore) {
                    gridViewHeight = gridViewHeightInSeeMore;
            } else {
                gridViewHeight = gridViewHeightInSingleRow * getCountWhenNotShowMore();
            }
        }
        ViewGroup.LayoutParams lp = gridViewTypes.getLayoutParams();
        lp.height = gridViewHeight;

        gridViewTypes.setLayoutParams(lp);

        // The see-more row shows only while collapsed with more types than fit, e.g. 5 types in
        // landscape or 4 in portrait.
        vSeeMore.setVisibility(itemCount > getCountWhenNotShowMore() && !showMore ? View.VISIBLE : View.GONE);

        if (isLandscape()) {
            // The list-to-see-more spacer shows only when every type already fits, and the
            // see-more-to-button spacer only after an overflowing list is expanded.
            vSpaceBetweenPayListAndSeeMore.setVisibility(itemCount > getCountWhenNotShowMore() ? View.GONE : View.VISIBLE);
            vSpaceBetweenSeeMoreAndPayButton.setVisibility(itemCount > getCountWhenNotShowMore() && showMore ? View.VISIBLE : View.GONE);
        } else {
            vSpaceBetweenPayListAndSeeMore.setVisibility(showMore ? View.GONE : View.VISIBLE);
            vSpaceBetweenSeeMoreAndPayButton.setVisibility(View.VISIBLE);
            // The portrait layout may lack this second spacer, hence the null check; when present,
            // it shows when every type fits or after expanding.
            View view = root.findViewById(ResourceUtil.getId(getContext(), "v_ty_sdk_pay_new_item_between_see_more_pay_2"));
            SDKLog.d("view == null :" + (view == null));
            if (view != null) {
                view.setVisibility(itemCount <= getCountWhenNotShowMore() || showMore ? View.VISIBLE : View.GONE);
            }
        }
    }


    @Override
    protected void bindView() {
        // 绑定关闭事件
        bindCloseBtn(this, "iv_ty_sdk_pay_new_close", new SDKDialog.Base() {
            @Override
            public void onClose() {
                // Close events go to the same listener as submit clicks, through its onClose.
                if (onPayTypeClickListener != null) {
                    onPayTypeClickListener.onClose();
                }
            }
        });
    }


    /**
     * Makes one design unit equal screen size / design width pixels, using the longer side over
     * 1080 in landscape or the shorter side over 499 in portrait. E.g. a 2400×1080 landscape
     * screen gives 2400 / 1080 ≈ 2.22 and densityDpi (int)(160 × 2.22) = 355. Each call must be
     * paired with resetDensity, because the shared metrics stay changed until then.
     */
    private void setCustomDensity(Context context) {
        final DisplayMetrics appDisplayMetrics = context.getResources().getDisplayMetrics();
        density = appDisplayMetrics.density;
        scaledDensity = appDisplayMetrics.scaledDensity;
        densityDpi = appDisplayMetrics.densityDpi;

        SDKLog.d(TAG, "setCustomDensity, width:" + appDisplayMetrics.widthPixels);

        float targetDensity;
        if (isLandscape) {
            targetDensity = Math.max(appDisplayMetrics.widthPixels, appDisplayMetrics.heightPixels) / UI_DESIGN_WIDTH;
        } else {
            targetDensity = Math.min(appDisplayMetrics.widthPixels, appDisplayMetrics.heightPixels) / UI_DESIGN_WIDTH_PORTRAIT;
        }

        // Keeps the user's font scale: if scaledDensity was 1.15 × density, the target keeps that
        // 1.15 ratio.
        float targetScaledDensity = targetDensity * (scaledDensity / density);
        int targetDensityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * targetDensity);

        appDisplayMetrics.density = targetDensity;
        appDisplayMetrics.scaledDensity = targetScaledDensity;
        appDisplayMetrics.densityDpi = targetDensityDpi;


        SDKLog.d(TAG, "density:"+ density + ",scaledDensity:" + scaledDensity + ",densityDpi:" + densityDpi);
        SDKLog.d(TAG, "targetDensity:"+ targetDensity + ",targetScaledDensity:" + targetScaledDensity + ",targetDensityDpi:" + targetDensityDpi);

    }

    /**
     * Restores the values saved by the most recent setCustomDensity call.
     */
    private void resetDensity(Context context) {
        final DisplayMetrics appDisplayMetrics = context.getResources().getDisplayMetrics();
        appDisplayMetrics.density = density;
        appDisplayMetrics.scaledDensity = scaledDensity;
        appDisplayMetrics.densityDpi = densityDpi;
    }

    private boolean isLandscape() {
        return isLandscape;
    }

    /**
     * Types visible before expansion: 4 in landscape (two columns by two rows) and 3 in portrait
     * (three rows).
     */
    private int getCountWhenNotShowMore() {
        return isLandscape() ? 4 :3;
    }

    class PayTypeAdapter extends BaseAdapter {

        private List<PayType> datas = new ArrayList<>();
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            NewPayUIItemView itemView;

            // Only new views are built under the design density; recycled views keep their size
            // and only get their data rebound.
            if (view == null) {

                setCustomDensity(getContext()); //条目视图按设计稿密度创建

                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                if (isLandscape()) {
                    itemView = new NewPayUIItemLandscapeView(viewGroup.getContext());
                    // Landscape items use fixed pixel sizes, while portrait items stretch to the
                    // column width.
                    lp.width = itemWidth;
                    lp.height = itemHeight;
                } else {
                    itemView = new NewPayUIItemPortraitView(viewGroup.getContext());
                    lp.width = GridLayout.LayoutParams.MATCH_PARENT;
                    lp.height = itemHeight;
                }
                itemView.setLayoutParams(lp);

                SDKLog.d("SDKLOG", "getView, view paytype:" + datas.get(i).paytype);

                resetDensity(getContext());
            } else {
                itemView = (NewPayUIItemView) view;
            }
            itemView.setPayData(datas.get(i));
            // Rebinding the highlight on every call, by equals against selectedPayType, keeps it
            // correct after notifyDataSetChanged.
            itemView.setSelectedCurrentPayType(datas.get(i).equals(selectedPayType));
            // Dividers get the full type count from allPayTypes, not the adapter's possibly
            // shorter count.
            itemView.setDivideUI(showMore, i, allPayTypes.size());
            return itemView;
        }

        /**
         * Stores the list reference without copying; the collapsed case passes a fresh copy, while
         * the expanded case passes allPayTypes itself.
         */
        public void setData(List<PayType> data) {
            datas = data;
            notifyDataSetChanged();
        }
    }
}
