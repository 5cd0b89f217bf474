/*
 * Robolectric tests of sign-up, log-in, the main menu and log-out, driven through MainActivity's
 * views. The Users helpers create accounts, open screens and read the default preferences. Each
 * test waits with waitFor for the asynchronous replies. It then checks what the app stored in
 * preferences, which activity or service it started, and what it showed.
 */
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

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void signUpStoresTokensAndOpensTheMenu() throws Exception {
        // A device account is added first, so the sign-up form has an email to prefill, as checked
        // just below.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("parent@example.org", "com.google"));
        String username = newName("ann");
        MainActivity activity = loginScreen(username, "secret");
        assertEquals("parent@example.org", ((EditText) activity.findViewById(R.id.editTextEmail)).getText().toString());

        activity.findViewById(R.id.buttonSignup).performClick();
        // The token appears only after the sign-up reply is handled, so the username and
        // melon_token checks must wait for it.
        waitFor(() -> prefs().contains("simple_token"));
        assertEquals(username, prefs().getString("username", ""));
        assertFalse(prefs().getString("melon_token", "").isEmpty());

        // A successful sign-up starts MainActivity again; building it from that intent must show
        // the menu layout.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.linearLayoutMenu).getVisibility());
    }

    @Test
    public void takenUsernameShowsTheAlert() throws Exception {
        String username = signUp("bob").username;
        // Clearing preferences signs the first user out, so the second sign-up with the same name
        // starts from the login screen.
        prefs().edit().clear().commit();
        loginScreen(username, "other").findViewById(R.id.buttonSignup).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Username Not Available",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(prefs().contains("simple_token"));
    }

    @Test
    public void logInWithThePasswordOnly() throws Exception {
        String username = signUp("cid").username;
        prefs().edit().clear().commit();
        // A wrong password shows the error toast and stores no token; the correct one then logs in
        // on a fresh login screen.
        loginScreen(username, "wrong").findViewById(R.id.buttonLogin).performClick();
        waitFor(() -> ShadowToast.showedToast("Error, check your username or password."));
        assertFalse(prefs().contains("simple_token"));

        loginScreen(username, "secret").findViewById(R.id.buttonLogin).performClick();
        waitFor(() -> prefs().contains("simple_token"));
        assertEquals(username, prefs().getString("username", ""));
    }

    @Test
    public void menuOpensEveryScreenAndShowsTheCounts() throws Exception {
        signUp("dee");
        prefs().edit().putInt("notification_count", 2).commit();
        new DatabaseHelper(RuntimeEnvironment.getApplication()).addMessage(false, "eve", "eve", "hi");
        MainActivity activity = menu();

        // Opening the menu starts WSService, which the test reads from the application's
        // started-service queue.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WSService.class.getName(), service.getComponent().getClassName());
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // There are 13 drawer rows and the first is not selectable. Row 7 shows the count of 2 set
        // above, and row 9 shows the single unseen conversation added through the database.
        assertEquals(13, drawer.getCount());
        assertFalse(drawer.getAdapter().isEnabled(0));
        assertEquals("Notifications (2)", text(drawer, 7));
        assertEquals("Messages (1)", text(drawer, 9));
        // Each screen is opened through the drawer, and its fragment class must match
        // SCREEN_FRAGMENTS at the same index.
        for (int i = 0; i < MainActivity.SCREENS.length; i++) {
            assertEquals(MainActivity.SCREEN_FRAGMENTS[i], open(activity, MainActivity.SCREENS[i]).getClass());
        }
        // Opening Notifications in the loop above cleared the count, so row 7 loses its "(2)".
        assertEquals("Notifications", text(drawer, 7));
    }

    private static String text(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    @Test
    public void settingsLogOutBackToTheLoginScreen() throws Exception {
        signUp("fay");
        // The photo file is created first so that log-out can be seen deleting it.
        File photo = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "profile.jpg");
        assertTrue(photo.createNewFile());
        MainActivity activity = menu();
        View settings = open(activity, "Settings").getView();

        // Opening the chat has no checked effect; the feedback button is the first to queue an
        // activity.
        settings.findViewById(R.id.buttonOpenMelonChat).performClick();
        settings.findViewById(R.id.buttonSendFeedback).performClick();
        assertEquals(SendFeedbackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The log is cleared so that the first Analytics entry is the logout hit.
        ShadowLog.clear();
        settings.findViewById(R.id.button).performClick();
        assertFalse(prefs().contains("simple_token"));
        assertFalse(photo.exists());
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("/profile/logout"));
        MainActivity login = Robolectric.buildActivity(MainActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.linearLayoutLogin).getVisibility());
    }
}
