/*
 * Stand-in for android.support.v7.app.ActionBarActivity (appcompat), which no registry here serves.
 * It is a FragmentActivity of support-v4 r7, so that the activities get getSupportFragmentManager().
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
}
