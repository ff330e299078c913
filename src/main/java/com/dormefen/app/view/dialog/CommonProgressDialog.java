/*
 * Builds a progress dialog with no title and a transparent background from one shared layout, in
 * three forms. The plain form can be cancelled. The message form shows one message in both text
 * views and cannot be cancelled. The wait-time form shows a description and a formatted wait-time
 * line and cannot be cancelled.
 */
package com.dormefen.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormefen.app.R;

public class CommonProgressDialog extends Dialog {
    public CommonProgressDialog(Context context) {
        super(context);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Must come before the content view is set, as in each constructor here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Set by resource id, so both message text views keep whatever the layout gives them.
        super.setContentView(R.layout.dialog_progress_common);

        // Back press or an outside touch can dismiss this form, unlike the two message forms.
        setCancelable(true);
    }

    public CommonProgressDialog(Context context, String msg) {
        super(context);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_progress_common, null);

        TextView tv = (TextView) root.findViewById(R.id.dialogCommonProgressMsgTextview);
        tv.setVisibility(TextView.VISIBLE);
        tv.setText(msg);

        TextView tv2 = (TextView) root.findViewById(R.id.dialogCommonProgressMsg2Textview);
        tv2.setVisibility(TextView.VISIBLE);
        // The same text goes into both message views.
        tv2.setText(msg);
        super.setContentView(root);

        // Users cannot dismiss it, so the code that shows it must dismiss it.
        setCancelable(false);
    }

    public CommonProgressDialog(Context context, String description, int waittime) {
        super(context);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_progress_common, null);

        TextView tv = (TextView) root.findViewById(R.id.dialogCommonProgressMsgTextview);
        tv.setVisibility(TextView.VISIBLE);
        tv.setText(description);

        TextView tv2 = (TextView) root.findViewById(R.id.dialogCommonProgressMsg2Textview);
        tv2.setVisibility(TextView.VISIBLE);
        // waittime is a format argument to the resource; for example, 30 is put into that string
        // wherever the resource places it.
        tv2.setText(context.getString(R.string.gift_card_progress_msg_waittime, waittime));
        super.setContentView(root);

        setCancelable(false);
    }
}
