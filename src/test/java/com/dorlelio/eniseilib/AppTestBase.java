/*
 * Base for the app's Robolectric tests. Before each test it clears UniGlobal, takes the
 * application, starts web and dropbox on temporary folders and routes DropboxClientFactory through
 * dropbox; after each test it stops web. The static helpers drive and read the UI: idleUntil runs
 * main-looper work until a condition holds, pull fires a list's refresh, scroll goes to a list's
 * end, and shown and stored give the titles on screen and in the database.
 */
package com.dorlelio.eniseilib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dorlelio.eniseilib.R;
import com.dorlelio.eniseilib.activity.GMainActivity;
import com.dorlelio.eniseilib.controlvariable.UniGlobal;
import com.dorlelio.eniseilib.database.NewsHandler;
import com.dorlelio.eniseilib.entity.News;
import com.dorlelio.eniseilib.others.DropboxClientFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.DropboxStandIn;
import standin.StartApp;
import standin.WebStandIn;

/** A fresh process (UniGlobal as the JVM loads it) with the web and Dropbox stand-ins running. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected Application app;
    protected WebStandIn web;
    protected DropboxStandIn dropbox;

    /** UniGlobal as a new process loads it. */
    public static void newProcess() throws IllegalAccessException {
        for (Field field : UniGlobal.class.getFields()) {
            // getFields gives only public fields, and each non-final one is set back to null, so
            // nothing a previous test left in UniGlobal carries over.
            if (!Modifier.isFinal(field.getModifiers()))
                field.set(null, null);
        }
        UniGlobal.unReadNews = 0;
    }

    @Before
    public void startStandIns() throws Exception {
        // Runs first, so nothing below reads UniGlobal as a previous test left it.
        newProcess();
        app = RuntimeEnvironment.getApplication();
        web = WebStandIn.start(folder.newFolder("push"));
        dropbox = new DropboxStandIn(folder.newFolder("dropbox"));
        // requestor is static and outlives a test, so it is set again before each one; every
        // client getClient builds afterwards talks to dropbox.
        DropboxClientFactory.requestor = dropbox;
    }

    @After
    public void stopStandIns() {
        web.stop();
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Every 20 ms it runs the pending main-looper tasks, where results posted from background
        // threads land, then checks done; after 20 s it fails with an AssertionError.
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("not done in 20 s");
        }
    }

    /** A pull to refresh on a tab's page. */
    public static void pull(View page) throws Exception {
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly,
        // as a pull gesture would, so this depends on that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    /** A pull to refresh, left to settle. */
    public static void pull(GMainActivity main, View page) throws Exception {
        pull(page);
        StartApp.settle(main);
    }

    /** A scroll to the end of a list, left to settle. */
    public static void scroll(GMainActivity main, RecyclerView list) throws Exception {
        // 100000 px far exceeds a screen of rows, which takes the list to its end.
        list.scrollBy(0, 100000);
        StartApp.settle(main);
    }

    /** The titles a list shows, in order. */
    public static List<String> shown(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Counts the adapter's items, not the visible rows, and reads each row's tvTitle through
        // StartApp.row.
        for (int row = 0; row < list.getAdapter().getItemCount(); row++)
            titles.add(((TextView) StartApp.row(list, row).findViewById(R.id.tvTitle)).getText().toString());
        return titles;
    }

    /** The titles of the stored old news (videos: those with a video id) of a category, newest first. */
    public List<String> stored(String cate, boolean videos) {
        List<String> titles = new ArrayList<>();
        // status "1" together with a null or non-null videoId selects the category's stored news
        // or videos, newest first by articleId. Titles go through Html.fromHtml so they compare
        // with what the rows show.
        for (News news : new NewsHandler(app).getAllBy("cate=? and status=? and videoId is " + (videos ? "not null" : "null"),
                new String[]{cate, "1"}, "articleId desc"))
            titles.add(Html.fromHtml(news.title).toString());
        return titles;
    }
}
