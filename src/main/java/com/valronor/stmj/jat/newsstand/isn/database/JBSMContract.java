/*
 * Names the content authority and builds content URIs for the issue, article and journal paths.
 * The last path segment of each URI matches a table name in DBHelper's schema, and the provider
 * tests look the provider up by this same authority.
 */
package com.valronor.stmj.jat.newsstand.isn.database;

import android.net.Uri;

public final class JBSMContract {

    /**
     * A resolver finds the provider only if this equals the authority the provider is registered
     * under.
     */
    public static final String AUTHORITY = "com.valronor.stmj.jat.newsstand.isn.database.provider";

    public static final class IssueTable {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/issue");
    }

    public static final class ArticleTable {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/article");
    }

    public static final class JournalsTable {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/journal");
    }
}
