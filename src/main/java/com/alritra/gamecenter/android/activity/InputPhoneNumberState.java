/*
 * Phone-number entry state. On the hardware back key or the back icon, it asks the controller to
 * switch to the recorded previous state and then clears that link, so a repeated back does nothing
 * until a state is marked again.
 */
package com.alritra.gamecenter.android.activity;

import com.alritra.gamecenter.android.third.TyLoginController;
import com.alritra.gamecenter.android.third.YDRBStatus;

public class InputPhoneNumberState extends CodeAuthUIState {

    public InputPhoneNumberState(TyLoginController controller) {
        super(controller);
    }

    @Override
    public void onBackByKeyDown() {
        //回退
        if(null != mFromState){
            context.transformToState(mFromState);
            mFromState = null;
        }
    }

    @Override
    public void onClickBackIcon() {
        super.onClickBackIcon();
        //回退
        if(null != mFromState){
            context.transformToState(mFromState);
            mFromState = null;
        }
    }

    @Override
    public void updateUI(CodeAuthLoginActivity activity) {
        super.updateUI(activity);

        activity.showInputPhoneUI(YDRBStatus.getInstance().isSupportOneKey());
        // The back icon appears only when there is a state to return to. The phone UI is told
        // whether one-key login is supported.
        if(null != mFromState){
            activity.showBackIcon();
        }
        activity.showCloseIcon();
    }

}
