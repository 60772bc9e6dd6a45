/*
 * Looks up resource ids by name in the calling app's own package, for layouts, view ids and
 * strings; Resources.getIdentifier returns 0 when no such resource exists.
 */
package com.brinefen.sdk.utils;

import android.content.Context;

/**
 * 按名字查资源id
 */
public class ResourceIdUtil {

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getString(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
