/*
 * State of the code-auth login screen showing the chosen saved user: updateUI runs the shared
 * setup, then passes the controller's selected login record to the activity to display, and the
 * back key does nothing.
 */
package com.alritra.gamecenter.android.activity;

import com.alritra.gamecenter.android.third.TyLoginController;

public class SelectedLoginUserState extends CodeAuthUIState {

    public SelectedLoginUserState(TyLoginController controller) {
        super(controller);
    }

    @Override
    public void updateUI(CodeAuthLoginActivity activity) {
        super.updateUI(activity);
        activity.showSelectedUserUI(context.getSelectedLoginRecord());
    }

    /**
     * The first page of the saved users: it is left only through its close icon.
     */
    @Override
    public void onBackByKeyDown() {
    }
}
