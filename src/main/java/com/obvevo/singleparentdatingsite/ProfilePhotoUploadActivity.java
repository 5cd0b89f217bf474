/*
 * Lets the user pick an image, copies it into the app's data directory and uploads it as the
 * profile photo. onCreate opens the system content picker only on a fresh start, so a recreated
 * activity waits for the pending result instead of asking twice. onActivityResult copies the
 * picked stream to profile.jpg and previews that file. It then reveals the status and progress
 * views and passes them, with the stored "simple_token", to APIHelper.profilePhotoUpdate.
 */
package com.obvevo.singleparentdatingsite;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProfilePhotoUploadActivity extends ActionBarActivity {

    /**
     * This is the request code checked in onActivityResult; a result with any other code closes
     * the screen.
     */
    static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_photo_upload);

        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a foreign request or missing data all close the screen without
        // touching profile.jpg.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }

        // the chosen image becomes the profile photo file that the other screens read
        String pic_file = getApplicationInfo().dataDir + "/profile.jpg";
        // Try-with-resources closes both streams whether the copy finishes or throws.
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(pic_file)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the copy; each pass writes only
            // the n bytes actually read.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Toast.makeText(this, "Could not read the image.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ((ImageView) findViewById(R.id.imageView)).setImageBitmap(BitmapFactory.decodeFile(pic_file));
        TextView statusTextView = (TextView) findViewById(R.id.textViewStatus);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        statusTextView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // The views are made visible before the upload starts, so APIHelper can report progress
        // through them.
        APIHelper.profilePhotoUpdate(this, statusTextView, progressBar,
                PreferenceManager.getDefaultSharedPreferences(this).getString("simple_token", ""), pic_file);
    }
}
