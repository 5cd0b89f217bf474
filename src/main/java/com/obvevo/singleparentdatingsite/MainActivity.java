/*
 * Main screen. It shows a login and signup form until a simple_token is stored in the default
 * shared preferences. Otherwise it shows a navigation drawer of grouped screens that swaps
 * fragments into the content frame. SCREENS and SCREEN_FRAGMENTS are parallel arrays, so a title's
 * index picks its fragment class. The drawer shows unread counts, which it refreshes on resume and
 * after each screen change.
 */
package com.obvevo.singleparentdatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends ActionBarActivity {

    /**
     * Titles in drawer order. showScreen uses a title's index here as the index into
     * SCREEN_FRAGMENTS, so both arrays must keep the same length and order, and titles must be
     * unique.
     */
    static final String[] SCREENS = {"Latest profiles", "Matches", "Search", "Favorites", "Favorited you",
            "Notifications", "Group chat", "Messages", "My profile", "Settings"};
    static final Class<?>[] SCREEN_FRAGMENTS = {LatestProfilesFragment.class, ProfileMatchesFragment.class,
            SearchFragment.class, FavoritesFragment.class, PeopleFavoritedYouFragment.class,
            NotificationsFragment.class, GroupChatFragment.class, ConversationsFragment.class,
            ShowProfileFragment.class, SettingsFragment.class};

    private SharedPreferences mSharedPreferences;
    private DatabaseHelper mDatabaseHelper;
    private ProgressBar progressBarCenter;
    private ArrayAdapter<DrawerItem> drawerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mDatabaseHelper = new DatabaseHelper(this);
        progressBarCenter = (ProgressBar) findViewById(R.id.progressBarCenter);

        String simple_token = mSharedPreferences.getString("simple_token", "");
        if (TextUtils.isEmpty(simple_token)) {
            showLogin();
        } else {
            // firstStart is true only on a fresh launch. After recreation the fragment manager
            // restores the shown fragment, so no screen is forced.
            showMenu(simple_token, savedInstanceState == null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the counts beside the menu items
        if (drawerAdapter != null) drawerAdapter.notifyDataSetChanged();
    }

    /**
     * Both buttons show progressBarCenter and pass it, with the typed values, to APIHelper. The
     * email field is prefilled from Helper.getUserEmail.
     */
    private void showLogin() {
        findViewById(R.id.linearLayoutLogin).setVisibility(View.VISIBLE);
        final EditText usernameEditText = (EditText) findViewById(R.id.editTextUsername);
        final EditText passwordEditText = (EditText) findViewById(R.id.editTextPassword);
        final EditText emailEditText = (EditText) findViewById(R.id.editTextEmail);
        emailEditText.setText(Helper.getUserEmail(this));

        ((Button) findViewById(R.id.buttonLogin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBarCenter.setVisibility(View.VISIBLE);
                APIHelper.loginUser(MainActivity.this, progressBarCenter,
                        usernameEditText.getText().toString(), passwordEditText.getText().toString());
            }
        });

        ((Button) findViewById(R.id.buttonSignup)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBarCenter.setVisibility(View.VISIBLE);
                APIHelper.melonCreateUser(MainActivity.this, progressBarCenter,
                        usernameEditText.getText().toString(), passwordEditText.getText().toString(),
                        emailEditText.getText().toString());
            }
        });
    }

    /**
     * A bold header row goes before screens 0, 5 and 8, giving 13 rows for 10 screens. Drawer
     * positions therefore differ from SCREENS indices, and clicks go by the row's text.
     */
    private void showMenu(String simple_token, boolean firstStart) {
        findViewById(R.id.linearLayoutMenu).setVisibility(View.VISIBLE);

        final List<DrawerItem> drawerItems = new ArrayList<DrawerItem>();
        for (int i = 0; i < SCREENS.length; i++) {
            // For example: position 0 is "Profiles", 1 is "Latest profiles", 6 is "Chat", 7 is
            // "Notifications", 10 is "Account" and 12 is "Settings".
            if (i == 0) drawerItems.add(new DrawerItem("Profiles", true));
            if (i == 5) drawerItems.add(new DrawerItem("Chat", true));
            if (i == 8) drawerItems.add(new DrawerItem("Account", true));
            drawerItems.add(new DrawerItem(SCREENS[i], false));
        }

        drawerAdapter = new ArrayAdapter<DrawerItem>(this, android.R.layout.simple_list_item_1, drawerItems) {
            @Override
            public boolean isEnabled(int position) {
                // Headers can't be clicked, so the click listener never passes showScreen a header
                // title, which SCREENS lacks.
                return !getItem(position).is_header;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                DrawerItem item = getItem(position);
                // Counts are read on every redraw, which is why notifyDataSetChanged updates them.
                // For example, notification_count 3 draws "Notifications (3)", and 0 draws the
                // bare title.
                int count = 0;
                if (item.text.equals("Notifications"))
                    count = mSharedPreferences.getInt("notification_count", 0);
                if (item.text.equals("Messages"))
                    count = mDatabaseHelper.getUnseenConversationCount();
                textView.setText(count > 0 ? item.text + " (" + count + ")" : item.text);
                // Set both ways because rows are recycled; otherwise a header's reused view would
                // leave a screen row bold.
                textView.setTypeface(null, item.is_header ? Typeface.BOLD : Typeface.NORMAL);
                return textView;
            }
        };

        ListView drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showScreen(drawerItems.get(position).text);
            }
        });

        APIHelper.updateLastSeen(this, simple_token, mSharedPreferences.getString("melon_token", ""));
        startService(new Intent(this, WSService.class));

        if (firstStart) showScreen(SCREENS[0]);
    }

    /**
     * Instantiates the title's fragment class with no arguments and replaces the content frame.
     * executePendingTransactions applies this at once. The title must be in SCREENS, because any
     * other gives index -1 and the array access throws.
     */
    void showScreen(String screen) {
        int index = Arrays.asList(SCREENS).indexOf(screen);
        Fragment fragment = Fragment.instantiate(this, SCREEN_FRAGMENTS[index].getName());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        getSupportFragmentManager().executePendingTransactions();
        setTitle(screen);
        // Runs after the new fragment is created, so a change it makes, such as
        // NotificationsFragment zeroing notification_count, shows in the drawer.
        drawerAdapter.notifyDataSetChanged();
    }
}
