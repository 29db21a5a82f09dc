package com.jalnenia.sheding.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * isVisible follows the user-visible hint (true until a pager says otherwise). lazyLoad runs once
 * the view exists while visible, and again each time the fragment becomes visible.
 */
public abstract class BaseFragment extends Fragment {
    protected boolean isVisible = true;
    private boolean viewReady;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisible && viewReady) {
            lazyLoad();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewReady = true;
        if (isVisible) {
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewReady = false;
    }

    protected abstract void lazyLoad();
}
