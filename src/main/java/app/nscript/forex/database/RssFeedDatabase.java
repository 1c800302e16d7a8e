/*
 * Caches news feeds in the SQLite table rss_feed of the database RSSFeed, one row per feed holding
 * its title, color, url and latest raw feed text. saveFeed updates the row if one already shares
 * the title or the url, and inserts a new row otherwise. getAllFeeds rebuilds an RssFeed from each
 * row by parsing the stored text with RssParser.
 */
package app.nscript.forex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.nscript.forex.news.RssFeed;
import app.nscript.forex.news.RssParser;

import java.util.ArrayList;

public class RssFeedDatabase extends SQLiteOpenHelper {

    public RssFeedDatabase(Context context) {
        super(context, "RSSFeed", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE rss_feed (id INTEGER PRIMARY KEY, title text,color int,url text,latest_data text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    private void insertFeed(String title, int color, String url, String latestData) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", title);
        contentValues.put("color", color);
        contentValues.put("url", url);
        contentValues.put("latest_data", latestData);
        db.insert("rss_feed", null, contentValues);
        db.close();

    }

    public ArrayList<RssFeed> getAllFeeds() {
        ArrayList<RssFeed> feed = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select * from rss_feed", new String[]{});
        cursor.moveToFirst();
        int TITLE_COL_INDEX = cursor.getColumnIndex("title");
        int COLOR_COL_INDEX = cursor.getColumnIndex("color");
        int URL_COL_INDEX = cursor.getColumnIndex("url");
        int LATEST_DATA_COL_INDEX = cursor.getColumnIndex("latest_data");
        if (cursor.getCount() > 0) {
            // A single parser instance is reused to parse the stored text of every row.
            RssParser parser = new RssParser("");
            do {
                // A row whose feed cannot be built or parsed is skipped after its error is
                // printed, so the list can hold fewer feeds than the table has rows.
                try {
                    feed.add(new RssFeed(cursor.getInt(COLOR_COL_INDEX),
                            cursor.getString(TITLE_COL_INDEX),
                            cursor.getString(URL_COL_INDEX),
                            parser.parse(cursor.getString(LATEST_DATA_COL_INDEX))));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        return feed;
    }

    /**
     * A row counts as existing when its title or its url matches; color is not compared.
     */
    public boolean feedExists(String title, int color, String url) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from rss_feed where title=? or url=?",
                new String[]{String.valueOf(title), String.valueOf(url)});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * For example, saving a feed whose url is already stored under another title updates that row
     * and gives it the new title, instead of adding a row.
     */
    public void saveFeed(String title, int color, String url, String latestData) {
        if (feedExists(title, color, url))
            updateFeed(title, color, url, latestData);
        else
            insertFeed(title, color, url, latestData);
    }

    public void updateFeed(String title, int color, String url, String latestData) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", title);
        contentValues.put("color", color);
        contentValues.put("url", url);
        contentValues.put("latest_data", latestData);
        // Rewrites every row whose title or url matches: with stored rows (T1,U1) and (T2,U2),
        // saving (T1,U2) matches both rows, and both become (T1,U2).
        db.update("rss_feed", contentValues, "title=? or url=?",
                new String[]{String.valueOf(title), String.valueOf(url)});
        db.close();
    }
}
