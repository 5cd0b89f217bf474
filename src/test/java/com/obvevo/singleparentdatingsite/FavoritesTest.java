/*
 * Tests of favorites, the favorited-you list, notifications and feedback. favorite() creates two
 * fresh users and has the fan favorite the star through APIHelper. Each test then opens a screen
 * from the menu as one of them and waits for the list from the server to fill.
 */
package com.obvevo.singleparentdatingsite;

import static com.obvevo.singleparentdatingsite.Users.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Both are set by favorite(): star is the user added, and fan is the one adding.
     */
    User star;
    User fan;

    /* The fan adds the star to favorites; the fan is then signed in */
    void favorite() throws Exception {
        star = signUp("star");
        fan = signUp("fan");
        // The add button turns GONE once the call completes, which is what favorite() waits for; a
        // second new button is passed alongside it.
        Button add = new Button(RuntimeEnvironment.getApplication());
        APIHelper.addToFavorites(RuntimeEnvironment.getApplication(), fan.simpleToken, star.username, add,
                new Button(RuntimeEnvironment.getApplication()));
        waitFor(() -> add.getVisibility() == View.GONE);
    }

    @Test
    public void favoritesListTheFavoritedUsers() throws Exception {
        favorite();
        MainActivity activity = menu();
        ListView list = (ListView) open(activity, "Favorites").getView().findViewById(R.id.listView);
        waitFor(() -> usernames(list).size() == 1);
        assertEquals(star.username, usernames(list).get(0));
        // Tapping the row starts an activity whose "username" extra is the star's name.
        list.performItemClick(null, 0, 0);
        assertEquals(star.username, shadowOf(activity).getNextStartedActivity().getStringExtra("username"));
    }

    @Test
    public void favoritedYouListsTheFans() throws Exception {
        favorite();
        // star.use() runs before the screen opens, so the list is read for the star and must show
        // the fan.
        star.use();
        ListView list = (ListView) open(menu(), "Favorited you").getView().findViewById(R.id.listView);
        waitFor(() -> usernames(list).size() == 1);
        assertEquals(fan.username, usernames(list).get(0));
    }

    @Test
    public void notificationsShowTheFavoriteAndClearTheCount() throws Exception {
        favorite();
        star.use();
        prefs().edit().putInt("notification_count", 3).commit();
        ListView list = (ListView) open(menu(), "Notifications").getView().findViewById(R.id.listView);
        // Opening Notifications resets the count to 0 at once, before the list has loaded.
        assertEquals(0, prefs().getInt("notification_count", -1));
        waitFor(() -> list.getCount() == 1);
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals(fan.username + " added you to favorites", row.getText().toString());
    }

    @Test
    public void feedbackIsSentOnlyWhenSignedIn() throws Exception {
        // Signed out, the send finishes with the progress bar hidden, but the activity stays open.
        prefs().edit().clear().commit();
        SendFeedbackActivity signedOut = Robolectric.buildActivity(SendFeedbackActivity.class).setup().get();
        signedOut.editText.setText("Great app");
        signedOut.sendFeedbackButton.performClick();
        waitFor(() -> signedOut.progressBar.getVisibility() == View.GONE);
        assertFalse(signedOut.isFinishing());

        signUp("writer");
        SendFeedbackActivity activity = Robolectric.buildActivity(SendFeedbackActivity.class,
                new Intent().putExtra("text", "someone")).setup().get();
        ((EditText) activity.findViewById(R.id.editText)).append("rude messages");
        activity.findViewById(R.id.button).performClick();
        // Signed in, the send closes the activity and shows the confirmation toast.
        waitFor(activity::isFinishing);
        assertTrue(ShadowToast.showedToast("Feedback sent."));
    }
}
