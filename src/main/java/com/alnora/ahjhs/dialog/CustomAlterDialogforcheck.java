/*
 * Plain Dialog subclass that adds nothing to Dialog; its one constructor passes the context
 * straight through.
 */
package com.alnora.ahjhs.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The type of a dialog field that the guide map holds; nothing in the app opens one.
 */
public class CustomAlterDialogforcheck extends Dialog {

    public CustomAlterDialogforcheck(Context context) {
        super(context);
    }
}
