/*
 * Exercises the helpers on the CommonHelpers and InternalUtils companions. HelpersTest runs as
 * plain JVM tests and covers JSON serializer classification and codecs, unsigned parsing, deep
 * equality, binary search and stream copying. HelpersAndroidTest runs under Robolectric for
 * helpers that need Android classes: JSONObject, Parcel, SQLite, views, icons and drawables. Each
 * test builds its inputs in place and asserts concrete outputs. The only state shared between
 * tests is the Robolectric application context and the global ShadowLog buffer, which two tests
 * search for log entries. eq and ok are thin wrappers over JUnit's assertEquals and assertTrue.
 */
package unnamed

import android.app.Activity
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.*
import android.graphics.drawable.*
import android.os.*
import android.util.Log
import android.widget.*
import androidx.core.graphics.drawable.IconCompat
import java.io.*
import kotlinx.serialization.*
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.*
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLog
import unnamed.CommonHelpers.Companion as C
import unnamed.InternalUtils.Companion as U
import unnamed.StructureMode.*

private fun eq(e: Any?, a: Any?) = assertEquals(e, a)
private fun ok(c: Boolean) = assertTrue(c)

class HelpersTest {
    // Classifies a descriptor under the default Json configuration, so every call through this
    // helper sees the same Json settings.
    private fun mode(s: KSerializer<*>) = C.kindOf(Json, s.descriptor)

    @Test fun structureModeAndJsonCodecs() {
        // The expected kinds line up by position: a map with UInt keys is MAP, a list is LIST, the
        // open polymorphic serializer is POLY_OBJ, and Pair is OBJ.
        val kinds = listOf(serializer<Map<UInt, String>>(), serializer<List<Int>>(), PolymorphicSerializer(Any::class), serializer<Pair<Int, Int>>())
        eq(listOf(MAP, LIST, POLY_OBJ, OBJ), kinds.map(::mode))
        // Under default settings a map whose key is a list has no JSON key form, so classification
        // throws JsonKeyException naming the ArrayList key type. The next assertion shows that
        // allowStructuredMapKeys turns the same map into LIST.
        val e = assertThrows(JsonKeyException::class.java) { mode(serializer<Map<List<Int>, Int>>()) }
        ok(e.message!!.contains("ArrayList' can't be used in JSON as a key"))
        eq(LIST, C.kindOf(Json { allowStructuredMapKeys = true }, serializer<Map<List<Int>, Int>>().descriptor))
        // For Int with an empty type-parameter array, the expected hash is the String hash of the
        // serial name after three rounds of multiplying by 31 and adding 1.
        eq((("kotlin.Int".hashCode() * 31 + 1) * 31 + 1) * 31 + 1, U.descriptorHashCode(Int.serializer().descriptor, arrayOf()))
        // This serializer only accepts a Json encoder or decoder. A round trip through Json gives
        // back 3, while an AbstractEncoder with an empty module fails verifyJsonEncoder with
        // IllegalStateException before encodeInt is reached.
        val s = object : KSerializer<Int> {
            override val descriptor = Int.serializer().descriptor
            override fun serialize(encoder: Encoder, value: Int) { U.verifyJsonEncoder(encoder); encoder.encodeInt(value) }
            override fun deserialize(decoder: Decoder) = U.asJsonDecoder(decoder)!!.decodeInt()
        }
        eq(3, Json.decodeFromString(s, Json.encodeToString(s, 3)))
        val bad = object : AbstractEncoder() { override val serializersModule = SerializersModule {} }
        assertThrows(IllegalStateException::class.java) { s.serialize(bad, 1) }
    }

    @Test fun unsignedParsing() {
        // 4294967295 is 2^32 − 1, the largest unsigned 32-bit value, and comes back as its
        // two's-complement Int, −1. A leading plus is accepted. The long case does the same at
        // 2^64 − 1.
        eq(ParsedInt(-1), C.parseIntOrNull("4294967295"))
        eq(ParsedInt(12), C.parseIntOrNull("+12"))
        eq(ParsedLong(-1), C.parseLongOrNull("18446744073709551615"))
        // Rejected inputs give null rather than throwing: empty text, a bare sign, any minus sign,
        // a non-digit, and one past the unsigned range (2^32 for Int, 2^64 for Long).
        for (t in listOf("", "+", "-1", "1a", "4294967296")) assertNull(C.parseIntOrNull(t))
        for (t in listOf("", "-", "x", "18446744073709551616")) assertNull(C.parseLongOrNull(t))
    }

