/*
 * Builds a six-digit code entry from one invisible EditText and six TextView boxes that mirror it.
 * Every text change redraws all the boxes from the field, marks the box holding the last digit and
 * hides the error line. Once six digits are present, the keyboard is hidden and the code reaches
 * the OnInputCompleteListener 200 ms later. Tapping a box or calling requestInputFocus focuses the
 * hidden field and raises the keyboard. showErrorMsg and clearErrorMsg empty the field before
 * restyling the boxes, so the redraw that clearing triggers runs first.
 */
package com.alritra.gamecenter.android.third.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritra.gamecenter.android.third.Utils;
import com.alritra.gamesdk.util.ResourceUtil;

import java.util.ArrayList;

/**
 * 验证码输入框
 */
public class VerifyCodeInputView extends FrameLayout implements TextWatcher {

    /**
     * Sets both the number of digit boxes and the maximum input length; initViews, the length
     * filter and the completion check all depend on it.
     */
    public static final int INPUT_NUMBER_LENGTH = 6;

    private TextView mErrorMsg;

    /**
     * Digit boxes in left-to-right order; box i shows character i of the input.
     */
    private final ArrayList<TextView> mTvShows = new ArrayList<>(INPUT_NUMBER_LENGTH);

    private EditText mEtInput;

    private OnInputCompleteListener mOnInputCompleteListener;

    /**
     * Background drawable ids, looked up on first use. A value of 0 or below means not yet
     * resolved, so a failed lookup is tried again on every call.
     */
    private int normalId;
    private int focusId;
    private int errorId;

    public VerifyCodeInputView(Context context) {
        super(context);
        initViews(context);
    }

