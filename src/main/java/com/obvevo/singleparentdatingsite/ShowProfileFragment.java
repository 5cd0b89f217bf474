/*
 * Shows the signed-in user's own profile, taking the username from the default shared preferences
 * rather than from an intent. APIHelper fills the image and text views in onCreateView and again
 * in onResume, so coming back from ProfileUpdateActivity or the photo viewer loads the profile
 * afresh. Two buttons open the full-size photo and the profile editor.
 */
package com.obvevo.singleparentdatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ShowProfileFragment extends Fragment {

    View view;
    private SharedPreferences mSharedPreferences;
    String username;
    Button updateButton;
    Button bigPictureButton;
    Button addToFavoritesButton;
    ImageView imageView;
    TextView usernameTextView;
    TextView bioTextView;
    TextView descriptionTextView;


    public ShowProfileFragment() {}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_show_profile, container, false);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        imageView = (ImageView) view.findViewById(R.id.imageView);
        usernameTextView  = (TextView) view.findViewById(R.id.textViewUsername);
        bioTextView  = (TextView) view.findViewById(R.id.textViewBio);
        descriptionTextView  = (TextView) view.findViewById(R.id.textViewDescription);
        bigPictureButton  = (Button) view.findViewById(R.id.buttonBigPicture);
        updateButton  = (Button) view.findViewById(R.id.buttonUpdate);
        // Defaults to an empty string when nothing is stored under "username", which skips both
        // profile loads; the analytics path then ends in "/me/".
        username = mSharedPreferences.getString("username","");
        if (!TextUtils.isEmpty(username)){
            APIHelper.showProfile(getActivity(),username,imageView,usernameTextView,bioTextView,descriptionTextView);
        }

        ((AnalyticsApplication) getActivity().getApplication()).sendAnalytics("/profile_show/me/"+username);

        bigPictureButton.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),PhotoViewActivity.class);
                // Same URL form as for other members: base URL plus username plus ".jpg"; with an
                // empty username it ends in "/.jpg".
                intent.putExtra("image_url", SimpleConstants.SIMPLE_IMAGE_PROFILE_URL+username+".jpg");
                startActivity(intent);
            }
        });

        updateButton.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),ProfileUpdateActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display this runs right after onCreateView, so the profile is requested twice.
        if (!TextUtils.isEmpty(username)){
            APIHelper.showProfile(getActivity(),username,imageView,usernameTextView,bioTextView,descriptionTextView);
        }
    }


}
