/*
 * Adapts a list of MMessage comments for an adapter view: each position's item is the comment
 * itself and its id is the position. getView builds a new CommentAdapterView on each call and does
 * not use convertView, so rows are never recycled.
 */
package com.dorlelio.eniseilib.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorlelio.eniseilib.entity_display.MMessage;

import java.util.ArrayList;

/**
 * Comment list: one CommentAdapterView per comment.
 */
public class CommentAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<MMessage> comments;

    public CommentAdapter(Context context, ArrayList<MMessage> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return new CommentAdapterView(context, comments.get(position));
    }
}
