/*
 * Builds the whole dialog in code. A vertical root holds a title row (title plus close control),
 * the description, the input, the check box and a button column, all created hidden. Each public
 * setter fills one part and switches its visibility. The button setters also recompute whether the
 * button column is shown at all. Subclasses insert their own views through addExtraView, which
 * keeps them above the buttons. Callers read user input back through the live views returned by
 * getInput and getCheck.
 */
package com.alnora.ahjhs.total.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message dialog with a title, a description, an optional input field, an optional check box,
 * up to two buttons and an optional close control. Parts stay hidden until they are given
 * content: a button appears once its text is set, the check box once setCheckText is called, the
 * input once setEditTextVisible(true, ...) is called, the close control once setClose(true) is
 * called. Button presses go to the DialogPlusListener, which decides whether to dismiss; without a
 * listener a press dismisses the dialog.
 */
public class DialogPlus extends Dialog {

    /**
     * Neither callback dismisses the dialog, so an implementation must call dismiss itself. This
     * lets it keep the dialog open, for example when the input is not acceptable.
     */
    public interface DialogPlusListener {
        void onDialogPlusPositiveButtonPress(DialogPlus dialogPlus);

        void onDialogPlusNegativeButtonPress(DialogPlus dialogPlus);
    }

    private LinearLayout rootLayout;
    private TextView tv_title;
    private TextView tv_close;
    private TextView tv_desc;
    private EditText et_input;
    private CheckBox cb_check;
    private LinearLayout ll_buttons;
    private Button btn_positive;
    private Button btn_negative;
    private DialogPlusListener dialogPlusListener;

    public DialogPlus(Context context) {
        super(context);
        // The window feature has to be requested before setContentView. The title row built here
        // takes the place of the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        buildViews(context);
        setContentView(rootLayout);
    }

    private void buildViews(Context context) {
        // Sizes are given in dp and converted to pixels, for example 20 dp at density 2.0 gives 40
        // px.
        int padding = dp(context, 20);

        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(padding, padding, padding, dp(context, 12));
        rootLayout.setMinimumWidth(dp(context, 280));

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);

