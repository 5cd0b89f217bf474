package com.obvevo.singleparentdatingsite;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.Callable;

/* Test helpers: waiting for the stand-in servers' answers, and users signed up through the login screen */
class Users {

    static String newName(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /* The login screen of a MainActivity started with no stored token: username, password, then a button */
    static MainActivity loginScreen(String username, String password) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTextUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.editTextPassword)).setText(password);
        return activity;
    }

    /* Sign up as a new user; the preferences then hold that user's tokens */
    static String signUp(String prefix) throws Exception {
        String username = newName(prefix);
        prefs().edit().clear().commit();
        loginScreen(username, "secret").findViewById(R.id.buttonSignup).performClick();
        waitFor(() -> prefs().contains("simple_token"));
        return username;
    }
}
