/*
 * Shows profiles matching the search values saved in default shared preferences, and lets the user
 * narrow the list to one place. onCreateView reads the preferences into prefsMap and derives
 * searchMap from it. It drops any place from searchMap and runs APIHelper.profileSearch, which
 * fills the shared resultProfileList through resultProfileAdapter; the footer button repeats that
 * search. Two buttons toggle between all-places and chosen-place modes, and showingState decides
 * whether a spinner selection starts a new search. searchMap is changed in place, so its "place"
 * key governs every later search, including show-more.
 */
package com.obvevo.singleparentdatingsite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfileMatchesFragment extends Fragment {

	private SharedPreferences mSharedPreferences;

	View view;

	Spinner placeSpinner;

	ListView listView;

	Button allPlacesButton;
	Button choosePlaceButton;

	TextView placeTextView;

	List<ProfilePlace> profilePlaceList;

	/**
	 * These are the two values of showingState; only the chosen-place mode reacts to spinner
	 * selections.
	 */
	static int STATE_ALL_PLACES = 1;
	static int STATE_CHOSEN_PLACES = 2;

	int showingState = STATE_ALL_PLACES;

	private ProgressBar progressBar;

	ResultProfileAdapter resultProfileAdapter;
	List<ResultProfile> resultProfileList;

	HashMap<String, String> searchMap;
	HashMap<String, String> prefsMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_profile_matches, container,
				false);
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);

		listView = (ListView) view.findViewById(R.id.listView);

		placeSpinner = (Spinner) view.findViewById(R.id.spinnerPlace);
		placeTextView = (TextView) view.findViewById(R.id.textViewPlace);

		allPlacesButton = (Button) view.findViewById(R.id.buttonAllPlaces);
		allPlacesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Leaving chosen-place mode deletes the place filter from the shared searchMap, so
				// later show-more clicks also cover all places.
				showAllPlacesState();
				searchMap.remove("place");
				progressBar.setVisibility(View.VISIBLE);
				APIHelper.profileSearch(getActivity(), progressBar, searchMap,
						listView, resultProfileAdapter, resultProfileList, null);
			}
		});

		choosePlaceButton = (Button) view.findViewById(R.id.buttonChoosePlace);
		choosePlaceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showChosenPlaceState();

				// The saved preference decides the place, not the spinner's current item, so each
				// switch into this mode starts from the stored place.
				String selected_place_code = prefsMap.get("place");

				// With no saved place, only the visible mode changes and no search is issued.
				if (!TextUtils.isEmpty(selected_place_code)) {

					int chosen_index = -1;
					// This scan does not break early, so if two entries share a code the last one
					// wins; chosen_index stays -1 when nothing matches.
					for (int i = 0; i < profilePlaceList.size(); i++) {

						if (profilePlaceList.get(i).Code
								.equals(selected_place_code)) {
							chosen_index = i;
						}
					}

					// When there is no match the spinner keeps its current item, but the search
					// below still filters by the saved code.
					if (chosen_index != -1)
						placeSpinner.setSelection(chosen_index, false);

					showProfilesWithPlace(selected_place_code);
				}
			}
		});

		// The show-more footer passes itself to profileSearch, while the first search and the
		// place searches pass null.
		final Button showMoreButton = new Button(getActivity());
		showMoreButton.setText(getActivity().getString(R.string.show_more));
		showMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				APIHelper.profileSearch(getActivity(), progressBar, searchMap,
						listView, resultProfileAdapter, resultProfileList,
						showMoreButton);
			}
		});
		// The footer is added before setAdapter, as older ListView versions require.
		listView.addFooterView(showMoreButton);

		resultProfileList = new ArrayList<ResultProfile>();
		resultProfileAdapter = new ResultProfileAdapter(getActivity(),
				resultProfileList);

		listView.setAdapter(resultProfileAdapter);

		// prefsMap keeps the saved place for the choose-place button, while searchMap loses it so
		// the first search covers all places.
		prefsMap = getPrefs();
		searchMap = getSearchMap(prefsMap);
		searchMap.remove("place");

		APIHelper.profileSearch(getActivity(), progressBar, searchMap,
				listView, resultProfileAdapter, resultProfileList, null);

		profilePlaceList = new ArrayList<ProfilePlace>();

		ProfilePlaceAdapter profilePlaceAdapter = new ProfilePlaceAdapter(
				getActivity(), profilePlaceList);

		placeSpinner.setAdapter(profilePlaceAdapter);

		// The spinner adapter and this method share profilePlaceList, so entries loaded here are
		// the ones that onItemSelected indexes by position.
		APIHelper.getPlaces(getActivity(), null, placeSpinner,
				profilePlaceAdapter, profilePlaceList, "");

		placeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {

				// In all-places mode the spinner is hidden, and selections such as the one made
				// when the list first fills must not add a place filter.
				if (showingState != STATE_ALL_PLACES) {
					String code = profilePlaceList.get(pos).Code;
					showProfilesWithPlace(code);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// This runs after all views are bound, because it touches both buttons, the label and the
		// spinner.
		showAllPlacesState();

		return view;
	}

	private void showAllPlacesState() {

		showingState = STATE_ALL_PLACES;
		choosePlaceButton.setVisibility(View.VISIBLE);
		allPlacesButton.setVisibility(View.GONE);
		placeTextView.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the spinner's layout space, so the list does not shift
		// when the mode changes.
		placeSpinner.setVisibility(View.INVISIBLE);
	}

	private void showChosenPlaceState() {

		showingState = STATE_CHOSEN_PLACES;
		choosePlaceButton.setVisibility(View.GONE);
		allPlacesButton.setVisibility(View.VISIBLE);
		placeTextView.setVisibility(View.VISIBLE);
		placeSpinner.setVisibility(View.VISIBLE);
	}

	/**
	 * Setting "place" overwrites any earlier code and keeps it in searchMap until the all-places
	 * button removes it.
	 */
	private void showProfilesWithPlace(String code) {

		progressBar.setVisibility(View.VISIBLE);

		searchMap.put("place", code);
		APIHelper.profileSearch(getActivity(), progressBar, searchMap,
				listView, resultProfileAdapter, resultProfileList, null);
	}

	/**
	 * Only non-empty saved strings are copied, so an unset or empty preference leaves its key
	 * absent and getSearchMap can rely on containsKey.
	 */
	private HashMap<String, String> getPrefs() {

		HashMap<String, String> prefsMap = new HashMap<String, String>();

		String gender = mSharedPreferences.getString("gender", "");
		if (!TextUtils.isEmpty(gender)) {
			prefsMap.put("gender", gender);
		}

		String looking_for_male = mSharedPreferences.getString(
				"looking_for_male", "");
		if (!TextUtils.isEmpty(looking_for_male)) {
			prefsMap.put("looking_for_male", looking_for_male);
		}

		String looking_for_female = mSharedPreferences.getString(
				"looking_for_female", "");
		if (!TextUtils.isEmpty(looking_for_female)) {
			prefsMap.put("looking_for_female", looking_for_female);
		}

		String place = mSharedPreferences.getString("place", "");
		if (!TextUtils.isEmpty(place)) {
			prefsMap.put("place", place);
		}

		String looking_for_age_start = mSharedPreferences.getString(
				"looking_for_age_start", "");
		if (!TextUtils.isEmpty(looking_for_age_start)) {
			prefsMap.put("looking_for_age_start", looking_for_age_start);
		}

		String looking_for_age_end = mSharedPreferences.getString(
				"looking_for_age_end", "");
		if (!TextUtils.isEmpty(looking_for_age_end)) {
			prefsMap.put("looking_for_age_end", looking_for_age_end);
		}

		String gcm_reg_id = mSharedPreferences.getString("gcm_reg_id", "");
		if (!TextUtils.isEmpty(gcm_reg_id)) {
			prefsMap.put("gcm_reg_id", gcm_reg_id);
		}

		String birth_date = mSharedPreferences.getString("birth_date", "");
		if (!TextUtils.isEmpty(birth_date)) {
			prefsMap.put("birth_date", birth_date);
		}

		return prefsMap;
	}

	private HashMap<String, String> getSearchMap(
			HashMap<String, String> prefsMap) {

		HashMap<String, String> searchMap = new HashMap<String, String>();

		// The user's own gender is mirrored into the sought side: for example, "m" asks for
		// profiles with looking_for_male = "1".
		if (prefsMap.containsKey("gender")) {

			String seeker_gender = prefsMap.get("gender");

			if (seeker_gender.equals("m")) {
				searchMap.put("looking_for_male", "1");
			} else if (seeker_gender.equals("f")) {
				searchMap.put("looking_for_female", "1");
			}
		}

		// The user's wanted genders become the result gender. Only looking_for_male "1" gives "m",
		// only looking_for_female "1" gives "f", and both or neither give "", so no gender filter
		// is sent.
		String gender = "";
		if (prefsMap.containsKey("looking_for_male")
				&& prefsMap.get("looking_for_male").equals("1")) {
			gender = "m";
		}
		if (prefsMap.containsKey("looking_for_female")
				&& prefsMap.get("looking_for_female").equals("1")) {
			if (TextUtils.isEmpty(gender)) {
				gender = "f";
			} else {
				gender = "";
			}
		}

		if (!TextUtils.isEmpty(gender)) {
			searchMap.put("gender", gender);
		}

		if (prefsMap.containsKey("place")) {
			searchMap.put("place", prefsMap.get("place"));
		}

		if (prefsMap.containsKey("birth_date")) {
			// The user's own age, derived from birth_date, is sent so that results can be limited
			// to profiles that want that age.
			searchMap.put("looking_for_age",
					Helper.BirthDateToAge(prefsMap.get("birth_date")));
		}

		// The age bounds default to 18 and 90 when the user has not saved them.
		String age_start = "18";
		if (prefsMap.containsKey("looking_for_age_start")) {
			age_start = prefsMap.get("looking_for_age_start");
		}

		String age_end = "90";
		if (prefsMap.containsKey("looking_for_age_end")) {
			age_end = prefsMap.get("looking_for_age_end");
		}

		// The bounds cross over: the oldest age sets the earliest birth date and the youngest age
		// sets the latest. For a range of 25 to 40, birth_date_start comes from 40 and
		// birth_date_end comes from 25.
		searchMap.put("birth_date_start", Helper.AgeToMinBirthDate(age_end));
		searchMap.put("birth_date_end", Helper.AgeToMaxBirthDate(age_start));

		return searchMap;
	}
}
