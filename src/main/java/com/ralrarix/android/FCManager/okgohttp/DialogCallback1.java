/*
 * Adds a progress dialog to JsonCallback: the dialog is built once in the constructor, shown when
 * OkGo starts the request and dismissed in onFinish, which OkGo calls after either success or
 * error.
 */
package com.ralrarix.android.FCManager.okgohttp;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lzy.okgo.request.base.Request;

/**
 * A JsonCallback that shows a progress dialog with the given message while the request runs.
 */
public class DialogCallback1<T> extends JsonCallback<T> {
    private final ProgressDialog dialog;

    /**
     * activity must be an Activity, since the dialog needs its window.
     */
    public DialogCallback1(Activity activity, String message) {
        super(activity);
        dialog = new ProgressDialog(activity);
        // Back still cancels the dialog; only touches outside it are ignored.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(message);
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        // The isShowing guard keeps a repeated start from calling show twice.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onFinish() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
