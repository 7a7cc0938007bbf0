package com.alnora.ahjhs.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Alert dialog with a check box (held by the guide map; nothing opens it in the present code).
 */
public class CustomAlterDialogforcheck extends Dialog {

    public CustomAlterDialogforcheck(Context context) {
        super(context);
        // GAP build the dialog's content (message, check box and buttons); its layout and use
        // are not visible in the code.
    }
}
