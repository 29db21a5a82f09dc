package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Stand-in for Fresco's SimpleDraweeView: Fresco cannot run in this host (its native loader), so
 * this ImageView hands the image load to Glide.
 */
public class SimpleDraweeView extends ImageView {
    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        Glide.with(getContext()).load(uri).into(this);
    }
}
