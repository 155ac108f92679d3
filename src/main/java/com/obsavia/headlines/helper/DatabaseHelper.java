/*
 * Stores articles in three SQLite tables of the same shape, with url as primary key plus title and
 * description. All three tables are created together on first open at schema version 1. The public
 * methods only pick a table and pass it to one shared insert, one delete-by-url and one read-all
 * helper. Reads return rows sorted by rowid and map the columns back into Article. Because url is
 * the key, inserting a url that a table already holds adds no row and yields -1.
 */
package com.obsavia.headlines.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsavia.headlines.models.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps three article lists, each keyed by the article's url: the saved articles, the read history
 * and the last feed shown on Home.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String SAVED = "saved";
    private static final String HISTORY = "history";
    private static final String MAIN = "main";

    public DatabaseHelper(Context context) {
        super(context, "news.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{SAVED, HISTORY, MAIN}) {
            // The shared columns let add, delete and get work on any of the three table names.
            db.execSQL("CREATE TABLE " + table + " (url TEXT PRIMARY KEY, title TEXT, description TEXT)");
        }
    }

    /**
     * Left empty: with the version fixed at 1, the existing tables are kept as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Returns the new row id, or -1 when the article is already saved. */
    public long addArticle(Article article) {
        return add(getWritableDatabase(), SAVED, article);
    }

    public int deleteArticle(Article article) {
        return delete(SAVED, article);
    }

    public List<Article> getArticles() {
        return get(SAVED);
    }

    public long addMyArticle(Article article) {
        return add(getWritableDatabase(), HISTORY, article);
    }

    public int deleteMyArticle(Article article) {
        return delete(HISTORY, article);
    }

    public List<Article> getMyArticles() {
        return get(HISTORY);
    }

    /**
     * Inserts the whole feed in one transaction, so either every row lands or, if an exception
     * escapes, none do. Urls repeated within the list are skipped, because insert returns -1 for
     * them instead of aborting the batch.
     */
    public void addMainArticle(List<Article> articles) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Article article : articles) {
                add(db, MAIN, article);
            }
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only when setTransactionSuccessful has run; otherwise it
            // rolls the inserts back.
            db.endTransaction();
        }
    }

    public void deleteMainArticles() {
        // A null where clause deletes every row of the cached feed.
        getWritableDatabase().delete(MAIN, null, null);
    }

    public List<Article> getMainArticles() {
        return get(MAIN);
    }

    private static long add(SQLiteDatabase db, String table, Article article) {
        ContentValues values = new ContentValues();
        values.put("url", article.getUrl());
        values.put("title", article.getTitle());
        values.put("description", article.getDescription());
        // insert, unlike insertOrThrow, reports a constraint conflict such as a repeated url by
        // returning -1.
        return db.insert(table, null, values);
    }

    private int delete(String table, Article article) {
        return getWritableDatabase().delete(table, "url = ?", new String[]{article.getUrl()});
    }

    private List<Article> get(String table) {
        List<Article> articles = new ArrayList<>();
        // The column order fixes the cursor indexes below: 0 is title, 1 is description, 2 is url,
        // matching Article's constructor. try-with-resources closes the cursor even if reading
        // fails, and an empty table yields an empty list.
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{"title", "description", "url"},
                null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                articles.add(new Article(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        return articles;
    }
}
