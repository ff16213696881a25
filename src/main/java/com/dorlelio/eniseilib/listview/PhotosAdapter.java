/*
 * Shows News items as photo rows from row_photo, reusing NewsAdapter.ViewHolder and its static
 * helpers. Each bind sets the title as HTML and loads imgLargeLink rather than imgLink, through
 * the same per-item bitmap and loading flag, so a News object already holding a bitmap shows it
 * here even if it came from imgLink.
 */
package com.dorlelio.eniseilib.listview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlelio.eniseilib.R;
import com.dorlelio.eniseilib.entity.News;

import java.util.ArrayList;

/**
 * Photo rows: the article's top image and its title; a tap opens the reader.
 */
public class PhotosAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {
    private final ArrayList<News> list;
    private final Context context;

    public PhotosAdapter(ArrayList<News> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public NewsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(NewsAdapter.ViewHolder holder, int position) {
        final News news = list.get(position);
        holder.tvTitle.setText(Html.fromHtml(news.title));
        // Passing this adapter makes the finished download refresh the photo list rather than the
        // news list.
        NewsAdapter.showImage(this, holder.ivImage, news, news.imgLargeLink);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same reader as a news row, by articleId.
                NewsAdapter.openDetail(context, news);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
