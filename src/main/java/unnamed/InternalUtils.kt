/*
 * Gathers unrelated static helpers, exposed to Java through @JvmStatic and @JvmField, alongside
 * five abstract hooks that subclasses implement and that nothing here calls. The helpers cover
 * byte, number and bit-flag conversions, JSON and serializer checks, cursor column lookup and
 * database queries, coroutine timeouts, reflective listener access, message channel handler
 * registration and card shadow padding. Most helpers are independent of each other. The exceptions
 * are the two timeout functions, which both go through setupTimeout; getColumnIndexOrThrow, which
 * uses appendElement to format its error; and query, which opens its cursor under
 * DatabaseProvider.lock.
 */
package unnamed

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.window.BackEvent
import com.onesignal.core.activities.PermissionsActivity
import java.io.File
import java.lang.reflect.Field
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.elementDescriptors
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import org.json.JSONException
import org.json.JSONObject

abstract class InternalUtils {
    companion object {
        @JvmField
        val removedTaskMarker: Marker = Marker("REMOVED_TASK", 3)
        @JvmField
        val closedEmptyMarker: Marker = Marker("CLOSED_EMPTY", 3)
        @JvmField
        val nullMarker: Marker = Marker("NULL", 3)
        
        @JvmField
        val defaultSegment = ContextKeys(29)

        @JvmStatic
        fun isUtf8StartByte(b: Byte): Boolean {
            // Bytes are signed, so -128..-65 are the UTF-8 continuation bytes 0x80..0xBF, and
            // every other byte value returns true.
            return b > -65
        }

        @JvmStatic
        fun clampDuration(value: Long): Long {
            // Limits the value to a symmetric bound; for example, Long.MAX_VALUE comes back as the
            // upper bound and Long.MIN_VALUE as its negation.
            return when {
                value < -4611686018427387903L -> -4611686018427387903L
                value > 4611686018427387903L -> 4611686018427387903L
                else -> value
            }
        }

        @JvmStatic
        fun typeToIndex(type: Int): Int {
            // Maps a single-bit flag to its bit position, so 64 gives 6; a value that is not one
            // of these ten powers of two is reported and treated as index 0.
            return when (type) {
                1 -> 0
                2 -> 1
                4 -> 2
                8 -> 3
                16 -> 4
                32 -> 5
                64 -> 6
                128 -> 7
                256 -> 8
                512 -> 9
                else -> {
                    ErrorReporter.report("type needs to be >= FIRST and <= LAST, type=$type")
                    0
                }
            }
        }

        @JvmStatic
        fun createSignal(): Signal {
            val signal = Signal(true)
            // complete(null) is called before the signal is returned, so callers get a signal that
            // has already been completed.
            signal.complete(null)
            return signal
        }

        @JvmStatic
        fun wrapNamed(name: String, block: () -> Any?): NamedWrapper {
            return NamedWrapper(name, BlockWrapper(block))
        }

        @JvmStatic
        fun toBackEventData(event: BackEvent): BackEventData {
            val touchX = event.touchX
            val touchY = event.touchY
            val progress = event.progress
            val swipeEdge = event.swipeEdge
            // frameTimeMillis is only read on SDK 36 and later; on earlier versions 0 is passed.
            // The constructor takes swipeEdge first, not in the order the fields are read.
            val frameTimeMillis = if (Build.VERSION.SDK_INT >= 36) event.frameTimeMillis else 0L
            return BackEventData(swipeEdge, progress, touchX, touchY, frameTimeMillis)
        }

        @JvmStatic
        fun appendElement(builder: StringBuilder, element: Any?, transform: ((Any?) -> CharSequence)?) {
            when {
                // A transform, when given, takes priority even for null or CharSequence elements.
                // Otherwise a Char is appended as a character, not as its code, and null is
                // appended through the CharSequence overload.
                transform != null -> builder.append(transform(element))
                element == null || element is CharSequence -> builder.append(element as CharSequence?)
                element is Char -> builder.append(element)
                else -> builder.append(element.toString())
            }
        }

        @JvmStatic
        fun parseJsonMap(jsonString: String?): Map<String, String> {
            // A null or empty input gives an empty map without building a JSONObject.
            if (jsonString.isNullOrEmpty()) return emptyMap()
            return try {
                val jsonObject = JSONObject(jsonString)
                val result = mutableMapOf<String, String>()
                val keys = jsonObject.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // optString turns non-string values such as numbers or booleans into their
                    // string form, so every value in the map is a String.
                    val value = jsonObject.optString(key)
                    result[key] = value
                }
                result
            } catch (e: JSONException) {
                Logger.log(LogLevel.WARN, "LoginUserOperation: ignoring malformed profile map", e)
                emptyMap()
            }
        }

