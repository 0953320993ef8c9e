package com.general.files;

import android.app.Activity;
import android.content.Context;

import com.ui.MyProgressDialog;

/**
 * One progress dialog at a time over the screen in front; a context that isn't a screen (a
 * service) shows none.
 */
public final class ProgressDialogHelper {
    private static MyProgressDialog dialog;

    private ProgressDialogHelper() {
    }

    public static void show(Context context) {
        hide();
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = new MyProgressDialog(context, false, "");
            dialog.showDialog();
        }
    }

    public static void hide() {
        if (dialog != null) {
            dialog.hideDialog();
            dialog = null;
        }
    }
}
