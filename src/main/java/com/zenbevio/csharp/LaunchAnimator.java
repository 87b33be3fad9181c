/*
 * Runs the splash sequence: ResourceDetector finds the images, ViewManager adds the background and
 * image views over the player, and one sequential AnimatorSet drives their alpha. viewManager
 * doubles as the running flag. It is non-null from a successful start until stop clears it, which
 * makes a repeat start or stop do nothing. Stop cancels the sequence, fades every view together
 * from its current alpha to 0, and calls ViewManager.cleanup when that fade ends.
 */
package com.zenbevio.csharp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the ty_sdk_splash_drawable_* images over the Unity player: the white background fades in,
 * then each image fades in and, if another follows, out again. The last image stays until
 * stopAnimation fades everything out and removes it. With no splash drawables nothing is shown.
 */
class LaunchAnimator {
    /**
     * Every fade lasts FADE_MS; HOLD_MS is the start delay before a fade-out, so each image stays
     * fully visible for 1.5 s.
     */
    private static final long FADE_MS = 500;
    private static final long HOLD_MS = 1500;

    private final Activity activity;
    private final UnityPlayer unityPlayer;
    private ViewManager viewManager;
    private AnimatorSet animatorSet;

    /**
     * Runs before the activity's super.onCreate, so it only keeps the references.
     */
    public LaunchAnimator(Activity activity, UnityPlayer unityPlayer) {
        this.activity = activity;
        this.unityPlayer = unityPlayer;
    }

    /**
     * UI thread only. A repeat call while the views are up is ignored.
     */
    public void startAnimation() {
        if (viewManager != null) {
            return;
        }
        List<SplashResource> resources = new ResourceDetector().detectResources(activity);
        if (resources.isEmpty()) {
            return;
        }
        // Created only when there are images, so the field stays null if no splash was started.
        viewManager = new ViewManager(activity, unityPlayer);
        viewManager.createViews(resources);

        List<Animator> steps = new ArrayList<>();
        steps.add(fade(viewManager.getBackground(), 0f, 1f, 0));
        List<ImageView> images = viewManager.getImages();
        for (int i = 0; i < images.size(); i++) {
            steps.add(fade(images.get(i), 0f, 1f, 0));
            // Example with three FADE_IN_OUT images: background in, image 1 in, hold and out,
            // image 2 in, hold and out, image 3 in and stays, seven steps in all. An image with
            // any other mode is never faded out and stays at full alpha.
            if (resources.get(i).animationMode == ModeType.FADE_IN_OUT && i < images.size() - 1) {
                steps.add(fade(images.get(i), 1f, 0f, HOLD_MS));
            }
        }
        animatorSet = new AnimatorSet();
        // Each step starts when the previous one ends, so its start delay counts from that end.
        animatorSet.playSequentially(steps);
        animatorSet.start();
    }

    /**
     * May be called from the Unity thread, so the view work is posted to the UI thread.
     */
    public void stopAnimation() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (viewManager == null) {
                    return;
                }
                // Cancelled first so the sequence can't raise an alpha again during the fade-out;
                // views not yet faded in keep their current alpha.
                animatorSet.cancel();
                final ViewManager views = viewManager;
                // Cleared before the fade-out starts, so a second stop during the fade returns
                // early.
                viewManager = null;
                AnimatorSet out = new AnimatorSet();
                List<Animator> fades = new ArrayList<>();
                // Fading from the current alpha avoids a jump for a view caught mid-fade.
                fades.add(fade(views.getBackground(), views.getBackground().getAlpha(), 0f, 0));
                for (ImageView image : views.getImages()) {
                    fades.add(fade(image, image.getAlpha(), 0f, 0));
                }
                out.playTogether(fades);
                out.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Uses the captured local, because the field is already null by now.
                        views.cleanup();
                    }
                });
                out.start();
            }
        });
    }

    /**
     * delay is the start delay; the duration is always FADE_MS.
     */
    private static Animator fade(View view, float from, float to, long delay) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, from, to);
        animator.setDuration(FADE_MS);
        animator.setStartDelay(delay);
        return animator;
    }
}
