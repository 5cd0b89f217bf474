/*
 * Builds a profile edit form, fills it from the app's default shared preferences, and lets the
 * user change bio, gender, wanted genders, place, partner age range and birth date. Cached values
 * are first copied into a key/value map. Spinner listeners and the update button then overwrite
 * entries in that map, so it holds the latest state for both the local save and the server
 * request. On update, every map entry is written back to preferences and the same map is handed to
 * APIHelper.profileUpdate. The birth date lives in static fields so the nested date picker dialog
 * can set it, and the profile photo is reread from a file on every resume.
 */
package com.obvevo.singleparentdatingsite;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ProfileUpdateFragment extends Fragment {

    private SharedPreferences mSharedPreferences;

    ProgressBar progressBar;
    ImageView chosenImage;
    Button chooseImageButton;
    EditText bioEditText;
    RadioGroup genderRadioGroup;
    CheckBox lookingForFemaleCheckBox;
    CheckBox lookingForMaleCheckBox;
    Spinner placeSpinner;
    Spinner lookingForAgeStartSpinner;
    Spinner lookingForAgeEndSpinner;
    Button setBirthDateButton;
    /**
     * Static so the static DatePickerFragment can update the label; it points at the view of the
     * most recently created form.
     */
    static TextView birthDateTextView;
    /**
     * Birth date as a string of whole seconds since the epoch, matching the cached value; empty
     * when nothing is cached, and replaced by DatePickerFragment.onDateSet when the user picks a
     * date.
     */
    static String birth_date=null;

    /**
     * Code of the place chosen in placeSpinner; stays null until the spinner reports a selection,
     * and while null the update keeps whatever place was cached.
     */
    String selected_place_code=null;

    View view;

    /**
     * Working copy of the profile keyed by preference names: filled from cache here, changed by
     * listeners and the update button, then saved and sent whole.
     */
    private HashMap<String, String> map = new HashMap<String, String>();



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_profile_update, container, false);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        //progress bar
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);

        //These things will come from cache
        chosenImage = (ImageView)view.findViewById(R.id.imageView);
        chooseImageButton = (Button)view.findViewById(R.id.buttonChooseImage);
        chooseImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfilePhotoUploadActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });
        bioEditText = (EditText) view.findViewById(R.id.editTextBio);
        genderRadioGroup = (RadioGroup) view.findViewById(R.id.radioGender);
        lookingForFemaleCheckBox = (CheckBox) view.findViewById(R.id.checkBoxFemale);

        lookingForMaleCheckBox = (CheckBox) view.findViewById(R.id.checkBoxMale);

        placeSpinner = (Spinner) view.findViewById(R.id.spinnerPlace);
        lookingForAgeStartSpinner = (Spinner) view.findViewById(R.id.spinnerLookingForAgeStart);
        lookingForAgeEndSpinner = (Spinner) view.findViewById(R.id.spinnerLookingForAgeEnd);
        setBirthDateButton = (Button)view.findViewById(R.id.buttonSetDate);
        birthDateTextView = (TextView)view.findViewById(R.id.textViewBirthDate);


        // Token passed to both API calls; an empty string when none is cached.
        String simple_token = mSharedPreferences.getString("simple_token", "");

        //bio
        String bio = mSharedPreferences.getString("bio", "");
        // Only non-empty cached values enter the map, so the form checks below leave a control at
        // its layout default when a key was never saved.
        if (!TextUtils.isEmpty(bio)) {
            map.put("bio",bio);
        }
        //gender
        String gender = mSharedPreferences.getString("gender", "");
        if (!TextUtils.isEmpty(gender)) {
            map.put("gender",gender);
        }
        //looking_for_male
        String looking_for_male = mSharedPreferences.getString("looking_for_male", "");
        if (!TextUtils.isEmpty(looking_for_male)) {
            map.put("looking_for_male",looking_for_male);
        }
        //looking_for_female
        String looking_for_female = mSharedPreferences.getString("looking_for_female", "");
        if (!TextUtils.isEmpty(looking_for_female)) {
            map.put("looking_for_female",looking_for_female);
        }
        //place
        String place = mSharedPreferences.getString("place", "");
        if (!TextUtils.isEmpty(place)) {
            map.put("place",place);
        }
        //looking_for_age_start
        String looking_for_age_start = mSharedPreferences.getString("looking_for_age_start", "");
        if (!TextUtils.isEmpty(looking_for_age_start)) {
            map.put("looking_for_age_start",looking_for_age_start);
        }
        //looking_for_age_end
        String looking_for_age_end = mSharedPreferences.getString("looking_for_age_end", "");
        if (!TextUtils.isEmpty(looking_for_age_end)) {
            map.put("looking_for_age_end",looking_for_age_end);
        }
        //gcm_reg_id
        String gcm_reg_id = mSharedPreferences.getString("gcm_reg_id", "");
        if (!TextUtils.isEmpty(gcm_reg_id)) {
            map.put("gcm_reg_id",gcm_reg_id);
        }

        //birth_date
        birth_date = mSharedPreferences.getString("birth_date", "");
        if (!TextUtils.isEmpty(birth_date)) {
            map.put("birth_date",birth_date);
        }





        //fill form from cache

        if(map.containsKey("bio")) {
            bioEditText.setText(map.get("bio"));
        }

        if(map.containsKey("gender")) {
            // Gender is stored as "m" or "f"; any other value leaves no radio button checked.
            if (map.get("gender").equals("m")) {
                genderRadioGroup.check(R.id.radioMale);
            } else if (map.get("gender").equals("f")) {
                genderRadioGroup.check(R.id.radioFemale);
            }
        }

        if(map.containsKey("looking_for_male")) {
            // "1" means wanted, and the update handler writes "2" otherwise, so any value but "1"
            // leaves the box unchecked.
            if (map.get("looking_for_male").equals("1")) {
                lookingForMaleCheckBox.setChecked(true);
            }
        }

        if(map.containsKey("looking_for_female")) {
            if (map.get("looking_for_female").equals("1")) {
                lookingForFemaleCheckBox.setChecked(true);
            }
        }




        //set birthdate
        Long time_in_millis = System.currentTimeMillis();
        if(map.containsKey("birth_date")) {
            // The cache holds seconds and Calendar wants milliseconds, so "86400" becomes 86400000
            // ms, one day after the epoch; a non-numeric value makes Long.valueOf throw
            // NumberFormatException.
            time_in_millis=Long.valueOf(map.get("birth_date"))*1000;

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time_in_millis);
            birthDateTextView.setText(sdf.format(cal.getTime()));
        }
        // The click listener below needs a final copy of the start time.
        final Long finalTime_in_millis = time_in_millis;

        setBirthDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // birth_date is read at click time, so a date picked earlier reopens the picker on
                // that date instead of the cached or current one.
                showDatePickerDialog(TextUtils.isEmpty(birth_date) ? finalTime_in_millis : Long.valueOf(birth_date) * 1000);
            }
        });



        //looking_for_age_start
        final String[] minAgeArray = {"18","19","20","21","22","23","24","25","26","27","28","29","30","31","32","33","34","35","36","37","38","39","40","41","42","43","44","45","46","47","48","49","50","51","52","53","54","55","56","57","58","59","60","61","62","63","64","65","66","67","68","69","70","71","72","73","74","75","76","77","78","79","80","81","82","83","84","85","86","87","88","89","90"};
        ArrayAdapter minAgeAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, minAgeArray);
        lookingForAgeStartSpinner.setAdapter(minAgeAdapter);
        if(map.containsKey("looking_for_age_start")) {
            String selected = map.get("looking_for_age_start");
            // The ages are unique, so at most one index matches; an unknown value leaves the first
            // entry, "18", selected.
            for (int i = 0; i < minAgeArray.length; i++) {
                if (minAgeArray[i].equals(selected)) {
                    lookingForAgeStartSpinner.setSelection(i);
                }
            }
        }
        // Every selection overwrites the map entry, so the saved start age is whatever the spinner
        // shows even if nothing was cached.
        lookingForAgeStartSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                map.put("looking_for_age_start", minAgeArray[pos]);
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {
            }
        });



        //looking_for_age_end
        final String[] maxAgeArray = {"90","89","88","87","86","85","84","83","82","81","80","79","78","77","76","75","74","73","72","71","70","69","68","67","66","65","64","63","62","61","60","59","58","57","56","55","54","53","52","51","50","49","48","47","46","45","44","43","42","41","40","39","38","37","36","35","34","33","32","31","30","29","28","27","26","25","24","23","22","21","20","19","18"};
        // The list runs from 90 down to 18, so with no cached value the end spinner shows 90
        // first.
        ArrayAdapter maxAgeAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, maxAgeArray);
        lookingForAgeEndSpinner.setAdapter(maxAgeAdapter);
        if(map.containsKey("looking_for_age_end")) {
            String selected = map.get("looking_for_age_end");
            for (int i = 0; i < maxAgeArray.length; i++) {
                if (maxAgeArray[i].equals(selected)) {
                    lookingForAgeEndSpinner.setSelection(i);
                }
            }
        }


        lookingForAgeEndSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                map.put("looking_for_age_end", maxAgeArray[pos]);
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The list starts empty and is handed to APIHelper.getPlaces together with the adapter,
        // spinner and cached place code; the listener below reads places from this same list by
        // position.
        final List<ProfilePlace> profilePlaceList = new ArrayList<ProfilePlace>();
        final ProfilePlaceAdapter profilePlaceAdapter = new ProfilePlaceAdapter(getActivity(), profilePlaceList);
        placeSpinner.setAdapter(profilePlaceAdapter);
        APIHelper.getPlaces(getActivity(), simple_token, placeSpinner, profilePlaceAdapter, profilePlaceList, place);
        placeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                // pos indexes profilePlaceList directly, so the list and the adapter must keep the
                // same order.
                selected_place_code = profilePlaceList.get(pos).Code;
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {
            }
        });





        Button updateButton = (Button)view.findViewById(R.id.button);
        updateButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                // Every control is copied into the map, overriding cached values; the bio is
                // always written, even when empty.
                map.put("bio", bioEditText.getText().toString());

                // With no radio button checked, the cached gender stays in the map unchanged.
                if (genderRadioGroup.getCheckedRadioButtonId() == R.id.radioMale) {
                    map.put("gender", "m");
                } else if (genderRadioGroup.getCheckedRadioButtonId() == R.id.radioFemale) {
                    map.put("gender", "f");
                }
                // Both wanted-gender flags are always written: "1" when checked, "2" when not.
                if (lookingForMaleCheckBox.isChecked()) {
                    map.put("looking_for_male", "1");
                } else {
                    map.put("looking_for_male", "2");
                }
                if (lookingForFemaleCheckBox.isChecked()) {
                    map.put("looking_for_female", "1");
                } else {
                    map.put("looking_for_female", "2");
                }
                if (!TextUtils.isEmpty(selected_place_code)) {
                    map.put("place", selected_place_code);
                }

                // birth_date holds either the freshly picked date or the cached one, both in
                // seconds.
                if (!TextUtils.isEmpty(birth_date)) {
                    map.put("birth_date", birth_date);
                }

                // All map entries, including the age range set by the spinners and gcm_reg_id
                // taken from cache, are saved as strings before the request is sent.
                SharedPreferences.Editor editor = mSharedPreferences.edit();

                Set set = map.keySet();
                Iterator i = set.iterator();
                while(i.hasNext()){
                    String key = (String)i.next();
                    String value = map.get(key);
                    editor.putString(key, value);
                }

                // commit writes synchronously and returns a success flag, which is not checked
                // here.
                editor.commit();

                // The progress bar is shown before the request and passed to
                // APIHelper.profileUpdate together with the token and the full map.
                progressBar.setVisibility(View.VISIBLE);
                Log.d("PLACE", String.valueOf(selected_place_code));
                APIHelper.profileUpdate(getActivity(), progressBar, simple_token, map, null);

            }
        });



        return view;
    }

    /**
     * Runs each time the fragment becomes visible again, so a photo chosen in
     * ProfilePhotoUploadActivity appears when the user returns.
     */
    public void onResume() {
        super.onResume();

        showProfilePicFromFile();
    }



    /**
     * time is in milliseconds; it travels in the fragment arguments, so the dialog can rebuild
     * with the same date when it is recreated.
     */
    public void showDatePickerDialog(Long time) {
        DialogFragment newFragment = new DatePickerFragment();
        Bundle b = new Bundle();
        b.putLong("time",time);
        newFragment.setArguments(b);
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * A static nested class, so the system can re-create the dialog on its own; it reaches the
     * form only through the static birthDateTextView and birth_date fields.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {


        Calendar cal;

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            cal = Calendar.getInstance();

            //check if we have a set date from the arguments
            Bundle args = getArguments();
            if(args!=null){
                // showDatePickerDialog always puts "time", so the absent-key default of 0 does not
                // arise through that path.
                Long time=args.getLong("time");
                cal.setTimeInMillis(time);
            }

            int year = cal.get(Calendar.YEAR);
            // Calendar months are zero-based, which is the same convention DatePickerDialog uses.
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * Builds the picked day with hour and minute set to 0 in the default time zone, shows it
         * as dd-MM-yyyy, and stores it in seconds, the unit used by the cache and the update
         * request.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.set(year, month, day, 0, 0);

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            birthDateTextView.setText(sdf.format(c.getTime()));

            birth_date=String.valueOf(c.getTimeInMillis()/1000);

        }
    }



    /**
     * Reads profile.jpg from the app's data directory; a missing file throws
     * FileNotFoundException, which is caught and printed, leaving the current image in place.
     */
    public void showProfilePicFromFile() {
        //set profile pick from file
        String pic_file = getActivity().getApplicationInfo().dataDir + "/profile.jpg";
        Bitmap image;
        FileInputStream in;
        try {
            // The stream is assigned inside the call so that it can be closed after decoding.
            image = BitmapFactory.decodeStream(in = new FileInputStream(pic_file));
            in.close();
            chosenImage.setImageBitmap(image);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
