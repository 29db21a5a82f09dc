/*
 * Shows the static convention layout; the back arrow is the only control wired here, and it simply
 * finishes the activity.
 */
package com.jalnenia.sheding.common.activity;

import android.os.Bundle;
import android.view.View;

import com.jalnenia.sheding.R;

/**
 * The platform convention text.
 */
public class ConventionActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convention);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
