/*
 * Shows the user's notifications. It zeroes the stored unread count, then passes an empty list,
 * its adapter and the visible progress bar to APIHelper.notificationList with the simple_token. It
 * reuses the latest-profiles layout for its list and progress bar.
 */
package com.obvevo.singleparentdatingsite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class NotificationsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest_profiles, container, false);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        ListView listView = (ListView) view.findViewById(R.id.listView);

        // The adapter is built on this same list, so items added to it appear once the adapter is
        // notified.
        List<Notification> notificationList = new ArrayList<Notification>();
        NotificationAdapter notificationAdapter = new NotificationAdapter(getActivity(), notificationList);
        listView.setAdapter(notificationAdapter);

        // seen now: the counter that GcmBroadcastReceiver raises starts again
        sharedPreferences.edit().putInt("notification_count", 0).commit();
        APIHelper.notificationList(getActivity(), sharedPreferences.getString("simple_token", ""),
                notificationList, notificationAdapter, progressBar);
        return view;
    }
}
