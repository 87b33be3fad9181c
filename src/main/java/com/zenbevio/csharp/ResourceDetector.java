/*
 * Looks up splash drawables named ty_sdk_splash_drawable_0 through _2 in the app's package. It
 * returns the ones that exist, in index order, each set to FADE_IN_OUT.
 */
package com.zenbevio.csharp;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

class ResourceDetector {

    public List<SplashResource> detectResources(Context context) {
        List<SplashResource> resources = new ArrayList<>();
        Resources res = context.getResources();
        String packageName = context.getPackageName();
        for (int i = 0; i < 3; i++) {
            String imageName = "ty_sdk_splash_drawable_" + i;
            int resourceId = res.getIdentifier(imageName, "drawable", packageName);
            // getIdentifier returns 0 for a missing name, so gaps are skipped: with only _0 and _2
            // present, the list has two entries.
            if (resourceId != 0) {
                resources.add(new SplashResource(imageName, resourceId, ModeType.FADE_IN_OUT));
            }
        }
        return resources;
    }
}
