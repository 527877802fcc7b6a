/*
 * Lets StartActivity's onCreate run first, then sets the update layout as this activity's content.
 */
package com.pelrorel.app.activity;

import android.os.Bundle;

import com.pelrorel.app.R;

public class UpdateActivity extends StartActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update);
    }
}
