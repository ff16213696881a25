package com.dorlelio.eniseilib.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlelio.eniseilib.R;
import com.dorlelio.eniseilib.activity.GMainActivity;
import com.dorlelio.eniseilib.controlvariable.UniGlobal;
import com.dorlelio.eniseilib.database.NewsHandler;
import com.dorlelio.eniseilib.entity.News;
import com.dorlelio.eniseilib.listview.NewsAdapter;
import com.dorlelio.eniseilib.others.MyFunc;
import com.dorlelio.eniseilib.others.RSSHandler;

import java.util.ArrayList;

/**
 * Fragment return a page content collection news of one category
 *
 */
public class NewsFragment extends AbsTabFragment {
    private GridLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private NewsHandler mNewsHandler;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Context context;
    private TextView tvError;
    private EndlessRecyclerOnScrollListener scrollListener;
    // List news collected
    private ArrayList<News> list_news = new ArrayList<>();
    // Whether more offline pages may still be loaded
    private boolean getOffline = true;
    // Current page of offline items
    int page = 0;
    // Check to getNews from Online shown in top list
    boolean updateOnline = true;

    public NewsFragment() {
    }

    /**
     * Init view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host activity is read here because update() below needs the context, adapter and
        // handler before the first load runs.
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
        // Set up RecyclerView
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        // Use setHasFixedSize(true) to improve performance in case
        // content of all items have fixed size
        mRecyclerView.setHasFixedSize(true);

        // Use a linear layout manager
        mLayoutManager = new GridLayoutManager(context, 1);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(UniGlobal.colorAccent, UniGlobal.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                update(UniGlobal.currentCate);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // Load the next offline page when scrolled near the end
        mRecyclerView.setOnScrollListener(scrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // With updateOnline false, the task skips clearing the list and refetching the
                // feeds, so existing rows stay and only the next database page is added.
                updateOnline = false;
                page = current_page;
                swipeRefreshLayout.setRefreshing(true);
                new getNewsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        // The first load runs only after the listeners are set, and update() does nothing until
        // mRecyclerView is assigned above.
        update(UniGlobal.currentCate);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Get news from RSS and offline
     */
    @Override
    public void update(String cate) {
        // update() can be called before the view exists; it does nothing then.
        if (mRecyclerView != null) {
            // A fresh list and adapter drop the previous category's rows. page and getOffline are
            // reset so scroll paging restarts at offset 0.
            list_news = new ArrayList<>();
            mAdapter = new NewsAdapter(list_news, context);
            mRecyclerView.setAdapter(mAdapter);
            UniGlobal.currentCate = cate;
            updateOnline = true;
            page = 0;
            tvError.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(true);
            getOffline = true;
            // The listener starts again too, as it counted the rows of the list thrown away above.
            scrollListener.previousTotal = scrollListener.current_page = 0;
            scrollListener.loading = true;
            new getNewsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Get news from RSS feeds and the local database
     */
    public class getNewsTask extends AsyncTask<String, ArrayList<News>, ArrayList<News>> {
        // The page this task was started for: a scroll load may move the fragment's page on
        // while this task still reads the feeds.
        private final int page = NewsFragment.this.page;
        // The list this task was started for: a later update() swaps in a new one, which an
        // earlier task must neither clear nor fill.
        private final ArrayList<News> list_news = NewsFragment.this.list_news;

        protected ArrayList<News> doInBackground(String... urls) {
            // One fetch at a time: another tab's updateAllOld() between this tab's addlist() and its
            // read of the old news would list the new ones twice.
            synchronized (NewsHandler.class) {
                // Update live RSS
                if (updateOnline) {
                    // Only a new fetch makes the stored news old; a scroll load pages through
                    // them as they are.
                    mNewsHandler.updateAllOld();
                    list_news.clear();
                    try {
                        String feedsList = MyFunc.lookupRss(UniGlobal.currentCate);
                        // The feed list is space separated. Each feed's checked items are published as
                        // soon as that feed is read, so rows appear one feed at a time.
                        for (String feed : feedsList.split(" ")) {
                            RSSHandler rh = new RSSHandler();
                            ArrayList<News> listnews = rh.getLatestArticles(feed);
                            ArrayList<News> list_checked = mNewsHandler.addlist(listnews, UniGlobal.currentCate);
                            publishProgress(list_checked);
                        }
                        // Only spaces in the keyword are encoded, as %20; other characters go into the
                        // query unchanged.
                        String feed = "https://news.google.com/news/feeds?q=" + MyFunc.lookupKeyword(UniGlobal.currentCate).replace(" ", "%20") + "&output=rss";
                        RSSHandler rh = new RSSHandler();
                        ArrayList<News> listnews = rh.getLatestArticles(feed);
                        ArrayList<News> list_checked = mNewsHandler.addlist(listnews, UniGlobal.currentCate);
                        publishProgress(list_checked);
                    } catch (Exception ex) {
                        // A failure in any feed skips the feeds after it; the database page below is
                        // still read.
                    }
                }

                // Get Old Article
                try {
                    // Only rows with status 1 and no videoId are read, newest articleId first. For
                    // example, page 2 gives offset 20, which is rows 21 to 30.
                    ArrayList<News> list = mNewsHandler.getAllBy("cate=? and status=?  and videoId is null",
                            new String[]{UniGlobal.currentCate, "1"},
                            "articleId desc limit 10 offset " + (page * 10));
                    // An empty page stops scroll loading until update() sets getOffline back to true.
                    if (list.size() == 0) getOffline = false;
                    publishProgress(list);
                } catch (Exception ex) {}
                return null;
            }
        }

        protected void onProgressUpdate(ArrayList<News>... progress) {
            // A null list shows the retry text instead of rows.
            if (progress[0] != null) {
                list_news.addAll(progress[0]);
                // The cast below requires the host activity to be a GMainActivity; once the
                // fragment has left it, there is none.
                mAdapter.notifyDataSetChanged();
                // Check to reload photos Fragment
                if (progress[0].size() >= 1 && getActivity() != null) {
                    ((GMainActivity)getActivity()).updatePhotoFragment();
                }
            } else {
                tvError.setVisibility(View.VISIBLE);
            }
            // The spinner stops once a row is in the list; onPostExecute stops it in any case.
            if (list_news.size() >= 1) swipeRefreshLayout.setRefreshing(false);
            super.onProgressUpdate(progress);
        }

        protected void onPostExecute(ArrayList<News> result) {
            // A load that ends with nothing shown (no feed read, nothing stored) shows the retry
            // text.
            swipeRefreshLayout.setRefreshing(false);
            if (list_news.size() == 0)
                tvError.setVisibility(View.VISIBLE);
            super.onPostExecute(result);
        }
    }

    /**
     * This listener calls onLoadMore once the last item is within visibleThreshold rows of the
     * screen. It fires only while getOffline is true.
     */
    public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
        int firstVisibleItem, visibleItemCount, totalItemCount;

        private int previousTotal = 0;
        private boolean loading = true;
        private int visibleThreshold = 5;
        /**
         * Page 0 is loaded by update(), so the first scroll load asks for page 1.
         */
        private int current_page = 0;

        private LinearLayoutManager mLinearLayoutManager;

        public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
            this.mLinearLayoutManager = linearLayoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = mLinearLayoutManager.getItemCount();
            firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

            // loading stays true until the item count grows past previousTotal, so each growth of
            // the list allows only one onLoadMore.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // For example, 20 items with 6 on screen and the first visible at 9 gives 20 - 6 <= 9
            // + 5, so the next page loads.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold) && getOffline) {
                // End has been reached
                current_page++;
                onLoadMore(current_page);
                loading = true;
            }
        }

        public abstract void onLoadMore(int current_page);

    }
}
