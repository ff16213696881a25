/*
 * Shows one stored news item, looked up by the "ArticleId" long extra, in two views: a reader view
 * with title, relative date, description, extracted text and a header image, and a WebView that
 * loads the item's URL. onCreate fills the reader view from the database row, then starts
 * ArticleTask on the thread pool. The task fetches the page, extracts text and a top image, and on
 * the main thread fills the content only when the stored content is empty, writing it back through
 * mNewsHandler so later openings show it at once. The options menu switches views by comparing the
 * item's title, and onStart counts openings to offer a rating dialog.
 */
package com.dorlelio.eniseilib.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dorlelio.eniseiextractor.Article;
import com.dorlelio.eniseiextractor.Configuration;
import com.dorlelio.eniseiextractor.ContentExtractor;
import com.dorlelio.eniseiextractor.network.GooseDownloader;
import com.dorlelio.eniseilib.R;
import com.dorlelio.eniseilib.controlvariable.UniGlobal;
import com.dorlelio.eniseilib.controlvariable.UniPref;
import com.dorlelio.eniseilib.database.NewsHandler;
import com.dorlelio.eniseilib.entity.News;
import com.dorlelio.eniseilib.others.MyFunc;
import com.dorlelio.eniseilib.ui.SmoothProgressBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;

public class ShowDetailActivity extends PListActivity {

    private AdView adView_admob;

    private TextView tvTitle, tvDescription, tvDateTime, tvContent;
    private ImageView mPhoto, mPhoto2;
    private ProgressBar progressBar;
    private WebView webview;
    private SmoothProgressBar pb;
    private News news;
    /**
     * Set by ArticleTask.onPostExecute and read by onOptionsItemSelected to restore the header
     * when returning to the reader view; null means no image was downloaded.
     */
    Bitmap photo;
    private ViewGroup llContent;
    private Button btnVisit;
    private AppBarLayout app_bar;
    private ViewSwitcher switcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Khoi tao object co so du lieu
        mNewsHandler = new NewsHandler(this.context);

        app_bar = (AppBarLayout) findViewById(R.id.app_bar);

        //Doc du lieu len
        news = mNewsHandler.getByID(getIntent().getExtras().getLong("ArticleId"));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        //Web View
        webview = (WebView) findViewById(R.id.webView);

        //Bo cuc
        llContent = (ViewGroup) findViewById(R.id.llContent);