    @Test fun deepEquality() {
        // The two arrays differ only in the sign of zero. deepEquals must therefore treat −0.0 as
        // 0.0 and NaN as NaN, compare nested primitive arrays by content (including a byte array
        // used as a map key), and produce a hash that agrees with that equality.
        val a = arrayOf(intArrayOf(1), doubleArrayOf(-0.0, Double.NaN), mapOf(byteArrayOf(1) to listOf(0f)))
        val b = arrayOf(intArrayOf(1), doubleArrayOf(0.0, Double.NaN), mapOf(byteArrayOf(1) to listOf(-0f)))
        ok(C.deepEquals(a, b))
        eq(C.deepHashCode(a), C.deepHashCode(b))
        // Container type matters: an IntArray never equals a LongArray holding the same number,
        // nor does a List equal an Array. A map that differs in one value is unequal.
        ok(!C.deepEquals(intArrayOf(1), longArrayOf(1)) && !C.deepEquals(listOf(1), arrayOf(1)))
        ok(!C.deepEquals(mapOf(1 to 2), mapOf(1 to 3)) && C.floatEquals(Float.NaN, Float.NaN))
    }

    @Test fun sortedSearch() {
        val ints = intArrayOf(1, 3, 5, 9)
        // The second argument limits the search to that many leading elements. In [1, 3, 5, 9]
        // with 4 elements, 5 is found at index 2, and 4 gives −3, its insertion point 2 encoded as
        // −2 − 1. With only 3 elements, 9 lies outside the range and gives −3 − 1 = −4.
        eq(listOf(2, -3, -4), listOf(C.binarySearchInts(ints, 4, 5), C.binarySearchInts(ints, 4, 4), C.binarySearchInts(ints, 3, 9)))
        val l = longArrayOf(2, 4)
        // The longs use the same encoding: 1 would go before index 0, giving −1, and 4 sits at
        // index 1.
        eq(listOf(-1, 1), listOf(C.binarySearchLongs(l, 2, 1), C.binarySearchLongs(l, 2, 4)))
    }

    @Test fun streamsAndFiles() {
        val data = ByteArray(20000) { it.toByte() }
        val out = ByteArrayOutputStream()
        // copyStream returns the total number of bytes moved, and the copy must match the
        // 20000-byte pattern byte for byte.
        eq(20000L, C.copyStream(ByteArrayInputStream(data), out))
        assertArrayEquals(data, out.toByteArray())
        val dir = java.nio.file.Files.createTempDirectory("h").toFile()
        val sub = File(dir, "s").apply { mkdir() }
        File(sub, "f").writeText("x")
        ok(U.deleteRecursively(dir) && sub.list()!!.isEmpty())
    }
}

