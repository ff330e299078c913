/*
 * Shows an activity score, a content line and a follow-up message in a dialog with no title, a
 * transparent background and one confirm button. The constructor inflates the layout, wires the
 * button to this class and starts the score at the "00" placeholder. The setters write straight
 * into the views, so they work before or after show. A confirm click passes id 1 to the stored
 * callback, if one is set, and then dismisses the dialog.
 */
package com.dormefen.app.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormefen.app.R;

public class ActivityScoreDialog extends Dialog implements android.view.View.OnClickListener {
    AlertDialog.Builder builder;
    Context mContext;
    Button btnConfirm;
    CommonDialogCallback mConfirmCallback;

    RelativeLayout root;

    TextView tvContent, dialogActivityScoreTextview, dialogFollowMsgTextview;

    public ActivityScoreDialog(Context context) {
        super(context);
        mContext = context;

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The window must request this feature before any content is added, so this comes ahead of
        // the setContentView call at the end of the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // With a null parent, the inflated root's own layout_ attributes are not applied, and the
        // dialog window sizes it.
        root = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_activity_score, null);

        btnConfirm = (Button) root.findViewById(R.id.btnConfirm);
        btnConfirm.setText(getContext().getString(R.string.dialog_confirm));
        btnConfirm.setOnClickListener(this);
        tvContent = (TextView) root.findViewById(R.id.content);
        dialogActivityScoreTextview = (TextView) root.findViewById(R.id.dialogActivityScoreTextview);
        dialogFollowMsgTextview = (TextView) root.findViewById(R.id.dialogFollowMsgTextview);
        // "00" is shown until setActivityScore replaces it; for example, a score of "85" is put
        // into the same format string.
        dialogActivityScoreTextview.setText(mContext.getString(R.string.dialog_activity_score_msg2, "00"));

        super.setContentView(root);
    }

    public void setActivityScore(String score, String content) {
        // Both arguments are format arguments for string resources, so any text around them comes
        // from the resources, not from the caller.
        dialogActivityScoreTextview.setText(mContext.getString(R.string.dialog_activity_score_msg2, score));
        tvContent.setText(mContext.getString(R.string.dialog_activity_score_msg4, content));
    }

    public void setFollowMsg(String msg) {
        dialogFollowMsgTextview.setText(msg);
    }

    /**
     * The overloads chain from resource id to text to callback, and only the last one stores the
     * callback.
     */
    public void setConfirmButton(int resId, CommonDialogCallback callback) {
        setConfirmButton(mContext.getString(resId), callback);
    }

    public void setConfirmButton(String text, CommonDialogCallback callback) {
        btnConfirm.setText(text);
        setConfirmButton(callback);
    }

    public void setConfirmButton(CommonDialogCallback callback) {
        mConfirmCallback = callback;
    }

    @Override
    public void onClick(View v) {
        // Only btnConfirm has this listener in the constructor, so the other branch just dismisses
        // if the listener is attached elsewhere.
        if (v.getId() == R.id.btnConfirm) {
            if (mConfirmCallback != null) {
                mConfirmCallback.onCallback(1, null);
            }
            dismiss();
        } else {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
