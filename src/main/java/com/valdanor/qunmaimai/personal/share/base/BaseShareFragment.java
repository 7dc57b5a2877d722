/*
 * Share pages supply their title and root view, and the base class adds a loading dialog that any
 * thread can show or hide by posting to the main thread.
 */
package com.valdanor.qunmaimai.personal.share.base;

import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdanor.pinduoduo.basekit.thread.infra.HandlerPool;
import com.valdanor.qunmaimai.base.QMMBaseFragment;

public abstract class BaseShareFragment extends QMMBaseFragment {

    /**
     * Created on the first showLoading that finds a context, then reused for later messages.
     */
    private ProgressDialog loading;

    public abstract String getTitle();

    public abstract View createView(ViewGroup container);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return createView(container);
    }

    /**
     * Callable from any thread, like hideLoading.
     */
    public void showLoading(String message) {
        // Posting keeps every dialog call on the main thread and in call order, so a hide issued
        // after a show dismisses the dialog.
        HandlerPool.getMainHandler().post(() -> {
            // With no context, such as when the fragment is detached, no dialog is created and the
            // post does nothing.
            if (loading == null && getContext() != null) {
                loading = new ProgressDialog(getContext());
            }
            if (loading != null) {
                loading.setMessage(message);
                loading.show();
            }
        });
    }

    public void hideLoading() {
        HandlerPool.getMainHandler().post(() -> {
            // A hide that comes before any show does nothing.
            if (loading != null) {
                loading.dismiss();
            }
        });
    }
}
