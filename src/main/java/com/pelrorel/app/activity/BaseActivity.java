package com.pelrorel.app.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Common parent of the app's own screens.
 */
public class BaseActivity extends AppCompatActivity {
}
