package com.dorronor.common.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/** One progress dialog at a time, shown over an Activity while a request runs. */
public class ProgressDialogUtil {
    private static ProgressDialog dialog;

    public static void showProgressDialog(Context context) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) return;
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == context) return;
        dismiss(context);
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(com.dorronor.waimai.R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismiss(Context context) {
        if (dialog == null) return;
        Activity owner = dialog.getOwnerActivity();
        if (dialog.isShowing() && (owner == null || !owner.isDestroyed())) dialog.dismiss();
        dialog = null;
    }
}
