/*
 * Shows favorite profiles in a list by reusing the latest-profiles layout. Each time the view is
 * created it binds an adapter to a new empty list, reads the stored token, and passes both, with
 * the progress bar and list view, to APIHelper.favoriteList.
 */
package com.obvevo.singleparentdatingsite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends Fragment {

	View view;
	private ProgressBar progressBar;
	Spinner placeSpinner;
	ListView listView;
	Button showMoreButton;
	ResultProfileAdapter resultProfileAdapter;
	List<ResultProfile> resultProfileList;
	private SharedPreferences mSharedPreferences;

	public FavoritesFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_latest_profiles, container,
				false);
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		// Made visible before the request is handed off.
		progressBar.setVisibility(View.VISIBLE);
		listView = (ListView) view.findViewById(R.id.listView);

		resultProfileList = new ArrayList<ResultProfile>();
		// The adapter and the later call share this same list instance.
		resultProfileAdapter = new ResultProfileAdapter(getActivity(),
				resultProfileList);
		listView.setAdapter(resultProfileAdapter);
		// Falls back to an empty string when no token has been saved.
		String token = mSharedPreferences.getString("simple_token", "");
		APIHelper.favoriteList(getActivity(), token, progressBar, listView,
				resultProfileAdapter, resultProfileList);
		return view;
	}

}
