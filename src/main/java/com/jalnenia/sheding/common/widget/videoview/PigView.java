/*
 * Compound view that inflates view_pig into itself and keeps a reference to its title TextView, so
 * callers change the text only through setTitle.
 */
package com.jalnenia.sheding.common.widget.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnenia.sheding.R;

/**
 * The piggy bank of LeftFragment; like CoinView, setTitle shows the balance on it.
 */
public class PigView extends RelativeLayout {
    private final TextView title;

    public PigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_pig, this);
        // The layout must contain an R.id.title TextView; without one this field is null and
        // setTitle throws.
        title = (TextView) findViewById(R.id.title);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }
}
