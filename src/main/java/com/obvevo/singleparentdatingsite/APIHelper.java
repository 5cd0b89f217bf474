/*
 * Wraps every network call the app makes to two back ends, using Ion for the HTTP requests and
 * org.json to read the replies. A chat service trades a username and password for a "melon_token".
 * The dating API trades that token for a "simple_token", which most later calls pass as "token".
 * Sign-in and sign-up follow the same chain: loginUser or melonCreateUser stores melon_token and
 * username in the default SharedPreferences, then simpleGetToken stores simple_token and opens
 * MainActivity. Each other method fills lists, adapters and views supplied by the caller from its
 * async callback. In those callbacks a null result means the request failed, and errors are
 * reported by toast or modal alert rather than returned.
 */
package com.obvevo.singleparentdatingsite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, and every method is static and returns before its request completes. Callers
 * learn the outcome only through the views, lists and preference keys that the callback later
 * changes.
 */
public class APIHelper {

    /**
     * Trades credentials for a chat-service token, then chains into simpleGetToken, which hides
     * the progress bar and opens the main screen on success. The caller is expected to have made
     * progressBarCenter visible, and every failure branch here hides it again. The password is
     * read only while the request is built, so it is not captured by the callback.
     */
    public static void loginUser(final Context c,
                                 final ProgressBar progressBarCenter,
                                 final String username, String password) {
        // Fetched before the request is sent so the callback can write both keys without looking
        // the preferences up again.
        final SharedPreferences sharedPreferences
                = PreferenceManager.getDefaultSharedPreferences(c);
        Ion.with(c)
                .load("https://chat-service.example/api/1/get_user_token")
                .setBodyParameter("username", username)
                .setBodyParameter("password", password)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Ion hands over a null result when the request itself fails, with the
                        // cause in e, which is not read. A modal alert is used here rather than a
                        // toast so that the failure cannot be missed.
                        if (result == null) {
                            showAlert(c, "Login Error", "Network or other error.");
                            progressBarCenter.setVisibility(View.GONE);
                            return;
                        }

                        Log.d("getusertoken", "response received");

                        try {
                            JSONObject jo = new JSONObject(result);
                            // A rejected login is signalled by the mere presence of an "error"
                            // key, whatever its value. Checking it first keeps such a reply from
                            // reaching getString("token") and turning into the generic JSON error
                            // below.
                            if (jo.has("error")) {
                                progressBarCenter.setVisibility(View.GONE);
                                Toast.makeText(c, "Error, check your username or password.", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // getString throws JSONException when "token" is absent, so a reply
                            // with neither "error" nor "token" ends in the catch block with the
                            // plain "Error." toast.
                            String token = jo.getString("token");
                            // Two separate edits, each committed at once. commit writes
                            // synchronously, so melon_token and username are stored before the
                            // second request starts, and any later screen can rely on them after a
                            // successful chain.
                            sharedPreferences.edit().putString("melon_token", token).commit();
                            sharedPreferences.edit().putString("username", username).commit();

                            // The progress bar is deliberately left visible; the chained call
                            // hides it whichever way it ends.
                            simpleGetToken(c, progressBarCenter, token);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            progressBarCenter.setVisibility(View.GONE);
                            Toast.makeText(c, "Error.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Exchanges a melon_token for the dating API's own token, saved as "simple_token", which the
     * other methods take as their token argument. On success it is the step that ends the sign-in
     * chain, by hiding the progress bar and starting MainActivity.
     */
    public static void simpleGetToken(final Context c,
                                      final ProgressBar progressBarCenter,
                                      final String melon_token) {
        final SharedPreferences sharedPreferences
                = PreferenceManager.getDefaultSharedPreferences(c);
        Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_parent/melon_signin")
                .setBodyParameter("melon_token", melon_token)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Same null-result rule as loginUser; the alert is titled for login
                        // because both sign-in and sign-up reach this method.
                        if (result == null) {
                            showAlert(c, "Login Error", "Network or other error.");
                            progressBarCenter.setVisibility(View.GONE);
                            return;
                        }

                        Log.d("simplegettoken", "response received");

                        try {
                            JSONObject jo = new JSONObject(result);
                            // As in loginUser, any "error" key counts as failure, checked before
                            // the token is read.
                            if (jo.has("error")) {
                                progressBarCenter.setVisibility(View.GONE);
                                Toast.makeText(c, "Error, check your username or password?", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            String token = jo.getString("token");
                            // Stored before MainActivity starts, so that screen finds the token
                            // already in the preferences.
                            sharedPreferences.edit().putString("simple_token", token).commit();
                            progressBarCenter.setVisibility(View.GONE);
                            Intent intent = new Intent(c, MainActivity.class);
                            // NEW_TASK is required because c may be a non-Activity context, and
                            // starting an activity from such a context needs it. CLEAR_TOP closes
                            // any activities above an existing MainActivity in the task, so Back
                            // does not return to the sign-in screens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            c.startActivity(intent);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            progressBarCenter.setVisibility(View.GONE);
                            Toast.makeText(c, "Error.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Registers a new chat-service account and, when the reply holds a token, stores it like
     * loginUser and chains into simpleGetToken. The extra "shuffle_available" field is always sent
     * as "2". Success is judged by the presence of "token", not by the absence of "error" as in
     * loginUser.
     */
    public static void melonCreateUser(final Context c,
                                       final ProgressBar progressBarCenter,
                                       final String username, String password, String email) {
        final SharedPreferences sharedPreferences
                = PreferenceManager.getDefaultSharedPreferences(c);
        Ion.with(c)
                .load("https://chat-service.example/api/1/create_user")
                .setBodyParameter("username", username)
                .setBodyParameter("password", password)
                .setBodyParameter("email", email)
                .setBodyParameter("shuffle_available", "2")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A null result is a transport failure; the alert text tags it with "#3"
                        // to tell it apart from the server-side "#2" error below.
                        if (result == null) {
                            showAlert(c, "Account Creation", "Connection or other problems(#3)");
                            progressBarCenter.setVisibility(View.GONE);
                            return;
                        }

                        try {
                            JSONObject jo = new JSONObject(result);
                            // Without a token the bar is hidden in every case.
                            // username_not_available gets its own alert, and any other error value
                            // gets the generic "#2" alert. A reply with neither key returns
                            // silently, with only the bar hidden.
                            if (!jo.has("token")) {
                                progressBarCenter.setVisibility(View.GONE);
                                if (jo.has("error")) {
                                    if (jo.getString("error").equals("username_not_available"))
                                        showAlert(c, "Username Not Available", "Please choose another username.");
                                    else
                                        showAlert(c, "Account Creation", "Error occurred(#2)");
                                }
                                return;
                            }

                            String token = jo.getString("token");
                            // The toast appears as soon as the account exists, before the
                            // dating-API token is fetched, so a later failure in simpleGetToken
                            // still follows a "Signup Complete!" message.
                            Toast.makeText(c, "Signup Complete!", Toast.LENGTH_SHORT).show();
                            sharedPreferences.edit().putString("melon_token", token).commit();
                            sharedPreferences.edit().putString("username", username).commit();

                            // As in loginUser, the bar stays visible until simpleGetToken
                            // finishes.
                            simpleGetToken(c, progressBarCenter, token);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            progressBarCenter.setVisibility(View.GONE);
                            Toast.makeText(c, "Error.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Sends a partial profile update: only the nine keys checked below are copied from map, and
     * any other keys are ignored. A key absent from map is not sent at all, while a key present
     * with an empty string is sent empty. Passing a non-null activity closes that screen after a
     * successful update; null keeps it open.
     */
    public static void profileUpdate(final Context c,
                                     final ProgressBar progressBarCenter,
                                     String simple_token,
                                     final HashMap<String, String> map,
                                     final Activity activity) {
        // setBodyParameter returns the form-body builder, which is kept in b so the optional
        // fields below can be added one by one before the request starts at asString.
        Builders.Any.U b = Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_parent/profile_update")
                .setBodyParameter("token", simple_token);

        // Example: map {"bio":"hi","place":"12"} produces a body of token, bio=hi and place=12,
        // and nothing else.
        if (map.containsKey("bio"))
            b.setBodyParameter("bio", map.get("bio"));
        if (map.containsKey("gender"))
            b.setBodyParameter("gender", map.get("gender"));
        if (map.containsKey("looking_for_male"))
            b.setBodyParameter("looking_for_male", map.get("looking_for_male"));
        if (map.containsKey("looking_for_female"))
            b.setBodyParameter("looking_for_female", map.get("looking_for_female"));
        if (map.containsKey("place"))
            b.setBodyParameter("place", map.get("place"));
        if (map.containsKey("looking_for_age_start"))
            b.setBodyParameter("looking_for_age_start", map.get("looking_for_age_start"));
        if (map.containsKey("looking_for_age_end"))
            b.setBodyParameter("looking_for_age_end", map.get("looking_for_age_end"));
        if (map.containsKey("birth_date"))
            b.setBodyParameter("birth_date", map.get("birth_date"));
        if (map.containsKey("gcm_reg_id"))
            b.setBodyParameter("gcm_reg_id", map.get("gcm_reg_id"));

        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Logs the whole map and the raw reply on every completion, including a
                        // null reply.
                        Log.d("API UPDATE PROFILE MAP", "->" + map.toString());
                        Log.d("API UPDATE PROFILE RESULT", "->" + result);
                        if (result == null) {
                            showAlert(c, "Profile Update", "Connection or other problems(#3)");
                            progressBarCenter.setVisibility(View.GONE);
                            return;
                        }

                        try {
                            JSONObject jo = new JSONObject(result);
                            // Any "error" key is treated as failure; its value is not shown to the
                            // user.
                            if (jo.has("error")) {
                                showAlert(c, "Error.", "Error occurred(#2)");
                                progressBarCenter.setVisibility(View.GONE);
                                return;
                            }

                            // The bar is hidden in every branch separately, because each branch
                            // returns early.
                            progressBarCenter.setVisibility(View.GONE);
                            Toast.makeText(c, "Update Complete!", Toast.LENGTH_SHORT).show();
                            // A null activity skips the finish, leaving the user on the current
                            // screen after the toast.
                            if (activity != null) activity.finish();
                        } catch (JSONException e1) {
                            // A reply that is not a JSON object lands here.
                            showAlert(c, "Error.", "Unpredicted error.");
                            progressBarCenter.setVisibility(View.GONE);
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Refreshes the user's last-seen time on the dating API and, when a push registration ID can
     * be obtained, sends it to both back ends. The work runs in an AsyncTask because
     * GoogleCloudMessaging.register blocks on network I/O and must stay off the main thread.
     * Neither reply is read, so the caller gets no result and no error.
     */
    public static void updateLastSeen(final Context c, final String simple_token, final String melon_token) {
        // Raw AsyncTask with no parameters or result; execute() is called with no arguments.
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(c);
                // Starts empty so that a failed registration leaves it empty, which makes both
                // checks below skip the ID.
                String gcm_reg_id = "";
                try {
                    // Blocks this background thread until registration returns or throws; an
                    // IOException is only logged, and the last-seen update is still sent without
                    // the ID.
                    gcm_reg_id = gcm.register(
                            "YOUR_GCM_SENDER_ID_1",
                            "YOUR_GCM_SENDER_ID_2",
                            "YOUR_GCM_SENDER_ID_3");
                } catch (IOException e) {
                    Log.d("GCM_ERROR", "error", e);
                    e.printStackTrace();
                }

                Builders.Any.U b = Ion.with(c)
                        .load("https://dating-api.example:8081/api/1/simple_parent/update_last_seen")
                        .setBodyParameter("token", simple_token);

                // The ID goes into the last-seen request only when registration produced one.
                if (!TextUtils.isEmpty(gcm_reg_id))
                    b.setBodyParameter("gcm_reg_id", gcm_reg_id);

                // The callback is empty: the request is started by asString, and its reply is not
                // looked at.
                b.asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {

                            }
                        });

                // The chat service receives the ID together with melon_token and the fixed
                // namespace "simple_parent". asString with no callback starts the request without
                // waiting for it.
                if (!TextUtils.isEmpty(gcm_reg_id))
                    Ion.with(c)
                            .load("https://chat-service.example/api/1/update_gcm_id_with_namespace")
                            .setBodyParameter("token", melon_token)
                            .setBodyParameter("namespace", "simple_parent")
                            .setBodyParameter("gcm_reg_id", gcm_reg_id)
                            .asString();

                // Nothing is passed back; the AsyncTask has no result to deliver.
                return null;
            }
        }.execute();

    }

    /**
     * Uploads a profile picture as a multipart form. If no file exists at pic_file_path, the
     * request is still sent with the token alone. c must be an Activity, because on success it is
     * cast to Activity and finished; any other context type throws ClassCastException there.
     */
    public static void profilePhotoUpdate(final Context c,
                                          final TextView textView,
                                          final ProgressBar progressBarCenter,
                                          String simple_token, String pic_file_path) {
        // Multipart builder, unlike the form-body builders the other methods use, because a file
        // is attached.
        Builders.Any.M b = Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_parent/profile_photo_update")
                .setMultipartParameter("token", simple_token);

        File file = new File(pic_file_path);
        // The existence check keeps Ion from being given a path that cannot be read; the File is
        // rebuilt from the same path for the upload.
        if (file.exists())
            b.setMultipartFile("photo", new File(pic_file_path));

        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Both the progress bar and the status text are hidden before the result
                        // is checked, so every outcome, failed or successful, hides them.
                        progressBarCenter.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);

                        if (result == null) {
                            showAlert(c, "Profile Photo Update", "Connection or other problems(#3)");
                            return;
                        }

                        try {
                            JSONObject jo = new JSONObject(result);
                            // Any "error" key means failure; the screen stays open so the user can
                            // try again.
                            if (jo.has("error")) {
                                showAlert(c, "Error.", "Error occurred(#2)");
                                return;
                            }

                            // The cast on the next line is why c must be an Activity.
                            Toast.makeText(c, "Update Complete!", Toast.LENGTH_SHORT).show();
                            ((Activity) c).finish();
                        } catch (JSONException e1) {
                            // A reply that is not a JSON object lands here; the bar and text are
                            // already hidden.
                            showAlert(c, "Error.", "Unpredicted error.");
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Loads the place list without a token and rebuilds profilePlaceList. A prompt entry with Code
     * "0" comes first, then the server's entries in reply order. It then selects
     * selected_place_code in the spinner if that code is present. The list and adapter belong to
     * the caller, who must have attached the adapter to the spinner for the update to show.
     */
    public static void getPlaces(final Context c,
                                 final String simple_token,
                                 final Spinner spinner,
                                 final ProfilePlaceAdapter profilePlaceAdapter,
                                 final List<ProfilePlace> profilePlaceList,
                                 final String selected_place_code) {
        Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_parent/get_places")
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // On failure the list and spinner are left as they were; only a toast is shown.
                if (result == null) {
                    Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    JSONArray jsonArray = new JSONArray(result);
                    int length = jsonArray.length();
                    // Cleared only after the reply parsed as an array, so a reply that is not an
                    // array leaves the previous list intact. getString throws for an element that
                    // lacks Code or Name.
                    profilePlaceList.clear();
                    ProfilePlace pp = new ProfilePlace();
                    // The prompt entry always sits at index 0, so server entries start at index 1.
                    pp.Code = "0";
                    pp.Name = c.getString(R.string.choose_place);
                    profilePlaceList.add(pp);
                    for (int i = 0; i < length; i++) {
                        ProfilePlace pp1 = new ProfilePlace();
                        pp1.Code = jsonArray.getJSONObject(i).getString("Code");
                        pp1.Name = jsonArray.getJSONObject(i).getString("Name");
                        profilePlaceList.add(pp1);
                    }
                    // The adapter is notified before selection so the spinner already holds the
                    // new items when setSelection indexes into them.
                    profilePlaceAdapter.notifyDataSetChanged();

                    // A null or empty code skips selection, leaving the spinner on whatever it
                    // showed.
                    if (!TextUtils.isEmpty(selected_place_code)) {
                        // The loop does not break, so the last match wins. Example: codes
                        // ["0","5","7"] with selected "7" give index 2. A selected code of "0"
                        // matches the prompt at index 0.
                        int chosen_index = -1;
                        for (int i = 0; i < profilePlaceList.size(); i++) {
                            if (profilePlaceList.get(i).Code.equals(selected_place_code))
                                chosen_index = i;
                        }
                        if (chosen_index != -1) {
                            // A code found nowhere keeps -1 and changes nothing; false turns off
                            // the selection animation.
                            spinner.setSelection(chosen_index, false);
                        }
                    }
                } catch (JSONException e1) {
                    Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs a filtered profile search. showMoreButton also serves as the paging switch. When it is
     * non-null, the current list size is sent as the offset and results are appended. When it is
     * null, the request is a fresh search and the list is cleared once the reply parses. Only the
     * seven filter keys checked below are sent from map.
     */
    public static void profileSearch(final Context c,
                                     final ProgressBar progressBar,
                                     final HashMap<String, String> map,
                                     final ListView listView,
                                     final ResultProfileAdapter resultProfileAdapter,
                                     final List<ResultProfile> resultProfileList,
                                     final Button showMoreButton) {
        Builders.Any.B b = Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_parent/search_profiles");

        // The button is hidden while a page loads and shown again in the callback whatever the
        // outcome. Example: a list holding 20 profiles sends offset "20".
        if (showMoreButton != null) {
            showMoreButton.setVisibility(View.GONE);
            b.setBodyParameter("offset", String.valueOf(resultProfileList.size()));
        }

        if (map.containsKey("gender"))
            b.setBodyParameter("gender", map.get("gender"));
        if (map.containsKey("looking_for_male"))
            b.setBodyParameter("looking_for_male", map.get("looking_for_male"));
        if (map.containsKey("looking_for_female"))
            b.setBodyParameter("looking_for_female", map.get("looking_for_female"));
        if (map.containsKey("place"))
            b.setBodyParameter("place", map.get("place"));
        if (map.containsKey("birth_date_start"))
            b.setBodyParameter("birth_date_start", map.get("birth_date_start"));
        if (map.containsKey("birth_date_end"))
            b.setBodyParameter("birth_date_end", map.get("birth_date_end"));
        if (map.containsKey("looking_for_age"))
            b.setBodyParameter("looking_for_age", map.get("looking_for_age"));

        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The progress bar and the button are restored before the null check, so a
                        // failed request also brings them back.
                        progressBar.setVisibility(View.GONE);
                        if (showMoreButton != null)
                            showMoreButton.setVisibility(View.VISIBLE);
                        if (result == null) {
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            int length = jsonArray.length();
                            // A fresh search clears only after the reply parsed, so a bad reply
                            // keeps the old results on screen.
                            if (showMoreButton == null)
                                resultProfileList.clear();
                            for (int i = 0; i < length; i++) {
                                ResultProfile r = new ResultProfile();
                                // optString with "" as default lets entries with missing fields
                                // through; getJSONObject still throws if an element is not an
                                // object.
                                r.Username = jsonArray.getJSONObject(i).optString("username", "");
                                r.Bio = jsonArray.getJSONObject(i).optString("bio", "");
                                r.BirthDate = jsonArray.getJSONObject(i).optString("birth_date", "");
                                r.Photo = jsonArray.getJSONObject(i).optString("photo", "");
                                r.Place = jsonArray.getJSONObject(i).optString("place", "");
                                resultProfileList.add(r);
                            }
                            resultProfileAdapter.notifyDataSetChanged();

                            // Replaced on every successful load. It reads the list at click time,
                            // so a position maps to the current contents, provided the adapter
                            // shows the list in its own order.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    String username = resultProfileList.get(position).Username;
                                    Intent intent = new Intent(c, ShowProfileActivity.class);
                                    intent.putExtra("username", username);
                                    c.startActivity(intent);
                                }
                            });
                        } catch (JSONException e1) {
                            Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Pages through the latest profiles with no filters and no token, using the same rule as
     * profileSearch: a non-null showMoreButton sends the list size as offset and appends, while
     * null clears the list and starts from the beginning.
     */
    public static void latestProfiles(final Context c,
                                      final ProgressBar progressBar,
                                      final ListView listView,
                                      final ResultProfileAdapter resultProfileAdapter,
                                      final List<ResultProfile> resultProfileList,
                                      final Button showMoreButton) {
        Builders.Any.B b = Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_parent/latest_profiles");

        if (showMoreButton != null) {
            // Example: after two pages of 20 profiles each, the offset sent is "40".
            b.setBodyParameter("offset", String.valueOf(resultProfileList.size()));
            showMoreButton.setVisibility(View.GONE);
        }
        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        progressBar.setVisibility(View.GONE);
                        // Shown again in every outcome, so the user can retry after a failed page.
                        if (showMoreButton != null)
                            showMoreButton.setVisibility(View.VISIBLE);
                        if (result == null) {
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            int length = jsonArray.length();
                            // A fresh load clears only once the reply is known to be an array.
                            if (showMoreButton == null)
                                resultProfileList.clear();
                            for (int i = 0; i < length; i++) {
                                ResultProfile r = new ResultProfile();
                                r.Username = jsonArray.getJSONObject(i).optString("username", "");
                                r.Bio = jsonArray.getJSONObject(i).optString("bio", "");
                                r.BirthDate = jsonArray.getJSONObject(i).optString("birth_date", "");
                                r.Photo = jsonArray.getJSONObject(i).optString("photo", "");
                                r.Place = jsonArray.getJSONObject(i).optString("place", "");
                                resultProfileList.add(r);
                            }
                            resultProfileAdapter.notifyDataSetChanged();

                            // Same click behaviour as the search: the list entry at the clicked
                            // position supplies the username for ShowProfileActivity.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    String username = resultProfileList.get(position).Username;
                                    Intent intent = new Intent(c, ShowProfileActivity.class);
                                    intent.putExtra("username", username);
                                    c.startActivity(intent);
                                }
                            });
                        } catch (JSONException e1) {
                            Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Loads the user's favourites. Unlike the paged methods it never clears resultProfileList, so
     * each call appends to what the list already holds, and a caller that reloads must empty the
     * list first.
     */
    public static void favoriteList(final Context c,
                                    String token,
                                    final ProgressBar progressBar,
                                    final ListView listView,
                                    final ResultProfileAdapter resultProfileAdapter,
                                    final List<ResultProfile> resultProfileList) {
        Builders.Any.B b = Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_parent/favorite_list");

        // The token identifies whose favourites are returned.
        b.setBodyParameter("token", token);

        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Hidden before the null check so it disappears on failure too.
                        progressBar.setVisibility(View.GONE);
                        if (result == null) {
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            int length = jsonArray.length();
                            // Each entry fills the same five fields as in the search methods, with
                            // "" for any missing key.
                            for (int i = 0; i < length; i++) {
                                ResultProfile r = new ResultProfile();
                                r.Username = jsonArray.getJSONObject(i).optString("username", "");
                                r.Bio = jsonArray.getJSONObject(i).optString("bio", "");
                                r.BirthDate = jsonArray.getJSONObject(i).optString("birth_date", "");
                                r.Photo = jsonArray.getJSONObject(i).optString("photo", "");
                                r.Place = jsonArray.getJSONObject(i).optString("place", "");
                                resultProfileList.add(r);
                            }
                            resultProfileAdapter.notifyDataSetChanged();

                            // Replaced after each successful load; it reads the list at click
                            // time.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    String username = resultProfileList.get(position).Username;
                                    Intent intent = new Intent(c, ShowProfileActivity.class);
                                    intent.putExtra("username", username);
                                    c.startActivity(intent);
                                }
                            });
                        } catch (JSONException e1) {
                            Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Loads the profiles that have favourited the user. It works exactly like favoriteList against
     * a different endpoint, and it too appends without clearing.
     */
    public static void peopleFavoritedMeList(final Context c,
                                             String token,
                                             final ProgressBar progressBar,
                                             final ListView listView,
                                             final ResultProfileAdapter resultProfileAdapter,
                                             final List<ResultProfile> resultProfileList) {
        Builders.Any.B b = Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_parent/favorited_me_list");

        b.setBodyParameter("token", token);

        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Hidden before the null check so it disappears on failure too.
                        progressBar.setVisibility(View.GONE);
                        if (result == null) {
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                ResultProfile r = new ResultProfile();
                                r.Username = jsonArray.getJSONObject(i).optString("username", "");
                                r.Bio = jsonArray.getJSONObject(i).optString("bio", "");
                                r.BirthDate = jsonArray.getJSONObject(i).optString("birth_date", "");
                                r.Photo = jsonArray.getJSONObject(i).optString("photo", "");
                                r.Place = jsonArray.getJSONObject(i).optString("place", "");
                                resultProfileList.add(r);
                            }
                            resultProfileAdapter.notifyDataSetChanged();

                            // Opens the clicked profile by the username stored in the list at that
                            // position.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    String username = resultProfileList.get(position).Username;
                                    Intent intent = new Intent(c, ShowProfileActivity.class);
                                    intent.putExtra("username", username);
                                    c.startActivity(intent);
                                }
                            });
                        } catch (JSONException e1) {
                            Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Adds favorited_username to the user's favourites and flips the two buttons. On success "add"
     * is hidden and "delete" shown. On a null reply or success false, "add" is made visible again.
     * A reply that is not JSON changes neither button.
     */
    public static void addToFavorites(final Context c,
                                      String token, String favorited_username,
                                      final Button addToFavoritesButton,
                                      final Button deleteFromFavoritesButton) {
        Builders.Any.B b = Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_parent/favorite_add");
        b.setBodyParameter("token", token);
        b.setBodyParameter("favorited_username", favorited_username);
        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result == null) {
                            addToFavoritesButton.setVisibility(View.VISIBLE);
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            // optBoolean falls back to false, so a reply without a "success" key
                            // counts as failure.
                            Boolean success = new JSONObject(result).optBoolean("success", false);
                            if (success) {
                                addToFavoritesButton.setVisibility(View.GONE);
                                deleteFromFavoritesButton.setVisibility(View.VISIBLE);
                            } else
                                addToFavoritesButton.setVisibility(View.VISIBLE);
                        } catch (JSONException e1) {
                            Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Mirror of addToFavorites. On success "delete" is hidden and "add" shown; on a null reply or
     * success false, "delete" is shown again. A reply that is not JSON changes neither button.
     */
    public static void deleteFromFavorites(final Context c,
                                           String token, String favorited_username,
                                           final Button addToFavoritesButton,
                                           final Button deleteFromFavoritesButton) {
        Builders.Any.B b = Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_parent/favorite_delete");
        b.setBodyParameter("token", token);
        b.setBodyParameter("favorited_username", favorited_username);
        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result == null) {
                            deleteFromFavoritesButton.setVisibility(View.VISIBLE);
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            // A missing "success" key counts as failure, as in addToFavorites.
                            Boolean success = new JSONObject(result).optBoolean("success", false);
                            if (success) {
                                addToFavoritesButton.setVisibility(View.VISIBLE);
                                deleteFromFavoritesButton.setVisibility(View.GONE);
                            } else
                                deleteFromFavoritesButton.setVisibility(View.VISIBLE);
                        } catch (JSONException e1) {
                            Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sets the starting state of the add/delete button pair for one profile. On a null reply or a
     * non-JSON reply both buttons keep whatever visibility they had.
     */
    public static void isFavorited(final Context c,
                                   String token, String favorited_username,
                                   final Button addToFavoritesButton,
                                   final Button deleteFromFavoritesButton) {
        Builders.Any.B b = Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_parent/is_favorited");
        b.setBodyParameter("token", token);
        b.setBodyParameter("favorited_username", favorited_username);
        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result == null) {
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            // A missing key reads as false, which shows "add" and hides "delete".
                            boolean is_favorited = new JSONObject(result).optBoolean("is_favorited", false);
                            if (is_favorited) {
                                addToFavoritesButton.setVisibility(View.GONE);
                                deleteFromFavoritesButton.setVisibility(View.VISIBLE);
                            } else {
                                addToFavoritesButton.setVisibility(View.VISIBLE);
                                deleteFromFavoritesButton.setVisibility(View.GONE);
                            }
                        } catch (JSONException e1) {
                            Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts feedback text and closes the feedback screen on success. It takes SendFeedbackActivity
     * itself, rather than a Context, so it can finish that screen. success false and an unparsable
     * reply show the same "#5" toast and keep the screen open so the text is not lost.
     */
    public static void sendFeedback(final SendFeedbackActivity activity,
                                    String token, String text, final ProgressBar progressBar) {
        Builders.Any.B b = Ion.with(activity)
                .load("https://dating-api.example:8081/api/1/simple_parent/feedback_add");
        b.setBodyParameter("token", token);
        b.setBodyParameter("text", text);
        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Hidden before the null check so it disappears in every outcome.
                        progressBar.setVisibility(View.GONE);
                        if (result == null) {
                            Toast.makeText(activity, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            boolean success = new JSONObject(result).optBoolean("success", false);
                            if (success) {
                                Toast.makeText(activity, "Feedback sent.", Toast.LENGTH_SHORT).show();
                                activity.finish();
                            } else {
                                Toast.makeText(activity, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e1) {
                            Toast.makeText(activity, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Searches by part of a username without a token and appends the matches to the list. It
     * neither clears the list nor sets a click listener, so both are left to the caller.
     */
    public static void searchProfileWithUsername(final Context c,
                                                 String username_part,
                                                 final List<ResultProfile> resultProfileList,
                                                 final ResultProfileAdapter resultProfileAdapter,
                                                 final ProgressBar progressBar) {
        Builders.Any.B b = Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_parent/search_profile_with_username");
        b.setBodyParameter("username", username_part);
        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Hidden before the null check so it disappears on failure too.
                        progressBar.setVisibility(View.GONE);
                        if (result == null) {
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                ResultProfile r = new ResultProfile();
                                // Fields missing from an entry become "", as in the other profile
                                // lists.
                                r.Username = jsonArray.getJSONObject(i).optString("username", "");
                                r.Bio = jsonArray.getJSONObject(i).optString("bio", "");
                                r.BirthDate = jsonArray.getJSONObject(i).optString("birth_date", "");
                                r.Photo = jsonArray.getJSONObject(i).optString("photo", "");
                                r.Place = jsonArray.getJSONObject(i).optString("place", "");
                                resultProfileList.add(r);
                            }
                            resultProfileAdapter.notifyDataSetChanged();
                        } catch (JSONException e1) {
                            Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Loads the user's notifications and appends one Notification per array element to the
     * caller's list, without clearing it first.
     */
    public static void notificationList(final Context c,
                                        String token,
                                        final List<Notification> notificationList,
                                        final NotificationAdapter notificationAdapter,
                                        final ProgressBar progressBar) {
        Builders.Any.B b = Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_parent/notification_list");
        b.setBodyParameter("token", token);
        b.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Hidden before the null check so it disappears on failure too.
                        progressBar.setVisibility(View.GONE);
                        if (result == null) {
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                Notification n = new Notification();
                                // Each of the four fields defaults to "" when its key is missing.
                                n.Text = jsonArray.getJSONObject(i).optString("text", "");
                                n.ClickType = jsonArray.getJSONObject(i).optString("click_type", "");
                                n.ClickValue = jsonArray.getJSONObject(i).optString("click_value", "");
                                n.CreatedAt = jsonArray.getJSONObject(i).optString("created_at", "");
                                notificationList.add(n);
                            }
                            notificationAdapter.notifyDataSetChanged();
                        } catch (JSONException e1) {
                            Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fills a profile screen for one username. The name is shown at once, before the request. The
     * reply then sets the bio and a description joined with ", " from a gender label, an age and a
     * place, each added only when present. Finally the photo is loaded into imageView. Example:
     * gender "f", a non-empty birth_date and place "X" give the female label, the age string and
     * "X", separated by commas.
     */
    public static void showProfile(final Context c,
                                   String username,
                                   final ImageView imageView,
                                   final TextView usernameTextView,
                                   final TextView bioTextView,
                                   final TextView descriptionTextView) {
        usernameTextView.setText(username);
        // the username is a path segment, so it is encoded to keep it inside that segment
        Ion.with(c)
                .load("https://dating-api.example:8081/api/1/simple_parent/get_profile_info/" + Uri.encode(username))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // On failure only the username set above is shown; the other views keep
                        // their previous text.
                        if (result == null) {
                            Toast.makeText(c, "Connection or other problems(#4)", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            JSONObject jo = new JSONObject(result);
                            final String bio = jo.optString("bio", "");
                            final String birth_date = jo.optString("birth_date", "");
                            final String gender = jo.optString("gender", "");
                            final String place = jo.optString("place", "");
                            final String photo = jo.optString("photo", "");

                            bioTextView.setText(bio);

                            List<String> descList = new ArrayList<>();
                            // Only "m" and "f" add a label; any other gender value adds nothing to
                            // the description.
                            if (gender.equals("m")) descList.add(c.getString(R.string.male));
                            if (gender.equals("f")) descList.add(c.getString(R.string.female));
                            // The age text comes from Helper.BirthDateToAge and is added only when
                            // a birth date was returned.
                            if (!TextUtils.isEmpty(birth_date))
                                descList.add(Helper.BirthDateToAge(birth_date));
                            if (!TextUtils.isEmpty(place)) descList.add(place);
                            // With nothing present the description becomes an empty string, since
                            // joining an empty list yields "".
                            descriptionTextView.setText(TextUtils.join(", ", descList));

                            // Loads the photo URL taken from the reply; the launcher icon is shown
                            // until the bitmap arrives.
                            Ion.with(c)
                                    .load(photo)
                                    .withBitmap()
                                    .placeholder(R.drawable.ic_launcher)
                                    .intoImageView(imageView);
                        } catch (JSONException e1) {
                            Toast.makeText(c, "Connection or other problems(#5)", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shows a modal message with a single OK button that only dismisses it. setCancelable(false)
     * means Back and outside taps do not close it. Showing a dialog needs a window, so c has to be
     * an Activity context here.
     */
    private static void showAlert(Context c, String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
