package com.obvevo.singleparentdatingsite;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/* Test helpers: waiting for the stand-in servers' answers, and users signed up through the login screen */
class Users {

    static String newName(String prefix) {
        // Eight characters of a random UUID keep names apart across tests. For example, "old"
        // gives "old" plus eight hex digits. ChatService refuses a name that is already taken.
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 15 seconds, after which the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // The main looper is idled first, so callbacks posted by background answers have run
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // The pause lets background threads get on between checks.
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

    /* A signed up user, whose tokens use() puts back into the preferences */
    static class User {
        /**
         * The fields are read when the object is made, so it must be created while this user's
         * sign up is in the preferences.
         */
        final String username = prefs().getString("username", "");
        final String melonToken = prefs().getString("melon_token", "");
        final String simpleToken = prefs().getString("simple_token", "");

        void use() {
            // clear() drops the fields of whoever was signed in before.
            prefs().edit().clear().putString("username", username).putString("melon_token", melonToken)
                    .putString("simple_token", simpleToken).commit();
        }
    }

    /* Sign up as a new user, who is then the one signed in */
    static User signUp(String prefix) throws Exception {
        // Cleared so that MainActivity shows the login screen, and so that an old simple_token
        // can't end the wait at once.
        prefs().edit().clear().commit();
        loginScreen(newName(prefix), "secret").findViewById(R.id.buttonSignup).performClick();
        waitFor(() -> prefs().contains("simple_token"));
        return new User();
    }

    /* The menu of MainActivity, started with the stored token */
    static MainActivity menu() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /* A tap on a menu item: the screen that it opens */
    static Fragment open(MainActivity activity, String item) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Every item with this text is tapped. If none matches, whatever fragment is already there
        // is returned.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((DrawerItem) drawer.getItemAtPosition(i)).text.equals(item)) {
                drawer.performItemClick(null, i, i);
            }
        }
        // Commits the fragment transaction before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /* Sign up, then give the profile these fields (name, value, ...) through APIHelper.profileUpdate,
       saved in the preferences as the update screen saves them */
    static User profile(String prefix, String... fields) throws Exception {
        User user = signUp(prefix);
        HashMap<String, String> map = new HashMap<String, String>();
        SharedPreferences.Editor editor = prefs().edit();
        // Fields come in pairs; an odd count fails on fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            map.put(fields[i], fields[i + 1]);
            editor.putString(fields[i], fields[i + 1]);
        }
        editor.commit();
        // A new ProgressBar is visible, so the wait below ends only once the update hides it.
        ProgressBar progressBar = new ProgressBar(RuntimeEnvironment.getApplication());
        APIHelper.profileUpdate(RuntimeEnvironment.getApplication(), progressBar, user.simpleToken, map, null);
        waitFor(() -> progressBar.getVisibility() == View.GONE);
        return user;
    }

    /* The birth date, in unix seconds, of someone who turned this age a month ago */
    static String birthDate(int age) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -age);
        // Going a month past the birthday keeps the age whole. birthDate(35) is 35 years and a
        // month ago, well clear of the day the age changes.
        calendar.add(Calendar.MONTH, -1);
        // Milliseconds divided by 1000 give unix seconds.
        return String.valueOf(calendar.getTimeInMillis() / 1000);
    }

    /* The usernames that a list of profiles shows */
    static List<String> usernames(ListView listView) {
        List<String> usernames = new ArrayList<String>();
        for (int i = 0; i < listView.getCount(); i++) {
            // Rows of other types are skipped.
            if (listView.getItemAtPosition(i) instanceof ResultProfile)
                usernames.add(((ResultProfile) listView.getItemAtPosition(i)).Username);
        }
        return usernames;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