    public VerifyCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }


    public VerifyCodeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    /**
     * 初始化Views
     */
    private void initViews(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false and then added explicitly, so the layout root becomes a
        // child of this FrameLayout.
        View rootView = inflater.inflate(ResourceUtil.getLayoutId(context, "ty_sdk_layout_verify_code_item_view"),
                this, false);
        addView(rootView);

        mEtInput = rootView.findViewById(ResourceUtil.getId(context, "et_ty_sdk_verify_code_input"));
        LinearLayout inputNumberLayout =
                rootView.findViewById(ResourceUtil.getId(context, "ll_ty_sdk_verify_code_input_view_container"));
        mErrorMsg =
                rootView.findViewById(ResourceUtil.getId(context, "tv_ty_sdk_verify_code_input_error_msg"));

        //去掉输入框背景
        mEtInput.setBackground(null);

        //Android8.0以上设置验证码自动填充提示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The autofill hint and importance methods exist only from API 26, which is why they
            // sit behind the version check.
            mEtInput.setAutofillHints("smsOTPCode");
            mEtInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_AUTO);
        }

        mEtInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
        // The field is fully transparent but stays focusable and editable, so the keyboard and
        // autofill write into it while the boxes do the displaying.
        mEtInput.setAlpha(0);
        mEtInput.setCursorVisible(true);
        mEtInput.addTextChangedListener(this);
        mEtInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps the field at six characters, so afterTextChanged never sees more text than there
        // are boxes.
        mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(INPUT_NUMBER_LENGTH)});

        for (int i = 0; i < INPUT_NUMBER_LENGTH; i++) {
            addSingleInputView(inputNumberLayout, i);
        }


    }


    /**
     * 添加了单个数字的控件
     */
    private void addSingleInputView(LinearLayout inputNumberLayout, int index) {
        TextView tvShow = new TextView(inputNumberLayout.getContext());
        tvShow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftKeyBoard();
            }
        });
        tvShow.setGravity(Gravity.CENTER);
        //设置在字体高度在中间，上下留白区域相同
        tvShow.setIncludeFontPadding(false);
        tvShow.setTextColor(Color.parseColor("#FF444444"));
        tvShow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        tvShow.getPaint().setFakeBoldText(true);
        // Width 0 with weight 1 makes the boxes share the row equally. Each box is 45 dp tall, and
        // every box after the first gets a 14 dp left gap.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                Utils.dip2px(inputNumberLayout.getContext(), 45), 1);
        if (index != 0) {
            params.leftMargin = Utils.dip2px(inputNumberLayout.getContext(), 14);
        }
        inputNumberLayout.addView(tvShow, params);
        setTextViewNormal(tvShow);
        mTvShows.add(tvShow);
    }

    /**
     * 显示软键盘
     */
    private void showSoftKeyBoard() {
        final InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Focus is requested inside the delayed task, just before showSoftInput, so the
                // keyboard attaches to the hidden field; both steps run 100 ms after the call.
                mEtInput.requestFocus();
                manager.showSoftInput(mEtInput, 0);
            }
        }, 100);
    }

    /**
     * 关闭软键盘
     */
    private void hideSoftKeyBoard() {
        final InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Uses the hidden field's window token, and this request also waits 100 ms.
                manager.hideSoftInputFromWindow(mEtInput.getWindowToken(), 0);
            }
        }, 100);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Skips the refresh until all six boxes exist.
        if (mTvShows == null || mTvShows.size() != INPUT_NUMBER_LENGTH) {
            return;
        }
        //每次根据输入删除的信息来确定显示，无论增加或删除都从头刷新一次UI
        mErrorMsg.setVisibility(View.GONE);
        // Each box is reset to the normal background before its character is set, which clears any
        // earlier focus or error styling.
        for (int i = 0; i < INPUT_NUMBER_LENGTH; i++) {
            setTextViewNormal(mTvShows.get(i));
            if (i < s.length()) {
                mTvShows.get(i).setText(String.valueOf(s.charAt(i)));
            } else {
                mTvShows.get(i).setText("");
            }
        }
        // With three digits, box 2 gets the focus background; with empty text, no box is marked.
        int focusIndex = s.length() - 1;
        if (focusIndex >= 0) {
            setTextViewFocus(mTvShows.get(focusIndex));
        }
        // If no listener is set, nothing is scheduled and the keyboard stays open.
        if (s.length() == INPUT_NUMBER_LENGTH) {
            //延迟200ms再通知输入完成
            if (mOnInputCompleteListener != null) {
                hideSoftKeyBoard();
                // Copied to a String now, because the Editable can change during the 200 ms wait.
                final String code = s.toString();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the listener may be replaced or cleared before the
                        // delayed task runs.
                        if (mOnInputCompleteListener != null) {
                            mOnInputCompleteListener.onComplete(code);
                        }
                    }
                }, 200);
            }
        }
    }

    private void setTextViewNormal(TextView textView) {
        if (normalId <= 0) {
            normalId = ResourceUtil.getDrawableId(textView.getContext(), "ty_sdk_verify_code_input_view_item_bg_normal");
        }
        textView.setBackgroundResource(normalId);
    }

    private void setTextViewFocus(TextView textView) {
        if (focusId <= 0) {
            focusId = ResourceUtil.getDrawableId(textView.getContext(),
                    "ty_sdk_verify_code_input_view_item_bg_selected");
        }
        textView.setBackgroundResource(focusId);
    }

    private void setTextViewError(TextView textView) {
        if (errorId <= 0) {
            errorId = ResourceUtil.getDrawableId(textView.getContext(),
                    "ty_sdk_verify_code_input_view_item_bg_error");
        }
        textView.setBackgroundResource(errorId);
    }


    public void setOnInputCompleteListener(OnInputCompleteListener onInputCompleteListener) {
        mOnInputCompleteListener = onInputCompleteListener;
    }

    public interface OnInputCompleteListener {
        void onComplete(String code);
    }

    /**
     * 展示错误信息
     */
    public void showErrorMsg(String message) {
        // Clearing the text fires afterTextChanged at once, which resets the boxes to normal and
        // hides the message. The error styling and message are therefore applied only after this
        // call.
        mEtInput.setText("");

        for (int i = 0; i < mTvShows.size(); i++) {
            setTextViewError(mTvShows.get(i));
        }

        mErrorMsg.setText(message);
        mErrorMsg.setVisibility(VISIBLE);
    }


    /**
     * 清除错误信息或提示信息
     */
    public void clearErrorMsg() {
        mErrorMsg.setText("");
        // This also fires afterTextChanged, which already resets the boxes and hides the message;
        // the steps below lead to the same end state.
        mEtInput.setText("");

        for (int i = 0; i < mTvShows.size(); i++) {
            setTextViewNormal(mTvShows.get(i));
        }
        mErrorMsg.setVisibility(GONE);

    }

    public void requestInputFocus() {
        // Focuses the field at once, then posts showSoftKeyBoard to the field's queue, which adds
        // its own 100 ms delay before asking for the keyboard.
        mEtInput.requestFocus();
        mEtInput.post(new Runnable() {
            @Override
            public void run() {
                showSoftKeyBoard();
            }
        });
    }
}