@RunWith(RobolectricTestRunner::class)
class HelpersAndroidTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test fun jsonConversions() {
        val json = JSONObject("""{"a":[1,null,{"b":null}],"c":{"d":"e"},"i":5}""")
        // A null map value still leaves its key in the object. A long read for the missing key x
        // gives null rather than throwing.
        C.putAllJson(json, mapOf("n" to null, "s" to "t"))
        ok(json.has("n"))
        eq(listOf(5, "t", null), listOf(C.getIntOrNull("i", json), C.getStringOrNull("s", json), C.getLongOrNull("x", json)))
        // The conversion is recursive: arrays become lists, objects become maps, and JSON null
        // becomes Kotlin null at any depth.
        val map = C.jsonObjectToMap(json)
        eq(listOf(listOf(1, null, mapOf("b" to null)), mapOf("d" to "e")), listOf(map["a"], map["c"]))
        val seen = ArrayList<JSONObject>()
        // The consumer runs only when the key holds an object, so the missing x adds nothing and
        // seen holds just the c object.
        C.ifJsonObjectPresent(json, "c", seen::add)
        C.ifJsonObjectPresent(json, "x", seen::add)
        eq("e", seen.single().getString("d"))
        // parseJsonMap turns values into strings, so the number 1 becomes "1". Malformed text
        // yields an empty map and a warning in the log instead of an exception.
        eq(mapOf("a" to "1"), U.parseJsonMap("""{"a":1}"""))
        ok(U.parseJsonMap("{bad").isEmpty())
        ok(ShadowLog.getLogs().any { it.type == Log.WARN && it.msg.contains("malformed profile map") })
    }

    @Test fun exceptions() {
        // The method is called through reflection, so its exception arrives wrapped and cause
        // unwraps it. The exception must carry Kotlin's lateinit message and a stack trace with no
        // frames from CommonHelpers itself.
        val call = CommonHelpers::class.java.getMethod("throwUninitialized", String::class.java)
        val e = assertThrows(Exception::class.java) { call.invoke(null, "p") }.cause!!
        ok(e is UninitializedPropertyAccessException && e.message == "lateinit property p has not been initialized")
        ok(e.stackTrace.isNotEmpty() && e.stackTrace.none { it.className.startsWith("unnamed.CommonHelpers") })
        val cause = RuntimeException()
        // Passing an exception as its own suppressed exception must not throw, unlike
        // Throwable.addSuppressed, and it adds nothing: afterwards the close failure is the only
        // suppressed entry.
        C.addSuppressedCompat(cause, cause)
        val bad = Closeable { throw IOException("close") }
        // With a cause, a failing close is attached to it as suppressed. With a null cause, the
        // IOException from close propagates.
        C.closeWithSuppression(bad, cause)
        eq("close", cause.suppressed.single().message)
        assertThrows(IOException::class.java) { C.closeWithSuppression(bad, null) }
    }

    @Test fun safeParcelWriting() {
        val p = Parcel.obtain()
        C.writeStringField(p, 2, "hi")
        // A null string writes nothing, so the field with id 4 follows id 2 directly when read
        // back.
        C.writeStringField(p, 3, null)
        C.writeBundle(p, 4, Bundle().apply { putInt("k", 7) })
        C.writeParcelable(p, 5, Rect(1, 2, 3, 4), 0)
        C.writeParcelableArray(p, 6, arrayOf(Rect(5, 6, 7, 8), null), 0)
        C.writeParcelableList(p, 7, listOf(null, Rect(1, 1, 1, 1)))
        C.writeHeader(p, 8, 4)
        p.setDataPosition(0)
        var end = 0
        // Each long-form header is the field id with 0xffff in the high 16 bits, followed by the
        // payload length. end records where the field should stop, so each following field checks
        // that the previous one consumed exactly that many bytes.
        fun field(id: Int, vararg ints: Int) {
            eq(end, p.dataPosition())
            eq(id or 0xffff0000.toInt(), p.readInt())
            end = p.readInt() + p.dataPosition()
            for (i in ints) eq(i, p.readInt())
        }
        fun rect() = Rect.CREATOR.createFromParcel(p)
        field(2); eq("hi", p.readString())
        field(4); eq(7, p.readBundle()!!.getInt("k"))
        field(5); eq(Rect(1, 2, 3, 4), rect())
        // An array field holds the count 2. Each non-null element is its byte length, 16 for a
        // Rect's four ints, followed by its data, and a null element is a single 0.
        field(6, 2, 16); eq(Rect(5, 6, 7, 8), rect()); eq(0, p.readInt())
        // In the list the null comes first, so its 0 precedes the length 16 and then the Rect.
        field(7, 2, 0, 16); eq(Rect(1, 1, 1, 1), rect())
        eq(end, p.dataPosition())
        // A small header uses the short form: id 8 in the low 16 bits and size 4 in the high 16,
        // so 8 | 0x40000 = 262152, with no separate length int.
        eq(8 or (4 shl 16), p.readInt())
    }

    @Test fun roomHelpers() {
        val db = DatabaseProvider(ctx, "t.db")
        db.openDatabase().execSQL("CREATE TABLE t(a INTEGER)")
        for (i in 1..3) db.openDatabase().execSQL("INSERT INTO t VALUES(?)", arrayOf(i))
        var reader: CursorReader? = null
        val got = ArrayList<String>()
        // The filter a > 1 leaves 2 and 3, descending order with limit 1 keeps only 3, so got is
        // ["3"]. The cursor handed to the block is closed once query returns.
        U.query(db, "t", arrayOf("a"), "a > ?", arrayOf("1"), "a DESC", "1", { r ->
            reader = r
            while (r.moveToNext()) got.add(r.getString(U.getColumnIndexOrThrow(r, "a")))
        }, 0)
        U.query(db, "t", arrayOf("a"), "a > ?", arrayOf("1"), "a", "1", { eq(3, it.count) }, 4 or 8 or 0x80)
        eq(listOf("3"), got)
        ok(reader!!.isClosed)
        // A column whose alias includes backticks is found by its bare name q at index 1. A
        // missing name fails with a message listing every column name as stored.
        val c = db.openDatabase().rawQuery("SELECT a, 1 AS '`q`' FROM t", null)
        eq(1, U.getColumnIndexOrThrow(c, "q"))
        val e = assertThrows(IllegalArgumentException::class.java) { U.getColumnIndexOrThrow(c, "z") }
        eq("column 'z' does not exist. Available columns: a, `q`", e.message)
        eq("1" to "0", U.boolToDbString(true) to U.boolToDbString(false))
    }

    @Test fun smallValues() {
        eq(listOf(-1, 0, 1), listOf(1, 2, 3).map { C.compareInts(it, 2) })
        ok(C.equalsNullable(null, null) && !C.equalsNullable(null, 1) && C.equalsNullable("a", "a"))
        val arr = arrayOf<Any?>(1, 2)
        // wrapArray gives a list that reads through to the array, so the later write of 5 to
        // arr[0] shows up in the list.
        val list = C.wrapArray(arr).also { arr[0] = 5 }
        eq(listOf(5, 2), list)
        // 64 maps to 6; 3 maps to 0 and writes a log entry ending in type=3.
        eq(listOf(6, 0), listOf(U.typeToIndex(64), U.typeToIndex(3)))
        ok(ShadowLog.getLogs().any { it.msg.endsWith("type=3") })
        // Long.MAX_VALUE is clamped to 4611686018427387903, which is Long.MAX_VALUE shifted right
        // by one, or 2^62 − 1.
        eq(4611686018427387903L, U.clampDuration(Long.MAX_VALUE))
        // −61 is 0xC3, a two-byte UTF-8 lead byte; −128 is 0x80, a continuation byte.
        ok(U.isUtf8StartByte(-61) && !U.isUtf8StartByte(-128))
        // The end is exclusive, so (1, 4) is 1..3. An end of Int.MIN_VALUE must give an empty
        // range rather than wrapping to Int.MAX_VALUE when one is subtracted.
        ok(U.intRangeUntil(1, 4) == 1..3 && U.intRangeUntil(0, Int.MIN_VALUE).isEmpty())
        val sb = StringBuilder()
        // A null element is written as the text null, a Char is appended as itself, and a
        // transform, when given, formats the element, giving nullc<2>.
        U.appendElement(sb, null, null); U.appendElement(sb, 'c', null); U.appendElement(sb, 2) { "<$it>" }
        eq("nullc<2>", sb.toString())
    }

    @Test fun views() {
        val act = Robolectric.buildActivity(Activity::class.java).get()
        val root = FrameLayout(act).apply { addView(FrameLayout(act).apply { addView(TextView(act)) }) }
        // The search descends through the nested FrameLayout to reach the TextView. A predicate
        // that never matches gives false.
        ok(C.findViewRecursive(root) { it is TextView } && !C.findViewRecursive(root) { false })
        // findActivity unwraps ContextWrappers at any depth. The application context leads to no
        // Activity and gives null.
        assertSame(act, C.findActivity(ContextWrapper(ContextWrapper(act))))
        assertNull(C.findActivity(ctx))
    }

    @Test fun platformIcons() {
        val bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        val u = "content://a/b"
        val objects = listOf(bmp, "pkg:drawable/x", byteArrayOf(1, 2, 3), u, bmp, u)
        // Each pass stores the loop value and objects[type − 1] into the IconCompat. It expects
        // the platform Icon to report that value as its type and to carry over the tint list and
        // DST mode. The payload pkg:drawable/x must yield the package pkg.
        for (type in 1..6) {
            val icon = C.toPlatformIcon(IconCompat().apply {
                a = type; b = objects[type - 1]; e = 1; f = 2
                g = ColorStateList.valueOf(Color.WHITE); h = PorterDuff.Mode.DST
            }, ctx)!!
            eq(type, icon.type)
            ok(icon.tintList != null && icon.toString().contains("mode=DST"))
            if (type == 2) eq("pkg", icon.resPackage)
        }
        val stored = Icon.createWithBitmap(bmp)
        // An IconCompat holding a platform Icon in b converts to that same instance. The value 9
        // is rejected with IllegalArgumentException.
        assertSame(stored, C.toPlatformIcon(IconCompat().apply { b = stored }, ctx))
        assertThrows(IllegalArgumentException::class.java) { C.toPlatformIcon(IconCompat().apply { a = 9 }, ctx) }
    }

    @Test fun cardShadowPadding() {
        // The callback counts invalidations of the background, and pad returns that count with the
        // card's left and top padding.
        val card = CardFrame(ctx).apply { useCompatPadding = true; preventCornerOverlap = false }
        val bg = RoundedBackground(10f, Color.WHITE)
        val delegate = CardShadowDelegate(card, bg)
        var n = 0
        val cb = object : Drawable.Callback {
            override fun invalidateDrawable(d: Drawable) { n++ }
            override fun scheduleDrawable(d: Drawable, r: Runnable, t: Long) {}
            override fun unscheduleDrawable(d: Drawable, r: Runnable) {}
        }
        bg.callback = cb
        fun pad(e: Float) = U.updateShadowPadding(delegate, e).let { listOf(n, card.paddingLeft, card.paddingTop) }
        // After two calls with elevation 3 there is a single invalidation, and padding is 3 left
        // and 5 top. With corner-overlap prevention on and elevation 4 the padding becomes 7 and
        // 9. With compat padding off it drops to 0, while the background is still invalidated.
        pad(3f)
        eq(listOf(1, 3, 5), pad(3f))
        card.preventCornerOverlap = true
        eq(listOf(2, 7, 9), pad(4f))
        card.useCompatPadding = false
        eq(listOf(3, 0, 0), pad(4f))
    }
}
