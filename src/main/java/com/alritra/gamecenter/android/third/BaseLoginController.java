/*
 * Base for login controllers, giving them the shared saved-login store, one loading dialog per
 * controller, and the activity now in front. Building any controller registers lifecycle callbacks
 * on the app once, and those callbacks keep sResumedActivity current. saveLoginEntity turns a
 * login result into a saved record. LoginRecordService caches the records, sorts them newest first
 * on every read and writes them back as JSON.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Shared by the login controllers: the saved login records, the loading dialog and the activity
 * now in front.
 */
public abstract class BaseLoginController {
    /**
     * One store for every controller, so a record saved by one controller is seen by all of them.
     */
    protected final LoginRecordService mService = LoginRecordService.sIns;
    private Dialog mLoadingDialog;

    /**
     * The app the callbacks are registered on, kept so they are registered only once however many
     * controllers are built.
     */
    private static Application sWatchedApp;
    private static Activity sResumedActivity;

    public BaseLoginController() {
        // SDKWrapper's application must be set before a controller is built; a null application
        // makes this call register nothing.
        watchActivities(SDKWrapper.getInstance().getApplication());
    }

    /**
     * Fills uid, token and snsName from the login result, stamps the login time and saves the
     * record, replacing the one kept for the same uid and counting one more login on it.
     */
    protected void saveLoginEntity(LoginRecordEntity entity, String loginResult) {
        LoginInfo info = new LoginResult().parse(loginResult).loginInfo;
        // A result without login info saves nothing and leaves the entity unchanged.
        if (info == null) {
            SDKLog.e("saveLoginEntity, no login info:" + entity.loginType);
            return;
        }
        entity.uid = info.uid;
        entity.token = info.token;
        // An empty snsName keeps the name the entity already had, e.g. one from an earlier login.
        if (!TextUtils.isEmpty(info.snsName)) {
            entity.snsName = info.snsName;
        }
        entity.lastLoginTime = System.currentTimeMillis();
        mService.saveLoginRecord(entity);
    }

    protected void showLoadingDialog(Activity activity) {
        // Any old dialog is dismissed first; a null or finishing activity then leaves the
        // controller with no dialog.
        dismissLoadingDialog();
        if (activity != null && !activity.isFinishing()) {
            mLoadingDialog = (Dialog) DialogFactory.loading(activity);
        }
    }

    protected void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = null;
        }
    }

    /**
     * The activity now resumed, or the given one when none is (or it is finishing).
     */
    protected Activity getResumedActivity(Activity activity) {
        Activity resumed = sResumedActivity;
        // e.g. with A resumed and not finishing, passing B gives A; with A finishing or nothing
        // resumed, it gives B.
        return resumed != null && !resumed.isFinishing() ? resumed : activity;
    }

    /**
     * The core leaves the failure text of an sns login to the caller (it answers 17), so no toast
     * has shown it yet.
     */
    protected boolean hasShowedToast() {
        return false;
    }

    private static synchronized void watchActivities(Application app) {
        if (app == null || app == sWatchedApp) {
            return;
        }
        sWatchedApp = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                sResumedActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Cleared only if it is still the paused activity, so an older pause never wipes a
                // newer resume.
                if (sResumedActivity == activity) {
                    sResumedActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * The saved login records, newest first, kept in the "ty_sdk_login_records" preferences. The
     * same record objects are handed out until the records change, so callers may compare them
     * by reference.
     */
    protected static class LoginRecordService {
        private static final LoginRecordService sIns = new LoginRecordService();
        private static final String KEY_RECORDS = "records";

        private SharedPreferences mPrefs;
        private List<LoginRecordEntity> mRecords;

        public synchronized List<LoginRecordEntity> getSortedAllLoginRecord() {
            // A copy of the list, so callers can't change the cache's order or content, though the
            // records in it are the cached objects.
            return new ArrayList<>(load());
        }

        public synchronized void saveLoginRecord(LoginRecordEntity entity) {
            List<LoginRecordEntity> records = load();
            int loginTimes = entity.loginTimes;
            Iterator<LoginRecordEntity> it = records.iterator();
            while (it.hasNext()) {
                LoginRecordEntity record = it.next();
                // Matches the very object or the same uid and takes the count from the match: a
                // saved record at 3 logins becomes 4, and a new uid gets the entity's own count
                // plus one.
                if (record == entity || TextUtils.equals(record.uid, entity.uid)) {
                    loginTimes = record.loginTimes;
                    it.remove();
                }
            }
            entity.loginTimes = loginTimes + 1;
            // Added at the end; the next load sorts it into place by lastLoginTime.
            records.add(entity);
            store();
        }

        public synchronized void deleteLoginRecord(LoginRecordEntity entity) {
            // LoginRecordEntity has no equals of its own, so only a record handed out by this
            // service is removed, not a copy of it.
            load().remove(entity);
            store();
        }

        private List<LoginRecordEntity> load() {
            SharedPreferences prefs = SDKWrapper.getInstance().getContext()
                    .getSharedPreferences("ty_sdk_login_records", Context.MODE_PRIVATE);
            // Read again only when the preferences are another file (another application).
            if (prefs != mPrefs) {
                mPrefs = prefs;
                List<LoginRecordEntity> records = new Gson().fromJson(prefs.getString(KEY_RECORDS, "[]"),
                        new TypeToken<List<LoginRecordEntity>>() {
                        }.getType());
                // A stored value that Gson reads as null becomes an empty list, so mRecords is
                // never null after load.
                mRecords = records == null ? new ArrayList<LoginRecordEntity>() : records;
            }
            // Sorted in place on every call: Long.compare(b, a) puts the newer time first, and
            // Collections.sort is stable, so ties keep their order.
            Collections.sort(mRecords, new Comparator<LoginRecordEntity>() {
                @Override
                public int compare(LoginRecordEntity a, LoginRecordEntity b) {
                    return Long.compare(b.lastLoginTime, a.lastLoginTime);
                }
            });
            return mRecords;
        }

        private void store() {
            // mPrefs is set by load, which every caller runs first; apply writes in the
            // background.
            mPrefs.edit().putString(KEY_RECORDS, new Gson().toJson(mRecords)).apply();
        }
    }
}
