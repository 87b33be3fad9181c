/*
 * Verification-code entry state. Its back icon is always shown. Clicking it passes the recorded
 * previous state to the two-argument transformToState with false, then clears the link. The
 * hardware back key is ignored.
 */
package com.alritra.gamecenter.android.activity;

import com.alritra.gamecenter.android.third.TyLoginController;

public class InputVerifyCodeState extends CodeAuthUIState {

    public InputVerifyCodeState(TyLoginController controller) {
        super(controller);
    }

    @Override
    public void onClickBackIcon() {
        super.onClickBackIcon();
        //回退
        if(null != mFromState){
            context.transformToState(mFromState, false);
            mFromState = null;
        }
    }

    @Override
    public void updateUI(com.alritra.gamecenter.android.activity.CodeAuthLoginActivity activity) {
        super.updateUI(activity);
        activity.showInputVerifyCodeUI();
        activity.showBackIcon();
    }

    @Override
    public void onBackByKeyDown() {
        //按下硬件回退按钮，不做任何处理
    }
}
