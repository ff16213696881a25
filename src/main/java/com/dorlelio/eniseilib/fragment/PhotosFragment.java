/*
 * Lists the stored, non-video news of the current category that have a large image, finding that
 * image by extracting each article's page when none is stored yet. update() swaps in a fresh list
 * and adapter and starts getPhotosTask; startPhoto() starts the same task, but only once per
 * fragment. The task reads ten rows from the database and writes each image link it finds, or
 * "none", back to the row. It then hands each row that has an image to the UI thread, which
 * appends it to the list the adapter shows.
 */
package com.dorlelio.eniseilib.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlelio.eniseiextractor.Article;
import com.dorlelio.eniseiextractor.Configuration;
import com.dorlelio.eniseiextractor.ContentExtractor;
import com.dorlelio.eniseilib.R;
import com.dorlelio.eniseilib.controlvariable.UniGlobal;
import com.dorlelio.eniseilib.database.NewsHandler;
import com.dorlelio.eniseilib.entity.News;
import com.dorlelio.eniseilib.listview.PhotosAdapter;

import java.util.ArrayList;

/**
 * Fragment return a page content collection photos of one category
 *
 */
public class PhotosFragment extends AbsTabFragment {
    private Context context;
    private GridLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private NewsHandler mNewsHandler;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvError;
    private ArrayList<News> list_news = new ArrayList<>();
    /**
     * Only ever set to 0 here, so the task always reads the first ten rows (offset page * 10).
     */
    int page = 0;
    /**
     * Set and cleared on the task's background thread and read by startPhoto() on the UI thread.
     */
    boolean threadRunning = false;
    /**
     * Set by startPhoto() and never cleared, not even by update().
     */
    private boolean loaded = false;


    public PhotosFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        mNewsHandler = new NewsHandler(context);
        View rootView = inflater.inflate(
                R.layout.fragment_news, container, false);
        tvError = (TextView) rootView.findViewById(R.id.tvError);
        tvError.setText(Html.fromHtml(getString(R.string.collection_error) + "<br>&nbsp;<br>&nbsp;<br><b>TRY AGAIN</b>"));
        tvError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update(UniGlobal.currentCate);
            }
        });
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new GridLayoutManager(context, 1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(UniGlobal.colorAccent, UniGlobal.colorPrimary);
        // mRecyclerView was set above, so this call passes update()'s null check and starts the
        // first load.
        update(UniGlobal.currentCate);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                update(UniGlobal.currentCate);
            }
        });
        return rootView;
    }

    @Override
    public void update(String cate) {
        if (mRecyclerView != null) {
            list_news = new ArrayList<>();
            mAdapter = new PhotosAdapter(list_news, context);
            mRecyclerView.setAdapter(mAdapter);
            UniGlobal.currentCate = cate;
            page = 0;
            tvError.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(true);
            new getPhotosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Does nothing until onCreateView() has set swipeRefreshLayout, or while a task is running.
     * Once it starts a task, loaded stays true, so later calls do nothing.
     */
    public void startPhoto() {
        if (!loaded) {
            if (swipeRefreshLayout != null) {
                if (!threadRunning) {
                    swipeRefreshLayout.setRefreshing(true);
                    new getPhotosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    loaded = true;
                }
            }
        }
    }

    /**
     * Get img for News
     */
    public class getPhotosTask extends AsyncTask<String, News, Integer> {
        protected Integer doInBackground(String... urls) {
            threadRunning = true;
            try {
                // With page 0 the offset is 0, so rows 1 to 10 by descending articleId are read.
                ArrayList<News> list = mNewsHandler.getAllBy("cate=? and videoId is null", new String[]{UniGlobal.currentCate}, "articleId desc limit 10 offset " + (page * 10));
                for (News news : list) {
                    // Null means the row was never looked up. When the extractor returns no
                    // article or no top image, nothing is stored, so the row is extracted again on
                    // the next load.
                    if (news.imgLargeLink == null) {
                        // A new configuration and extractor are built for each row that needs a
                        // lookup, both using the app's cache directory.
                        Configuration config = new Configuration(context.getCacheDir().getAbsolutePath());
                        ContentExtractor extractor = new ContentExtractor(config);
                        Article article = extractor.extractContent(news.url.toString(), true);
                        if (article != null && article.getTopImage() != null) {
                            if (article.getTopImage().getImageSrc() != null) {
                                news.imgLargeLink = article.getTopImage().getImageSrc();
                                mNewsHandler.update(news);
                                publishProgress(news);
                            } else {
                                // Marks a top image with no source, so the else-if below skips the
                                // row from now on instead of extracting it again.
                                news.imgLargeLink = "none";
                                mNewsHandler.update(news);
                            }
                        }
                    } else if (!news.imgLargeLink.equals("none")) {
                        publishProgress(news);
                    }
                }
                threadRunning = false;
                return 1;
            } catch (Exception ex) {
                threadRunning = false;
                return 0;
            }
        }

        /**
         * Runs on the UI thread, where list_news is the same list the adapter was given in
         * update().
         */
        protected void onProgressUpdate(News... progress) {
            list_news.add(progress[0]);
            mAdapter.notifyDataSetChanged();
            super.onProgressUpdate(progress);
            // The spinner stops after the third image; onPostExecute stops it if fewer arrive.
            if (list_news.size() >= 3)
                swipeRefreshLayout.setRefreshing(false);
        }

        protected void onPostExecute(Integer result) {
            // The result is 0 only when an exception left the loop. A category with no rows
            // returns 1, so it shows an empty list and no retry text.
            if (result == 0)
                tvError.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(false);
            super.onPostExecute(result);
        }
    }
}
