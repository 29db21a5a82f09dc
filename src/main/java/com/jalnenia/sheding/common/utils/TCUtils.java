/*
 * Static helpers for input checks, connectivity and Glide image loading. The checks return false
 * for null instead of throwing, and both image loaders set the default resource directly for an
 * empty URL without starting a Glide request.
 */
package com.jalnenia.sheding.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class TCUtils {

    /**
     * 11 digits, starting with 1.
     */
    public static boolean isPhoneNumValid(String phone) {
        // matches needs the whole string to fit, so 12345678901 passes while 1234567890 or a
        // number with a + prefix fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * 6 digits.
     */
    public static boolean isVerifyCodeValid(String code) {
        return code != null && code.matches("\\d{6}");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both count as offline; a network that exists but
        // is not yet connected also returns false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showPicWithUrl(Context context, ImageView view, String url, int defaultRes) {
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(defaultRes);
        } else {
            Glide.with(context).load(url).placeholder(defaultRes).error(defaultRes).into(view);
        }
    }

    /**
     * The first n characters followed by "...", or the whole string when it is not longer.
     */
    public static String getLimitString(String source, int length) {
        if (source == null) {
            return "";
        }
        // For ("abcdef", 3) this gives "abc..."; for ("abc", 3) it gives "abc". The suffix makes a
        // cut result three characters longer than length.
        return source.length() > length ? source.substring(0, length) + "..." : source;
    }

    /**
     * The cover, blurred by scaling it down and up again, or the default while loading and on error.
     */
    public static void blurBgPic(final Context context, ImageView view, String url, int defaultRes) {
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(defaultRes);
            return;
        }
        Glide.with(context).load(url).asBitmap().placeholder(defaultRes).error(defaultRes)
                .transform(new BitmapTransformation(context) {
                    @Override
                    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                        // Shrinking to a sixteenth and scaling back with filtering smooths the
                        // image: a 1080x1920 cover passes through 67x120. Math.max keeps a side
                        // from reaching 0, which createScaledBitmap does not accept.
                        Bitmap small = Bitmap.createScaledBitmap(toTransform,
                                Math.max(1, toTransform.getWidth() / 16), Math.max(1, toTransform.getHeight() / 16), true);
                        return Bitmap.createScaledBitmap(small, toTransform.getWidth(), toTransform.getHeight(), true);
                    }

                    @Override
                    public String getId() {
                        // Cache key for this transformation; every blurred load uses the same id.
                        return "blur";
                    }
                }).into(view);
    }
}
