/*
 * Builds the splash overlay inside the UnityPlayer view. It first adds a full-screen white
 * background, then one full-screen, centre-cropped image per resource in list order, so later
 * images stack above earlier ones. Every view starts fully transparent, and the getters hand them
 * to whatever animates the fade. cleanup removes them again. Each createViews call adds a new
 * background and appends more images, so it is meant to run once per cleanup.
 */
package com.zenbevio.csharp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

class ViewManager {
    private Context context;
    private UnityPlayer unityPlayer;
    private List<ImageView> images = new ArrayList<>();
    private ImageView background;
    private ImageScaleCalculator scaleCalculator;

    public ViewManager(Context context, UnityPlayer unityPlayer) {
        this.context = context;
        this.unityPlayer = unityPlayer;
        this.scaleCalculator = new ImageScaleCalculator();
    }

    public void createViews(List<SplashResource> resources) {
        context.getResources().getDisplayMetrics();
        background = new ImageView(context);
        // The white background covers the player so images fade in over white rather than over the
        // game view.
        background.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        background.setBackgroundColor(Color.WHITE);
        background.setAlpha(0f);  // 初始设置完全透明
        unityPlayer.addView(background);

        for (SplashResource resource : resources) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(resource.resourceId);
            imageView.setAlpha(0f);  // 初始设置完全透明

            // FrameLayout params with CENTER gravity, which UnityPlayer can use as a frame-style
            // container; CENTER_CROP fills the screen and trims the overflow.
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER);

            imageView.setLayoutParams(params);

            images.add(imageView);
            unityPlayer.addView(imageView);
        }
    }

    public List<ImageView> getImages() {
        return images;
    }

    public ImageView getBackground() {
        return background;
    }

    /**
     * Detaches every image and the background and empties the list; the background reference is
     * kept, so getBackground still returns the detached view.
     */
    public void cleanup() {
        for (ImageView imageView : images) {
            unityPlayer.removeView(imageView);
        }
        if (background != null) {
            unityPlayer.removeView(background);
        }
        images.clear();
    }
}
