/*
 * Binds News items to RecyclerView rows built from row_news. Each bind sets title and description
 * as HTML, a relative time from pubDate and the thumbnail through showImage, which keeps the
 * downloaded bitmap on the News item and refreshes the whole adapter when it arrives. openDetail
 * and showImage are static so PhotosAdapter can share them along with this ViewHolder.
 */
package com.dorlelio.eniseilib.listview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlelio.eniseiextractor.network.GooseDownloader;
import com.dorlelio.eniseilib.R;
import com.dorlelio.eniseilib.activity.ShowDetailActivity;
import com.dorlelio.eniseilib.controlvariable.UniGlobal;
import com.dorlelio.eniseilib.entity.News;
import com.dorlelio.eniseilib.fragment.CommentDialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/**
 * News rows: image, title, description and time; a tap opens the reader, the comment button the
 * article's comments.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {
    private final ArrayList<News> list;
    private final Context context;

    /**
     * Looks up every view once per row; PhotosAdapter reuses it but binds only ivImage and
     * tvTitle.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivImage;
        final TextView tvTitle, tvDescription, tvTime;
        final Button btnComment;

        public ViewHolder(View view) {
            super(view);
            ivImage = (ImageView) view.findViewById(R.id.ivImage);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvDescription = (TextView) view.findViewById(R.id.tvDescription);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            btnComment = (Button) view.findViewById(R.id.btnComment);
        }
    }

    public NewsAdapter(ArrayList<News> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_news, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final News news = list.get(position);
        holder.tvTitle.setText(Html.fromHtml(news.title));
        // A null description shows as empty text.
        holder.tvDescription.setText(Html.fromHtml(news.description == null ? "" : news.description));
        holder.tvTime.setText(timeAgo(news.pubDate));
        // Rows here load the small imgLink; photo rows load imgLargeLink.
        showImage(this, holder.ivImage, news, news.imgLink);
        // Listeners are set on every bind because a reused holder may have shown another item;
        // each captures this position's news.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(context, news);
            }
        });
        holder.btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentDialogFragment dialog = new CommentDialogFragment();
                dialog.type = 0;
                // Named after the article's address, so every device reads and writes the same file.
                news.ItemID = UUID.nameUUIDFromBytes(news.url.toString().getBytes()).toString();
                dialog.mItem = news;
                // context must be a FragmentActivity, since the cast throws otherwise.
                dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "comment");
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static void openDetail(Context context, News news) {
        Intent intent = new Intent(context, ShowDetailActivity.class);
        // Only the stored row id travels in the "ArticleId" extra, as a long.
        intent.putExtra("ArticleId", news.articleId);
        context.startActivity(intent);
    }

    /**
     * "3 hours ago" for an RSS date; the date as given when it is in another form.
     */
    static CharSequence timeAgo(String pubDate) {
        if (pubDate == null)
            return "";
        try {
            // Locale.US lets English month and day names parse on any device language; the time is
            // shown relative to now, down to seconds and abbreviated.
            long time = new SimpleDateFormat(UniGlobal.PUB_DATE_FORMAT, Locale.US).parse(pubDate).getTime();
            return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
        } catch (ParseException e) {
            return pubDate;
        }
    }

    /**
     * Shows the news' bitmap, loading it from link off the main thread the first time.
     */
    static void showImage(final RecyclerView.Adapter adapter, ImageView view, final News news, final String link) {
        // The bitmap lives on the News object, so a row bound again shows it at once without a new
        // download.
        if (news.bitmap != null) {
            view.setImageBitmap(news.bitmap);
            return;
        }
        // The placeholder comes first so a reused view never keeps a previous item's picture.
        view.setImageResource(UniGlobal.feature);
        // The loading flag stops a second download when the row is bound again while the first is
        // under way; a null link keeps the placeholder.
        if (news.loading || link == null)
            return;
        news.loading = true;
        // The thread pool lets several images download at once instead of one by one on
        // AsyncTask's default serial executor.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    return GooseDownloader.getPhoto(link);
                } catch (Exception e) {
                    // Any failure, including a non-image body, gives null.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // loading is cleared on failure too, and bitmap stays null, so the next bind tries
                // again.
                news.loading = false;
                news.bitmap = bitmap;
                // The position isn't known here, so every row is rebound; the rows for this news
                // then show the bitmap.
                if (bitmap != null)
                    adapter.notifyDataSetChanged();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
