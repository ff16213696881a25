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
import com.dorlelio.eniseilib.controlvariable.UniGlobal;
import com.dorlelio.eniseilib.database.NewsHandler;
import com.dorlelio.eniseilib.entity.News;
import com.dorlelio.eniseilib.listview.VideosAdapter;
import com.dorlelio.eniseilib.others.MyFunc;
import com.dorlelio.eniseilib.others.RSSHandlerVideo;

import java.util.ArrayList;

/**
 * Tab listing video news. A full refresh pulls every feed for the category into the local
 * database, and then rows are read back from the database 10 at a time.
 */
public class VideosFragment extends AbsTabFragment {
    private NewsHandler mNewsHandler;
    private ArrayList<News> list_news = new ArrayList<>();
    private TextView tvError;
    private EndlessRecyclerOnScrollListener scrollListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Stays true while more database pages may exist. An empty page sets it false, which stops the
     * scroll listener from asking for more.
     */
    private boolean getOffline = true;
    private Context context;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private GridLayoutManager mLayoutManager;
    /**
     * Zero-based page index. The offline query skips page * 10 rows.
     */
    int page = 0;
    /**
     * True for a full refresh that fetches the feeds online. Load-more sets it false, so only the
     * database is read.
     */
    boolean updateOnline = true;

    public VideosFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        mNewsHandler = new NewsHandler(context);
        //Set layout
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        //Recyclerview
        tvError = (TextView) rootView.findViewById(R.id.tvError);
        // The error text also acts as the retry button and re-runs update for the current
        // category.
        tvError.setText(Html.fromHtml(getString(R.string.collection_error) + "<br>&nbsp;<br>&nbsp;<br><b>TRY AGAIN</b>"));
        tvError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                update(UniGlobal.currentCate);
            }
        });
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new GridLayoutManager(context, 1);
        //Swipe
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(UniGlobal.colorAccent);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                update(UniGlobal.currentCate);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Load-more reads the next database page and appends it to the list already shown.
        mRecyclerView.setOnScrollListener(scrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                updateOnline = false;
                page = current_page;
                swipeRefreshLayout.setRefreshing(true);
                new getVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        //Load data
        update(UniGlobal.currentCate);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings)
            return true;
        return super.onOptionsItemSelected(item);
    }

    /**
     * Swaps in a new list and adapter, so rows from an earlier category are gone before the task
     * starts. Does nothing until onCreateView has set the views.
     */
    @Override
    public void update(String cate) {
        if (mRecyclerView != null) {
            //Clear adapter
            list_news = new ArrayList<>();
            mAdapter = new VideosAdapter(list_news, context);
            mRecyclerView.setAdapter(mAdapter);
            //Then call get news
            UniGlobal.currentCate = cate;
            updateOnline = true;
            page = 0;
            tvError.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(true);
            getOffline = true;
            // The listener starts again too, as it counted the rows of the list thrown away above.
            scrollListener.previousTotal = scrollListener.current_page = 0;
            scrollListener.loading = true;
            new getVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public class getVideosTask extends AsyncTask<String, ArrayList<News>, ArrayList<News>> {
        // The page this task was started for: a scroll load may move the fragment's page on
        // while this task still reads the feeds.
        private final int page = VideosFragment.this.page;
        // The list this task was started for: a later update() swaps in a new one, which an
        // earlier task must neither clear nor fill.
        private final ArrayList<News> list_news = VideosFragment.this.list_news;

        @Override
        protected ArrayList<News> doInBackground(String... params) {
            // One fetch at a time: another tab's updateAllOld() between this tab's addlist() and its
            // read of the old news would list the new ones twice.
            synchronized (NewsHandler.class) {
                try {
                    //data
                    String cate = UniGlobal.currentCate;
                    String[] arr = null;
                    // Feeds are a space-separated list. A category with no video feeds falls back
                    // to the main category, and cate switches with it so rows are stored and read
                    // under that category, on a scroll load too.
                    if (!MyFunc.lookupVideo(cate).trim().equals("")) {
                        arr = MyFunc.lookupVideo(cate).split(" ");
                    }
                    if (arr == null || arr.length == 0) {
                        cate = UniGlobal.mainCate;
                        arr = MyFunc.lookupVideo(UniGlobal.mainCate).split(" ");
                    }
                    if (updateOnline) {
                        // Only a new fetch makes the stored news old; a scroll load pages through
                        // them as they are.
                        mNewsHandler.updateAllOld();
                        list_news.clear();
                        if (arr != null)
                            for (String feed : arr) {
                                // Skips the empty tokens that repeated spaces produce.
                                if (!feed.trim().equals("")) {
                                    //Get from online
                                    RSSHandlerVideo rh = new RSSHandlerVideo();
                                    ArrayList<News> listnews = rh.getLatestArticles(feed);
                                    //Add to database
                                    ArrayList<News> list_checked = mNewsHandler.addlist(listnews, cate);
                                    // Each feed's stored rows are shown as soon as they are ready, so
                                    // the list fills feed by feed.
                                    publishProgress(list_checked);
                                }
                            }
                    }
                    //Get from offline
                    String where = "cate=? and status=? and videoId is not null";
                    String[] selectArgs = new String[]{cate, "1"};
                    // Ordering plus paging. For example, page 2 gives "articleId desc limit 10 offset
                    // 20", which is rows 21 to 30, newest first.
                    String limit = "articleId desc limit 10 offset " + page * 10;
                    ArrayList<News> list = mNewsHandler.getAllBy(where, selectArgs, limit);
                    // An empty page ends load-more for this listing.
                    if (list.size() == 0)
                        getOffline = false;
                    publishProgress(list);
                } catch (Exception ex) {
                }
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(ArrayList<News>... values) {
            // A null batch shows the error view instead of rows.
            if (values[0] != null) {
                list_news.addAll(values[0]);
                mAdapter.notifyDataSetChanged();
            } else
                tvError.setVisibility(View.VISIBLE);
            // The spinner stops once anything is shown. If nothing arrives, onPostExecute stops it
            // and shows the error.
            if (list_news.size() >= 1) {
                swipeRefreshLayout.setRefreshing(false);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(ArrayList<News> list) {
            // Also reached after a swallowed exception, so a failed load stops the spinner, and
            // with nothing shown ends on the error view.
            swipeRefreshLayout.setRefreshing(false);
            if (list_news.size() == 0) {
                tvError.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(list);
        }
    }

    /**
     * Calls onLoadMore when the last row comes within 5 rows of the screen. For example, with 20
     * items, 6 visible and the first visible at position 9: 20 - 6 = 14 <= 9 + 5, so the next page
     * loads.
     */
    public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
        private int previousTotal = 0;
        private boolean loading = true;
        private int visibleThreshold = 5;
        private int current_page = 0;
        private LinearLayoutManager mLinearLayoutManager;

        int firstVisibleItem, visibleItemCount, totalItemCount;

        public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
            this.mLinearLayoutManager = linearLayoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = mLinearLayoutManager.getItemCount();
            firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

            // Holds further requests until the item count grows past the previous total, so only
            // one load-more runs at a time.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            if (!loading && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem + visibleThreshold)) {
                // The page number only advances while database pages remain.
                if (getOffline) {
                    current_page += 1;
                    onLoadMore(current_page);
                    loading = true;
                }
            }
        }

        public abstract void onLoadMore(int current_page);
    }
}
