/*
 * Group chat screen for one fixed room that talks to WSService only through broadcasts restricted
 * by MESSAGE_PERMISSION. Outgoing commands are CAYIR_MESSAGE_TO_SERVER intents whose "m" extra
 * reads "command|payload". Replies come back as CAYIR_MESSAGE_TO_CLIENT intents, handled by the
 * onNotice receiver, which is registered in onCreate and removed in onDestroy. onCreateView starts
 * the service, enters the room and logs in when a melon_token is stored, showing either the send
 * bar or the please-login panel. Received lines build up in chatContent, which outlives the view
 * and is shown again on each onResume.
 */
package com.obvevo.singleparentdatingsite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatFragment extends Fragment {

	/**
	 * Default shared preferences, read in onCreateView for the token and the username.
	 */
	SharedPreferences preferences;

	private ScrollView chatScrollView;
	private TextView textView;
	private ImageButton btnSendMessage;
	private EditText editMessage;
	private TextView onlineUserCountTextView;
	private LinearLayout linearLayoutPleaseLogin;
	private LinearLayout linearLayoutSendMessage;

	private JSONObject mAppJson;
	private DatabaseHelper mDatabaseHelper;
	private View view;
	private int last_selected = -1;

	String userToken;
	/**
	 * Sender id put in the "f" field of outgoing messages; it is built from the stored username
	 * and later replaced by the melon_auth_username reply, and stays null when neither is
	 * available.
	 */
	String ourUsernameCode;

	public final String STATIC_ROOM = SimpleConstants.CAYIR_ROOM;
	public final String STATIC_CODE = SimpleConstants.CAYIR_CODE;
	/**
	 * Chat text built from received messages; it is created in the first onResume and reused
	 * afterwards, so the conversation survives view recreation.
	 */
	private Editable chatContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// register the receiver for messages coming from the chat service
		IntentFilter iff = new IntentFilter(
				SimpleConstants.CAYIR_MESSAGE_TO_CLIENT);
		// Registered here rather than in onCreateView, so replies are handled for the whole life
		// of the fragment; only senders holding MESSAGE_PERMISSION can deliver to it.
		getActivity().registerReceiver(onNotice, iff, SimpleConstants.MESSAGE_PERMISSION, null);

		mDatabaseHelper = new DatabaseHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.fragment_groupchat, container, false);

		// Started on every view creation; the room and login commands below are broadcast right
		// after this call.
		getActivity().startService(new Intent(getActivity(), WSService.class));

		linearLayoutPleaseLogin = (LinearLayout) view
				.findViewById(R.id.linearLayoutPleaseLogin);
		linearLayoutSendMessage = (LinearLayout) view
				.findViewById(R.id.linearLayoutSendMessage);
		onlineUserCountTextView = (TextView) view
				.findViewById(R.id.onlineUserCount);

		Log.d("ROOM", "oncreate");

		chatScrollView = (ScrollView) view.findViewById(R.id.chatScrollView);
		textView = (TextView) view.findViewById(R.id.chatTextOutput);

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		// Enter CAYIR Room as STATIC_ROOM (communication room)
		wsEnterRoom(STATIC_ROOM);
		userToken = preferences.getString("melon_token", "");

		String username_raw = preferences.getString("username", "");

		if (!TextUtils.isEmpty(username_raw)) {
			// With username "anna" this gives STATIC_CODE + ".anna"; incoming sender ids are cut
			// at the dot, so the chat shows only "anna".
			ourUsernameCode = STATIC_CODE + "." + username_raw;
		}

		// This is for logging to Cayir
		if (!TextUtils.isEmpty(userToken) ) {
			wsLoginWithMelonToken(userToken);
			// Without a token the user can read the room, but the send bar stays hidden.
			linearLayoutSendMessage.setVisibility(View.VISIBLE);
			linearLayoutPleaseLogin.setVisibility(View.GONE);
		} else {
			linearLayoutSendMessage.setVisibility(View.GONE);
			linearLayoutPleaseLogin.setVisibility(View.VISIBLE);
		}

		editMessage = (EditText) view.findViewById(R.id.editMessage);
		btnSendMessage = (ImageButton) view.findViewById(R.id.btnSendMessage);
		btnSendMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String msg = editMessage.getText().toString();
				if (!TextUtils.isEmpty(msg)) {
					wsSendMessage(msg);
				}
				// The field is cleared even when nothing was sent; focus is requested in a posted
				// Runnable so it runs after the click has been handled.
				editMessage.setText("");
				editMessage.post(new Runnable() {
					@Override
					public void run() {
						editMessage.requestFocus();
					}
				});
			}
		});
		editMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button shows only while the field holds text.
				if (editMessage.getText().toString().length() > 0) {
					btnSendMessage.setVisibility(View.VISIBLE);
				} else {
					btnSendMessage.setVisibility(View.GONE);
				}
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("ROOM", "onresume");
		// On return, the saved chat text goes into the current TextView and is scrolled to the end
		// once layout has run.
		if (chatContent != null) {
			textView.setText(chatContent);
			chatScrollView.post(new Runnable() {
				@Override
				public void run() {
					chatScrollView.fullScroll(View.FOCUS_DOWN);
				}
			});
		} else {
			// Gives addJsonMessageToChat an empty buffer to append to.
			chatContent = new Editable.Factory().newEditable("");
		}

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		
		// unregister our receivers
		getActivity().unregisterReceiver(onNotice);
		super.onDestroy();
	}


	public void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	public void wsEnterRoom(String room_code) {
		Intent intent = new Intent(
				SimpleConstants.CAYIR_MESSAGE_TO_SERVER);
		intent.putExtra("m", "enter_room|" + room_code);
		getActivity().sendBroadcast(intent, SimpleConstants.MESSAGE_PERMISSION);
	}

	public void wsLoginWithMelonToken(String user_token) {
		Intent intent = new Intent(
				SimpleConstants.CAYIR_MESSAGE_TO_SERVER);
		// Payload reads "melon_auth|" + STATIC_CODE + "|" + token; the assigned sender id comes
		// back as a melon_auth_username reply.
		intent.putExtra("m", "melon_auth|" + STATIC_CODE + "|" + user_token);
		getActivity().sendBroadcast(intent, SimpleConstants.MESSAGE_PERMISSION);
	}

	public void wsLoginWithUsernameCode(String usernameCode) {
		Intent intent = new Intent(
				SimpleConstants.CAYIR_MESSAGE_TO_SERVER);
		intent.putExtra("m", "login_username|" + usernameCode);
		getActivity().sendBroadcast(intent, SimpleConstants.MESSAGE_PERMISSION);
	}
	public void wsLogout() {
		Intent intent = new Intent(
				SimpleConstants.CAYIR_MESSAGE_TO_SERVER);
		intent.putExtra("m", "logout_username|dummy");
		getActivity().sendBroadcast(intent, SimpleConstants.MESSAGE_PERMISSION);
	}

	public void wsSendMessage(String message) {
		// from code, room code, text
		JSONObject obj = new JSONObject();
		try {
			obj.put("f", ourUsernameCode);
			obj.put("r", STATIC_ROOM);
			obj.put("m", message);

			// The message "hi" becomes m|{"f":…,"r":…,"m":"hi"}; the receiving side splits on the
			// first pipe only, so pipes inside the JSON stay intact.
			String m = "m|" + obj.toString();

			Intent intent = new Intent(
					SimpleConstants.CAYIR_MESSAGE_TO_SERVER);
			intent.putExtra("m", m);
			getActivity().sendBroadcast(intent, SimpleConstants.MESSAGE_PERMISSION);
			Log.d("CYR-toserver", m);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void addJsonMessageToChat(String jsontext) {
		try {
			JSONObject msg = new JSONObject(jsontext);

			// Shows the second dot-separated part of the sender id, so "CODE.anna" is displayed as
			// "anna"; each field is HTML-decoded to plain text before being rebuilt as HTML below.
			String from = Html.fromHtml(msg.getString("f").split("\\.")[1])
					.toString();
			String room = Html.fromHtml(msg.getString("r")).toString();
			String message = Html.fromHtml(msg.getString("m")).toString();

			// Messages for any other room are dropped.
			if (room.equals(STATIC_ROOM)) {
				// Appends the bold sender name, then the text and a line break, and shows the
				// whole buffer again.
				chatContent.append(Html.fromHtml("<b>" + from + ":</b>" + message
						+ "<br/>"));
				textView.setText(chatContent);

				chatScrollView.post(new Runnable() {
					@Override
					public void run() {
						chatScrollView.fullScroll(View.FOCUS_DOWN);
						editMessage.requestFocus();

					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// handler for received Intents for the "cayir_message_to_client" event
	private BroadcastReceiver onNotice = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getStringExtra("m");
			Log.d("CYR", "onReceive called TOCLIENT:" + s);

			// Limit 2 splits at the first pipe only: "count|12" gives ["count", "12"], while a
			// string with no pipe has one part and is ignored.
			String[] parts = s.split("\\|", 2);

			if (parts.length >= 2) {
				Log.d("CYR", "0:" + parts[0] + " 1:" + parts[1]);
				// message
				if (parts[0].equals("m")) {
					String jsontext = parts[1];

					// Text message
					addJsonMessageToChat(jsontext);

				}// COUNT
				else if (parts[0].equals("count")) {
					onlineUserCountTextView.setText(parts[1]);
					Log.d("COUNT", parts[1]);
				} else if (parts[0].equals("send_message")) {
					// Only the flood-control error is shown to the user; other send_message
					// replies are dropped.
					if (parts[1].equals("error_flood_control")) {
						showToast("Wait until someone posts.");
					}
				} else if (parts[0].equals("melon_auth_username")) {
					// The assigned id replaces the one built from the stored username and is used
					// by later wsSendMessage calls.
					ourUsernameCode = parts[1];
				}

			}
		} // end onReceive
	};

}
