/*
 * Shows one private conversation and lets the user add lines to it. onCreate reads the partner's
 * name from the "talking_to" extra, replays the stored messages, marks the conversation seen and
 * registers onMessage for incoming broadcasts. onDestroy must unregister it. Sending broadcasts
 * the text to the socket service under MESSAGE_PERMISSION and echoes it locally under the stored
 * username. onMessage appends only lines whose sender matches talking_to, and marks the
 * conversation seen again.
 */
package com.obvevo.singleparentdatingsite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

public class ConversationActivity extends ActionBarActivity {

    String talking_to;
    DatabaseHelper mDatabaseHelper;
    TextView messagesTextView;
    EditText editMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        talking_to = getIntent().getStringExtra("talking_to");
        setTitle(talking_to);
        mDatabaseHelper = new DatabaseHelper(this);
        messagesTextView = (TextView) findViewById(R.id.chatTextOutput);
        editMessage = (EditText) findViewById(R.id.editMessage);

        // newest first from the database, shown oldest first
        List<Message> messages = mDatabaseHelper.getMessages(talking_to);
        // The list is walked backwards: with messages [c, b, a] from the database, i runs 2, 1, 0
        // and the view reads a, b, c.
        for (int i = messages.size() - 1; i >= 0; i--) {
            addLine(messages.get(i).from_user, messages.get(i).text);
        }
        // Opening the screen counts as reading everything replayed above, so this partner's
        // conversation no longer adds to the unseen count.
        mDatabaseHelper.setConversationSeen(talking_to);
        registerReceiver(onMessage, new IntentFilter(SimpleConstants.MELON_MESSAGE_TO_CLIENT),
                SimpleConstants.MESSAGE_PERMISSION, null);

        ((Button) findViewById(R.id.buttonSendMessage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editMessage.getText().toString();
                // Empty or null text sends nothing and leaves the field as it is.
                if (TextUtils.isEmpty(text)) return;
                Intent intent = new Intent(SimpleConstants.MELON_MESSAGE_TO_SERVER);
                intent.putExtra("to", talking_to);
                intent.putExtra("text", text);
                sendBroadcast(intent, SimpleConstants.MESSAGE_PERMISSION);
                // The local echo uses the stored username, or an empty name before one is stored.
                // The activity saves nothing itself, because MelonClientWrapper stores outgoing
                // messages when it handles the broadcast.
                addLine(PreferenceManager.getDefaultSharedPreferences(ConversationActivity.this)
                        .getString("username", ""), text);
                editMessage.setText("");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registerReceiver in onCreate; without it the receiver would outlive
        // the activity.
        unregisterReceiver(onMessage);
        super.onDestroy();
    }

    private void addLine(String from, String text) {
        messagesTextView.append(from + ": " + text + "\n");
    }

    private BroadcastReceiver onMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Messages from other users are skipped here. MelonClientWrapper has already saved
            // them, so they stay unseen in their own conversation.
            if (talking_to.equals(intent.getStringExtra("from"))) {
                addLine(talking_to, intent.getStringExtra("text"));
                mDatabaseHelper.setConversationSeen(talking_to);
            }
        }
    };
}
