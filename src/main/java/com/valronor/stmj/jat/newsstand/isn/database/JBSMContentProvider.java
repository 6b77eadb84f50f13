/*
 * Exposes the app's SQLite tables through a ContentProvider. A static UriMatcher maps each path
 * under one authority to an int code, and delete, insert, update and query switch on that code to
 * choose a table name or, for join and raw codes, to run SQL passed in as the selection argument.
 * All four operations get their database from the DBHelper stored in onCreate, so onCreate must
 * run first. Each write notifies the request URI, and query ties most cursors to a URI chosen per
 * code so they reload after writes. applyBatch runs a list of operations, which call back into
 * these methods, inside one database transaction.
 */
package com.valronor.stmj.jat.newsstand.isn.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class JBSMContentProvider extends ContentProvider {


    /**
     * Match codes returned by sURIMatcher for the paths registered below. Their values are not in
     * order, but they are all distinct, which is the only thing the switch statements need; a new
     * code must not reuse an existing value or two paths would share one case.
     */
    private static final int JOURNALS = 10;
    private static final int ARTICLES = 20;
    private static final int ISSUES = 30;
    private static final int JOURNALS_LINK = 40;
    private static final int CONFIG = 50;
    private static final int SOCIETY_LINK = 60;
    private static final int ARTICLES_REFERENCE = 70;
    private static final int ARTICLES_MEDIA = 80;
    private static final int ARTICLES_AUTHORS = 90;
    private static final int JOURNALS_JOIN_ISSUES = 100;
    private static final int ARTICLES_JOIN_ISSUES = 110;
    private static final int ISSUE_JOIN_ARTICLE = 120;
    private static final int ARTICLE_DATE = 130;
    /**
     * Registered in the matcher but handled by no case in delete, insert, update or query, so a
     * URI with this code reaches the default branch of each method.
     */
    private static final int AIP_DATE = 150;
    /**
     * Like AIP_DATE, this has no case in any method, so query returns null for it and the write
     * methods throw IllegalArgumentException.
     */
    private static final int ISSUE_DATE = 140;
    private static final int AIM_AND_SCOPE = 160;
    private static final int EDITORS = 170;
    private static final int FILE_SIZE = 180;
    private static final int ARTICLE_SEARCH_INFO = 210;
    private static final int ARTICLE_SEARCH_ID = 220;
    private static final int ARTICLE_JOIN_MEDIA = 230;
    private static final int NEW_AIP_COUNT = 240;
    private static final int HIGHLIGHT = 260;
    private static final int ANNOUNCEMENT = 270;
    private static final int NOTES = 271;
    private static final int ACCESS_CONTROLLER = 272;
    private static final int LICENSE = 280;
    private static final int ARTICLES_JOIN_FILE_SIZE = 290;
    private static final int AUTHENTICATION = 281;
    private static final int TOP_ARTICLES = 300;
    private static final int DATES = 301;
    private static final int OPEN_ACCESS = 302;
    private static final int FEED_CENTRAL_APP = 303;
    private static final int FEED_ENTERIES = 304;
    private static final int FEED_CENTRAL_JOURNAL = 305;
    private static final int JOURNAL_THEMES = 306;
    private static final int APP_THEME = 307;
    private static final int SEARCH_HISTORY = 308;
    private static final int ARTICLE_JOIN_JOURNAL = 309;
    private static final int ARTICLE_JOIN_MEDIA_JOURNAL = 310;
    private static final int USERS = 311;
    private static final int JOURNAL_USER = 312;
    private static final int SEQUENTIAL_DOWNLOAD_TABLE = 313;
    private static final int PARALLEL_DOWNLOAD_TABLE = 314;
    private static final int PUSH_SEGMENT_TABLE = 315;
    private static final int PUSH_SECTION_TABLE = 316;
    /**
     * Threshold in milliseconds for the slow-operation logging in delete, insert and update; a
     * call is logged only when its elapsed time is strictly greater than this value.
     */
    private static final long LONG_TIME = 1000;

    /**
     * Built once with NO_MATCH as the root code, so a URI whose path was never registered matches
     * as UriMatcher.NO_MATCH (-1) and falls into the default branch of every switch.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);


    /**
     * Set in onCreate and read by every operation. The provider keeps no database reference of its
     * own and asks the helper for a writable database on each call.
     */
    private DBHelper mDbHelper;

    static {
        // Every path is registered under the same authority string, so the provider's declared
        // authority must equal it or no URI will match. Each path is one literal segment with no
        // wildcards, so URIs with an appended row id do not match.
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "journal", JOURNALS);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "article", ARTICLES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "issue", ISSUES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "journal_link", JOURNALS_LINK);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "config", CONFIG);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "society_link", SOCIETY_LINK);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "section", ARTICLES_REFERENCE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "article_media_type", ARTICLES_MEDIA);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "author", ARTICLES_AUTHORS);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "JournalJoinIssuesTbl", JOURNALS_JOIN_ISSUES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "ArticleJoinIssuesTbl", ARTICLES_JOIN_ISSUES);
        // The path here is an SQL fragment used as a single literal segment, so a caller must
        // build the URI with exactly this text for query to reach the ISSUE_JOIN_ARTICLE branch.
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider",
                "IssueTbl LEFT JOIN Articletbl ON IssueTbl.issue_id = Articletbl.IssueID", ISSUE_JOIN_ARTICLE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "article_date", ARTICLE_DATE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "aip_date", AIP_DATE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "issue_date", ISSUE_DATE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "aim_and_scope", AIM_AND_SCOPE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "editors_and_board", EDITORS);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "file_size", FILE_SIZE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "article_search_info", ARTICLE_SEARCH_INFO);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "article_search_id", ARTICLE_SEARCH_ID);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "article_count_media", ARTICLE_JOIN_MEDIA);
        // Registers the same path as the next line with a different code.
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "ArticleJoinJournalTbl", ARTICLE_JOIN_JOURNAL);
        // UriMatcher reuses the node for a path that was already added and overwrites its code, so
        // match returns ARTICLE_JOIN_MEDIA_JOURNAL for this path. query treats both codes the same
        // way, running the selection as raw SQL.
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "ArticleJoinJournalTbl", ARTICLE_JOIN_MEDIA_JOURNAL);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "new_aip_table", NEW_AIP_COUNT);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "highlight_object", HIGHLIGHT);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "announcements", ANNOUNCEMENT);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "notes_additional_info", NOTES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "access_controller", ACCESS_CONTROLLER);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "license", LICENSE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "ArticleJoinFileSizeTbl", ARTICLES_JOIN_FILE_SIZE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "AuthenticationTbl", AUTHENTICATION);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "top_articles", TOP_ARTICLES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "dates", DATES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "open_access", OPEN_ACCESS);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "feed_central_app", FEED_CENTRAL_APP);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "feed_entries", FEED_ENTERIES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "feed_central_journal", FEED_CENTRAL_JOURNAL);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "journal_themes", JOURNAL_THEMES);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "app_theme", APP_THEME);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "search_history", SEARCH_HISTORY);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "users", USERS);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "journal_user", JOURNAL_USER);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "sequential_download", SEQUENTIAL_DOWNLOAD_TABLE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "parallel_download", PARALLEL_DOWNLOAD_TABLE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "push_segment", PUSH_SEGMENT_TABLE);
        sURIMatcher.addURI("com.valronor.stmj.jat.newsstand.isn.database.provider", "push_section", PUSH_SECTION_TABLE);
    }


    /**
     * Runs every operation inside one transaction on the writable database. Each operation calls
     * back into insert, update or delete on this provider, and it gets the results built so far so
     * that it can use values from earlier operations.
     */
    @Override
    public ContentProviderResult[] applyBatch(final ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // The database is opened before the size is read, so an empty list still opens it and
        // begins and ends an empty transaction, then returns a zero-length array.
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        final int numOperations = operations.size();
        final ContentProviderResult[] results = new ContentProviderResult[numOperations];

        // Index of the next result slot; it also tells each operation how many earlier results it
        // may look at.
        int i = 0;
        db.beginTransaction();
        try {
            for (ContentProviderOperation operation : operations) {
                // The array index is evaluated before the right side, and i++ passes the old
                // value, so operation k is stored in results[k] and sees results[0..k-1]. For
                // example, the third operation receives index 2 and i becomes 3 afterwards.
                results[i] = operation.apply(this, results, i++);
            }
            // Reached only when no operation threw. If apply throws an
            // OperationApplicationException or a runtime exception, this is skipped and
            // endTransaction rolls the transaction back before the exception propagates to the
            // caller.
            db.setTransactionSuccessful();
        } finally {
            // Runs in finally so the transaction is ended on both the success path and the
            // exception path; without it the database would stay locked in an open transaction.
            db.endTransaction();
        }

        return results;
    }

    /**
     * Removes rows from the one table mapped to the URI's code and returns how many were deleted.
     * Join, raw-SQL and date codes have no case here and throw IllegalArgumentException.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Start time for the slow-operation check; it is taken before the database is opened, so
        // time spent opening it counts toward LONG_TIME.
        long beginTime = System.currentTimeMillis();
        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        int uriType = sURIMatcher.match(uri);
        // Every case listed below overwrites this value, and the default case throws, so the empty
        // initial value is never passed to the database.
        String tableName = "";
        switch (uriType) {
            case JOURNALS:
                tableName = "journal";
                break;
            case ARTICLES:
                tableName = "article";
                break;
            case ISSUES:
                tableName = "issue";
                break;
            case JOURNALS_LINK:
                tableName = "journal_link";
                break;
            case CONFIG:
                tableName = "config";
                break;
            case SOCIETY_LINK:
                tableName = "society_link";
                break;
            case ARTICLES_REFERENCE:
                tableName = "section";
                break;
            case ARTICLES_MEDIA:
                tableName = "article_media_type";
                break;
            case ARTICLES_AUTHORS:
                tableName = "author";
                break;
            case ARTICLE_DATE:
                tableName = "article_date";
                break;
            case AIM_AND_SCOPE:
                tableName = "aim_and_scope";
                break;
            case EDITORS:
                tableName = "editors_and_board";
                break;
            case FILE_SIZE:
                tableName = "file_size";
                break;
            case NEW_AIP_COUNT:
                tableName = "new_aip_table";
                break;
            case HIGHLIGHT:
                tableName = "highlight_object";
                break;
            case ANNOUNCEMENT:
                tableName = "announcements";
                break;
            case LICENSE:
                tableName = "license";
                break;
            case AUTHENTICATION:
                tableName = "AuthenticationTbl";
                break;
            case TOP_ARTICLES:
                tableName = "top_articles";
                break;
            case DATES:
                tableName = "dates";
                break;
            case OPEN_ACCESS:
                tableName = "open_access";
                break;
            case FEED_CENTRAL_APP:
                tableName = "feed_central_app";
                break;
            case FEED_ENTERIES:
                tableName = "feed_entries";
                break;
            case FEED_CENTRAL_JOURNAL:
                tableName = "feed_central_journal";
                break;
            case JOURNAL_THEMES:
                tableName = "journal_themes";
                break;
            case APP_THEME:
                tableName = "app_theme";
                break;
            case SEARCH_HISTORY:
                tableName = "search_history";
                break;
            case USERS:
                tableName = "users";
                break;
            case JOURNAL_USER:
                tableName = "journal_user";
                break;
            case SEQUENTIAL_DOWNLOAD_TABLE:
                tableName = "sequential_download";
                break;
            case PARALLEL_DOWNLOAD_TABLE:
                tableName = "parallel_download";
                break;
            case PUSH_SEGMENT_TABLE:
                tableName = "push_segment";
                break;
            case PUSH_SECTION_TABLE:
                tableName = "push_section";
                break;
            // Unmatched URIs and codes that map to views or raw queries end here; the exception
            // reaches the caller, unlike query, which catches it.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // selection and selectionArgs go straight to SQLiteDatabase.delete, so a null selection
        // removes every row of the table.
        int deletedRows = database.delete(tableName, selection, selectionArgs);
        // Notifies observers of the exact request URI even when no row was deleted. With a null
        // observer, no registered observer is skipped.
        getContext().getContentResolver().notifyChange(uri, null);
        long endTime = System.currentTimeMillis();
        long totalTime = endTime - beginTime;
        // Example: begin 5000 and end 6200 gives 1200 ms, which is above 1000 and is logged, while
        // a call taking exactly 1000 ms is not.
        if (totalTime > LONG_TIME) {
            // The exception is never thrown; it is passed to Log.d only so the log line carries
            // the stack of the code that called delete.
            Exception ex = new Exception();
            Log.d("DbDebug", "Long executing delete, took " + totalTime + " ms");
            Log.d("DbDebug", "Delete: uri:" + uri + ", uritype: " + uriType, ex);
        }
        return deletedRows;
    }

    /**
     * Reports no MIME type for any URI, including the registered ones.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts one row into the table mapped to the URI's code and returns a URI built from the
     * last path segment and the new row id. The same codes as in delete are accepted, and all
     * others throw IllegalArgumentException.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        long beginTime = System.currentTimeMillis();
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        // Set by one of the two insert branches below; it holds a row id or -1.
        long id;
        String tableName = "";
        switch (uriType) {
            case JOURNALS:
                tableName = "journal";
                break;
            case ARTICLES:
                tableName = "article";
                break;
            case ISSUES:
                tableName = "issue";
                break;
            case JOURNALS_LINK:
                tableName = "journal_link";
                break;
            case CONFIG:
                tableName = "config";
                break;
            case SOCIETY_LINK:
                tableName = "society_link";
                break;
            case ARTICLES_REFERENCE:
                tableName = "section";
                break;
            case ARTICLES_MEDIA:
                tableName = "article_media_type";
                break;
            case ARTICLES_AUTHORS:
                tableName = "author";
                break;
            case ARTICLE_DATE:
                tableName = "article_date";
                break;
            case AIM_AND_SCOPE:
                tableName = "aim_and_scope";
                break;
            case EDITORS:
                tableName = "editors_and_board";
                break;
            case FILE_SIZE:
                tableName = "file_size";
                break;
            case NEW_AIP_COUNT:
                tableName = "new_aip_table";
                break;
            case HIGHLIGHT:
                tableName = "highlight_object";
                break;
            case ANNOUNCEMENT:
                tableName = "announcements";
                break;
            case LICENSE:
                tableName = "license";
                break;
            case AUTHENTICATION:
                tableName = "AuthenticationTbl";
                break;
            case TOP_ARTICLES:
                tableName = "top_articles";
                break;
            case DATES:
                tableName = "dates";
                break;
            case OPEN_ACCESS:
                tableName = "open_access";
                break;
            case FEED_CENTRAL_APP:
                tableName = "feed_central_app";
                break;
            case FEED_ENTERIES:
                tableName = "feed_entries";
                break;
            case FEED_CENTRAL_JOURNAL:
                tableName = "feed_central_journal";
                break;
            case JOURNAL_THEMES:
                tableName = "journal_themes";
                break;
            case APP_THEME:
                tableName = "app_theme";
                break;
            case SEARCH_HISTORY:
                tableName = "search_history";
                break;
            case USERS:
                tableName = "users";
                break;
            case JOURNAL_USER:
                tableName = "journal_user";
                break;
            case SEQUENTIAL_DOWNLOAD_TABLE:
                tableName = "sequential_download";
                break;
            case PARALLEL_DOWNLOAD_TABLE:
                tableName = "parallel_download";
                break;
            case PUSH_SEGMENT_TABLE:
                tableName = "push_segment";
                break;
            case PUSH_SECTION_TABLE:
                tableName = "push_section";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // These tables keep existing rows; all others replace them
        if (uriType == ARTICLES || uriType == FILE_SIZE || uriType == ANNOUNCEMENT || uriType == LICENSE) {
            // With CONFLICT_IGNORE a row that hits a unique or primary-key conflict is not written
            // and insertWithOnConflict returns -1, so the returned URI ends in /-1 in that case.
            id = database.insertWithOnConflict(tableName, null, contentValues,
                    SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            // With CONFLICT_REPLACE the conflicting row is deleted and the new values are
            // inserted, so the returned id is that of the new row and columns not present in
            // contentValues take their defaults.
            id = database.insertWithOnConflict(tableName, null, contentValues,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }

        // Sent even when the insert was ignored or failed and id is -1, so observers may reload
        // without any change to the data.
        getContext().getContentResolver().notifyChange(uri, null);
        long endTime = System.currentTimeMillis();
        long totalTime = endTime - beginTime;
        if (totalTime > LONG_TIME) {
            Exception ex = new Exception();
            Log.d("DbDebug", "Long executing insert, took " + totalTime + " ms");
            Log.d("DbDebug", "INSERT: uri:" + uri + ", uritype: " + uriType, ex);
        }
        // The result has no scheme or authority, only the last segment and the id; for example, an
        // insert on the journal path that gets row id 5 returns "journal/5".
        return Uri.parse(uri.getLastPathSegment() + '/' + id);
    }

    /**
     * Stores the helper that every other method uses; no database is opened here, and the
     * framework calls this before any query or write reaches the provider.
     */
    @Override
    public boolean onCreate() {
        mDbHelper = DBHelper.getInstance(getContext());
        return false;
    }

    /**
     * Returns a cursor for the URI's code: plain table codes go through SQLiteDatabase.query with
     * every argument, while join and raw codes ignore projection, selectionArgs and sortOrder and
     * run selection as a complete SQL string. Any failure, including an unknown URI, is logged and
     * yields null instead of an exception.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        SQLiteDatabase db;
        long beginTime = System.currentTimeMillis();
        // The try covers the match, the database open, the switch and the notification setup, so
        // the IllegalArgumentException from the default case is caught below as well.
        try {
            int uriType = sURIMatcher.match(uri);
            // A writable database is used for reads too, so queries go through the same kind of
            // handle as the write methods.
            db = mDbHelper.getWritableDatabase();
            switch (uriType) {
                case JOURNALS:
                    cursor = db.query("journal", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case ARTICLES:
                    cursor = db.query("article", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case ISSUES:
                    cursor = db.query("issue", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case JOURNALS_LINK:
                    cursor = db.query("journal_link", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case CONFIG:
                    cursor = db.query("config", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case SOCIETY_LINK:
                    cursor = db.query("society_link", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case ARTICLES_REFERENCE:
                    cursor = db.query("section", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case ARTICLES_MEDIA:
                    cursor = db.query("article_media_type", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case ARTICLES_AUTHORS:
                    cursor = db.query("author", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case JOURNALS_JOIN_ISSUES:
                    // The SQL comes from DatabaseQueries; the caller's selection, projection and
                    // sort order are not used for this code.
                    cursor = db.rawQuery(DatabaseQueries.getQueryForJournalIssueJoin(), null);
                    break;
                case ISSUE_JOIN_ARTICLE:
                    // For raw URIs the selection carries the complete SQL statement
                    cursor = db.rawQuery(selection, null);
                    // Ties the cursor to the issue table's content URI, and the early return skips
                    // the common notification block below, which would otherwise tie it to the
                    // request URI instead.
                    cursor.setNotificationUri(getContext().getContentResolver(), JBSMContract.IssueTable.CONTENT_URI);
                    return cursor;
                // These codes share one branch: the caller must put the full SQL statement in
                // selection, and any selectionArgs are dropped because rawQuery is given null
                // bindings.
                case ARTICLES_JOIN_ISSUES:
                case FILE_SIZE:
                case ARTICLE_SEARCH_INFO:
                case ARTICLE_SEARCH_ID:
                case ARTICLE_JOIN_MEDIA:
                case ARTICLES_JOIN_FILE_SIZE:
                case ACCESS_CONTROLLER:
                case ARTICLE_JOIN_JOURNAL:
                case ARTICLE_JOIN_MEDIA_JOURNAL:
                    cursor = db.rawQuery(selection, null);
                    break;
                case ARTICLE_DATE:
                    cursor = db.query("article_date", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case AIM_AND_SCOPE:
                    cursor = db.query("aim_and_scope", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case EDITORS:
                    cursor = db.query("editors_and_board", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case NEW_AIP_COUNT:
                    cursor = db.query("new_aip_table", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case HIGHLIGHT:
                    cursor = db.query("highlight_object", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case ANNOUNCEMENT:
                    cursor = db.query("announcements", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case NOTES:
                    // Returned before the notification block, so this cursor is tied to no URI and
                    // will not reload on its own after later writes.
                    return db.rawQuery(selection, null);
                case LICENSE:
                    cursor = db.query("license", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case AUTHENTICATION:
                    cursor = db.query("AuthenticationTbl", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case TOP_ARTICLES:
                    cursor = db.query("top_articles", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case DATES:
                    cursor = db.query("dates", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case OPEN_ACCESS:
                    cursor = db.query("open_access", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case FEED_CENTRAL_APP:
                    cursor = db.query("feed_central_app", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case FEED_ENTERIES:
                    // The first argument turns on DISTINCT, so duplicate rows across the projected
                    // columns appear once, and the trailing null means no LIMIT.
                    cursor = db.query(true, "feed_entries", projection, selection, selectionArgs, null, null, sortOrder, null);
                    break;
                case FEED_CENTRAL_JOURNAL:
                    cursor = db.query("feed_central_journal", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case JOURNAL_THEMES:
                    cursor = db.query("journal_themes", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case APP_THEME:
                    cursor = db.query("app_theme", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case SEARCH_HISTORY:
                    cursor = db.query("search_history", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case USERS:
                    cursor = db.query("users", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case JOURNAL_USER:
                    cursor = db.query("journal_user", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case SEQUENTIAL_DOWNLOAD_TABLE:
                    cursor = db.query("sequential_download", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case PARALLEL_DOWNLOAD_TABLE:
                    cursor = db.query("parallel_download", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case PUSH_SEGMENT_TABLE:
                    cursor = db.query("push_segment", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case PUSH_SECTION_TABLE:
                    cursor = db.query("push_section", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                default:
                    // Thrown inside the try, so query returns null for this case instead of
                    // propagating the exception.
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            // Join results are tied to the table whose changes should refresh them, so an article
            // write notified on the article table's URI reloads the media-join, issue-join and
            // search cursors, and a journal write reloads the journal-issue join.
            if (uriType == ARTICLE_JOIN_MEDIA) {
                cursor.setNotificationUri(getContext().getContentResolver(), JBSMContract.ArticleTable.CONTENT_URI);
            } else if (uriType == ARTICLES_JOIN_ISSUES || uriType == ARTICLE_SEARCH_INFO) {
                cursor.setNotificationUri(getContext().getContentResolver(), JBSMContract.ArticleTable.CONTENT_URI);
            } else if (uriType == JOURNALS_JOIN_ISSUES) {
                cursor.setNotificationUri(getContext().getContentResolver(), JBSMContract.JournalsTable.CONTENT_URI);
            } else {
                // Plain table cursors, and the raw codes not named above, observe the request URI
                // itself, so they reload when delete, insert or update is called with that same
                // URI.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }

            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Updates rows in the table mapped to the URI's code and returns the number changed. It
     * accepts the same codes as delete and insert and throws IllegalArgumentException for any
     * other code.
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {

        long beginTime = System.currentTimeMillis();
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        int updatedRows;
        // Overwritten by every case below; the default case throws before the update runs.
        String tableName = "";
        switch (uriType) {
            case JOURNALS:
                tableName = "journal";
                break;
            case ARTICLES:
                tableName = "article";
                break;
            case ISSUES:
                tableName = "issue";
                break;
            case JOURNALS_LINK:
                tableName = "journal_link";
                break;
            case CONFIG:
                tableName = "config";
                break;
            case SOCIETY_LINK:
                tableName = "society_link";
                break;
            case ARTICLES_REFERENCE:
                tableName = "section";
                break;
            case ARTICLES_MEDIA:
                tableName = "article_media_type";
                break;
            case ARTICLES_AUTHORS:
                tableName = "author";
                break;
            case ARTICLE_DATE:
                tableName = "article_date";
                break;
            case AIM_AND_SCOPE:
                tableName = "aim_and_scope";
                break;
            case EDITORS:
                tableName = "editors_and_board";
                break;
            case FILE_SIZE:
                tableName = "file_size";
                break;
            case NEW_AIP_COUNT:
                tableName = "new_aip_table";
                break;
            case HIGHLIGHT:
                tableName = "highlight_object";
                break;
            case ANNOUNCEMENT:
                tableName = "announcements";
                break;
            case LICENSE:
                tableName = "license";
                break;
            case AUTHENTICATION:
                tableName = "AuthenticationTbl";
                break;
            case TOP_ARTICLES:
                tableName = "top_articles";
                break;
            case DATES:
                tableName = "dates";
                break;
            case OPEN_ACCESS:
                tableName = "open_access";
                break;
            case FEED_CENTRAL_APP:
                tableName = "feed_central_app";
                break;
            case FEED_ENTERIES:
                tableName = "feed_entries";
                break;
            case FEED_CENTRAL_JOURNAL:
                tableName = "feed_central_journal";
                break;
            case JOURNAL_THEMES:
                tableName = "journal_themes";
                break;
            case APP_THEME:
                tableName = "app_theme";
                break;
            case SEARCH_HISTORY:
                tableName = "search_history";
                break;
            case USERS:
                tableName = "users";
                break;
            case JOURNAL_USER:
                tableName = "journal_user";
                break;
            case SEQUENTIAL_DOWNLOAD_TABLE:
                tableName = "sequential_download";
                break;
            case PARALLEL_DOWNLOAD_TABLE:
                tableName = "parallel_download";
                break;
            case PUSH_SEGMENT_TABLE:
                tableName = "push_segment";
                break;
            case PUSH_SECTION_TABLE:
                tableName = "push_section";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }


        // Aim-and-scope and editors updates ignore the selection arguments
        if (uriType == AIM_AND_SCOPE || uriType == EDITORS) {
            // Because null is passed as the bindings, the selection for these two codes has to
            // contain its values inline.
            updatedRows = database.update(tableName, contentValues, selection, null);
        } else {
            // A null selection updates every row in the table.
            updatedRows = database.update(tableName, contentValues, selection, selectionArgs);
        }


        // Sent whether or not any row changed, so cursors observing this URI reload after each
        // update call.
        getContext().getContentResolver().notifyChange(uri, null);
        long endTime = System.currentTimeMillis();
        long totalTime = endTime - beginTime;
        if (totalTime > LONG_TIME) {
            Exception ex = new Exception();
            Log.d("DbDebug", "Long executing update, took " + totalTime + " ms");
            // Unlike delete and insert, this log line records the selection text rather than the
            // match code.
            Log.d("DbDebug", "Update: uri:" + uri + ", selection: " + selection, ex);
        }
        return updatedRows;
    }
}
