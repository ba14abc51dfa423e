package unnamed

import android.database.Cursor
import android.database.CursorWrapper

/** The cursor that a query's action reads; closing it closes the query's cursor. */
class CursorReader(cursor: Cursor) : CursorWrapper(cursor)
