/*
 * Robolectric tests of the profile screens: latest profiles, matches, search, showing, updating
 * and uploading a photo for a profile. Each test first signs up users through the Users helpers,
 * and the preferences keep only the last of them, who is then the signed-in user. A test then
 * opens a screen from the MainActivity menu or builds the activity directly. Before asserting, it
 * polls with waitFor, which runs the main looper until the asynchronous answers fill a list or
 * switch a view. uploadPhoto and shows are shared by the two photo tests.
 */
package com.obvevo.singleparentdatingsite;

import static com.obvevo.singleparentdatingsite.Users.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    @Test
    public void latestProfilesNewestFirstAndShowMore() throws Exception {
        // Eleven sign-ups, so more profiles exist than the ten the first load must show; the
        // newest, signed up last, is also the signed-in user.
        for (int i = 0; i < 10; i++) signUp("old");
        User newest = signUp("new");
        LatestProfilesFragment latest = (LatestProfilesFragment) open(menu(), "Latest profiles");
        // usernames counts only ResultProfile items, so rows of any other kind never add to the
        // ten.
        waitFor(() -> usernames(latest.listView).size() == 10);
        assertEquals(newest.username, usernames(latest.listView).get(0));

        latest.showMoreButton.performClick();
        waitFor(() -> usernames(latest.listView).size() > 10);
        List<String> shown = usernames(latest.listView);
        // newName appends random characters, so names are distinct; a set as large as the list
        // means the second page repeated no profile from the first.
        assertEquals(shown.size(), new HashSet<String>(shown).size());
    }

    @Test
    public void matchesFromTheOwnProfileNarrowedToOnePlace() throws Exception {
        // Both near (35) and far (40) are men looking for women; far differs only in place, 3
        // instead of 2.
        String near = profile("near", "gender", "m", "looking_for_female", "1", "birth_date", birthDate(35), "place", "2").username;
        String far = profile("far", "gender", "m", "looking_for_female", "1", "birth_date", birthDate(40), "place", "3").username;
        String woman = profile("wom", "gender", "f", "looking_for_female", "1", "birth_date", birthDate(35), "place", "2").username;
        String old = profile("old", "gender", "m", "looking_for_female", "1", "birth_date", birthDate(60), "place", "2").username;
        String picky = profile("pic", "gender", "m", "looking_for_female", "1", "birth_date", birthDate(35), "place", "2",
                "looking_for_age_start", "40", "looking_for_age_end", "50").username;
        // Signed up last, so this woman of 30, looking for men aged 25 to 45 in place 2, is the
        // one whose matches are listed.
        profile("me", "gender", "f", "looking_for_male", "1", "birth_date", birthDate(30), "place", "2",
                "looking_for_age_start", "25", "looking_for_age_end", "45");

        ProfileMatchesFragment matches = (ProfileMatchesFragment) open(menu(), "Matches");
        // The place list must also have loaded, or the spinner would have no place to narrow by.
        waitFor(() -> usernames(matches.listView).contains(near) && matches.profilePlaceList.size() > 1);
        List<String> shown = usernames(matches.listView);
        assertTrue(shown.contains(far));
        // Each of these fails one side: woman by gender, old because 60 is over 45, and picky
        // because me at 30 is outside picky's own 40 to 50 range.
        assertFalse(shown.contains(woman) || shown.contains(old) || shown.contains(picky));

        matches.choosePlaceButton.performClick();
        // Narrowing to a place drops far, who is in place 3.
        waitFor(() -> !usernames(matches.listView).contains(far));
        assertTrue(usernames(matches.listView).contains(near));
        // The spinner's selected place is the own profile's place, code 2, which is why near stays
        // and far goes.
        assertEquals("2", matches.profilePlaceList.get(matches.placeSpinner.getSelectedItemPosition()).Code);
    }

    @Test
    public void searchByGenderAgesAndPlace() throws Exception {
        // With the ages 49 to 51 chosen below, only found at 50 qualifies, and younger at 45 must
        // be left out.
        String found = profile("fifty", "gender", "f", "birth_date", birthDate(50), "place", "4").username;
        String younger = profile("fortyfive", "gender", "f", "birth_date", birthDate(45), "place", "4").username;
        MainActivity activity = menu();
        SearchFragment search = (SearchFragment) open(activity, "Search");
        waitFor(() -> search.profilePlaceList.size() > 1);
        ((RadioGroup) search.getView().findViewById(R.id.radioGender)).check(R.id.radioFemale);
        // The age spinners start at 18, so position = age − 18: 31 selects 49 and 33 selects 51.
        search.lookingForAgeStartSpinner.setSelection(49 - 18);
        search.lookingForAgeEndSpinner.setSelection(51 - 18);
        // The map assertion below expects position 4 to carry the place code "4".
        search.placeSpinner.setSelection(4);
        search.getView().findViewById(R.id.buttonSearch).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        HashMap<?, ?> map = (HashMap<?, ?>) intent.getSerializableExtra("search_map");
        assertEquals("f", map.get("gender"));
        assertEquals("4", map.get("place"));
        // The higher age gives the earlier birth date, so age 51 bounds birth_date_start and age
        // 49 bounds birth_date_end.
        assertEquals(Helper.AgeToMinBirthDate("51"), map.get("birth_date_start"));
        assertEquals(Helper.AgeToMaxBirthDate("49"), map.get("birth_date_end"));

        // The intent that the search started is handed to the result activity, as if the app had
        // launched it.
        ProfileSearchResultActivity results = Robolectric.buildActivity(ProfileSearchResultActivity.class, intent).setup().get();
        waitFor(() -> usernames(results.listView).contains(found));
        assertFalse(usernames(results.listView).contains(younger));
        int count = usernames(results.listView).size();
        results.showMoreButton.performClick();
        // The wait ends once loading is over and the button is back; the row count must then be
        // unchanged.
        waitFor(() -> results.progressBar.getVisibility() == View.GONE && results.showMoreButton.getVisibility() == View.VISIBLE);
        assertEquals(count, usernames(results.listView).size());
    }

    @Test
    public void searchByPartOfAUsernameOpensTheProfile() throws Exception {
        String wanted = signUp("unique").username;
        MainActivity activity = menu();
        View search = open(activity, "Search").getView();
        ((EditText) search.findViewById(R.id.editTextUsername)).setText(wanted.substring(3));
        search.findViewById(R.id.buttonSearchUsername).performClick();
        ListView list = (ListView) search.findViewById(R.id.listView);
        waitFor(() -> usernames(list).size() == 1);
        assertEquals(wanted, usernames(list).get(0));

        // A tap on row 0, the only result, with no item view passed.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(wanted, intent.getStringExtra("username"));
    }

    @Test
    public void showAProfileWithItsFavoriteButtonsAndLinks() throws Exception {
        // Gender m and place 1 appear below as "Male" and "London".
        String shown = profile("shown", "gender", "m", "birth_date", birthDate(34), "place", "1", "bio", "Loves hiking").username;
        // The viewer is signed in last, so the favorite buttons act for the viewer on shown's
        // profile.
        signUp("viewer");
        // Clearing the log makes the first "Analytics" entry the screen view of this activity.
        ShadowLog.clear();
        ShowProfileActivity activity = Robolectric.buildActivity(ShowProfileActivity.class,
                new Intent().putExtra("username", shown)).setup().get();
        View add = activity.findViewById(R.id.buttonAddToFavorites);
        View delete = activity.findViewById(R.id.buttonDeleteFromFavorites);
        // Both the profile text and the favorite state must have arrived before the checks.
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.textViewDescription).length() > 0
                && add.getVisibility() == View.VISIBLE);
        assertEquals(shown, text(activity.getWindow().getDecorView(), R.id.textViewUsername));
        assertEquals("Loves hiking", text(activity.getWindow().getDecorView(), R.id.textViewBio));
        assertEquals("Male, 34, London", text(activity.getWindow().getDecorView(), R.id.textViewDescription));
        // A profile that is not yet a favorite shows only the add button; each click swaps the two
        // buttons.
        assertEquals(View.GONE, delete.getVisibility());
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("/profile_show/" + shown));

        add.performClick();
        waitFor(() -> delete.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, add.getVisibility());
        delete.performClick();
        waitFor(() -> add.getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.buttonReportUser).performClick();
        SendFeedbackActivity report = Robolectric.buildActivity(SendFeedbackActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The report form opens with the reported username followed by " - ".
        assertEquals(shown + " - ", report.editText.getText().toString());
        activity.findViewById(R.id.buttonSendMessage).performClick();
        assertEquals(shown, shadowOf(activity).getNextStartedActivity().getStringExtra("talking_to"));
        activity.findViewById(R.id.buttonBigPicture).performClick();
        // The big picture URL is the image base URL, the username and ".jpg".
        assertEquals(SimpleConstants.SIMPLE_IMAGE_PROFILE_URL + shown + ".jpg",
                shadowOf(activity).getNextStartedActivity().getStringExtra("image_url"));
    }

    @Test
    public void myProfileShowsTheOwnProfile() throws Exception {
        // Place 3 appears as "Birmingham" in the description.
        User me = profile("mine", "bio", "Two kids", "gender", "f", "birth_date", birthDate(29), "place", "3");
        MainActivity activity = menu();
        View profile = open(activity, "My profile").getView();
        // The exact text is awaited, not just any text, so the own profile has loaded, not an
        // empty or earlier one.
        waitFor(() -> text(profile, R.id.textViewDescription).equals("Female, 29, Birmingham"));
        assertEquals(me.username, text(profile, R.id.textViewUsername));
        assertEquals("Two kids", text(profile, R.id.textViewBio));

        profile.findViewById(R.id.buttonUpdate).performClick();
        assertEquals(ProfileUpdateActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateProfileFromTheFilledForm() throws Exception {
        // No birth date is given here; the date picker sets one below.
        User me = profile("upd", "bio", "Old bio", "gender", "m", "looking_for_female", "1",
                "looking_for_age_start", "30", "looking_for_age_end", "40", "place", "1");
        ProfileUpdateActivity activity = Robolectric.buildActivity(ProfileUpdateActivity.class).setup().get();
        // The form is the fragment that the activity placed in android.R.id.content.
        ProfileUpdateFragment form = (ProfileUpdateFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // More than one place means the list has loaded, so setSelection(5) below reaches a real
        // place.
        waitFor(() -> form.placeSpinner.getCount() > 1);
        assertEquals("Old bio", form.bioEditText.getText().toString());
        assertEquals(R.id.radioMale, form.genderRadioGroup.getCheckedRadioButtonId());
        assertTrue(form.lookingForFemaleCheckBox.isChecked() && !form.lookingForMaleCheckBox.isChecked());
        assertEquals("30", form.lookingForAgeStartSpinner.getSelectedItem());
        assertEquals("40", form.lookingForAgeEndSpinner.getSelectedItem());
        assertEquals("1", ((ProfilePlace) form.placeSpinner.getSelectedItem()).Code);

        form.bioEditText.setText("New bio");
        form.genderRadioGroup.check(R.id.radioFemale);
        form.lookingForMaleCheckBox.setChecked(true);
        form.lookingForFemaleCheckBox.setChecked(false);
        form.placeSpinner.setSelection(5);
        form.setBirthDateButton.performClick();
        // Idling commits the dialog fragment, so it can be found by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((ProfileUpdateFragment.DatePickerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).onDateSet(null, 1990, 4, 17);
        assertEquals("17-05-1990", ProfileUpdateFragment.birthDateTextView.getText().toString());
        form.getView().findViewById(R.id.button).performClick();
        waitFor(() -> form.progressBar.getVisibility() == View.GONE);

        assertEquals("New bio", prefs().getString("bio", ""));
        assertEquals("5", prefs().getString("place", ""));
        // An unchecked "looking for female" is stored as "2", where profile() stored "1" for
        // checked.
        assertEquals("2", prefs().getString("looking_for_female", ""));
        ShowProfileActivity kept = Robolectric.buildActivity(ShowProfileActivity.class,
                new Intent().putExtra("username", me.username)).setup().get();
        waitFor(() -> text(kept.getWindow().getDecorView(), R.id.textViewBio).equals("New bio"));
        // The age comes from the stored birth_date through Helper.BirthDateToAge, so the expected
        // text holds on any run date.
        assertEquals("Female, " + Helper.BirthDateToAge(prefs().getString("birth_date", "")) + ", Glasgow",
                text(kept.getWindow().getDecorView(), R.id.textViewDescription));
    }

    /* A JPEG of this size picked in ProfilePhotoUploadActivity, which uploads it */
    static ProfilePhotoUploadActivity uploadPhoto(int width, File jpeg) throws Exception {
        // Only the width varies, 30 pixels high, so a test can tell its own photo by its width.
        ImageIO.write(new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        ProfilePhotoUploadActivity activity = Robolectric.buildActivity(ProfilePhotoUploadActivity.class).setup().get();
        // The activity asks for a picker at setup, and this must be an ACTION_GET_CONTENT intent.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returning the file's URI as the picked content starts the upload.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        // The activity finishing marks the upload's end.
        waitFor(activity::isFinishing);
        return activity;
    }

    /* Ion loads an image when its view is drawn */
    static boolean shows(ImageView imageView, int width) {
        // A bare Canvas suffices to run draw; the width then checks that this photo, not some
        // other image, is shown.
        imageView.draw(new Canvas());
        return imageView.getDrawable() != null && imageView.getDrawable().getIntrinsicWidth() == width;
    }

    @Test
    public void uploadProfilePhoto() throws Exception {
        signUp("photo");
        File jpeg = File.createTempFile("picked", ".jpg");
        ProfilePhotoUploadActivity activity = uploadPhoto(40, jpeg);
        assertTrue(Helper.isProfilePhotoChosen(activity));
        // The picked file must be copied byte for byte to profile.jpg in the app's data directory.
        assertArrayEquals(Files.readAllBytes(jpeg.toPath()),
                Files.readAllBytes(new File(activity.getApplicationInfo().dataDir, "profile.jpg").toPath()));
        assertTrue(ShadowToast.showedToast("Update Complete!"));

        View profile = open(menu(), "My profile").getView();
        ImageView photo = (ImageView) profile.findViewById(R.id.imageView);
        waitFor(() -> shows(photo, 40));
    }

    @Test
    public void bigPictureShowsThePhoto() throws Exception {
        User me = signUp("big");
        // Width 60 here, unlike 40 in the other photo test, identifies this upload in the viewer.
        uploadPhoto(60, File.createTempFile("picked", ".jpg"));
        PhotoViewActivity activity = Robolectric.buildActivity(PhotoViewActivity.class, new Intent()
                .putExtra("image_url", SimpleConstants.SIMPLE_IMAGE_PROFILE_URL + me.username + ".jpg")).setup().get();
        // The photo view is the first child of the activity's content.
        ImageView photo = (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> shows(photo, 60));
    }
}
