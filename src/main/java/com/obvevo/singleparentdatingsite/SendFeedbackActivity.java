/*
 * Shows a feedback form whose text field may be pre-filled from the launching intent's "text"
 * extra. On button press, it sends the field's content with the cached token through
 * APIHelper.sendFeedback and shows a progress bar during the request.
 */
package com.obvevo.singleparentdatingsite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

public class SendFeedbackActivity extends ActionBarActivity {

    EditText editText;
    ProgressBar progressBar;
    Button sendFeedbackButton;
    SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_feedback);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);


        editText = (EditText) findViewById(R.id.editText);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        sendFeedbackButton= (Button)findViewById(R.id.button);

        String text=getIntent().getStringExtra("text");
        if (!TextUtils.isEmpty(text)){
            // An extra of "Crash on login" becomes "Crash on login - ", so the user can type after
            // the prefix.
            editText.setText(text+" - ");
        }

        sendFeedbackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The progress bar is shown first and passed to sendFeedback; the token is an
                // empty string when none is cached, and each tap sends a new request.
                progressBar.setVisibility(View.VISIBLE);
                APIHelper.sendFeedback(SendFeedbackActivity.this, mSharedPreferences.getString("simple_token", ""), editText.getText().toString(), progressBar);
            }
        });
    }
}
