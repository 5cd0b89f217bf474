/*
 * Settings screen fragment that wires three buttons after inflating its layout: log out, open the
 * feedback screen, and launch an external view intent. Logout wipes the default shared preferences
 * and a saved profile photo before sending the user to MainActivity, so other screens reading
 * those preferences then find them empty.
 */
package com.obvevo.singleparentdatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import java.io.File;

public class SettingsFragment extends Fragment {

    View view;
    Button sendFeedbackButton;
    ImageButton openMelonChatButton;
    private SharedPreferences mSharedPreferences;

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, container, false);


        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        sendFeedbackButton = (Button) view.findViewById(R.id.buttonSendFeedback);
        openMelonChatButton = (ImageButton) view.findViewById(R.id.buttonOpenMelonChat);
        Button logoutbutton = (Button) view.findViewById(R.id.button);

        logoutbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes synchronously, so the token and username are gone before
                // MainActivity starts; clear() removes every key in the default preferences, not
                // only login data.
                mSharedPreferences.edit().clear().commit();
                // Same file name inside the app's private data directory; delete() just returns
                // false if no photo was ever saved, and that result is ignored.
                String pic_file = getActivity().getApplicationInfo().dataDir+"/profile.jpg";
                File file = new File(pic_file);
                file.delete();
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // When MainActivity already sits in the task, CLEAR_TOP closes every activity
                // above it, so back cannot return to the logged-in screens in that case.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_ANIMATION);
                getActivity().startActivity(intent);
                ((AnalyticsApplication) getActivity().getApplication()).sendAnalytics("/profile/logout");
            }
        });

        sendFeedbackButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SendFeedbackActivity.class);
                startActivity(intent);
            }
        });

        openMelonChatButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws ActivityNotFoundException when nothing on the device
                // handles the view intent; the catch only logs it, so the tap then does nothing
                // visible.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("."));
                    startActivity(intent);
                } catch (Exception e) {
                   Log.d("notfound","not found activity for",e);
                }

            }
        });

        return view;
    }


}
