/*
 * Offers two searches. A filter search by gender, age range and place packs the choices into a map
 * and opens ProfileSearchResultActivity with it. A username search has APIHelper put results into
 * this fragment's own list, where tapping one opens ShowProfileActivity. APIHelper is asked for
 * the place spinner's items when the view is made. The view fields set in onCreateView are read
 * later by the click handlers and getSearchMap.
 */
package com.obvevo.singleparentdatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchFragment extends Fragment {

    View view;
    RadioGroup genderRadioGroup;
    Spinner lookingForAgeStartSpinner;
    Spinner lookingForAgeEndSpinner;
    Spinner placeSpinner;
    EditText usernameEditText;
    ProgressBar progressBar;
    List<ProfilePlace> profilePlaceList = new ArrayList<ProfilePlace>();
    List<ResultProfile> resultProfileList = new ArrayList<ResultProfile>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search, container, false);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        genderRadioGroup = (RadioGroup) view.findViewById(R.id.radioGender);
        lookingForAgeStartSpinner = (Spinner) view.findViewById(R.id.spinnerLookingForAgeStart);
        lookingForAgeEndSpinner = (Spinner) view.findViewById(R.id.spinnerLookingForAgeEnd);
        placeSpinner = (Spinner) view.findViewById(R.id.spinnerPlace);
        usernameEditText = (EditText) view.findViewById(R.id.editTextUsername);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        List<String> ages = new ArrayList<String>();
        // Ages 18 to 90, 73 entries, shared by both spinners; position 0 is 18.
        for (int age = 18; age <= 90; age++) {
            ages.add(String.valueOf(age));
        }
        lookingForAgeStartSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, ages));
        lookingForAgeEndSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, ages));
        // The end spinner starts at its last entry, 90, so the default range is 18 to 90.
        lookingForAgeEndSpinner.setSelection(ages.size() - 1);

        ProfilePlaceAdapter profilePlaceAdapter = new ProfilePlaceAdapter(getActivity(), profilePlaceList);
        placeSpinner.setAdapter(profilePlaceAdapter);
        // APIHelper fills the place list; getSearchMap never sends position 0 as a place.
        APIHelper.getPlaces(getActivity(), sharedPreferences.getString("simple_token", ""), placeSpinner,
                profilePlaceAdapter, profilePlaceList, "");

        ((Button) view.findViewById(R.id.buttonSearch)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileSearchResultActivity.class);
                // HashMap is Serializable, so the map can travel as an intent extra.
                intent.putExtra("search_map", getSearchMap());
                startActivity(intent);
            }
        });

        final ResultProfileAdapter resultProfileAdapter = new ResultProfileAdapter(getActivity(), resultProfileList);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(resultProfileAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ShowProfileActivity.class);
                // Positions map straight to resultProfileList, because the adapter is built on
                // that same list.
                intent.putExtra("username", resultProfileList.get(position).Username);
                startActivity(intent);
            }
        });

        ((Button) view.findViewById(R.id.buttonSearchUsername)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the old results and redraws before the request, so they vanish while the
                // bar shows.
                resultProfileList.clear();
                resultProfileAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.VISIBLE);
                APIHelper.searchProfileWithUsername(getActivity(), usernameEditText.getText().toString(),
                        resultProfileList, resultProfileAdapter, progressBar);
            }
        });

        return view;
    }

    /* The keys that APIHelper.profileSearch reads, the ages turned into a birth date range */
    private HashMap<String, String> getSearchMap() {
        HashMap<String, String> searchMap = new HashMap<String, String>();
        // The gender key is set only when Male or Female is checked; otherwise it is left out.
        if (genderRadioGroup.getCheckedRadioButtonId() == R.id.radioMale) {
            searchMap.put("gender", "m");
        } else if (genderRadioGroup.getCheckedRadioButtonId() == R.id.radioFemale) {
            searchMap.put("gender", "f");
        }
        int place_index = placeSpinner.getSelectedItemPosition();
        // Position 0 and -1 (nothing selected) add no place. For example, position 2 sends that
        // place's Code.
        if (place_index > 0) {
            searchMap.put("place", profilePlaceList.get(place_index).Code);
        }
        // Ages turn into birth dates in reverse. For ages 25 to 40, birth_date_start comes from 40
        // and birth_date_end from 25, because older people have earlier dates.
        searchMap.put("birth_date_start", Helper.AgeToMinBirthDate((String) lookingForAgeEndSpinner.getSelectedItem()));
        searchMap.put("birth_date_end", Helper.AgeToMaxBirthDate((String) lookingForAgeStartSpinner.getSelectedItem()));
        return searchMap;
    }
}