        // Deletes the contents of a directory tree; directories themselves are left in place.
        @JvmStatic
        fun deleteRecursively(file: File): Boolean {
            if (file.isDirectory) {
                // If the directory cannot be listed, the result is false and no children are
                // touched.
                val children = file.listFiles() ?: return false
                var successAll = true
                for (child in children) {
                    // The recursive call comes before && so every child is still visited after an
                    // earlier failure.
                    successAll = deleteRecursively(child) && successAll
                }
                return successAll
            } else {
                file.delete()
                return true
            }
        }

        @JvmStatic
        fun getColumnIndexOrThrow(cursor: Cursor, name: String): Int {
            var index = cursor.getColumnIndex(name)
            if (index >= 0) {
                return index
            }
            // Second attempt: the name wrapped in backticks, as a quoted column name appears.
            index = cursor.getColumnIndex("`$name`")
            if (index >= 0) {
                return index
            }
            // The suffix search runs only on API level N_MR1 and below, and only for a non-empty
            // name.
            val endsWithNameSuffix = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                name.isNotEmpty()
            } else {
                false
            }
            if (endsWithNameSuffix) {
                for ((position, columnName) in cursor.columnNames.withIndex()) {
                    // The length check requires at least one character before the dot. For
                    // example, with name "id", the column "t.id" (length 4 >= 4) matches, and so
                    // does "`t.id`".
                    if (columnName.length >= name.length + 2 &&
                        (columnName.endsWith(".$name") || columnName[0] == '`' && columnName.endsWith(".$name`"))
                    ) {
                        return position
                    }
                }
            }
            // Builds a comma-separated list of the cursor's columns for the error message; if the
            // names cannot be read, "unknown" is used instead.
            val availableColumns = try {
                val columnNames = cursor.columnNames
                val builder = StringBuilder()
                builder.append("")
                var count = 0
                for (columnName in columnNames) {
                    if (++count > 1) {
                        builder.append(", ")
                    }
                    appendElement(builder, columnName, null)
                }
                builder.append("")
                builder.toString()
            } catch (e: Exception) {
                Log.d("RoomCursorUtil", "Cannot collect column names for debug purposes", e)
                "unknown"
            }
            throw IllegalArgumentException("column '$name' does not exist. Available columns: $availableColumns")
        }

        @JvmStatic
        fun verifyJsonEncoder(encoder: Encoder) {
            // Returns quietly for a JsonEncoder; any other encoder class is passed to
            // ErrorReporter.throwIllegalStateFor together with the message.
            if (encoder is JsonEncoder) {
                return
            }
            ErrorReporter.throwIllegalStateFor(
                encoder::class,
                "This serializer can be used only with Json format." + "Expected Encoder to be JsonEncoder, got "
            )
        }

        @JvmStatic
        fun asJsonDecoder(decoder: Decoder): JsonDecoder? {
            if (decoder is JsonDecoder) {
                return decoder
            }
            ErrorReporter.throwIllegalStateFor(
                decoder::class,
                "This serializer can be used only with Json format." + "Expected Decoder to be JsonDecoder, got "
            )
            // Reached only for a non-Json decoder after ErrorReporter.throwIllegalStateFor
            // returns, so callers must handle null.
            return null
        }

        // Half-open range [a, b); empty when b is Int.MIN_VALUE.
        @JvmStatic
        fun intRangeUntil(a: Int, b: Int): IntRange {
            // Without this guard, b - 1 would wrap around to Int.MAX_VALUE and give a huge range;
            // normally a=2, b=5 yields 2..4.
            if (b <= Int.MIN_VALUE) return IntRange.EMPTY
            return a..b - 1
        }

        @JvmStatic
        suspend fun <T> runWithTimeoutOrNullInternal(timeMillis: Long, block: suspend CoroutineScope.() -> T): T?  {
            // A non-positive time returns null without running the block.
            if (timeMillis <= 0L) return null
            // The created coroutine is kept so that the catch below can compare identities against
            // the exception's coroutine.
            var coroutine: TimeoutCoroutine<T?, T>? = null
            return try {
                suspendCoroutineUninterceptedOrReturn<T?> { uCont ->
                    val timeoutCoroutine = TimeoutCoroutine<T?, T>(timeMillis, uCont)
                    coroutine = timeoutCoroutine
                    setupTimeout(timeoutCoroutine, block)
                }
            } catch (e: TimeoutCancellationException) {
                // Only this call's own timeout turns into null
                if (e.coroutine === coroutine) {
                    null
                } else {
                    throw e
                }
            }
        }

        @JvmStatic
        suspend fun <T> runWithTimeoutInternal(timeMillis: Long, block: suspend CoroutineScope.() -> T): T  {
            // A non-positive time throws at once without starting the block, unlike the
            // null-returning variant.
            if (timeMillis <= 0L) throw TimeoutCancellationException("Timed out immediately", null)
            return suspendCoroutineUninterceptedOrReturn<T> { uCont ->
                setupTimeout(TimeoutCoroutine(timeMillis, uCont), block)
            }
        }

        @JvmStatic
        fun <U, T: U> setupTimeout(
            coroutine: TimeoutCoroutine<U, T>,
            block: suspend CoroutineScope.() -> T
        ): Any? {
            // schedule cancellation of this coroutine on time
            val cont = coroutine.uCont
            val context = cont.context
            // Schedules the timeout on the Delay taken from the caller's context. The dispose
            // handler removes that timer when the coroutine completes, so a block that finishes
            // early leaves no pending timeout.
            val timeoutHandle = delayOf(context).invokeOnTimeout(coroutine.time, coroutine, coroutine.context)
            coroutine.disposeOnCompletion(true, DisposeHandler(timeoutHandle))
            val result: Any? = try {
                // The block starts undispatched on the current thread with the TimeoutCoroutine as
                // both receiver and completion; a synchronous throw is wrapped so that it goes
                // through the same completion path.
                block.startCoroutineUninterceptedOrReturn(coroutine, coroutine)
            } catch (e: Throwable) {
                CompletedExceptionally(e, false)
            }
            // If the block suspended, the caller suspends too, and the result later arrives
            // through uCont.
            if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            val state = coroutine.makeCompletingOnce(result)
            // The block finished but its children are still running, so the caller also suspends
            // until they complete.
            if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
            if (state is CompletedExceptionally) {
                val ex = state.cause
                // Any exception other than this coroutine's own timeout is rethrown unchanged.
                if (ex !is TimeoutCancellationException || ex.coroutine !== coroutine) {
                    throw ex
                }
                // When the timeout fired but the block itself also failed, the block's own
                // exception is thrown; otherwise its plain result is returned.
                if (result is CompletedExceptionally) {
                    throw result.cause
                }
                return result
            }
            return state.unboxState()
        }

        @JvmStatic
        fun getDisplayListeners(displayManager: DisplayManager): ArrayList<DisplayManager.DisplayListener> {
            val isAndroidPorLater = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P
            // On API level P and later, an empty list is returned without any reflection.
            if (isAndroidPorLater) {
                return ArrayList()
            }

            try {
                // Reads mGlobal.mDisplayListeners through reflection.
                val mGlobalField = DisplayManager::class.java.getDeclaredField("mGlobal")
                mGlobalField.isAccessible = true
                val mGlobal: Any? = mGlobalField.get(displayManager)
                val mDisplayListenersField = mGlobal!!.javaClass.getDeclaredField("mDisplayListeners")
                mDisplayListenersField.isAccessible = true
                val displayListenersRaw = mDisplayListenersField[mGlobal] as ArrayList<*>
                val displayListeners = ArrayList<DisplayManager.DisplayListener>()
                var mField: Field? = null
                for (l in displayListenersRaw) {
                    // Each entry wraps the listener in its "mListener" field.
                    if (mField == null) {
                        // The mListener field is looked up once, from the first entry, and reused
                        // for all later entries, so all entries are expected to share that class.
                        mField = l!!.javaClass.getField("mListener")
                        mField.isAccessible = true
                    }
                    val listener = mField[l] as DisplayManager.DisplayListener
                    displayListeners.add(listener)
                }
                return displayListeners
            } catch (e: NoSuchFieldException) {
                Log.w("DisplayListenerProxy", "Could not extract WebView's display listeners. $e")
                return ArrayList()
            } catch (e: IllegalAccessException) {
                Log.w("DisplayListenerProxy", "Could not extract WebView's display listeners. $e")
                return ArrayList()
            }
        }

        @JvmStatic
        fun getInitialRoute(context: Context, intent: Bundle?): String? {
            var route: String? = null
            try {
                
                val info: ApplicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                val metadata: Bundle? = info.metaData
                // The first metadata entry starting with "--route=" wins; substring(8) removes
                // that prefix, so "--route=/home" gives "/home".
                val initialRoute = ManifestMetadata.toStringList(metadata)
                if (initialRoute != null) {
                    for (arg in initialRoute) {
                        if (arg != null && arg.startsWith("--route=")) {
                            route = arg.substring(8)
                            break
                        }
                    }
                }
            } catch (_: PackageManager.NameNotFoundException) {
            }
            // The bundle key is consulted only when the metadata gave no route, including when the
            // package lookup failed.
            if (route == null && intent != null) {
                route = intent.getString("io.flutter.InitialRoute")
            }
            return route
        }

        @JvmStatic
        fun getOrCreateBridge(host: PermissionsActivity): ActivityBridge {
            val holder = host.bridgeHolder
            
            
            val ref = holder.callbackRef
            
            // This is a lock-free get-or-create: the first bridge stored into the empty ref is the
            // one every caller receives.
            while (true) {
                val existing = ref.get()
                if (existing != null) {
                    return existing
                }
                
                // Each candidate bridge gets its own Job on the main immediate dispatcher, so a
                // losing candidate can be dropped without affecting the winner.
                val ownerJob = Job()
                val bridgeContext = ownerJob + Dispatchers.Main.immediate
                val newBridge = ActivityBridge(holder, bridgeContext)
                do {
                    // Only the thread whose compareAndSet succeeds launches register(), so the
                    // stored bridge is registered once and discarded candidates never are.
                    if (ref.compareAndSet(null, newBridge)) {
                        newBridge.launch(Dispatchers.Main.immediate) {
                            newBridge.register()
                        }
                        return newBridge
                    }
                } while (ref.get() == null)
            }
        }

        @JvmStatic
        fun descriptorHashCode(descriptor: SerialDescriptor, typeParams: Array<SerialDescriptor>): Int {
            // Element names and element kinds are folded separately, in declaration order, then
            // combined with a multiplier of 31. Descriptors with the same serial name, type
            // parameters, element names and element kinds hash equal.
            var result = descriptor.serialName.hashCode() * 31 + typeParams.contentHashCode()
            var namesHash = 1
            for (element in descriptor.elementDescriptors) {
                namesHash = namesHash * 31 + element.serialName.hashCode()
            }
            var kindsHash = 1
            for (element in descriptor.elementDescriptors) {
                kindsHash = kindsHash * 31 + element.kind.hashCode()
            }
            result = result * 31 + namesHash
            return result * 31 + kindsHash
        }

        // Bits of [defaults] mark the optional arguments that fall back to null.
        @JvmStatic
        fun query(
            provider: DatabaseProvider,
            table: String,
            columns: Array<String>?,
            selection: String?,
            selectionArgs: Array<String>?,
            orderBy: String?,
            limit: String?,
            action: (CursorReader) -> Unit,
            defaults: Int,
        ) {
            // Masks 2, 4, 8, 0x40 and 0x80 null out columns, selection, selectionArgs, orderBy and
            // limit; other bits are ignored. For example, defaults = 0x82 drops columns and limit.
            val queryColumns = if ((defaults and 2) != 0) null else columns
            val querySelection = if ((defaults and 4) != 0) null else selection
            val querySelectionArgs = if ((defaults and 8) != 0) null else selectionArgs
            val queryOrderBy = if ((defaults and 0x40) != 0) null else orderBy
            val queryLimit = if ((defaults and 0x80) != 0) null else limit
            // Only the opening of the database and the query run under DatabaseProvider.lock;
            // action reads the cursor outside the lock.
            val cursor: Cursor = synchronized(DatabaseProvider.lock) {
                if (queryLimit == null) {
                    // A null limit selects the overload without a limit argument.
                    provider.openDatabase().query(table, queryColumns, querySelection, querySelectionArgs, null, null, queryOrderBy)
                } else {
                    provider.openDatabase().query(table, queryColumns, querySelection, querySelectionArgs, null, null, queryOrderBy, queryLimit)
                }
            }
            // use closes the cursor after action returns or throws.
            cursor.use {
                action(CursorReader(it))
            }
        }

        @JvmStatic
        fun updateShadowPadding(delegate: CardShadowDelegate, elevation: Float) {
            val background = delegate.background as RoundedBackground
            val card = delegate.card as CardFrame
            val useCompatPadding = card.useCompatPadding
            val preventCornerOverlap = card.preventCornerOverlap
            // The background is updated, re-bounded and invalidated only when the elevation or
            // either card flag differs from what it already holds.
            if (elevation != background.padding ||
                background.useCompatPadding != useCompatPadding ||
                background.preventCornerOverlap != preventCornerOverlap
            ) {
                background.padding = elevation
                background.useCompatPadding = useCompatPadding
                background.preventCornerOverlap = preventCornerOverlap
                background.updateBounds(null)
                background.invalidateSelf()
            }
            // Without compat padding, the shadow padding is cleared to zero whatever the
            // elevation.
            if (!card.useCompatPadding) {
                delegate.setShadowPadding(0, 0, 0, 0)
                return
            }
            // The padding is read back after the sync above, so it equals elevation whenever an
            // update happened.
            val current = delegate.background as RoundedBackground
            val padding = current.padding
            val radius = current.radius
            // Horizontal padding is the shadow padding, plus (1 - cornerRatio) * radius when
            // corner overlap is prevented. Vertical uses 1.5 times the padding, so padding 4
            // without overlap prevention gives 4 horizontally and 6 vertically after ceil.
            val horizontal = if (card.preventCornerOverlap) {
                ((1.0 - ShadowMath.cornerRatio) * radius + padding).toFloat()
            } else {
                padding
            }
            val horizontalPadding = Math.ceil(horizontal.toDouble()).toInt()
            val vertical = if (card.preventCornerOverlap) {
                ((1.0 - ShadowMath.cornerRatio) * radius + padding * 1.5f).toFloat()
            } else {
                padding * 1.5f
            }
            val verticalPadding = Math.ceil(vertical.toDouble()).toInt()
            delegate.setShadowPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        }

        @JvmStatic
        fun setUpInstanceManagerApi(messenger: ChannelMessenger, api: InstanceManagerApi?) {
            val codec = InstanceManagerApiSetup.codec
            // Handler indexes 0 and 1 select removeStrongReference and clear; a null api sets both
            // handlers to null.
            val removeStrongReferenceChannel = PigeonChannel(
                messenger,
                "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
                codec.value,
                null,
            )
            if (api != null) {
                removeStrongReferenceChannel.setMessageHandler(InstanceManagerMessageHandler(api, 0))
            } else {
                removeStrongReferenceChannel.setMessageHandler(null)
            }
            val clearChannel = PigeonChannel(
                messenger,
                "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.clear",
                codec.value,
                null,
            )
            if (api != null) {
                clearChannel.setMessageHandler(InstanceManagerMessageHandler(api, 1))
                return
            }
            clearChannel.setMessageHandler(null)
        }

        @JvmStatic
        fun setUpHttpAuthHandlerApi(messenger: ChannelMessenger, api: HttpAuthHandlerApi?) {
            val registrar = api?.registrar
            // The codec comes from the api's registrar when one exists; otherwise
            // DefaultChannelCodec(1) is used, which also covers a null api.
            val codec: ChannelCodec = if (registrar != null) {
                registrar.codec()
            } else {
                DefaultChannelCodec(1)
            }
            // The three channels get handler indexes 0, 1 and 2 for the username/password, cancel
            // and proceed calls; a null api sets every handler to null.
            val useCredentialsChannel = PigeonChannel(
                messenger,
                "dev.flutter.pigeon.webview_flutter_android.HttpAuthHandler.useHttpAuthUsernamePassword",
                codec,
                null,
            )
            if (api != null) {
                useCredentialsChannel.setMessageHandler(HttpAuthMessageHandler(api, 0))
            } else {
                useCredentialsChannel.setMessageHandler(null)
            }
            val cancelChannel = PigeonChannel(
                messenger,
                "dev.flutter.pigeon.webview_flutter_android.HttpAuthHandler.cancel",
                codec,
                null,
            )
            if (api != null) {
                cancelChannel.setMessageHandler(HttpAuthMessageHandler(api, 1))
            } else {
                cancelChannel.setMessageHandler(null)
            }
            val proceedChannel = PigeonChannel(
                messenger,
                "dev.flutter.pigeon.webview_flutter_android.HttpAuthHandler.proceed",
                codec,
                null,
            )
            if (api != null) {
                proceedChannel.setMessageHandler(HttpAuthMessageHandler(api, 2))
                return
            }
            proceedChannel.setMessageHandler(null)
        }

        @JvmStatic
        fun boolToDbString(value: Boolean): String {
            if (value) {
                return "1"
            }
            return "0"
        }
    }

    abstract fun casValue(future: MatchContext?, expect: Any?, update: Any?): Boolean

    abstract fun casListeners(future: MatchContext?, expect: Node?, update: Node?): Boolean

    abstract fun casWaiters(future: MatchContext?, expect: Entry?, update: Entry?): Boolean

    abstract fun putThread(waiter: Entry?, thread: Thread?)

    abstract fun putNext(waiter: Entry?, next: Entry?)
}
