package com.douyinloadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the DYLoadingView library: a spinner that shows once started.
 */
public class DYLoadingView extends ProgressBar {
    public DYLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void start() {
        setVisibility(VISIBLE);
    }
}
