/*
 * Abstract base for the screen states of a login flow. Each state holds the TyLoginController it
 * was given (or later set), plus an optional previous state recorded by markFromState. Subclasses
 * override back handling and updateUI to drive a CodeAuthLoginActivity.
 */
package com.alritra.gamecenter.android.activity;

import com.alritra.gamecenter.android.third.TyLoginController;

public abstract class CodeAuthUIState {

    protected CodeAuthUIState mFromState;

    public CodeAuthUIState(TyLoginController controller){
        this.context = controller;
    }

    public void setContext(TyLoginController context){
        this.context = context;
    }

    public void markFromState(CodeAuthUIState state){
        this.mFromState = state;
    }

    protected TyLoginController context;

    public abstract void onBackByKeyDown();

    public void onEnter(){}

    public void onExit(){}

    public void updateUI(com.alritra.gamecenter.android.activity.CodeAuthLoginActivity activity){}

    public void onClickBackIcon() {

    }

    /**
     * Going back is possible only while a previous state is recorded.
     */
    public boolean canBack(){
        return null != mFromState;
    }

    public CodeAuthUIState getFromState(){
        return  mFromState;
    }
}
