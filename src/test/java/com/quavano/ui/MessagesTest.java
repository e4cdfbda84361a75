/*
 * Covers push registration, pushed messages, and the inbox, chat and compose screens, each checked
 * against what the gateway server records. Chats are opened through openChat, so their controllers
 * are kept and then torn down by closeChats after every test. push replays a GCM delivery as a
 * broadcast and runs the resulting service synchronously. lastRowShows polls a chat's list
 * adapter, and holds scans the messages the gateway keeps for a recipient, so each send is checked
 * both on screen and on the server. Some tests write the app's stored phone number, name or inbox
 * rows directly instead of signing in.
 */
package com.quavano.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.gcm.GcmIntentService;
import com.quavano.ui.retrofit.GcmRegService;
import com.quavano.ui.util.Util;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import gateway.Bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends GatewayTestBase {
    /**
     * The two seeded customers' phone numbers in international form. A thread title is a name,
     * then a space, then the number.
     */
    static final String ADA = "2348031234567", EMEKA = "2348059876543", EMEKA_THREAD = "EMEKA NWOSU " + EMEKA;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds controllers rather than activities, so that closeChats can take each chat through
     * pause, stop and destroy.
     */
    private final List<ActivityController<ReplyToMessageFinalActivity>> chats = new ArrayList<>();

    /** Closes the chats a test opened: the app-wide LocalBroadcastManager outlives the test. */
    @After
    public void closeChats() {
        for (ActivityController<ReplyToMessageFinalActivity> chat : chats) chat.pause().stop().destroy();
        chats.clear();
    }

    @Test
    public void signInRegistersTheDeviceForPush() {
        signIn("08031234567", "Pass@123");
        Intent started;
        // Skips other started services until the registration service appears, and then runs it
        // synchronously with handleIntent.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(GcmRegService.class.getName()));
        Robolectric.buildIntentService(GcmRegService.class, started).create().handleIntent();

        // The token that registration saved on the device must match one that the gateway recorded
        // for this phone.
        String token = app.getSharedPreferences("GCM SHARED", Context.MODE_PRIVATE).getString("GCM_REG_ID", "");
        assertEquals("GCM_SUCCESS", Util.retriveStringData(app, "GCM_REG_CHECK"));
        boolean kept = false;
        // Iterates the registrations while holding the lock on gateway.bank. The |= keeps the flag
        // true once any entry pairs this phone with the token.
        synchronized (gateway.bank) {
            for (Bank.Registration r : gateway.bank.registrations) kept |= r.phone.equals(ADA) && r.api.equals(token);
        }
        assertTrue(kept);
    }

    @Test
    public void aPushedMessageUpdatesTheOpenChatOrPostsANotification() {
        openChat(new Intent().putExtra("name", "EMEKA NWOSU").putExtra("num", EMEKA));
        push(EMEKA_THREAD, "Lunch at one?");
        lastRowShows(chats.get(0).get(), "Lunch at one?");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // While the chat for that thread is open, the message goes to the chat's list and no
        // notification is posted under the id GcmIntentService.when.
        assertNull(shadowOf(notifications).getNotification((int) GcmIntentService.when));

        // Closing the chat first makes the second push post a notification titled with the thread.
        // Both pushes are stored, so the inbox table holds 2 rows for that title.
        closeChats();
        push(EMEKA_THREAD, "See you there");
        Notification shown = shadowOf(notifications).getNotification((int) GcmIntentService.when);
        assertEquals(EMEKA_THREAD, shadowOf(shown).getContentTitle().toString());
        assertEquals(2, new DBHand(app).select("inbox", new String[]{"message"}, "message_title = ?", new String[]{EMEKA_THREAD}, null, null, null).size());
    }

    @Test
    public void aChatReplyReachesTheOtherParty() {
        UnityMain main = signIn("08031234567", "Pass@123");
        ((Unity) app).insertGCMinboxData(app, EMEKA_THREAD, "Did you get the money?");
        InboxActivity2 inbox = openInbox(main);
        ((ListView) inbox.findViewById(R.id.listview_threads)).performItemClick(null, 0, 0);
        // Opened through openChat so that it is closed after the test.
        ReplyToMessageFinalActivity chat = openChat(nextScreen(inbox));
        // The header shows only the name part of the thread title.
        assertEquals("EMEKA NWOSU", textOf(chat.findViewById(R.id.lblLcc)).trim());

        type(chat, R.id.et_msg, "Yes, thank you");
        click(chat, R.id.btnSend);
        lastRowShows(chat, "Yes, thank you");
        // The gateway must record the message as sent to the thread's number from the signed-in
        // number.
        assertTrue(holds(EMEKA, ADA, "Yes, thank you"));
    }

    @Test
    public void theSupportThreadPostsToSupport() {
        InboxActivity2 inbox = openInbox(signIn("08031234567", "Pass@123"));
        click(inbox, R.id.btnSupport);
        ReplyToMessageFinalActivity chat = openChat(nextScreen(inbox));
        type(chat, R.id.et_msg, "My card was retained at an ATM");
        click(chat, R.id.btnSend);
        lastRowShows(chat, "My card was retained at an ATM");
        // Messages in the support thread are kept under the recipient SUPPORT.
        assertTrue(holds("SUPPORT", ADA, "My card was retained at an ATM"));
    }

    @Test
    public void inboxBeforeSignInReadsDeletesAndReplies() {
        // No sign-in happens here; the phone number and name the inbox uses are written straight
        // to the app's storage.
        Util.SaveStringData(app, "phonenumber", EMEKA);
        Util.SaveStringData(app, "userName", "EMEKA NWOSU");
        Unity unity = (Unity) app;
        unity.insertGCMinboxData(app, "ADA OBI " + ADA, "Old news");
        unity.insertGCMinboxData(app, "ADA OBI " + ADA, "Call me back");
        ActivityController<InboxLogin> controller = Robolectric.buildActivity(InboxLogin.class).setup();
        InboxLogin inbox = controller.get();
        ExpandableListView list = (ExpandableListView) inbox.findViewById(R.id.listview_messageInbox);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        // delete the older message (second group, newest first)
        View group = list.getExpandableListAdapter().getGroupView(1, false, null, list);
        // Position 1 is the second group, the older message, because no group is expanded yet.
        list.getOnItemLongClickListener().onItemLongClick(list, group, 1, 0);
        ((AlertDialog) dialogShowing("Delete this message?")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        unity.insertGCMinboxData(app, "ADA OBI " + ADA, "Are you there?");
        controller.pause().resume();
        ExpandableListAdapter shown = list.getExpandableListAdapter();
        // After pausing and resuming, the list shows 2 groups: the 2 it had, minus the deleted
        // one, plus the new one.
        assertEquals(2, shown.getGroupCount());

        // delete "Call me back" from its opened message row
        list.expandGroup(1);
        // With group 1 expanded, its first child's flat list position is not the group index, so
        // it is computed before the long press.
        int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        list.getOnItemLongClickListener().onItemLongClick(list, shown.getChildView(1, 0, true, null, list), row, 0);
        ((AlertDialog) dialogShowing("Delete this message?")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown.getGroupCount());

        // read the newest and reply to it
        list.expandGroup(0);
        View child = shown.getChildView(0, 0, true, null, list);
        assertEquals("Are you there?", textOf(child.findViewById(R.id.datItem)).trim());
        // Flat position 1 is the first child under the expanded group 0.
        list.performItemClick(child, 1, 0);
        Intent next = nextScreen(inbox);
        // The reply screen is addressed to the number of the original sender.
        assertEquals(ADA, next.getStringExtra("mobNo"));
        ReplyMessageLogin reply = start(ReplyMessageLogin.class, next);
        type(reply, R.id.message_to_send, "Yes, I am");
        click(reply, R.id.submit_button);
        dialogShowing("Message delivered");
        // The reply must be recorded as sent to that sender from the number saved in storage.
        assertTrue(holds(ADA, EMEKA, "Yes, I am"));
    }

    @Test
    public void signedInInboxRepliesThroughReplyMessageActivity() {
        signIn("08059876543", "Secret#456");
        ((Unity) app).insertGCMinboxData(app, "ADA OBI " + ADA, "Please confirm the transfer");
        InboxActivity inbox = start(InboxActivity.class, null);
        ExpandableListView list = (ExpandableListView) inbox.findViewById(R.id.listview_messageInbox);
        list.expandGroup(0);
        list.performItemClick(list.getExpandableListAdapter().getChildView(0, 0, true, null, list), 1, 0);
        ReplyMessageActivity reply = start(ReplyMessageActivity.class, nextScreen(inbox));
        assertEquals("ADA OBI", textOf(reply.findViewById(R.id.user_name)).trim());
        type(reply, R.id.message_to_send, "Confirmed");
        click(reply, R.id.submit_button);
        dialogShowing("Message delivered");
        assertTrue(holds(ADA, EMEKA, "Confirmed"));

        // Rotated while sending: the message still goes, and the destroyed screen shows no dialog.
        ActivityController<ReplyMessageActivity> replyScreen = Robolectric.buildActivity(ReplyMessageActivity.class, reply.getIntent()).setup();
        final ReplyMessageActivity rotated = replyScreen.get();
        type(rotated, R.id.message_to_send, "On my way");
        click(rotated, R.id.submit_button);
        replyScreen.recreate();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the gateway holds the message and the AsyncTask pool has no active
                // task, so the send has finished before any dialog is checked.
                return holds(ADA, EMEKA, "On my way") && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
            }
        });
        // Idling runs whatever the finished task posted to the main thread before the dialog
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aMessageToAContactIsSent() {
        InboxActivity2 inbox = openInbox(signIn("08031234567", "Pass@123"));
        click(inbox, R.id.btnNewMessage);
        SendMessageActivity pick = start(SendMessageActivity.class, nextScreen(inbox));
        type(pick, R.id.receiver_name, "EMEKA NWOSU");
        type(pick, R.id.receiver_mobile, "08059876543");
        click(pick, R.id.btnNext);
        FinalMessageActivity write = start(FinalMessageActivity.class, nextScreen(pick));
        assertEquals("EMEKA NWOSU", textOf(write.findViewById(R.id.user_name)).trim());
        type(write, R.id.message_to_send, "Happy birthday!");
        click(write, R.id.submit_button);
        dialogShowing("Message delivered");
        // The number was typed in local form, 08059876543, but it is found at the gateway under
        // 2348059876543.
        assertTrue(holds(EMEKA, ADA, "Happy birthday!"));
    }

    @Test
    public void emptyOrUndeliverableMessagesAreNotSent() {
        SendMessageActivity pick = start(SendMessageActivity.class, null);
        type(pick, R.id.receiver_name, "NOBODY");
        click(pick, R.id.btnNext);
        // A name without a mobile number stops at this form.
        dialogShowing("Please fill in all the fields.");

        Util.SaveStringData(app, "phonenumber", ADA);
        FinalMessageLogin write = start(FinalMessageLogin.class,
                new Intent().putExtra("receiverName", "NOBODY").putExtra("receiverMobile", "2348000000009"));
        // A message of only spaces counts as empty.
        type(write, R.id.message_to_send, "   ");
        click(write, R.id.submit_button);
        dialogShowing("Message cannot be empty");
        type(write, R.id.message_to_send, "Hello stranger");
        click(write, R.id.submit_button);
        dialogShowing("Message not sent");
        // The unregistered number receives nothing at the gateway.
        assertTrue(gateway.bank.messagesTo("2348000000009").isEmpty());

        ReplyToMessageFinalActivity chat = openChat(new Intent().putExtra("name", "NOBODY").putExtra("num", "2348000000009"));
        type(chat, R.id.et_msg, "Hello again");
        click(chat, R.id.btnSend);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("Could not send message. The user is not registered", ShadowToast.getTextOfLatestToast());
        // The failed chat send adds no row to the chat list.
        assertEquals(0, ((ListView) chat.findViewById(R.id.reply_list)).getAdapter().getCount());
    }

    /** Delivers a GCM message as the push service does: a broadcast to the manifest's receiver, which starts the service. */
    private void push(String title, String message) {
        // Sends an ordered broadcast with the push receive action, whose extras carry the thread
        // title and the text.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", title).putExtra("message", message), null);
        // Idling lets the receiver run and start its service, which must be GcmIntentService.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        // Idles again so that anything the service posted to the main thread runs before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ReplyToMessageFinalActivity openChat(Intent intent) {
        chats.add(Robolectric.buildActivity(ReplyToMessageFinalActivity.class, intent).setup());
        return chats.get(chats.size() - 1).get();
    }

    private InboxActivity2 openInbox(UnityMain main) {
        click(main, R.id.txtMessaging);
        return start(InboxActivity2.class, nextScreen(main));
    }

    /** Waits until the chat's last row shows the text. */
    private static void lastRowShows(ReplyToMessageFinalActivity chat, final String text) {
        final ListAdapter rows = ((ListView) chat.findViewById(R.id.reply_list)).getAdapter();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each item is a String array whose second element is the message text compared
                // here. The captured adapter is read afresh on every poll.
                return rows.getCount() > 0 && ((String[]) rows.getItem(rows.getCount() - 1))[1].equals(text);
            }
        });
    }

    private static boolean holds(String to, String from, String text) {
        // Scans the messages the gateway holds for the recipient for one with this sender and
        // exactly this text.
        for (Bank.Message m : gateway.bank.messagesTo(to)) {
            if (m.from.equals(from) && m.text.equals(text)) return true;
        }
        return false;
    }
}
