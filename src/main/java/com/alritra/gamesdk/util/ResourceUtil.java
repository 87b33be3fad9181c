/*
 * Thin wrappers over Resources.getIdentifier for layouts, ids, styles, drawables and strings in
 * the host app's package, plus a dp-to-pixel converter.
 */
package com.alritra.gamesdk.util;

import android.content.Context;

/**
 * Looks up the app's resources by name, so SDK code needs no R class. A missing name gives 0.
 */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    /**
     * The string resource of that name, "" when there is none.
     */
    public static String getString(Context context, String name) {
        int id = getIdentifier(context, name, "string");
        // Avoids calling getString with id 0, which would throw Resources.NotFoundException.
        return id == 0 ? "" : context.getString(id);
    }

    public static int dpToPx(Context context, float dp) {
        // Adds 0.5 before truncating to round to nearest; e.g. 10 dp at density 2.75 gives 27.5 +
        // 0.5, which truncates to 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