        tv_title = new TextView(context);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv_title.setTypeface(Typeface.DEFAULT_BOLD);
        tv_title.setVisibility(View.GONE);
        // Width 0 with weight 1 gives the title all the row space left by the close control, which
        // pushes the close control to the right edge.
        header.addView(tv_title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        tv_close = new TextView(context);
        tv_close.setText("\u00d7");
        tv_close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        tv_close.setPadding(dp(context, 8), 0, 0, 0);
        tv_close.setVisibility(View.GONE);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close control always dismisses directly; the listener is not told.
                dismiss();
            }
        });
        header.addView(tv_close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tv_desc = new TextView(context);
        tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv_desc.setVisibility(View.GONE);
        rootLayout.addView(tv_desc, topMargin(context, 12));

        et_input = new EditText(context);
        et_input.setSingleLine(true);
        et_input.setVisibility(View.GONE);
        rootLayout.addView(et_input, topMargin(context, 12));

        cb_check = new CheckBox(context);
        cb_check.setVisibility(View.GONE);
        rootLayout.addView(cb_check, topMargin(context, 8));

        // The buttons are stacked, each the dialog's full width, so that long labels read.
        ll_buttons = new LinearLayout(context);
        ll_buttons.setOrientation(LinearLayout.VERTICAL);
        ll_buttons.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        ll_buttons.setVisibility(View.GONE);

        // The negative button is added to the column first, so it sits above the positive one.
        btn_negative = new Button(context);
        btn_negative.setAllCaps(false);
        btn_negative.setVisibility(View.GONE);
        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the listener alone decides what happens and the dialog
                // stays open unless it dismisses.
                if (dialogPlusListener != null) {
                    dialogPlusListener.onDialogPlusNegativeButtonPress(DialogPlus.this);
                } else {
                    dismiss();
                }
            }
        });
        ll_buttons.addView(btn_negative, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        btn_positive = new Button(context);
        btn_positive.setAllCaps(false);
        btn_positive.setVisibility(View.GONE);
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogPlusListener != null) {
                    dialogPlusListener.onDialogPlusPositiveButtonPress(DialogPlus.this);
                } else {
                    dismiss();
                }
            }
        });
        LinearLayout.LayoutParams positiveParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the positive button has a top margin, spacing it from the negative one. The margin
        // stays even when the negative button is hidden.
        positiveParams.topMargin = dp(context, 8);
        ll_buttons.addView(btn_positive, positiveParams);

        rootLayout.addView(ll_buttons, topMargin(context, 16));
    }

    /**
     * Where subclasses add their own views: below the check box, above the buttons.
     */
    protected void addExtraView(View view) {
        // The button column's current index is where the new view goes, so the buttons move down
        // by one. For example, with header, desc, input, check and buttons, the index is 4 and the
        // buttons become 5. Each later extra view lands below the earlier ones and still above the
        // buttons.
        rootLayout.addView(view, rootLayout.indexOfChild(ll_buttons), topMargin(getContext(), 12));
    }

    protected static int dp(Context context, int dp) {
        // Adding 0.5f before the int cast rounds to the nearest pixel instead of truncating: 15 dp
        // at density 1.5 is 22.5, which becomes 23 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static LinearLayout.LayoutParams topMargin(Context context, int dp) {
        // Every child of the vertical stack is full width, and its top margin is the only spacing
        // between parts.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(context, dp);
        return params;
    }

    private static void setTextOrHide(TextView textView, String text) {
        textView.setText(text);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the view; the text is
        // still set.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void refreshButtonRow() {
        // The column is hidden when neither button is visible, so its 16 dp top margin leaves no
        // empty gap under the content.
        boolean any = btn_positive.getVisibility() == View.VISIBLE || btn_negative.getVisibility() == View.VISIBLE;
        ll_buttons.setVisibility(any ? View.VISIBLE : View.GONE);
    }

    public void setTitleText(String title) {
        setTextOrHide(tv_title, title);
    }

    public void setDesc(String desc) {
        setTextOrHide(tv_desc, desc);
    }

    /** Shows the positive button with this text (hidden when empty) and makes it usable again. */
    public void setPositiveButtonText(String text) {
        setTextOrHide(btn_positive, text);
        btn_positive.setEnabled(true);
        refreshButtonRow();
    }

    /** Shows the negative button with this text (hidden when empty) and makes it usable again. */
    public void setNegativeButtonText(String text) {
        setTextOrHide(btn_negative, text);
        btn_negative.setEnabled(true);
        refreshButtonRow();
    }

    /** Enables or disables the positive button; it stays visible. Setting its text enables it again. */
    public void setPositiveButton(boolean enabled) {
        btn_positive.setEnabled(enabled);
    }

    /** Enables or disables the negative button; it stays visible. Setting its text enables it again. */
    public void setNegativeButton(boolean enabled) {
        btn_negative.setEnabled(enabled);
    }

    /** Shows or hides the input field and puts defaultText into it. */
    public void setEditTextVisible(boolean visible, String defaultText) {
        // A null default gives an empty field. The text is replaced even when the field is being
        // hidden.
        et_input.setText(defaultText == null ? "" : defaultText);
        // Places the cursor after the default text so typing continues it.
        et_input.setSelection(et_input.getText().length());
        et_input.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows the check box with this label and state. */
    public void setCheckText(String text, boolean checked) {
        // Unlike the buttons, the check box is shown even with a null or empty label.
        cb_check.setText(text);
        cb_check.setChecked(checked);
        cb_check.setVisibility(View.VISIBLE);
    }

    /** Shows or hides the close control in the title row; it dismisses the dialog. */
    public void setClose(boolean visible) {
        tv_close.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDialogPlusListener(DialogPlusListener dialogPlusListener) {
        this.dialogPlusListener = dialogPlusListener;
    }

    /**
     * The live CheckBox is returned, so a listener reads isChecked() from it at press time.
     */
    public CheckBox getCheck() {
        return cb_check;
    }

    public EditText getInput() {
        return et_input;
    }
}
