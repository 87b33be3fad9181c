/*
 * State of the code-auth login screen for deleting saved users: updateUI runs the shared state
 * setup and then shows the delete view, and the back key returns to the saved-user list state.
 */
package com.alritra.gamecenter.android.activity;

import com.alritra.gamecenter.android.third.TyLoginController;

public class DelLocalUserState extends CodeAuthUIState {

    public DelLocalUserState(TyLoginController controller) {
        super(controller);
    }

    @Override
    public void updateUI(CodeAuthLoginActivity activity) {
        super.updateUI(activity);
        activity.showDelLocalUserUI();
    }

    /**
     * Back ends deleting, as the done button does.
     */
    @Override
    public void onBackByKeyDown() {
        context.transformToState(context.mShowLocalUserListState, false);
    }
}
