package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase

/** Opens the app's SQLite database [name] once and hands out that connection while it is open. */
class DatabaseProvider(private val context: Context, private val name: String) {
    private var database: SQLiteDatabase? = null

    fun openDatabase(): SQLiteDatabase {
        val open: SQLiteDatabase? = database
        if (open != null && open.isOpen) {
            return open
        }
        val created: SQLiteDatabase = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null)
        database = created
        return created
    }

    companion object {
        /** Held while a database is opened and queried. */
        @JvmField
        val lock: Any = Any()
    }
}
