/*
 * Base class for app fragments. Subclasses build their view through a two-argument onCreateView
 * and get page-show tracking from an EventTrackInfo annotation. They also receive a single
 * onVisibilityChanged hook, driven both by hide/show and by resume/pause.
 */
package com.valdanor.qunmaimai.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdanor.qunmaimai.statistics.EventTrackInfo;
import com.valdanor.qunmaimai.statistics.EventTracker;

public abstract class QMMBaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container);
    }

    /**
     * The default returns null, meaning no view, for subclasses that do not override it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public Context getHostContext() {
        return getActivity();
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public boolean isPageAdded() {
        return isAdded();
    }

    /**
     * Called when the page is shown or hidden.
     */
    public void onVisibilityChanged(boolean isVisibleToUser) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // hidden is inverted so the hook receives visibility.
        onVisibilityChanged(!hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking fires on every resume when the runtime class carries the annotation, and uses
        // its pageSn.
        EventTrackInfo trackInfo = getClass().getAnnotation(EventTrackInfo.class);
        if (trackInfo != null) {
            EventTracker.trackPageShow(getHostContext(), trackInfo.pageSn(), null);
        }
        // A hidden fragment still resumes and pauses with its host. This check keeps the hook from
        // reporting a page the user cannot see; onHiddenChanged reports it once it is shown.
        if (!isHidden()) {
            onVisibilityChanged(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            onVisibilityChanged(false);
        }
    }
}
