package com.zalvovan.uiview;

import android.app.Dialog;

/**
 * Notices shown to the player in a dialog, one at a time.
 */
public class Notice {
    private static final Notice instance = new Notice();

    private Dialog dialog;

    public static Notice getInstance() {
        return instance;
    }

    /**
     * Dismisses the notice that is shown, if any.
     */
    public synchronized void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
