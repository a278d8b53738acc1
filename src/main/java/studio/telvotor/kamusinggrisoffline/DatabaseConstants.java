/*
 * Holds the database name, the version and the table names as static values, exposed through
 * static getters and through a Companion object that forwards to them. updateBookmark builds an
 * UPDATE statement that sets the bookmarked column of the row whose _id matches, runs it, and
 * reports whether it ran as a boolean.
 */
package studio.telvotor.kamusinggrisoffline;

import android.database.sqlite.SQLiteDatabase;

public final class DatabaseConstants {

	private static String databaseName = "dkmi";
	private static int databaseVersion = 3;

	/**
	 * Tabel-tabel dalam database
	 */
	private static String regularTable = "new_reguler";
	private static String irregularTable = "new_irreguler";
	private static String tensesTable = "mytenses";
	private static String phraseVerbsTable = "phrase_verbs";

    /**
     * The Companion has a private constructor, so this field holds the only instance; each of its
     * getters returns the same value as the matching static getter.
     */
    public static final Companion Companion = new Companion();

    public static final String getDatabaseName() {
        return databaseName;
    }

    public static final int getDatabaseVersion() {
        return databaseVersion;
    }

    public static final String getIrregularTable() {
        return irregularTable;
    }

    public static final String getPhraseVerbsTable() {
        return phraseVerbsTable;
    }

    public static final String getRegularTable() {
        return regularTable;
    }

    public static final String getTensesTable() {
        return tensesTable;
    }

    /**
     * This is an instance method, so it needs a DatabaseConstants object even though it reads no
     * fields.
     */
    public final boolean updateBookmark(SQLiteDatabase db, int bookmarked, int id, String tableName){
        // For example, bookmarked 1, id 42 and table new_reguler give: update new_reguler set
        // bookmarked =1 where _id='42'.
        String updateQuery = "update " + tableName + " set bookmarked =" + bookmarked + " where _id='" + id + "'";

        try {
            db.execSQL(updateQuery);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static final class Companion {
        private Companion() {}

        public final String getDatabaseName() {
            return DatabaseConstants.getDatabaseName();
        }

        public final int getDatabaseVersion() {
            return DatabaseConstants.getDatabaseVersion();
        }

        public final String getIrregularTable() {
            return DatabaseConstants.getIrregularTable();
        }

        public final String getPhraseVerbsTable() {
            return DatabaseConstants.getPhraseVerbsTable();
        }

        public final String getRegularTable() {
            return DatabaseConstants.getRegularTable();
        }

        public final String getTensesTable() {
            return DatabaseConstants.getTensesTable();
        }
    }
}
