/*
 * State of the code-auth login screen with the saved-user list open: updateUI runs the shared
 * setup and then shows the list, and the back key asks the controller to close it.
 */
package com.alritra.gamecenter.android.activity;

import com.alritra.gamecenter.android.third.TyLoginController;

public class ShowLocalUserListState extends CodeAuthUIState {

    public ShowLocalUserListState(TyLoginController controller) {
        super(controller);
    }

    @Override
    public void updateUI(CodeAuthLoginActivity activity) {
        super.updateUI(activity);
        activity.showLocalUserListUI();
    }

    /**
     * Back folds the list up again, as a touch outside it does.
     */
    @Override
    public void onBackByKeyDown() {
        context.closeListView();
    }
}
