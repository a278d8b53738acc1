/*
 * Hands out the app's SQLite database: openDatabase first writes the asset over the stored file
 * when needed, then opens that file read-write and leaves closing it to the caller.
 */
package studio.telvotor.kamusinggrisoffline

import android.content.Context
import android.database.sqlite.SQLiteDatabase

/**
 * Opens the bundled database [name] read-write from the app's databases folder. It is copied from
 * the assets on first open, and again when [version] is newer than the copy's user_version.
 */
class DatabaseHelper(private val context: Context, private val name: String, private val version: Int) {

    fun openDatabase(): SQLiteDatabase {
        val file = context.getDatabasePath(name)
        // copyVersion runs only on an existing file. A stored user_version of 3 with version 3
        // keeps the file as it is, while version 4 rewrites it.
        if (!file.exists() || copyVersion(file.path) < version) {
            file.parentFile?.mkdirs()
            context.assets.open(name).use { input -> file.outputStream().use { input.copyTo(it) } }
        }
        return SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READWRITE)
    }

    private fun copyVersion(path: String): Int =
        SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY).use { it.version }
}
