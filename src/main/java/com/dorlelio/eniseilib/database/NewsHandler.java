package com.dorlelio.eniseilib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorlelio.eniseilib.controlvariable.UniGlobal;
import com.dorlelio.eniseilib.entity.News;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Stored news of every category in news.db. status is 0 for news added by the latest fetch and 1
 * for older ones; videoId is set only for videos.
 */
public class NewsHandler extends SQLiteOpenHelper {
    private static final String TABLE = "news";

    public NewsHandler(Context context) {
        super(context, "news.db", null, UniGlobal.db_ver);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (articleId INTEGER PRIMARY KEY AUTOINCREMENT, feedId INTEGER,"
                + " source INTEGER, title TEXT, description TEXT, imgLink TEXT, imgLargeLink TEXT, videoId TEXT,"
                + " pubDate TEXT, url TEXT, cate TEXT, content TEXT, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public News getByID(long articleId) {
        ArrayList<News> list = getAllBy("articleId=?", new String[]{String.valueOf(articleId)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Writes what was found out about a stored news item; its status stays as addlist and
     * updateAllOld set it, since the item may have been read before another tab changed it.
     */
    public void update(News news) {
        getWritableDatabase().update(TABLE, values(news), "articleId=?", new String[]{String.valueOf(news.articleId)});
    }

    public void updateAllOld() {
        ContentValues values = new ContentValues();
        values.put("status", 1);
        getWritableDatabase().update(TABLE, values, "status=?", new String[]{"0"});
    }

    /**
     * Stores the news whose url is not yet stored for this category, as new (status 0), and returns
     * just those, with their articleId set.
     */
    public ArrayList<News> addlist(ArrayList<News> list, String cate) {
        ArrayList<News> added = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (News news : list) {
                Cursor c = db.query(TABLE, new String[]{"articleId"}, "cate=? and url=?",
                        new String[]{cate, news.url.toString()}, null, null, null);
                boolean stored = c.moveToFirst();
                c.close();
                if (!stored) {
                    news.cate = cate;
                    news.status = 0;
                    ContentValues values = values(news);
                    values.put("status", news.status);
                    news.articleId = db.insert(TABLE, null, values);
                    added.add(news);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return added;
    }

    /**
     * orderBy may carry a limit and an offset after the order, e.g. "articleId desc limit 10 offset 20".
     */
    public ArrayList<News> getAllBy(String where, String[] args, String orderBy) {
        ArrayList<News> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query(TABLE, null, where, args, null, null, orderBy);
        while (c.moveToNext()) {
            News news = new News();
            news.articleId = c.getLong(c.getColumnIndex("articleId"));
            news.feedId = c.getLong(c.getColumnIndex("feedId"));
            news.source = c.getInt(c.getColumnIndex("source"));
            news.title = c.getString(c.getColumnIndex("title"));
            news.description = c.getString(c.getColumnIndex("description"));
            news.imgLink = c.getString(c.getColumnIndex("imgLink"));
            news.imgLargeLink = c.getString(c.getColumnIndex("imgLargeLink"));
            news.videoID = c.getString(c.getColumnIndex("videoId"));
            news.pubDate = c.getString(c.getColumnIndex("pubDate"));
            news.cate = c.getString(c.getColumnIndex("cate"));
            news.content = c.getString(c.getColumnIndex("content"));
            news.status = c.getInt(c.getColumnIndex("status"));
            try {
                news.url = new URL(c.getString(c.getColumnIndex("url")));
            } catch (MalformedURLException e) {
                // only valid addresses are stored
            }
            list.add(news);
        }
        c.close();
        return list;
    }

    private ContentValues values(News news) {
        ContentValues values = new ContentValues();
        values.put("feedId", news.feedId);
        values.put("source", news.source);
        values.put("title", news.title);
        values.put("description", news.description);
        values.put("imgLink", news.imgLink);
        values.put("imgLargeLink", news.imgLargeLink);
        values.put("videoId", news.videoID);
        values.put("pubDate", news.pubDate);
        values.put("url", news.url.toString());
        values.put("cate", news.cate);
        values.put("content", news.content);
        return values;
    }
}
