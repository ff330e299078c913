package com.dormefen.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormefen.app.R;

/**
 * Dialog with a title, a body and a confirm button. A cancel button is added only when isCancel is
 * true.
 */
public class CommonDialog extends Dialog implements View.OnClickListener {
    Context mContext;

    TextView tvTitle;
    TextView tvContent;
    Button btnCancel;
    Button btnConfirm;
    CommonDialogCallback mCancelCallback;
    CommonDialogCallback mConfirmCallback;

    RelativeLayout root;

    boolean isCancel = false;

    /**
     * 다이얼로그를 생성한다.
     *
     * @param context  다이얼로그를 띄울 컨텍스트
     * @param isCancel 취소 버튼 추가 여부
     */
    public CommonDialog(Context context, boolean isCancel) {
        super(context);
        this.isCancel = isCancel;
        mContext = context;

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Must precede setContentView, which is called at the end of this constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        root = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_common, null);

        btnConfirm = (Button) root.findViewById(R.id.btnConfirm);
        btnConfirm.setText(getContext().getString(R.string.dialog_confirm));
        btnConfirm.setOnClickListener(this);

        btnCancel = (Button) root.findViewById(R.id.btnCancel);
        btnCancel.setText(getContext().getString(R.string.dialog_cancel));
        btnCancel.setOnClickListener(this);

        tvTitle = (TextView) root.findViewById(R.id.dialogTitleTextview);
        tvContent = (TextView) root.findViewById(R.id.dialogContentTextview);

        // The cancel flag is read only here. Hiding the cancel button with GONE leaves confirm
        // alone, so confirm switches to the single-button background.
        if (this.isCancel) {
            btnCancel.setVisibility(View.VISIBLE);
            btnConfirm.setBackgroundResource(R.drawable.popup_confirm_btn_1);
        } else {
            btnCancel.setVisibility(View.GONE);
            btnConfirm.setBackgroundResource(R.drawable.popup_small_btn);
        }

        super.setContentView(root);
    }

    /**
     * 제목 부분을 노출한다.
     *
     * @param show 노출 시 true, 미 노출 시 false
     */
    public void isShowTitle(boolean show) {
        if (show) {
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }

    /**
     * 제목을 설정한다.
     *
     * @param title 타이틀 텍스트
     */
    public void setTitleText(String title) {
        tvTitle.setText(title);
    }

    public void setTitleText(int resId) {
        setTitleText(mContext.getString(resId));
    }

    /**
     * 본문 내용을 설정한다.
     *
     * @param content 본문 내용 텍스트
     */
    public void setContentText(String content) {
        tvContent.setText(content);
    }

    public void setContentText(int resId) {
        setContentText(mContext.getString(resId));
    }

    /**
     * 확인 버튼을 지정 텍스트 및 콜백 설정한다.
     *
     * @param resId    텍스트 리소스 ID
     * @param callback 콜백 메소드
     */
    public void setConfirmButton(int resId, CommonDialogCallback callback) {
        setConfirmButton(mContext.getString(resId), callback);
    }

    /**
     * 확인 버튼을 지정 텍스트 및 콜백 설정한다.
     *
     * @param text     버튼 텍스트
     * @param callback 콜백 메소드
     */
    public void setConfirmButton(String text, CommonDialogCallback callback) {
        btnConfirm.setText(text);
        // A null callback clears the previous one, and the button then only dismisses.
        mConfirmCallback = callback;
    }

    /**
     * 확인 버튼을 콜백 설정한다.
     *
     * @param callback 콜백 메소드
     */
    public void setConfirmButton(CommonDialogCallback callback) {
        mConfirmCallback = callback;
    }

    /**
     * 취소 버튼을 지정 텍스트 및 콜백 설정한다.
     *
     * @param resId    텍스트 리소스 ID
     * @param callback 콜백 메소드
     */
    public void setCancelButton(int resId, CommonDialogCallback callback) {
        setCancelButton(mContext.getString(resId), callback);
    }

    /**
     * 취소 버튼을 지정 텍스트 및 콜백 설정한다.
     *
     * @param text     버튼 텍스트
     * @param callback 콜백 메소드
     */
    public void setCancelButton(String text, CommonDialogCallback callback) {
        btnCancel.setText(text);
        mCancelCallback = callback;
    }

    /**
     * 취소 버튼을 콜백 설정한다.
     *
     * @param callback 콜백 메소드
     */
    public void setCancelButton(CommonDialogCallback callback) {
        mCancelCallback = callback;
    }

    /**
     * 취소 이벤트 리스너를 설정한다.
     *
     * @param listener 취소 이벤트 리스너
     */
    public void setOnCancelListener(final CommonDialogCallback listener) {
        // Replaces any OnCancelListener set earlier. The listener must not be null, or the cancel
        // event throws. Back press or an outside touch reports id 2. Button clicks call dismiss,
        // not cancel, so they never reach this listener.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCallback(2, null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both buttons report id 1, so callers tell them apart by which callback was registered.
        if (v.getId() == R.id.btnCancel) {
            if (mCancelCallback != null) {
                mCancelCallback.onCallback(1, null);
            }
            dismiss();
        } else if (v.getId() == R.id.btnConfirm) {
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
        // Any exception from the platform show is discarded. The dialog then stays hidden and the
        // caller gets no signal.
        try {
            super.show();
        } catch (Exception e) {
        }
    }
}
