/*
 * End-to-end tests of the group chat, private messages and push notifications. menuWithService
 * starts WSService the way the host would, and Peer plays a second user on the same socket
 * servers. otherAppHears registers a receiver in another package, to check that the app's chat
 * broadcasts, sent with MESSAGE_PERMISSION, never reach it. Replies arrive asynchronously, so each
 * step waits on views, the database or Peer's queue.
 */
package com.obvevo.singleparentdatingsite;

import static com.obvevo.singleparentdatingsite.Users.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /* The menu, and WSService started as the host starts it */
    static MainActivity menuWithService() {
        MainActivity activity = menu();
        // Robolectric only records started services, so the test builds WSService from the intent
        // MainActivity started and runs create and one start command itself.
        Robolectric.buildService(WSService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        return activity;
    }

    /* What another app on the device, holding none of this app's permissions, hears of these actions */
    static List<Intent> otherAppHears(String... actions) throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.other";
        // The package must be installed before createPackageContext can open a context for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        List<Intent> heard = new ArrayList<Intent>();
        // The receiver is registered with no permission, as a package outside the app would
        // register it.
        RuntimeEnvironment.getApplication().createPackageContext(other.packageName, 0).registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        heard.add(intent);
                    }
                }, filter);
        return heard;
    }

    @Test
    public void groupChatBetweenTwoMembers() throws Exception {
        User bob = signUp("gbob");
        User ann = signUp("gann");
        List<Intent> heard = otherAppHears(SimpleConstants.CAYIR_MESSAGE_TO_SERVER, SimpleConstants.CAYIR_MESSAGE_TO_CLIENT);
        GroupChatFragment chat = (GroupChatFragment) open(menuWithService(), "Group chat");
        View view = chat.getView();
        Peer bobClient = new Peer(SimpleConstants.CAYIR_WS_URL);
        // Bob enters the room and authenticates with his melon token. The reply naming his
        // username confirms this before the online count is checked.
        bobClient.send("enter_room|" + SimpleConstants.CAYIR_ROOM);
        bobClient.send("melon_auth|" + SimpleConstants.CAYIR_CODE + "|" + bob.melonToken);
        bobClient.await("melon_auth_username|" + SimpleConstants.CAYIR_CODE + "." + bob.username);
        // The count is two: ann through the app and bob through Peer.
        waitFor(() -> text(view, R.id.onlineUserCount).equals("2"));

        ((EditText) view.findViewById(R.id.editMessage)).setText("hello");
        view.findViewById(R.id.btnSendMessage).performClick();
        waitFor(() -> text(view, R.id.chatTextOutput).contains(ann.username + ":hello"));
        // Bob's socket must receive the posted text as an "m|" frame.
        assertTrue(bobClient.await("m|").contains("hello"));

        ((EditText) view.findViewById(R.id.editMessage)).setText("again");
        view.findViewById(R.id.btnSendMessage).performClick();
        // A second post before anyone else posts is refused with this toast, and "again" never
        // reaches the output, as checked below.
        waitFor(() -> ShadowToast.showedToast("Wait until someone posts."));

        // Bob's frame carries the room and the text as JSON fields; the app shows it as "<bob's
        // name>:hi ann".
        bobClient.send("m|{\"f\":\"x\",\"r\":\"" + SimpleConstants.CAYIR_ROOM + "\",\"m\":\"hi ann\"}");
        waitFor(() -> text(view, R.id.chatTextOutput).contains(bob.username + ":hi ann"));
        assertFalse(text(view, R.id.chatTextOutput).contains("again"));
        // Neither group-chat action reached the other package's receiver.
        assertTrue(heard.isEmpty());
        bobClient.closeBlocking();
        // Closing bob's socket brings the online count back to one.
        waitFor(() -> text(view, R.id.onlineUserCount).equals("1"));

        // Without a melon token, the group chat shows the please-login layout and hides the send
        // row.
        prefs().edit().remove("melon_token").commit();
        View signedOut = open(menu(), "Group chat").getView();
        assertEquals(View.VISIBLE, signedOut.findViewById(R.id.linearLayoutPleaseLogin).getVisibility());
        assertEquals(View.GONE, signedOut.findViewById(R.id.linearLayoutSendMessage).getVisibility());
    }

    @Test
    public void privateMessagesBothWays() throws Exception {
        User bob = signUp("pbob");
        User ann = signUp("pann");
        List<Intent> heard = otherAppHears(SimpleConstants.MELON_MESSAGE_TO_SERVER, SimpleConstants.MELON_MESSAGE_TO_CLIENT);
        MainActivity activity = menuWithService();
        DatabaseHelper db = new DatabaseHelper(activity);
        ActivityController<ConversationActivity> controller = Robolectric.buildActivity(ConversationActivity.class,
                new Intent().putExtra("talking_to", bob.username)).setup();
        ConversationActivity conversation = controller.get();
        ((EditText) conversation.findViewById(R.id.editMessage)).setText("hi bob");
        // The message goes out before bob's client connects; the await below must still receive
        // it, with ann's name as sender.
        conversation.findViewById(R.id.buttonSendMessage).performClick();

        Peer bobClient = new Peer(SimpleConstants.MELON_WS_URL);
        bobClient.send("auth|" + bob.melonToken);
        assertEquals("m|" + ann.username + "|hi bob", bobClient.await("m|"));
        // MelonClientWrapper saved the outgoing message before sending it, so it is already in the
        // database.
        assertEquals(1, db.getMessages(bob.username).size());

        bobClient.send("m|" + ann.username + "|hi ann");
        // The full transcript is ann's local echo followed by bob's reply, each as "name: text" on
        // its own line.
        waitFor(() -> text(conversation.getWindow().getDecorView(), R.id.chatTextOutput)
                .equals(ann.username + ": hi bob\n" + bob.username + ": hi ann\n"));
        // The count stays zero because the open ConversationActivity marks bob's conversation seen
        // as each of his messages arrives.
        assertEquals(0, db.getUnseenConversationCount());
        assertTrue(heard.isEmpty());

        // With the activity destroyed, nothing marks the next message seen, so the unseen count
        // rises to one.
        controller.pause().stop().destroy();
        bobClient.send("m|" + ann.username + "|still there?");
        waitFor(() -> db.getUnseenConversationCount() == 1);
        // getMessages returns newest first, so index 0 is the latest message.
        assertEquals("still there?", db.getMessages(bob.username).get(0).text);
        ListView conversations = (ListView) open(activity, "Messages").getView().findViewById(R.id.listView);
        // The unseen conversation is listed with a "(new)" suffix; tapping it starts
        // ConversationActivity for bob.
        assertEquals(bob.username + " (new)", conversations.getItemAtPosition(0));
        conversations.performItemClick(null, 0, 0);
        ConversationActivity reopened = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The reopened screen replays the history, ending with the newest line, and marks it seen
        // again.
        assertTrue(text(reopened.getWindow().getDecorView(), R.id.chatTextOutput).endsWith("still there?\n"));
        assertEquals(0, db.getUnseenConversationCount());
    }

    @Test
    public void pushNotificationsAreShownAndCounted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A push of type "notification" raises notification_count to 1 and shows its text as the
        // notification title.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("type", "notification").putExtra("text", "ann added you to favorites"));
        waitFor(() -> prefs().getInt("notification_count", 0) == 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("ann added you to favorites", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());

        // A push of type "message" replaces the title but leaves notification_count at 1.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "message"));
        waitFor(() -> "Dating notification".equals(shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle()));
        assertEquals(1, prefs().getInt("notification_count", 0));
    }
}
