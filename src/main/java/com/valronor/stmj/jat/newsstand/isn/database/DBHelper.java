/*
 * Opens the app's single SQLite database file and, when that file does not exist yet, builds its
 * 33 tables from a fixed list of CREATE TABLE statements. Callers get one shared helper through
 * getInstance, which binds it to the application context so all components work on the same open
 * database. The constructor opens nothing: SQLiteOpenHelper calls onCreate on the first
 * getReadableDatabase or getWritableDatabase call that finds no file.
 */
package com.valronor.stmj.jat.newsstand.isn.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * File name under the app's databases directory; a different name would open a new, empty
     * database and leave the old file unused.
     */
    private static final String DATABASE_NAME = "jbsm.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; onCreate runs only for a
     * missing file, so edits to CREATE_TABLES reach an existing install only when this number is
     * raised and onUpgrade is called.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * One statement per table, run in array order. Most tables key on one TEXT column;
     * article_media_type, author and journal_user use two-column keys. No foreign keys are
     * declared, so columns such as journal_issn or issue_id link tables only by matching values.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE journal (journal_issn TEXT PRIMARY KEY, journal_title TEXT)",
            "CREATE TABLE article (article_id TEXT PRIMARY KEY, issue_id TEXT, journal_issn TEXT, article_title TEXT)",
            "CREATE TABLE issue (issue_id TEXT PRIMARY KEY, journal_issn TEXT, issue_title TEXT)",
            "CREATE TABLE journal_link (journal_issn TEXT PRIMARY KEY, link TEXT)",
            "CREATE TABLE config (config_key TEXT PRIMARY KEY, config_value TEXT)",
            "CREATE TABLE society_link (journal_issn TEXT PRIMARY KEY, link TEXT)",
            "CREATE TABLE section (section_id TEXT PRIMARY KEY, issue_id TEXT, section_title TEXT)",
            "CREATE TABLE article_media_type (article_id TEXT, media_type TEXT, file_name TEXT, PRIMARY KEY (article_id, media_type))",
            "CREATE TABLE author (article_id TEXT, author_name TEXT, PRIMARY KEY (article_id, author_name))",
            "CREATE TABLE article_date (article_id TEXT PRIMARY KEY, date TEXT)",
            "CREATE TABLE aim_and_scope (journal_issn TEXT PRIMARY KEY, aim_and_scope TEXT)",
            "CREATE TABLE editors_and_board (journal_issn TEXT PRIMARY KEY, editors_and_board TEXT)",
            "CREATE TABLE file_size (article_id TEXT PRIMARY KEY, file_size INTEGER)",
            "CREATE TABLE new_aip_table (journal_issn TEXT PRIMARY KEY, new_aip_count INTEGER)",
            "CREATE TABLE highlight_object (highlight_id TEXT PRIMARY KEY, article_id TEXT, highlight_text TEXT)",
            "CREATE TABLE announcements (announcement_id TEXT PRIMARY KEY, journal_issn TEXT, announcement_text TEXT)",
            "CREATE TABLE license (journal_issn TEXT PRIMARY KEY, license_text TEXT)",
            "CREATE TABLE AuthenticationTbl (user_id TEXT PRIMARY KEY, token TEXT)",
            "CREATE TABLE top_articles (article_id TEXT PRIMARY KEY, journal_issn TEXT, rank INTEGER)",
            "CREATE TABLE dates (date_type TEXT PRIMARY KEY, date_value TEXT)",
            "CREATE TABLE open_access (article_id TEXT PRIMARY KEY, open_access INTEGER)",
            "CREATE TABLE feed_central_app (feed_id TEXT PRIMARY KEY, feed_url TEXT)",
            "CREATE TABLE feed_entries (entry_id TEXT PRIMARY KEY, feed_id TEXT, entry_title TEXT)",
            "CREATE TABLE feed_central_journal (feed_id TEXT PRIMARY KEY, journal_issn TEXT, feed_url TEXT)",
            "CREATE TABLE journal_themes (journal_issn TEXT PRIMARY KEY, theme_color TEXT)",
            "CREATE TABLE app_theme (theme_id TEXT PRIMARY KEY, theme_color TEXT)",
            "CREATE TABLE search_history (search_text TEXT PRIMARY KEY, search_time INTEGER)",
            "CREATE TABLE users (user_id TEXT PRIMARY KEY, user_name TEXT)",
            "CREATE TABLE journal_user (journal_issn TEXT, user_id TEXT, PRIMARY KEY (journal_issn, user_id))",
            "CREATE TABLE sequential_download (article_id TEXT PRIMARY KEY, download_status INTEGER)",
            "CREATE TABLE parallel_download (article_id TEXT PRIMARY KEY, download_status INTEGER)",
            "CREATE TABLE push_segment (segment_id TEXT PRIMARY KEY, segment_name TEXT)",
            "CREATE TABLE push_section (section_id TEXT PRIMARY KEY, section_name TEXT)"
    };

    /**
     * Lazily created in getInstance and kept for the life of the process.
     */
    private static DBHelper sInstance;

    /**
     * Synchronized so two threads cannot both see null and build two helpers; the context passed
     * on later calls is ignored once the instance exists.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (sInstance == null) {
            // Keeping the application context rather than the caller's context stops the helper
            // from holding an Activity alive.
            sInstance = new DBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Private so getInstance is the only way to build a helper; the null factory gives the default
     * cursor type.
     */
    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so if any statement throws, none of
        // the tables are kept and creation is tried again on the next open.
        for (String createTable : CREATE_TABLES) {
            db.execSQL(createTable);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
