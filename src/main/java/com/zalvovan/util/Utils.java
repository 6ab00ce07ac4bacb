package com.zalvovan.util;

import android.content.Context;

public class Utils {
    /**
     * Finds a resource of the app by type and name, e.g. ("xml", "nmconfiguration"); 0 when there
     * is none.
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
