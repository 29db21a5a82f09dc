/*
 * Compound view that inflates view_coin into itself and shows a title, which can come from an XML
 * attribute or from setTitle. It also holds a coinid string that callers set and read.
 */
package com.jalnenia.sheding.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnenia.sheding.R;

public class CoinView extends RelativeLayout {

    // UI references.
    private TextView title;

    // attrs from xml.
    private String titleText = "";
    /**
     * Held only for callers; nothing in this view reads it.
     */
    private String coinid = "";

    public CoinView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_coin, this);
        setUpView();
    }

    public CoinView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_coin, this);

        // Index 0 is the first attribute declared in the CoinView styleable; getString returns
        // null when that attribute is absent.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CoinView, 0, 0);
        try {
            titleText = ta.getString(0);
            setUpView();
        } finally {
            // Recycling in finally releases the TypedArray even if setUpView throws.
            ta.recycle();
        }
    }

    private void setUpView() {
        this.title = (TextView)findViewById(R.id.title);
        this.title.setText(this.titleText);
    }


    /**
     * Relies on setUpView having bound title, which both constructors do.
     */
    public void setTitle(String title) {
        this.titleText = title;
        this.title.setText(title);
    }

    public String getCoinid() {
        return coinid;
    }

    public void setCoinid(String coinid) {
        this.coinid = coinid;
    }
}
