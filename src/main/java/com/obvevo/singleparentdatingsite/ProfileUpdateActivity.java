/*
 * Hosts ProfileUpdateFragment as its content. It adds the fragment only on a fresh start, because
 * after recreation the restored fragment is already there.
 */
package com.obvevo.singleparentdatingsite;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class ProfileUpdateActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ProfileUpdateFragment()).commit();
        }
    }
}
