/*
 * Robolectric tests that drive the content provider only through the application's
 * ContentResolver, so every call is routed by the URI authority and path. Before each test every
 * table path is emptied. Small helpers build path URIs, value sets, row counts and column lists.
 * The tests check insert, query, update and delete on all 33 paths, the per-table handling of
 * duplicate keys and selection arguments, join paths that run caller-supplied SQL, change
 * notifications, batch transactions and the refusal of unknown paths.
 */
package com.valronor.stmj.jat.newsstand.isn.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JBSMContentProviderTest {

    /**
     * Every path URI starts with this prefix; the segment after it picks the table or query that
     * the provider serves.
     */
    private static final String BASE = "content://" + JBSMContract.AUTHORITY + "/";

    /** The 33 table paths of the provider, each with a key column of its table. */
    private static final String[][] TABLES = {
            {"journal", "journal_issn"}, {"article", "article_id"}, {"issue", "issue_id"},
            {"journal_link", "journal_issn"}, {"config", "config_key"}, {"society_link", "journal_issn"},
            {"section", "section_id"}, {"article_media_type", "article_id"}, {"author", "article_id"},
            {"article_date", "article_id"}, {"aim_and_scope", "journal_issn"},
            {"editors_and_board", "journal_issn"}, {"file_size", "article_id"},
            {"new_aip_table", "journal_issn"}, {"highlight_object", "highlight_id"},
            {"announcements", "announcement_id"}, {"license", "journal_issn"},
            {"AuthenticationTbl", "user_id"}, {"top_articles", "article_id"}, {"dates", "date_type"},
            {"open_access", "article_id"}, {"feed_central_app", "feed_id"}, {"feed_entries", "entry_id"},
            {"feed_central_journal", "feed_id"}, {"journal_themes", "journal_issn"},
            {"app_theme", "theme_id"}, {"search_history", "search_text"}, {"users", "user_id"},
            {"journal_user", "journal_issn"}, {"sequential_download", "article_id"},
            {"parallel_download", "article_id"}, {"push_segment", "segment_id"},
            {"push_section", "section_id"}};

    private ContentResolver resolver;

    /**
     * Deleting every row first means each test starts empty whatever earlier tests stored. The
     * tables have no AUTOINCREMENT, so after the delete the next row id is again 1, as
     * insertStoresRowsAndReturnsPathWithRowId expects.
     */
    @Before
    public void emptyEveryTable() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String[] table : TABLES) {
            resolver.delete(uri(table[0]), null, null);
        }
    }

    private static Uri uri(String path) {
        // Uri.encode escapes spaces, '=' and '/', so a path that is a whole SQL join fragment
        // still stays one path segment.
        return Uri.parse(BASE + Uri.encode(path));
    }

    /**
     * Arguments alternate column and value, e.g. ("journal_issn", "A", "journal_title", "Alpha")
     * gives two columns; an odd count throws on the missing value. Every value is stored as a
     * string, and column affinity turns "42" into an integer for INTEGER columns.
     */
    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    /**
     * Counts the rows of one path whose column equals value, using a bound argument.
     */
    private int count(String path, String column, String value) {
        String selection = column + " = ?";
        String[] args = {value};
        // The file_size path runs the selection as a complete SQL statement, so the value is
        // written into the text and no arguments are passed.
        if (path.equals("file_size")) {
            selection = "SELECT * FROM file_size WHERE " + column + " = '" + value + "'";
            args = null;
        }
        try (Cursor cursor = resolver.query(uri(path), null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    private List<String> column(Cursor cursor, String name) {
        List<String> result = new ArrayList<>();
        // Takes ownership of the cursor and closes it once every row is read;
        // getColumnIndexOrThrow throws if the column is missing.
        try (Cursor c = cursor) {
            while (c.moveToNext()) {
                result.add(c.getString(c.getColumnIndexOrThrow(name)));
            }
        }
        return result;
    }

    @Test
    public void startCreatesProviderFromManifestWithEveryTable() {
        // A local provider here means the provider runs in the test's own process, and closing the
        // client releases it.
        try (ContentProviderClient client = resolver.acquireContentProviderClient(JBSMContract.AUTHORITY)) {
            assertTrue(client.getLocalContentProvider() instanceof JBSMContentProvider);
        }
        // notes_additional_info runs the selection as SQL, so reading sqlite_master through it
        // lists the names of the tables that exist.
        List<String> names = column(resolver.query(uri("notes_additional_info"), null,
                "SELECT name FROM sqlite_master WHERE type = 'table'", null, null), "name");
        for (String[] table : TABLES) {
            assertTrue(table[0], names.contains(table[0]));
        }
    }

    @Test
    public void insertStoresRowsAndReturnsPathWithRowId() {
        for (String[] table : TABLES) {
            Uri inserted = resolver.insert(uri(table[0]), values(table[1], "k1"));
            // The provider returns the table path plus the new row id, with no scheme or
            // authority, e.g. "journal/1" for the first row after the table was emptied.
            assertEquals(table[0] + "/1", inserted.toString());
            assertEquals(table[0], 1, count(table[0], table[1], "k1"));
        }
    }

    @Test
    public void queryTakesProjectionSelectionArgsAndSortOrderAndReadsFeedEntriesDistinct() {
        resolver.insert(uri("journal"), values("journal_issn", "A", "journal_title", "Alpha"));
        resolver.insert(uri("journal"), values("journal_issn", "B", "journal_title", "Beta"));
        resolver.insert(uri("journal"), values("journal_issn", "C", "journal_title", "Gamma"));
        Cursor cursor = resolver.query(uri("journal"), new String[]{"journal_title"},
                "journal_issn <> ?", new String[]{"B"}, "journal_title DESC");
        assertEquals(1, cursor.getColumnCount());
        assertEquals(List.of("Gamma", "Alpha"), column(cursor, "journal_title"));

        resolver.insert(uri("feed_entries"), values("entry_id", "1", "feed_id", "f"));
        resolver.insert(uri("feed_entries"), values("entry_id", "2", "feed_id", "f"));
        // Two entries share feed_id "f" but the query yields one row, so the feed_entries path
        // reads distinct rows.
        assertEquals(List.of("f"), column(resolver.query(uri("feed_entries"),
                new String[]{"feed_id"}, null, null, null), "feed_id"));
    }

    @Test
    public void updateBySelectionAndArgsReturnsCount() {
        for (String[] table : TABLES) {
            resolver.insert(uri(table[0]), values(table[1], "k1"));
            resolver.insert(uri(table[0]), values(table[1], "k2"));
            String selection = table[1] + " = ?";
            String[] args = {"k1"};
            // These two paths ignore selection arguments, so their selection carries the value
            // inline.
            if (table[0].equals("aim_and_scope") || table[0].equals("editors_and_board")) {
                selection = table[1] + " = 'k1'";
                args = null;
            }
            // Renaming k1 to k3 must touch exactly one row, leaving k2 untouched.
            assertEquals(table[0], 1, resolver.update(uri(table[0]), values(table[1], "k3"), selection, args));
            assertEquals(table[0], 1, count(table[0], table[1], "k3"));
        }
    }

    @Test
    public void aimAndScopeUpdateIgnoresArgs() {
        resolver.insert(uri("aim_and_scope"), values("journal_issn", "A"));
        // With the arguments dropped the placeholder stays unbound, matches no row, and the update
        // reports 0.
        assertEquals(0, resolver.update(uri("aim_and_scope"), values("aim_and_scope", "new"),
                "journal_issn = ?", new String[]{"A"}));
        assertEquals(0, count("aim_and_scope", "aim_and_scope", "new"));
    }

    @Test
    public void deleteBySelectionAndArgsReturnsCount() {
        for (String[] table : TABLES) {
            resolver.insert(uri(table[0]), values(table[1], "k1"));
            resolver.insert(uri(table[0]), values(table[1], "k2"));
            // Only k1 goes; the count checks that k2 is still there.
            assertEquals(table[0], 1, resolver.delete(uri(table[0]), table[1] + " = ?", new String[]{"k1"}));
            assertEquals(table[0], 0, count(table[0], table[1], "k1"));
            assertEquals(table[0], 1, count(table[0], table[1], "k2"));
        }
    }

    @Test
    public void secondInsertWithSameKeyReplacesOrKeeps() {
        resolver.insert(uri("journal"), values("journal_issn", "A", "journal_title", "old"));
        resolver.insert(uri("journal"), values("journal_issn", "A", "journal_title", "new"));
        // A second journal row with the same key replaces the first, so one row with the new title
        // remains.
        assertEquals(List.of("new"), column(resolver.query(uri("journal"), null, null, null, null), "journal_title"));

        resolver.insert(uri("article"), values("article_id", "a", "article_title", "old"));
        resolver.insert(uri("article"), values("article_id", "a", "article_title", "new"));
        // The article path keeps the existing row instead, so the old title survives.
        assertEquals(List.of("old"), column(resolver.query(uri("article"), null, null, null, null), "article_title"));
    }

    @Test
    public void journalJoinIssuesListsJournalsWithTheirIssues() {
        resolver.insert(uri("journal"), values("journal_issn", "A", "journal_title", "Alpha"));
        resolver.insert(uri("journal"), values("journal_issn", "B", "journal_title", "Beta"));
        resolver.insert(uri("issue"), values("issue_id", "A1", "journal_issn", "A"));
        resolver.insert(uri("issue"), values("issue_id", "A2", "journal_issn", "A"));
        resolver.insert(uri("issue"), values("issue_id", "B1", "journal_issn", "B"));
        Cursor cursor = resolver.query(uri("JournalJoinIssuesTbl"), null, null, null, null);
        List<String> pairs = new ArrayList<>();
        try (Cursor c = cursor) {
            while (c.moveToNext()) {
                pairs.add(c.getString(c.getColumnIndexOrThrow("journal_title")) + ":"
                        + c.getString(c.getColumnIndexOrThrow("issue_id")));
            }
        }
        // Join order is not fixed, so the pairs are sorted before comparing; journal A appears
        // once for each of its two issues.
        pairs.sort(null);
        assertEquals(List.of("Alpha:A1", "Alpha:A2", "Beta:B1"), pairs);
    }

    @Test
    public void joinedPathsRunTheCallersSql() {
        resolver.insert(uri("article"), values("article_id", "a1", "issue_id", "i1"));
        resolver.insert(uri("issue"), values("issue_id", "i1", "issue_title", "First"));
        // The string "42" lands as an integer through the column's INTEGER type, which getInt
        // reads back below.
        resolver.insert(uri("file_size"), values("article_id", "a1", "file_size", "42"));
        String sql = "SELECT issue.issue_title, file_size.file_size FROM article"
                + " JOIN issue ON article.issue_id = issue.issue_id"
                + " JOIN file_size ON file_size.article_id = article.article_id";
        // Each of these paths ignores its own table and runs the selection as a whole SQL
        // statement, so all of them return the same joined row.
        for (String path : new String[]{"ArticleJoinIssuesTbl", "file_size", "article_search_info",
                "article_search_id", "article_count_media", "ArticleJoinFileSizeTbl", "access_controller",
                "ArticleJoinJournalTbl", "notes_additional_info",
                "IssueTbl LEFT JOIN Articletbl ON IssueTbl.issue_id = Articletbl.IssueID"}) {
            try (Cursor cursor = resolver.query(uri(path), null, sql, null, null)) {
                assertTrue(path, cursor.moveToFirst());
                assertEquals(path, "First", cursor.getString(0));
                assertEquals(path, 42, cursor.getInt(1));
            }
        }
    }

    @Test
    public void changesNotifyObserversAndCursorsFollowTheirTables() {
        List<Uri> notified = new ArrayList<>();
        // Registered on the exact journal URI without descendants; a null handler makes onChange
        // run on whichever thread delivers the change.
        resolver.registerContentObserver(uri("journal"), false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                notified.add(changed);
            }
        });
        resolver.insert(uri("journal"), values("journal_issn", "A"));
        resolver.update(uri("journal"), values("journal_title", "T"), null, null);
        resolver.delete(uri("journal"), null, null);
        // Insert, update and delete each notify the journal URI itself, not the "journal/1" row
        // path that insert returns.
        assertEquals(List.of(uri("journal"), uri("journal"), uri("journal")), notified);

        String sql = "SELECT 1";
        // Each entry gives a path, the table URI its cursors must watch, and the selection to
        // pass. article_search_id watches its own path, and JournalJoinIssuesTbl needs no SQL.
        String[][] follows = {{"ArticleJoinIssuesTbl", "article", sql}, {"article_search_info", "article", sql},
                {"article_count_media", "article", sql}, {"JournalJoinIssuesTbl", "journal", null},
                {"IssueTbl LEFT JOIN Articletbl ON IssueTbl.issue_id = Articletbl.IssueID", "issue", sql},
                {"article_search_id", "article_search_id", sql}};
        for (String[] follow : follows) {
            try (Cursor cursor = resolver.query(uri(follow[0]), null, follow[2], null, null)) {
                assertEquals(follow[0], uri(follow[1]), cursor.getNotificationUri());
            }
        }
        try (Cursor cursor = resolver.query(uri("notes_additional_info"), null, sql, null, null)) {
            // Cursors from notes_additional_info watch nothing, so changes never prompt a reload.
            assertNull(cursor.getNotificationUri());
        }
    }

    @Test
    public void batchAppliesAllOperationsWithBackReferences() throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(uri("journal"))
                .withValues(values("journal_issn", "A")).build());
        operations.add(ContentProviderOperation.newUpdate(uri("journal"))
                .withValues(values("journal_title", "Alpha"))
                .withSelection("rowid = ?", new String[1]).withSelectionBackReference(0, 0).build());
        operations.add(ContentProviderOperation.newInsert(uri("issue"))
                .withValues(values("issue_id", "A1", "journal_issn", "A")).build());
        // Operations run in list order, since the update depends on the insert before it.
        resolver.applyBatch(JBSMContract.AUTHORITY, operations);
        assertEquals(1, count("journal", "journal_title", "Alpha"));
        assertEquals(1, count("issue", "issue_id", "A1"));
    }

    @Test
    public void batchWithFailingOperationLeavesNothing() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(uri("journal"))
                .withValues(values("journal_issn", "A")).build());
        operations.add(ContentProviderOperation.newUpdate(uri("issue"))
                .withValues(values("issue_title", "T")).withExpectedCount(1).build());
        try {
            resolver.applyBatch(JBSMContract.AUTHORITY, operations);
            fail("the batch must fail");
        } catch (Exception expected) {
            // The journal insert that had already run is rolled back with the rest of the batch.
            assertEquals(0, count("journal", "journal_issn", "A"));
        }
    }

    @Test
    public void unknownPathIsRefused() {
        Uri unknown = uri("no_such_table");
        // Queries on an unknown path return null rather than throwing.
        assertNull(resolver.query(unknown, null, null, null, null));
        List<Runnable> writes = List.of(
                () -> resolver.insert(unknown, values("a", "b")),
                () -> resolver.update(unknown, values("a", "b"), null, null),
                () -> resolver.delete(unknown, null, null));
        for (Runnable write : writes) {
            try {
                write.run();
                fail("an unknown path must be refused");
            } catch (IllegalArgumentException e) {
                // Writes on an unknown path throw instead, and the message carries the full URI.
                assertEquals("Unknown URI: " + unknown, e.getMessage());
            }
        }
    }
}
