package com.ralrarix.android.base.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A note with a title, a text and an OK button.
 */
public class NoteDialog extends AlertDialog {

    public NoteDialog(Context context) {
        super(context);
        setMessage("");
        setButton(BUTTON_POSITIVE, "确定", (OnClickListener) null);
    }

    public void setContent(String content) {
        setMessage(content);
    }
}
