package com.jalnenia.sheding.common.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The AppCompatActivity that the app's screens extend.
 */
public class BaseFragmentActivity extends AppCompatActivity {
}
