package com.dormefen.app.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dormefen.app.BaseActivity;
import com.dormefen.app.network.CNetManager;

/**
 * Base of the app's fragments: keeps the inflater's context and hands dialogs, toasts and network
 * calls to the hosting BaseActivity.
 */
public class BaseFragment extends Fragment {

    private Context ctx;

    public Context getCtx() {
        return ctx;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * The fragment's view; throws while there is none.
     */
    public View requireView() {
        View view = getView();
        if (view == null) throw new IllegalStateException("Fragment " + this + " has no view");
        return view;
    }

    private BaseActivity base() {
        return (BaseActivity) getActivity();
    }

    public CNetManager getNetManager() {
        return base().getNetManager();
    }

    public void showProgressDialog() {
        base().showProgressDialog();
    }

    public void dismissProgressDialog() {
        if (getActivity() != null) base().dismissProgressDialog();
    }

    public void showToast(String msg) {
        base().showToast(msg);
    }

    public void showOneDialog(int contentResId) {
        base().showOneDialog(contentResId);
    }
}
