/*
 * Tests the comment dialog opened from a news row's comment button. An article's comments and
 * subscriptions are kept as one JSON file under dropbox.root, named by a name-based UUID of the
 * article address, and the helpers read it back with Gson. The tests cover posting, the wait
 * between posts, pushes to other subscribers, subscribing with the checkbox alone, and the message
 * shown when the server cannot be reached.
 */
package com.dorlelio.eniseilib.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlelio.eniseilib.AppTestBase;
import com.dorlelio.eniseilib.R;
import com.dorlelio.eniseilib.activity.GMainActivity;
import com.dorlelio.eniseilib.controlvariable.UniGlobal;
import com.dorlelio.eniseilib.entity.MItem;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dorlelio.eniseilib.others.DropboxClientFactory;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;
import java.util.function.Predicate;

import standin.StartApp;

public class CommentsTest extends AppTestBase {
    /**
     * The first row's article; its UUID names the item file.
     */
    private static final String ARTICLE = "https://www.pingpongwire.com/news/2026/12/lin-wei-wins-doha-final.html";
    private GMainActivity main;

    /**
     * Waits first for the fragment tagged "comment", then for its progress bar to hide, so loading
     * has ended before the caller looks at the dialog.
     */
    private CommentDialogFragment openComments() throws Exception {
        RecyclerView list = main.findViewById(R.id.my_recycler_view);
        StartApp.row(list, 0).findViewById(R.id.btnComment).performClick();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("comment") != null);
        CommentDialogFragment dialog = (CommentDialogFragment) main.getSupportFragmentManager().findFragmentByTag("comment");
        idleUntil(() -> dialog.getDialog().findViewById(R.id.pb).getVisibility() == View.GONE);
        return dialog;
    }

    private File itemFile() {
        String itemId = UUID.nameUUIDFromBytes(ARTICLE.getBytes()).toString();
        // The whole path is lower-cased, category included, so "Table Tennis" becomes "table
        // tennis" in the folder name.
        return new File(dropbox.root, ("/" + UniGlobal.mainCate + "/Items/" + itemId + ".txt").toLowerCase());
    }

    private MItem stored() throws Exception {
        // The file is read as UTF-8 and parsed into MItem; this throws if the file is absent.
        return new Gson().fromJson(new String(Files.readAllBytes(itemFile().toPath()), "UTF-8"), MItem.class);
    }

    /** Whether the item's file is there and holds what check asks for. */
    private boolean storedIs(Predicate<MItem> check) {
        // Any failure, including a missing or half-written file, counts as false, so idleUntil
        // keeps waiting instead of failing.
        try {
            return check.test(stored());
        } catch (Exception e) {
            return false;
        }
    }

    private void post(CommentDialogFragment dialog, String text) {
        ((EditText) dialog.getDialog().findViewById(R.id.etMessage)).setText(text);
        dialog.getDialog().findViewById(R.id.btnSend).performClick();
    }

    @Test
    public void commentsAreKeptPerArticleAndSubscribersAreTold() throws Exception {
        main = StartApp.launch();
        StartApp.settle(main);
        // Kept before the second person replaces UniGlobal.fcmtoken, because the later push must
        // go to this token.
        String tokenA = UniGlobal.fcmtoken;
        CommentDialogFragment dialog = openComments();
        TextView intro = dialog.getDialog().findViewById(R.id.tvIntro);
        assertEquals(View.VISIBLE, intro.getVisibility());
        assertEquals("No one has commented yet. Be the first!", intro.getText().toString());

        post(dialog, "What a comeback & what a final!");
        idleUntil(() -> storedIs(saved -> saved.Comments != null));
        MItem item = stored();
        // The ampersand is stored HTML-escaped.
        assertEquals("What a comeback &amp; what a final!", item.Comments.get(0).content);
        assertEquals(UniGlobal.user_id, item.Comments.get(0).userID);
        // Posting also subscribes the poster's token.
        assertTrue(item.Subcribes.containsKey(tokenA));

        post(dialog, "Too soon");
        // A post right after the first is refused with a toast and is not stored.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Please wait "));
        assertEquals(1, stored().Comments.size());
        dialog.dismiss();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("comment") == null);

        // a second person, on another device, comments on the same article
        UniGlobal.fcmtoken = "token-of-the-second-person";
        UniGlobal.user_id = "c0ffee0000000002";
        UniGlobal.user_name = "Koala c0f";
        // Removing the last-send time lets the second person post at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("longLastSendMessage").commit();
        dialog = openComments();
        assertEquals(1, ((android.widget.ListView) dialog.getDialog().findViewById(R.id.lvComment)).getCount());
        post(dialog, "Me too");
        // Each push lands as a file in web.pushed. Exactly one is expected, sent to the first
        // person and not to the poster.
        idleUntil(() -> web.pushed.list().length == 1);
        JsonObject push = JsonParser.parseString(new String(Files.readAllBytes(web.pushed.listFiles()[0].toPath()), "UTF-8")).getAsJsonObject();
        assertEquals(tokenA, push.get("to").getAsString());
        JsonObject message = JsonParser.parseString(push.getAsJsonObject("data").get("message").getAsString()).getAsJsonObject();
        assertEquals("Me too", message.get("content").getAsString());
        assertEquals("Koala c0f", message.get("userName").getAsString());
        idleUntil(() -> storedIs(saved -> saved.Comments.size() == 2 && saved.Subcribes.containsKey("token-of-the-second-person")));
        // The pause gives any late extra push time to show up in the count.
        Thread.sleep(300);
        assertEquals(1, web.pushed.list().length);
    }

    @Test
    public void tickingTheBoxAloneSubscribesAndUntickingItDropsTheSubscription() throws Exception {
        main = StartApp.launch();
        StartApp.settle(main);
        CommentDialogFragment dialog = openComments();
        ((CheckBox) dialog.getDialog().findViewById(R.id.cbSubcribe)).setChecked(true);
        dialog.dismiss();
        idleUntil(() -> storedIs(saved -> saved.Subcribes != null));
        assertTrue(stored().Subcribes.containsKey(UniGlobal.fcmtoken));
        dialog = openComments();
        CheckBox subscribe = dialog.getDialog().findViewById(R.id.cbSubcribe);
        assertTrue(subscribe.isChecked());
        post(dialog, "First!");
        idleUntil(() -> storedIs(saved -> saved.Comments.size() == 1));
        // Unticking after a post drops the subscription on dismiss but keeps the comment.
        subscribe.setChecked(false);
        dialog.dismiss();
        idleUntil(() -> storedIs(saved -> saved.Subcribes.isEmpty()));
        assertEquals("First!", stored().Comments.get(0).content);
    }

    @Test
    public void aServerOutOfReachIsSaid() throws Exception {
        main = StartApp.launch();
        StartApp.settle(main);
        // With the library's StandardHttpRequestor in place, the test expects the server to be out
        // of reach and no item file to be written.
        DropboxClientFactory.requestor = StandardHttpRequestor.INSTANCE;
        TextView intro = openComments().getDialog().findViewById(R.id.tvIntro);
        assertEquals(View.VISIBLE, intro.getVisibility());
        assertEquals("There was a Problem connecting to the Server", intro.getText().toString());
        assertFalse(itemFile().exists());
    }
}
