/*
 * Shows another member's profile, named by the "username" intent extra, and offers photo,
 * messaging, favorite and report actions. APIHelper fills the image and text views and is handed
 * both favorite buttons to set which one shows; the click handlers call it again with the stored
 * token to add or remove the favorite. The photo and message buttons get handlers only when a
 * non-empty username arrived, while the favorite and report handlers are always set.
 */
package com.obvevo.singleparentdatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ShowProfileActivity extends ActionBarActivity {

    Button deleteFromFavoritesButton, addToFavoritesButton, reportUserButton;
    String username;
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        TextView usernameTextView = (TextView) findViewById(R.id.textViewUsername);
        TextView bioTextView = (TextView) findViewById(R.id.textViewBio);
        TextView descriptionTextView = (TextView) findViewById(R.id.textViewDescription);
        Button bigPictureButton = (Button) findViewById(R.id.buttonBigPicture);
        Button sendMessageButton = (Button) findViewById(R.id.buttonSendMessage);
        addToFavoritesButton = (Button) findViewById(R.id.buttonAddToFavorites);
        deleteFromFavoritesButton = (Button) findViewById(R.id.buttonDeleteFromFavorites);
        reportUserButton = (Button) findViewById(R.id.buttonReportUser);


        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            username = extras.getString("username");

            // An empty or missing name skips the profile load and analytics and leaves the photo
            // and message buttons without handlers, so tapping them does nothing.
            if (!TextUtils.isEmpty(username)) {
                APIHelper.showProfile(this,username,imageView,usernameTextView,bioTextView,descriptionTextView);
                ((AnalyticsApplication) getApplication()).sendAnalytics("/profile_show/" + username);

                bigPictureButton.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShowProfileActivity.this, PhotoViewActivity.class);
                        // Full-size image URL is the profile base URL plus the username plus
                        // ".jpg", e.g. "anna" gives ".../images/profile/anna.jpg".
                        intent.putExtra("image_url", SimpleConstants.SIMPLE_IMAGE_PROFILE_URL + username + ".jpg");
                        startActivity(intent);
                    }
                });

                sendMessageButton.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShowProfileActivity.this, ConversationActivity.class);
                        intent.putExtra("talking_to", username);
                        startActivity(intent);
                    }
                });


            }
        }

        // Empty string when no token is stored. These lines run outside the extras check, so
        // username may still be null or empty when passed below.
        final String token = mSharedPreferences.getString("simple_token","");
        APIHelper.isFavorited(this,token,username,addToFavoritesButton,deleteFromFavoritesButton);


        addToFavoritesButton.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Hidden before the request starts; a GONE view receives no clicks, so a quick
                // second tap cannot send another add.
                addToFavoritesButton.setVisibility(View.GONE);
                APIHelper.addToFavorites(ShowProfileActivity.this, token, username, addToFavoritesButton, deleteFromFavoritesButton);
            }
        });

        deleteFromFavoritesButton.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Same pattern as the add button: hide first, then request the removal.
                deleteFromFavoritesButton.setVisibility(View.GONE);
                APIHelper.deleteFromFavorites(ShowProfileActivity.this, token, username, addToFavoritesButton, deleteFromFavoritesButton);
            }
        });


        reportUserButton.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The reported username travels as the "text" extra to the same feedback screen
                // that the settings page opens.
                Intent intent = new Intent(ShowProfileActivity.this,SendFeedbackActivity.class);
                intent.putExtra("text",username);
                startActivity(intent);
            }
        });

    }

}
