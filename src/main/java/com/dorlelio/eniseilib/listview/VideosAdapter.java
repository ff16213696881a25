/*
 * Shows a list of News as video rows, reusing NewsAdapter's row layout and ViewHolder. Each holder
 * hides the description and comment button once, when it is created, and binding fills in the
 * title, relative time and image from the item at that position. A tap hands the item's url to
 * Android as an ACTION_VIEW intent, so whichever app handles that link opens it.
 */
package com.dorlelio.eniseilib.listview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlelio.eniseilib.R;
import com.dorlelio.eniseilib.entity.News;

import java.util.ArrayList;

/**
 * Video rows: thumbnail, title and time; a tap asks Android to open the video.
 */
public class VideosAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {
    private final ArrayList<News> list;
    private final Context context;

    public VideosAdapter(ArrayList<News> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public NewsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NewsAdapter.ViewHolder holder = new NewsAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_news, parent, false));
        // Hidden at creation rather than at bind, since every row this adapter makes leaves them
        // hidden.
        holder.tvDescription.setVisibility(View.GONE);
        holder.btnComment.setVisibility(View.GONE);
        return holder;
    }

    @Override
    public void onBindViewHolder(NewsAdapter.ViewHolder holder, int position) {
        final News news = list.get(position);
        holder.tvTitle.setText(Html.fromHtml(news.title));
        holder.tvTime.setText(NewsAdapter.timeAgo(news.pubDate));
        NewsAdapter.showImage(this, holder.ivImage, news, news.imgLink);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // news is final, so each listener keeps the item it was bound with; rebinding the
                // holder sets a new listener.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.url.toString())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
