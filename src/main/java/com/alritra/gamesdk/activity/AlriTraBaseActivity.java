/*
 * Template for the SDK's screens: subclasses supply the layout id and init, and may hook setup and
 * teardown. Lookups by resource name go through ResourceUtil.
 */
package com.alritra.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.alritra.gamesdk.util.ResourceUtil;

/**
 * Base of the SDK's screens: the layout from getContentLayoutId, then setupComponent and init;
 * freeComponent when destroyed.
 */
public abstract class AlriTraBaseActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentLayoutId());
        // Runs before init, so init can use what setupComponent prepared.
        setupComponent();
        init(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Runs before the framework's own teardown in super.onDestroy.
        freeComponent();
        super.onDestroy();
    }

    protected abstract void init(Bundle savedInstanceState);

    public abstract int getContentLayoutId();

    protected void setupComponent() {
    }

    protected void freeComponent() {
    }

    public int getLayoutId(String name) {
        return ResourceUtil.getLayoutId(this, name);
    }

    public View findViewById(String idName) {
        return findViewById(ResourceUtil.getId(this, idName));
    }
}