        btnVisit = (Button) findViewById(R.id.btnVisit);
        // Collapses the header and hides the reader content; unlike the menu's web view entry, it
        // leaves the WebView's visibility and the menu title as they are.
        btnVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app_bar.setExpanded(false);
                llContent.setVisibility(View.GONE);
            }
        });

        pb = (SmoothProgressBar) findViewById(R.id.pb1);
        pb.setSmoothProgressDrawableColors(getResources().getIntArray(R.array.colors));

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress 0 to 99 shows the bar, and 100 hides it; INVISIBLE rather than GONE
                // keeps the bar's space in the layout.
                if (progress < 100) {
                    pb.setVisibility(View.VISIBLE);
                    pb.setProgress(progress);
                } else {
                    pb.setVisibility(View.INVISIBLE);
                }
            }
        });

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        ArticleTask mArticleTask = new ArticleTask();
        // The thread-pool executor runs this in parallel with other AsyncTasks instead of queueing
        // on the default serial executor; no arguments are passed, and doInBackground reads news
        // directly.
        mArticleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        // The page loads even while the WebView is hidden, so switching to the web view shows a
        // page already in progress or done.
        webview.loadUrl(news.url.toString());

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(Html.fromHtml(news.title));

        //Xet ngay gio
        tvDateTime = (TextView) findViewById(R.id.tvDateTime);
        // Feeds give English day and month names, whatever the phone's language; a pubDate
        // that fails to parse hides the date row instead of showing raw text.
        SimpleDateFormat formatter = new SimpleDateFormat(UniGlobal.PUB_DATE_FORMAT, Locale.US);
        try {
            Date pubDate = formatter.parse(news.pubDate);

            // Renders the span from pubDate to the current clock as relative text with abbreviated
            // units; second resolution lets spans under a minute show as seconds.
            String time_ago = (String) DateUtils.getRelativeTimeSpanString(pubDate.getTime(), new Date().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
            tvDateTime.setText(time_ago);
        } catch (ParseException e) {
            tvDateTime.setVisibility(View.GONE);
        }


        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvDescription.setText(Html.fromHtml(news.description));

        tvContent = (TextView) findViewById(R.id.tvContent);

        mPhoto = (ImageView) findViewById(R.id.photo);
        // Default header image, shown until a downloaded photo replaces it.
        mPhoto.setImageResource(UniGlobal.feature);
        mPhoto2 = (ImageView) findViewById(R.id.photo2);
        switcher = (ViewSwitcher) findViewById(R.id.switcher);

        // Stored content is shown at once and the spinner hidden; otherwise the spinner stays
        // until ArticleTask finishes.
        if (news.content != null && !news.content.equals("")) {
            tvContent.setText(Html.fromHtml(news.content));
            progressBar.setVisibility(View.GONE);
        }

        if (UniGlobal.show_admob) {
            adView_admob = new AdView(this);
            adView_admob.setId(69);
            adView_admob.setAdSize(AdSize.SMART_BANNER);
            adView_admob.setAdUnitId(UniGlobal.Ad_ID_B);

            // The cast requires llContent to be a RelativeLayout in the layout, or it throws
            // ClassCastException; the banner is pinned to the bottom and placed below the content
            // text.
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.llContent);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.BELOW, tvContent.getId());
            rl.addView(adView_admob, layoutParams);
            adView_admob.loadAd(new AdRequest.Builder().build());
        }

    }

    /**
     * Returns {url, title, details} plus an optional bitmap. ERROR holds three empty strings, so
     * onPostExecute can index and trim without null checks: its empty title makes onPostExecute
     * return early, with the spinner already hidden.
     */
    private final class ArticleTask extends AsyncTask<String, Void, Pair<String[], Bitmap>> {
        private final Pair<String[], Bitmap> ERROR = new Pair<String[], Bitmap>(new String[]{"", "", ""}, null);

        @Override
        protected Pair<String[], Bitmap> doInBackground(String... arg0) {
            String mtext = news.url.toString();

            // get the first URL in the text
            final Matcher matcher = UniGlobal.PATTERN_URL.matcher(mtext);
            // Only the first URL-like match inside news.url is used; with no match, the task ends
            // with ERROR.
            if (!matcher.find())
                return ERROR;

            final String url = mtext.substring(matcher.start(0), matcher.end(0));

            // abort if task has been cancelled
            if (isCancelled())
                return ERROR;

            // The extractor is configured with the app's cache directory path.
            Configuration config = new Configuration(getCacheDir().getAbsolutePath());
            ContentExtractor extractor = new ContentExtractor(config);

            // try to extract the article
            final Article article = extractor.extractContent(url, false);

            // if we were unable to parse an article from the website, abort
            if (article == null)
                return ERROR;

            // get (trimmed) article text, or the meta description if there is none
            String details = article.getCleanedArticleText();
            // With no cleaned text, the meta description is used instead; otherwise the text is
            // capped, so 25,000 characters keep the first 10,000, and 4,000 stay whole.
            if ((details == null) || (details.length() == 0))
                details = article.getMetaDescription();
            else
                details = details.substring(0, Math.min(UniGlobal.DETAILS_MAX_LENGTH, details.length()));

            // abort if task has been cancelled
            if (isCancelled())
                return ERROR;

            //Photo
            Bitmap photo = null;
            // A failed image download is swallowed, and the article is returned with a null photo.
            if (article.getTopImage() != null)
                try {
                    photo = GooseDownloader.getPhoto(article.getTopImage().getImageSrc());
                } catch (Exception e) {
                    // without a photo the article is shown anyway
                }

            // abort if task has been cancelled
            if (isCancelled())
                return ERROR;

            // The order url, title, details must match the indexes 1 and 2 read in onPostExecute.
            final String[] retarray = new String[] {url, article.getTitle(), details};
            return new Pair<String[], Bitmap>(retarray, photo);


        }

        @Override
        protected void onPostExecute(Pair<String[], Bitmap> result) {
            String[] retarray = result.first;
            // Stores the bitmap in the activity's field, so the menu toggle can show it again
            // later.
            photo = result.second;

            String title = retarray[1];
            String details = retarray[2];

            // Runs for every result, including ERROR, so the spinner never stays after the task
            // ends.
            progressBar.setVisibility(View.GONE);

            // if the title is empty, abort
            if (title.trim().equals("")) {
                return;

            } else {
                // Text already saved is never overwritten; newly extracted text is shown, stored
                // in news and persisted, so the next opening skips the wait.
                if (news.content == null || news.content.equals("")) {
                    tvContent.setText(Html.fromHtml(details));
                    news.content = details;
                    mNewsHandler.update(news);
                }


            }
            // Child 1 of the switcher is mPhoto2, which holds the downloaded photo; child 0 is
            // mPhoto, which holds the default image.
            if (photo != null) {
                mPhoto2.setImageBitmap(photo);
                switcher.setDisplayedChild(1);
            }
        }

        @Override
        protected void onCancelled() {
        }


    } // ArticleTask

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.detail, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getTitle() != null) {
            // The item works as a two-state switch: its title names the view it will open next and
            // is flipped on each tap. The web view branch also clears mPhoto's bitmap.
            if (item.getTitle().equals(getString(R.string.web_view))) {
                app_bar.setExpanded(false);
                mPhoto.setImageBitmap(null);
                switcher.setDisplayedChild(0);
                llContent.setVisibility(View.GONE);
                webview.setVisibility(View.VISIBLE);
                item.setTitle(R.string.reader_view);
            } else if (item.getTitle().equals(getString(R.string.reader_view))) {
                app_bar.setExpanded(true);
                // Restores the downloaded photo if ArticleTask produced one; otherwise it puts
                // back the default image.
                if (photo != null) {
                    mPhoto2.setImageBitmap(photo);
                    switcher.setDisplayedChild(1);
                } else {
                    mPhoto.setImageResource(UniGlobal.feature);
                    switcher.setDisplayedChild(0);
                }
                llContent.setVisibility(View.VISIBLE);
                webview.setVisibility(View.GONE);
                item.setTitle(R.string.web_view);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        // Counts every onStart, including returns from the background, not only first creation: on
        // the third start, times becomes 3, and from then on the dialog appears on each start
        // while google_play is true and dont_show_again is unset.
        int times = preferences.getInt(UniPref.read_detail_times, 0);
        times++;
        // commit() writes synchronously, so the new count is stored before the dialog check.
        preferences.edit().putInt(UniPref.read_detail_times, times).commit();
        if (times >= 3 && UniGlobal.google_play) {
            if (!preferences.getBoolean(UniPref.dont_show_again, false)) {
                MyFunc mFunc = new MyFunc(context);
                mFunc.showRateDialog();
            }
        }
        super.onStart();
    }
}
