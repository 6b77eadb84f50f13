/*
 * Holds one fixed SQL query that pairs each journal row with every issue row sharing its ISSN,
 * leaving out journals that have no issues.
 */
package com.valronor.stmj.jat.newsstand.isn.database;

public class DatabaseQueries {

    public static String getQueryForJournalIssueJoin() {
        return "SELECT * FROM journal INNER JOIN issue ON journal.journal_issn = issue.journal_issn";
    }
}
