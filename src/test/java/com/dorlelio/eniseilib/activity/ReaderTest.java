/*
 * Robolectric tests of the article reader. A helper opens the main screen, lets it settle, taps
 * the first news row and returns the intent that tap started. Each test then builds
 * ShowDetailActivity from that intent. One test checks the extracted text, its saving in the news
 * database, the toggle between web and reader views, and a second opening made after web is
 * stopped. The other checks on which start the rating dialog appears, and that its negative button
 * stores the never-again preference.
 */
package com.dorlelio.eniseilib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dorlelio.eniseilib.AppTestBase;
import com.dorlelio.eniseilib.R;
import com.dorlelio.eniseilib.controlvariable.UniPref;
import com.dorlelio.eniseilib.database.NewsHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StartApp;

public class ReaderTest extends AppTestBase {

    /**
     * The returned intent carries the ArticleId extra that both the reader and the saved-content
     * lookup depend on.
     */
    private Intent openFirstRow() throws Exception {
        GMainActivity main = StartApp.launch();
        StartApp.settle(main);
        RecyclerView list = main.findViewById(R.id.my_recycler_view);
        StartApp.row(list, 0).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue of started activities,
        // so calling it a second time would not return the same intent.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void readerShowsAndSavesTheArticleTextAndSwitchesToTheWebView() throws Exception {
        Intent intent = openFirstRow();
        ShowDetailActivity reader = Robolectric.buildActivity(ShowDetailActivity.class, intent).setup().get();
        TextView content = reader.findViewById(R.id.tvContent);
        // Both conditions are awaited: text alone could appear before the switcher has moved to
        // child 1, which is the side holding llContent, as the toggle check below shows.
        idleUntil(() -> content.getText().length() > 0 && ((ViewSwitcher) reader.findViewById(R.id.switcher)).getDisplayedChild() == 1);
        String text = content.getText().toString();
        assertTrue(text, text.startsWith("Lin Wei came back from three games to one down"));
        assertTrue(text, text.endsWith("a counter-loop off the edge."));
        // Reader comments, newsletter prompts and results listings from the page must not survive
        // the extraction.
        assertFalse(text, text.contains("Reader comment") || text.contains("newsletter") || text.contains("Results and rankings"));
        assertEquals("Lin Wei wins Doha final in seven games", ((TextView) reader.findViewById(R.id.tvTitle)).getText().toString());
        // -1 is only the default; a missing extra makes getByID return null, as NewsHandlerTest
        // shows for an unknown id.
        long id = intent.getLongExtra("ArticleId", -1);
        String saved = new NewsHandler(app).getByID(id).content;
        assertTrue(saved, saved.contains("seven games") || saved.contains("deciding game"));

        MenuItem item = ((Toolbar) reader.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_switch_view);
        // The first toggle shows the web view and retitles the item "Reader view"; the second
        // toggle returns to llContent on switcher child 1.
        reader.onOptionsItemSelected(item);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.webView).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.llContent).getVisibility());
        assertEquals("Reader view", item.getTitle().toString());
        reader.onOptionsItemSelected(item);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.llContent).getVisibility());
        assertEquals(1, ((ViewSwitcher) reader.findViewById(R.id.switcher)).getDisplayedChild());

        // With web stopped, the second reader can only show what was saved. Text equal to
        // Html.fromHtml(saved) and a hidden progress bar show that it read the database without
        // waiting on the network.
        web.stop();
        ShowDetailActivity again = Robolectric.buildActivity(ShowDetailActivity.class, intent).setup().get();
        assertEquals(Html.fromHtml(saved).toString(), ((TextView) again.findViewById(R.id.tvContent)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.progressBar).getVisibility());
        // A new web in a fresh folder leaves the field usable again after this test.
        web = standin.WebStandIn.start(folder.newFolder("push2"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void ratingDialogFromTheThirdReadUntilNeverAgain() throws Exception {
        Intent intent = openFirstRow();
        ActivityController<ShowDetailActivity> first = Robolectric.buildActivity(ShowDetailActivity.class, intent).setup();
        // the feeds' English dates are read on a phone in another language too
        assertEquals(View.VISIBLE, first.get().findViewById(R.id.tvDateTime).getVisibility());
        // setup is the first start. Stop, start and stop make the second, and no dialog may have
        // been shown yet.
        first.stop().start().stop();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // The third start is the first one that brings up the rating dialog.
        first.start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The negative button is the "never again" choice. Idling the main looper runs the click's
        // work before the preference is read.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(UniPref.dont_show_again, false));
        // Neither a later start of the same controller nor a brand-new reader may show the dialog
        // again, so the count of shown dialogs stays at 1.
        first.stop().start();
        Robolectric.buildActivity(ShowDetailActivity.class, intent).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
