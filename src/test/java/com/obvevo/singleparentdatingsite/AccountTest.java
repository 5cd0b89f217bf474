package com.obvevo.singleparentdatingsite;

import static com.obvevo.singleparentdatingsite.Users.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void signUpStoresTokensAndOpensTheMenu() throws Exception {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("parent@example.org", "com.google"));
        String username = newName("ann");
        MainActivity activity = loginScreen(username, "secret");
        assertEquals("parent@example.org", ((EditText) activity.findViewById(R.id.editTextEmail)).getText().toString());

        activity.findViewById(R.id.buttonSignup).performClick();
        waitFor(() -> prefs().contains("simple_token"));
        assertEquals(username, prefs().getString("username", ""));
        assertFalse(prefs().getString("melon_token", "").isEmpty());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.linearLayoutMenu).getVisibility());
    }

    @Test
    public void takenUsernameShowsTheAlert() throws Exception {
        String username = signUp("bob");
        prefs().edit().clear().commit();
        loginScreen(username, "other").findViewById(R.id.buttonSignup).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Username Not Available",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(prefs().contains("simple_token"));
    }

    @Test
    public void logInWithThePasswordOnly() throws Exception {
        String username = signUp("cid");
        prefs().edit().clear().commit();
        loginScreen(username, "wrong").findViewById(R.id.buttonLogin).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Error, check your username or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("simple_token"));

        loginScreen(username, "secret").findViewById(R.id.buttonLogin).performClick();
        waitFor(() -> prefs().contains("simple_token"));
        assertEquals(username, prefs().getString("username", ""));
    }
}
