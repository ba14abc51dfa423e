/*
 * Collects static helpers in the companion of an abstract BindableTarget. They cover JSON
 * conversion and lookups, parcel fields with back-patched length headers, deep equality and
 * hashing, unsigned number parsing, blocking waits on tasks, coroutine resumption and flow
 * buffering, platform icon conversion, display metric updates and message channel registration.
 * Most helpers stand alone, but the parcel writers all bracket their payload between
 * beginObjectHeader and finishObjectHeader. deepEquals and deepHashCode share the zero and NaN
 * rules of doubleEquals and floatEquals, and the two JSON converters recurse into each other. The
 * blocking task waiters register one TaskWaiter for success, failure and cancellation, then read
 * the outcome through getTaskResult.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.graphics.drawable.IconCompat
import com.onesignal.common.AndroidUtils
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class CommonHelpers : BindableTarget {

    /**
     * Implementations receive a channel name and a JsonCallback and return a CommonHelpers, so
     * calls can be chained on the result.
     */
    abstract fun bindChannel(name: String, callback: JsonCallback): CommonHelpers

    abstract fun resolve(): Any?

    companion object {

        // Shared zero-length int array; no helper shown here reads it, so callers may use it
        // instead of allocating empty arrays.
        @JvmField
        val EMPTY_INTS: IntArray = IntArray(0)

        // Shared zero-length object array, the Any? counterpart of EMPTY_INTS.
        @JvmField
        val EMPTY_OBJECTS: Array<Any?> = arrayOfNulls<Any?>(0)

        // Plain monitor object for callers that need a common lock; none of the companion methods
        // below synchronize on it.
        @JvmField
        val LOCK: Any = Any()

        @JvmField
        val LIMITED_BUFFER: LimitedBuffer = LimitedBuffer(2)

        // Single shared SharedEmptyEntry instance, also held as the only element of
        // SHARED_ENTRIES.
        @JvmField
        val SHARED_EMPTY_ENTRY: SharedEmptyEntry = SharedEmptyEntry()

        // One-element array holding SHARED_EMPTY_ENTRY; it is declared after that field because
        // companion initializers run in order, and swapping them would store null.
        @JvmField
        val SHARED_ENTRIES: Array<SharedEmptyEntry> = arrayOf<SharedEmptyEntry>(SHARED_EMPTY_ENTRY)

        @JvmStatic
        fun createCallbackHolder(callback: Callback): Lazy<Any?> {
            // Builds the holder with its callback and a value of UnsetValue.INSTANCE, then hands
            // it back typed only as Lazy<Any?>.
            val holder: CallbackHolder = CallbackHolder()
            holder.callback = callback
            holder.value = UnsetValue.INSTANCE
            return holder
        }

        @JvmStatic
        fun wrapCallback(callback: Callback): CallbackWrapper {
            // Wraps the callback without invoking it; the callback runs only when the wrapper's
            // own code calls it.
            return CallbackWrapper(callback)
        }

        @JvmStatic
        fun putAllJson(json: JSONObject, map: Map<*, *>) {
            // Copies every entry into the given JSONObject, overwriting keys that are already
            // there.
            for ((key, value) in map) {
                // JSONObject drops a key when put is given a plain null, so a null map value is
                // written as JSONObject.NULL to keep the key present.
                val jsonValue: Any = value ?: JSONObject.NULL
                // Keys must be Strings; any other key type fails this cast with a
                // ClassCastException, and entries copied before it stay in json.
                json.put(key as String, jsonValue)
            }
        }

        @JvmStatic
        fun resumeCancellable(task: CancellableTask, continuation: Continuation<Any?>, isDirect: Boolean) {
            // Reads the task's final state once and derives both the failure and the success value
            // from that same state object.
            val state: Any? = task.takeState()
            val exceptionOrNull: Throwable? = task.getExceptionalResult(state)
            // Exactly one of failure or success is built: a non-null exceptional result wins,
            // otherwise getSuccessfulResult supplies the value.
            val result: Result<Any?> =
                if (exceptionOrNull != null) {
                    Result.failure<Any?>(exceptionOrNull)
                } else {
                    Result.success<Any?>(task.getSuccessfulResult(state))
                }
            // In the direct path the continuation must be a DispatchedResume; the inner
            // continuation is resumed on the current thread with its thread-context elements
            // installed around the call.
            if (isDirect) {
                val ready: DispatchedResume = continuation as DispatchedResume
                val cont: Continuation<Any?> = ready.continuation
                val value: Any? = ready.contextState
                val context: CoroutineContext = cont.context
                // Installs the context's thread-local elements from the saved contextState and
                // keeps the previous values in oldState for the restore below.
                val oldState: Any? = CoroutineUtils.updateThreadContext(context, value)
                // A ScopeGuard is requested only when updateThreadContext actually changed
                // something, that is when oldState is not the NO_THREAD_ELEMENTS marker.
                val scopeGuard: ScopeGuard? =
                    if (oldState !== CoroutineUtils.NO_THREAD_ELEMENTS) {
                        ThreadContextHelpers.updateUndispatchedCompletion(cont, context, oldState)
                    } else {
                        null
                    }
                try {
                    cont.resumeWith(result)
                } finally {
                    // Restores the previous thread context even when resumeWith throws; when a
                    // guard exists, the restore is skipped unless clearThreadContext reports true.
                    if (scopeGuard == null || scopeGuard.clearThreadContext()) {
                        CoroutineUtils.restoreThreadContext(context, oldState)
                    }
                }
                return
            }
            // Non-direct path: resumes the given continuation, leaving any dispatch to that
            // continuation.
            continuation.resumeWith(result)
        }

        @JvmStatic
        fun runOnMainThread(callback: Callback) {
            // When AndroidUtils.g() returns true the callback runs synchronously on the calling
            // thread; otherwise it is queued on the main looper and runs later.
            if (AndroidUtils.g()) {
                callback.invoke()
                return
            }
            // A new Handler on the main looper is built for every post; MainRunnable is given the
            // callback and the integer 0.
            Handler(Looper.getMainLooper()).post(MainRunnable(callback, 0))
        }

        @JvmStatic
        fun getBooleanOrNull(key: String, json: JSONObject): Boolean? {
            // Each get...OrNull helper returns null only when the key is absent; a key that is
            // present with an unconvertible or JSON null value still makes the org.json getter
            // throw JSONException.
            if (json.has(key)) {
                return json.getBoolean(key)
            }
            return null
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun getDoubleOrNull(key: String, json: JSONObject): Double? {
            // org.json coerces numeric strings here, so a stored "1.5" returns 1.5 instead of
            // null.
            if (json.has(key)) {
                return json.getDouble(key)
            }
            return null
        }

        @JvmStatic
        fun getIntOrNull(key: String, json: JSONObject): Int? {
            // getInt truncates a stored double, so a value of 2.9 comes back as 2.
            if (json.has(key)) {
                return json.getInt(key)
            }
            return null
        }

        @JvmStatic
        fun getJsonObjectOrNull(key: String, json: JSONObject): JSONObject? {
            if (json.has(key)) {
                return json.getJSONObject(key)
            }
            return null
        }

        @JvmStatic
        fun getLongOrNull(key: String, json: JSONObject): Long? {
            if (json.has(key)) {
                return json.getLong(key)
            }
            return null
        }

        @JvmStatic
        fun getStringOrNull(key: String, json: JSONObject): String? {
            if (json.has(key)) {
                // A non-string value is returned in its string form, so a stored number 5 comes
                // back as "5".
                return json.getString(key)
            }
            return null
        }

        /** Drops every frame up to and including the last one of [className]. */
        @JvmStatic
        fun trimStackTraceBelow(exception: RuntimeException, className: String) {
            // Finds the last frame whose class name equals className and keeps only the frames
            // after it; for frames [A, H, H, B] and className H the last match is index 2 and the
            // result is [B].
            val stack: Array<StackTraceElement> = exception.stackTrace
            val length: Int = stack.size
            // Starts at -1 so that, when no frame matches, the increment below gives 0 and the
            // whole trace is kept.
            var index: Int = -1
            var i: Int = 0
            while (i < length) {
                if (className == stack[i].className) {
                    index = i
                }
                i++
            }
            // Moves one past the last matching frame so the matching frame itself is removed as
            // well.
            index++
            exception.stackTrace = stack.copyOfRange(index, length)
        }

        @JvmStatic
        fun registerClientCertChannels(messenger: Messenger, api: PigeonApi?) {
            // The codec comes from the api's registrar when both exist; a null api or a null
            // registrar falls back to DefaultCodec(1).
            val registrar: ApiRegistrar? = api?.registrar
            val codec: ChannelCodec =
                if (api != null && registrar != null) {
                    registrar.codec()
                } else {
                    DefaultCodec(1)
                }
            // Registers the three client certificate channels on the messenger; with a null api
            // each channel's handler is set to null, which removes any handler set earlier.
            var channel: ApiChannel =
                ApiChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.cancel", codec, null)
            if (api != null) {
                // The integer given to ClientCertRequestHandler is 0 for cancel, 1 for ignore and
                // 2 for proceed, and each name must keep its own integer.
                channel.setMessageHandler(ClientCertRequestHandler(api, 0))
            } else {
                channel.setMessageHandler(null)
            }
            channel = ApiChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.ignore", codec, null)
            if (api != null) {
                channel.setMessageHandler(ClientCertRequestHandler(api, 1))
            } else {
                channel.setMessageHandler(null)
            }
            channel = ApiChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.proceed", codec, null)
            // The last channel returns early after setting its handler so that the null-handler
            // line below runs only when api is null.
            if (api != null) {
                channel.setMessageHandler(ClientCertRequestHandler(api, 2))
                return
            }
            channel.setMessageHandler(null)
        }

        @JvmStatic
        fun registerWebSettingsChannels(messenger: Messenger, api: PigeonApi?) {
            // Same codec choice as registerClientCertChannels: the registrar's codec when
            // available, otherwise DefaultCodec(1).
            val registrar: ApiRegistrar? = api?.registrar
            val codec: ChannelCodec =
                if (api != null && registrar != null) {
                    registrar.codec()
                } else {
                    DefaultCodec(1)
                }
            // Registers one channel per WebSettings call, seventeen in all, every one with the
            // same codec and messenger.
            var channel: ApiChannel =
                ApiChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebSettings.setDomStorageEnabled", codec, null)
            if (api != null) {
                // Each channel gets a WebSettingsHandler with its own integer from 0 to 16; the
                // integers do not follow registration order (15 and 16 come second and third), so
                // a change must keep each name paired with its own integer.
                channel.setMessageHandler(WebSettingsHandler(api, 0))
            } else {
                channel.setMessageHandler(null)
            }
            channel = ApiChannel(
                messenger,
                "dev.flutter.pigeon.webview_flutter_android.WebSettings.setJavaScriptCanOpenWindowsAutomatically",
                codec,
                null
            )
            if (api != null) {
                channel.setMessageHandler(WebSettingsHandler(api, 15))
            } else {
                channel.setMessageHandler(null)
            }
            channel = ApiChannel(
                messenger,
                "dev.flutter.pigeon.webview_flutter_android.WebSettings.setSupportMultipleWindows",
                codec,
                null
            )
            if (api != null) {
                channel.setMessageHandler(WebSettingsHandler(api, 16))
            } else {
                channel.setMessageHandler(null)
            }
            channel = ApiChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebSettings.setJavaScriptEnabled", codec, null)
            if (api != null) {
                channel.setMessageHandler(WebSettingsHandler(api, 1))
            } else {
                channel.setMessageHandler(null)
            }
            channel = ApiChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebSettings.setUserAgentString", codec, null)
            if (api != null) {
                channel.setMessageHandler(WebSettingsHandler(api, 2))
            } else {
                channel.setMessageHandler(null)
            }
            channel = ApiChannel(
                messenger,
                "dev.flutter.pigeon.webview_flutter_android.WebSettings.setMediaPlaybackRequiresUserGesture",
                codec,
                null
            )
            if (api != null) {
                channel.setMessageHandler(WebSettingsHandler(api, 3))
            } else {
                channel.setMessageHandler(null)
            }
            channel = ApiChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebSettings.setSupportZoom", codec, null)
            if (api != null) {
                channel.setMessageHandler(WebSettingsHandler(api, 4))
            } else {
                channel.setMessageHandler(null)
            }
            channel = ApiChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebSettings.setLoadWithOverviewMode", codec, null)
            if (api != null) {
                channel.setMessageHandler(WebSettingsHandler(api, 5))
            } else {
                channel.setMessageHandler(null)
            }
            channel = ApiChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebSettings.setUseWideViewPort", codec, null)
            if (api != null) {
                channel.setMessageHandler(WebSettingsHandler(api, 6))
            } else {
                channel.setMessageHandler(null)
            }
            channel = ApiChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebSettings.setDisplayZoomControls", codec, null)
            if (api != null) {
                channel.setMessageHandler(WebSettingsHandler(api, 7))
            } else {
                channel.setMessageHandler(null)
            }
            channel = ApiChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebSettings.setBuiltInZoomControls", codec, null)
            if (api != null) {
                channel.setMessageHandler(WebSettingsHandler(api, 8))
            } else {
                channel.setMessageHandler(null)
            }
            channel = ApiChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebSettings.setAllowFileAccess", codec, null)
            if (api != null) {
                channel.setMessageHandler(WebSettingsHandler(api, 9))
            } else {
                channel.setMessageHandler(null)
            }
            channel = ApiChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebSettings.setAllowContentAccess", codec, null)
            if (api != null) {
                channel.setMessageHandler(WebSettingsHandler(api, 10))
            } else {
                channel.setMessageHandler(null)
            }
            channel = ApiChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebSettings.setGeolocationEnabled", codec, null)
            if (api != null) {
                channel.setMessageHandler(WebSettingsHandler(api, 11))
            } else {
                channel.setMessageHandler(null)
            }
            channel = ApiChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebSettings.setTextZoom", codec, null)
            if (api != null) {
                channel.setMessageHandler(WebSettingsHandler(api, 12))
            } else {
                channel.setMessageHandler(null)
            }
            channel = ApiChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebSettings.getUserAgentString", codec, null)
            if (api != null) {
                channel.setMessageHandler(WebSettingsHandler(api, 13))
            } else {
                channel.setMessageHandler(null)
            }
            channel = ApiChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebSettings.setMixedContentMode", codec, null)
            if (api != null) {
                // As in the certificate helper, the final channel returns after setting its
                // handler, leaving the trailing null assignment for the api == null case only.
                channel.setMessageHandler(WebSettingsHandler(api, 14))
                return
            }
            channel.setMessageHandler(null)
        }

        @JvmStatic
        fun kindOf(json: Json, descriptor: SerialDescriptor): StructureMode {
            // Chooses how a descriptor is encoded: polymorphic kinds become POLY_OBJ, lists become
            // LIST, maps become MAP or LIST depending on their key, and every other kind becomes
            // OBJ.
            val kind: SerialKind = descriptor.kind
            if (kind is PolymorphicKind) {
                return StructureMode.POLY_OBJ
            }
            if (equalsNullable(kind, StructureKind.LIST)) {
                return StructureMode.LIST
            }
            if (equalsNullable(kind, StructureKind.MAP)) {
                // Element 0 of a map descriptor is the key; inline wrappers are peeled off first,
                // so an inline class around a String is judged by its String kind.
                val keyDescriptor: SerialDescriptor = unwrapInlineDescriptor(descriptor.getElementDescriptor(0), json.serializersModule)
                val keyKind: SerialKind = keyDescriptor.kind
                // Only primitive or enum keys can become JSON object keys; anything else is
                // written as a list when the configuration allows structured map keys, else throws.
                if (keyKind !is PrimitiveKind && !equalsNullable(keyKind, SerialKind.ENUM)) {
                    if (json.configuration.allowStructuredMapKeys) {
                        return StructureMode.LIST
                    }
                    throw JsonKeyException(
                        "Value of type '" + keyDescriptor.serialName +
                            "' can't be used in JSON as a key in the map. It should have either primitive or enum kind, but its kind is '" +
                            keyDescriptor.kind +
                            "'.\nUse 'allowStructuredMapKeys = true' in 'Json {}' builder to convert such maps to [key1, value1, key2, value2,...] arrays."
                    )
                }
                // Primitive or enum keys keep the map as a JSON object.
                return StructureMode.MAP
            }
            return StructureMode.OBJ
        }

        @JvmStatic
        fun throwUninitialized(name: String) {
            // Builds the same message Kotlin uses for an unset lateinit property, with the
            // property name filled in.
            val message: String = "lateinit property $name has not been initialized"
            val exception: UninitializedPropertyAccessException = UninitializedPropertyAccessException(message)
            // Removes frames up to and including the last one from this class, so the reported
            // trace begins at the caller that touched the property.
            trimStackTraceBelow(exception, CommonHelpers::class.java.name)
            throw exception
        }

        @JvmStatic
        fun toPlatformIcon(compat: IconCompat, context: Context?): Icon? {
            // Dispatches on compat.a; every branch except -1 builds a new Icon, and those built
            // icons then get the tint list and tint mode applied below.
            val type: Int = compat.a
            var resPackage: String? = null
            val iconObj: Icon =
                when (type) {
                    -1 -> {
                        // The -1 branch hands compat.b back as an Icon immediately, so no tint
                        // list or tint mode from compat is applied to it.
                        return compat.b as Icon?
                    }
                    1 -> {
                        Icon.createWithBitmap(compat.b as Bitmap?)
                    }
                    2 -> {
                        if (type == -1) {
                            val obj: Any? = compat.b
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                resPackage = IconSdk28Helper.getResPackage(obj)
                            } else {
                                try {
                                    val method: Method = obj!!.javaClass.getMethod("getResPackage")
                                    resPackage = method.invoke(obj) as String?
                                } catch (ex: IllegalAccessException) {
                                    Log.e("IconCompat", "Unable to get icon package", ex)
                                } catch (ex: InvocationTargetException) {
                                    Log.e("IconCompat", "Unable to get icon package", ex)
                                } catch (ex: NoSuchMethodException) {
                                    Log.e("IconCompat", "Unable to get icon package", ex)
                                }
                            }
                        } else {
                            if (type != 2) {
                                ErrorReporter.throwIllegalStateFor(compat, "called getResPackage() on ")
                                return null
                            }
                            // The resource package is compat.j when that is non-null and
                            // non-empty; otherwise it is the text of compat.b before the first
                            // colon, so "pkg:drawable/x" gives "pkg".
                            val packageName: String? = compat.j
                            resPackage =
                                if (packageName != null && !TextUtils.isEmpty(packageName)) {
                                    compat.j
                                } else {
                                    (compat.b as String).split(":")[0]
                                }
                        }
                        // The resource id passed with the package is compat.e.
                        Icon.createWithResource(resPackage, compat.e)
                    }
                    3 -> {
                        // compat.b is read as a byte array, and compat.e and compat.f are passed
                        // as the two int arguments of Icon.createWithData.
                        Icon.createWithData(compat.b as ByteArray?, compat.e, compat.f)
                    }
                    4 -> {
                        Icon.createWithContentUri(compat.b as String?)
                    }
                    5 -> {
                        // On Android O and later the bitmap becomes an adaptive icon through
                        // NotificationHelper; older versions pass it through IconCompat.a with
                        // false first and wrap the result as a bitmap icon.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationHelper.createAdaptiveIcon(compat.b as Bitmap?)
                        } else {
                            Icon.createWithBitmap(IconCompat.a(compat.b as Bitmap?, false))
                        }
                    }
                    6 -> {
                        // On Android R and later the uri icon is built straight from compat.e();
                        // below R the image must be loaded here, which needs a Context.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            UriIconFactory.createFromUri(compat.e())
                        } else {
                            if (context == null) {
                                throw IllegalArgumentException(
                                    "Context is required to resolve the file uri of the icon: " + compat.e()
                                )
                            }
                            val uri: Uri = compat.e()
                            val scheme: String? = uri.scheme
                            var stream: InputStream?
                            if ("content" != scheme && "file" != scheme) {
                                try {
                                    stream = FileInputStream(File(compat.b as String?))
                                } catch (ex: FileNotFoundException) {
                                    Log.w("IconCompat", "Unable to load image from path: " + uri, ex)
                                    stream = null
                                }
                            } else {
                                try {
                                    stream = context.contentResolver.openInputStream(uri)
                                } catch (ex: Exception) {
                                    Log.w("IconCompat", "Unable to load image from URI: " + uri, ex)
                                    stream = null
                                }
                            }
                            // A stream that failed to open has already been logged, and is then
                            // reported through ErrorReporter instead of producing an icon.
                            if (stream != null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // stream.use closes the stream after decoding, including when
                                    // decodeStream throws.
                                    NotificationHelper.createAdaptiveIcon(stream.use(BitmapFactory::decodeStream))
                                } else {
                                    Icon.createWithBitmap(IconCompat.a(stream.use(BitmapFactory::decodeStream), false))
                                }
                            } else {
                                ErrorReporter.throwIllegalArgumentFor(compat.e(), "Cannot load adaptive icon from uri: ")
                                return null
                            }
                        }
                    }
                    else -> {
                        // Any compat.a value outside -1 through 6 is reported as an unknown type.
                        ErrorReporter.throwIllegalArgument("Unknown type")
                        return null
                    }
                }
            // The tint list is copied only when compat has one, so a null leaves the icon's
            // default tint.
            val tintList: ColorStateList? = compat.g
            if (tintList != null) {
                iconObj.setTintList(tintList)
            }
            val mode: PorterDuff.Mode? = compat.h
            // The tint mode is set whenever compat.h is not the very same object as IconCompat.k;
            // the comparison is by identity, not by value.
            if (mode !== IconCompat.k) {
                iconObj.setTintMode(mode!!)
            }
            return iconObj
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun jsonArrayToList(array: JSONArray): ArrayList<Any?> {
            // Builds a plain list of the same length; nested arrays and objects are converted
            // recursively, so the result holds no org.json types.
            val length: Int = array.length()
            val list: ArrayList<Any?> = ArrayList<Any?>(length)
            var i: Int = 0
            while (i < length) {
                val value: Any? = array.opt(i)
                // JSONObject.NULL placeholders become real nulls, so [1, null] turns into a list
                // of 1 and null.
                if (JSONObject.NULL == value) {
                    list.add(null)
                } else if (value is JSONArray) {
                    // Nested arrays become ArrayLists and nested objects become HashMaps through
                    // jsonObjectToMap; the two converters recurse into each other without a depth
                    // limit.
                    list.add(jsonArrayToList(value))
                } else if (value is JSONObject) {
                    list.add(jsonObjectToMap(value))
                } else {
                    list.add(value)
                }
                i++
            }
            return list
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun jsonObjectToMap(json: JSONObject): HashMap<String, Any?> {
            // Converts to a HashMap, so the key order of the JSON object is not kept.
            val map: HashMap<String, Any?> = HashMap<String, Any?>()
            val keys: Iterator<String> = json.keys()
            while (keys.hasNext()) {
                val key: String = keys.next()
                // get is used rather than opt; keys come from the object's own iterator, so each
                // key is present when read.
                var value: Any? = json.get(key)
                if (JSONObject.NULL == value) {
                    value = null
                } else if (value is JSONObject) {
                    value = jsonObjectToMap(value)
                } else if (value is JSONArray) {
                    value = jsonArrayToList(value)
                }
                map.put(key, value)
            }
            return map
        }

        /** Parses an unsigned decimal int; null for empty, malformed or overflowing input. */
        @JvmStatic
        fun parseIntOrNull(text: String): ParsedInt? {
            // Parses unsigned decimal digits with an optional leading plus; "+42" gives 42, while
            // "", "+", "-5" and "4a" all give null.
            val length: Int = text.length
            if (length != 0) {
                var result: Int = 0
                val firstChar: Char = text[0]
                var i: Int
                // Characters below '0' include '+' and '-'; only '+' is accepted, and only when
                // digits follow it.
                if (firstChar < '0') {
                    i = 1
                    if (length == 1 || firstChar != '+') {
                        return null
                    }
                } else {
                    i = 0
                }
                // Before each step the current value is compared, as unsigned, with limit; going
                // past it is allowed only once and only while the value is still within the second
                // constant, after which limit is widened, and anything larger returns null.
                var limit: Int = 119304647
                while (i < length) {
                    val digit: Int = Character.digit(text[i].code, 10)
                    if (digit < 0) {
                        return null
                    }
                    // Flipping the sign bit lets signed Integer.compare order the values as
                    // unsigned numbers.
                    val unsignedResult: Int = result xor Int.MIN_VALUE
                    if (Integer.compare(unsignedResult, limit xor Int.MIN_VALUE) > 0) {
                        if (limit != 119304647 || Integer.compare(unsignedResult, -1717986919) > 0) {
                            return null
                        }
                        limit = 429496729
                    }
                    // Appends the digit as result * 10 + digit; if the unsigned result becomes
                    // smaller than result * 10, the addition wrapped around and null is returned.
                    val previousResult: Int = result * 10
                    result = digit + previousResult
                    if (Integer.compare(result xor Int.MIN_VALUE, previousResult xor Int.MIN_VALUE) < 0) {
                        return null
                    }
                    i++
                }
                // The value is returned as unsigned bits, so results above Int.MAX_VALUE show up
                // as negative Ints inside ParsedInt.
                return ParsedInt(result)
            }
            return null
        }

        /** Parses an unsigned decimal long; null for empty, malformed or overflowing input. */
        @JvmStatic
        fun parseLongOrNull(text: String): ParsedLong? {
            // Same rules as parseIntOrNull, applied to a 64-bit unsigned value: an optional
            // leading '+', digits only, null on empty input or overflow.
            val length: Int = text.length
            if (length != 0) {
                var i: Int = 0
                val firstChar: Char = text[0]
                if (firstChar < '0') {
                    i = 1
                    if (length == 1 || firstChar != '+') {
                        return null
                    }
                }
                var result: Long = 0L
                // The two limit constants play the same role as in parseIntOrNull, sized for Long.
                var limit: Long = 512409557603043100L
                while (i < length) {
                    val digit: Int = Character.digit(text[i].code, 10)
                    if (digit < 0) {
                        return null
                    }
                    val unsignedResult: Long = result xor Long.MIN_VALUE
                    if (java.lang.Long.compare(unsignedResult, limit xor Long.MIN_VALUE) > 0) {
                        if (limit != 512409557603043100L || java.lang.Long.compare(unsignedResult, -7378697629483820647L) > 0) {
                            return null
                        }
                        limit = 1844674407370955161L
                    }
                    val previousResult: Long = result * 10L
                    // digit is never negative at this point, so the mask leaves it unchanged
                    // before the addition.
                    result = (digit.toLong() and 0xffffffffL) + previousResult
                    if (java.lang.Long.compare(result xor Long.MIN_VALUE, previousResult xor Long.MIN_VALUE) < 0) {
                        return null
                    }
                    i++
                }
                // As with parseIntOrNull, values above Long.MAX_VALUE are returned as negative
                // Longs holding the unsigned bits.
                return ParsedLong(result)
            }
            return null
        }

        @JvmStatic
        fun findViewRecursive(view: View?, predicate: ViewPredicate): Boolean {
            // Depth-first, pre-order search: a view is tested before its children and the first
            // match ends the walk; a null view counts as no match.
            if (view == null) {
                return false
            }
            if (predicate.test(view)) {
                return true
            }
            if (view is ViewGroup) {
                var i: Int = 0
                // childCount is read on each pass, so the walk follows the group's current
                // children.
                while (i < view.childCount) {
                    if (findViewRecursive(view.getChildAt(i), predicate)) {
                        return true
                    }
                    i++
                }
                return false
            }
            return false
        }

        @JvmStatic
        fun writeBundle(parcel: Parcel, id: Int, bundle: Bundle?) {
            // A null bundle writes nothing at all, neither a header nor a length, so the field is
            // simply absent from the parcel.
            if (bundle == null) {
                return
            }
            // The header placeholder is written first and patched after the payload, so the
            // payload's size need not be known in advance.
            val headerPos: Int = beginObjectHeader(parcel, id)
            parcel.writeBundle(bundle)
            finishObjectHeader(parcel, headerPos)
        }

        @JvmStatic
        fun writeParcelable(parcel: Parcel, id: Int, parcelable: Parcelable?, flags: Int) {
            // A null parcelable is skipped entirely, like a null bundle.
            if (parcelable == null) {
                return
            }
            val headerPos: Int = beginObjectHeader(parcel, id)
            // The flags are passed unchanged to the parcelable's writeToParcel.
            parcelable.writeToParcel(parcel, flags)
            finishObjectHeader(parcel, headerPos)
        }

        @JvmStatic
        fun writeStringField(parcel: Parcel, id: Int, string: String?) {
            // A null string writes no field at all rather than an encoded null.
            if (string == null) {
                return
            }
            val headerPos: Int = beginObjectHeader(parcel, id)
            parcel.writeString(string)
            finishObjectHeader(parcel, headerPos)
        }

        @JvmStatic
        fun addSuppressedCompat(exception: Throwable, suppressed: Throwable) {
            // A throwable is never added to itself, since Throwable.addSuppressed rejects
            // self-suppression with an IllegalArgumentException.
            if (exception === suppressed) {
                return
            }
            val version: Int? = SdkVersion.current
            // The reflective path is taken only when SdkVersion.current is known and below KITKAT;
            // a null version falls through to the direct call.
            if (version != null && version < Build.VERSION_CODES.KITKAT) {
                // Older runtimes only expose addSuppressed through reflection.
                val method: Method? = SuppressedMethodHolder.method
                // If the reflective method could not be found, the suppressed throwable is
                // silently dropped.
                if (method != null) {
                    method.invoke(exception, suppressed)
                }
            } else {
                exception.addSuppressed(suppressed)
            }
        }

        @JvmStatic
        fun writeParcelableArray(parcel: Parcel, id: Int, array: Array<out Parcelable?>?, flags: Int) {
            // A null array writes no field; an empty array still writes a header and a count of 0.
            if (array == null) {
                return
            }
            // Layout inside the field: the element count, then for each element either 0 for null
            // or its byte length followed by its bytes.
            val headerPos: Int = beginObjectHeader(parcel, id)
            val arrayLength: Int = array.size
            parcel.writeInt(arrayLength)
            var i: Int = 0
            while (i < arrayLength) {
                val parcelable: Parcelable? = array[i]
                if (parcelable == null) {
                    parcel.writeInt(0)
                } else {
                    val lengthPos: Int = parcel.dataPosition()
                    // Writes 1 as a placeholder in the length slot, then overwrites that slot with
                    // the real byte count once the element has been written.
                    parcel.writeInt(1)
                    val startPos: Int = parcel.dataPosition()
                    parcelable.writeToParcel(parcel, flags)
                    val endPos: Int = parcel.dataPosition()
                    parcel.setDataPosition(lengthPos)
                    parcel.writeInt(endPos - startPos)
                    // Moves back to the end of the element so that the next write follows it
                    // rather than overwriting it.
                    parcel.setDataPosition(endPos)
                }
                i++
            }
            finishObjectHeader(parcel, headerPos)
        }

        @JvmStatic
        fun equalsNullable(first: Any?, other: Any?): Boolean {
            // Null-safe equality: two nulls are equal, and a non-null value uses its own equals.
            if (first == null) {
                return other == null
            }
            return first.equals(other)
        }

        @JvmStatic
        fun writeParcelableList(parcel: Parcel, id: Int, list: List<*>?) {
            // Same layout as writeParcelableArray, but every element is written with flags 0 and
            // each list item must be a Parcelable or null, else the cast throws.
            if (list == null) {
                return
            }
            val headerPos: Int = beginObjectHeader(parcel, id)
            val arrayLength: Int = list.size
            parcel.writeInt(arrayLength)
            var i: Int = 0
            while (i < arrayLength) {
                // The list is read by index, so a list type with slow index access makes this loop
                // slower.
                val parcelable: Parcelable? = list[i] as Parcelable?
                if (parcelable == null) {
                    parcel.writeInt(0)
                } else {
                    val lengthPos: Int = parcel.dataPosition()
                    parcel.writeInt(1)
                    val startPos: Int = parcel.dataPosition()
                    parcelable.writeToParcel(parcel, 0)
                    val endPos: Int = parcel.dataPosition()
                    parcel.setDataPosition(lengthPos)
                    parcel.writeInt(endPos - startPos)
                    parcel.setDataPosition(endPos)
                }
                i++
            }
            finishObjectHeader(parcel, headerPos)
        }

        @JvmStatic
        fun awaitTask(task: PendingTask): Any? {
            // Blocks a background thread until the task finishes; on the main looper it reports an
            // illegal state instead of waiting.
            if (Looper.getMainLooper() !== Looper.myLooper()) {
                Checks.checkNotHandlerThread()
                Checks.checkNotNull(task, "Task must not be null")
                // A finished task is read at once, without adding any listeners.
                if (task.isComplete()) {
                    return getTaskResult(task)
                }
                // One waiter is registered as success, failure and cancel listener, so whichever
                // outcome happens releases its latch.
                val waiter: TaskWaiter = TaskWaiter(10)
                val executor: DirectExecutor = TaskExecutors.listenerExecutor
                task.addSuccessListener(executor, waiter)
                val failureEntry: ListenerEntry = ListenerEntry(executor, waiter as FailureListener)
                val listeners: ListenerQueue = task.listeners
                listeners.add(failureEntry)
                // notifyListeners runs after each registration, so a task that finished between
                // the isComplete check and here still reaches the new listener.
                task.notifyListeners()
                listeners.add(ListenerEntry(executor, waiter as CancelListener))
                task.notifyListeners()
                // Waits without a time limit; an interrupt surfaces as InterruptedException to the
                // caller.
                waiter.latch.await()
                // getTaskResult turns the finished task into its result, a CancellationException
                // or an ExecutionException.
                return getTaskResult(task)
            }
            ErrorReporter.throwIllegalState("Must not be called on the main application thread")
            return null
        }

        /** Writes a field header with a length placeholder and returns the position after it. */
        @JvmStatic
        fun beginObjectHeader(parcel: Parcel, fieldId: Int): Int {
            // Marks the field id with all high 16 bits set and writes a zero length slot after it,
            // to be patched by finishObjectHeader.
            parcel.writeInt(fieldId or 0xffff0000.toInt())
            parcel.writeInt(0)
            // Returns the position right after the length slot; finishObjectHeader needs exactly
            // this value.
            return parcel.dataPosition()
        }

        @JvmStatic
        @Throws(InterruptedException::class, ExecutionException::class, TimeoutException::class)
        fun awaitTaskWithTimeout(task: PendingTask, timeout: Long): Any? {
            // Same flow as awaitTask, but the timeout is always in seconds, so a timeout of 5
            // waits at most five seconds.
            if (Looper.getMainLooper() !== Looper.myLooper()) {
                Checks.checkNotHandlerThread()
                Checks.checkNotNull(task, "Task must not be null")
                val unit: TimeUnit = TimeUnit.SECONDS
                Checks.checkNotNull(unit, "TimeUnit must not be null")
                if (task.isComplete()) {
                    return getTaskResult(task)
                }
                val waiter: TaskWaiter = TaskWaiter(10)
                val executor: DirectExecutor = TaskExecutors.listenerExecutor
                task.addSuccessListener(executor, waiter)
                val failureEntry: ListenerEntry = ListenerEntry(executor, waiter as FailureListener)
                val listeners: ListenerQueue = task.listeners
                listeners.add(failureEntry)
                task.notifyListeners()
                listeners.add(ListenerEntry(executor, waiter as CancelListener))
                task.notifyListeners()
                // A false return from await means the latch timed out, which is reported as
                // TimeoutException; the listeners stay registered on the task.
                if (!waiter.latch.await(timeout, unit)) {
                    throw TimeoutException("Timed out waiting for Task")
                }
                return getTaskResult(task)
            }
            ErrorReporter.throwIllegalState("Must not be called on the main application thread")
            return null
        }

        @JvmStatic
        @Throws(ExecutionException::class)
        fun getTaskResult(task: PendingTask): Any? {
            // Precondition: the task is complete; success returns the result, a cancelled task
            // throws CancellationException and any other outcome wraps the task's exception in
            // ExecutionException.
            if (task.isSuccessful()) {
                return task.result()
            }
            if (task.canceled) {
                throw CancellationException("Task is already canceled")
            }
            throw ExecutionException(task.exception())
        }

        /** Suspends until [scope] is closed, then always runs [block]. */
        @JvmStatic
        suspend fun awaitClose(scope: ProducerScope<*>, block: CloseAction) {
            // The calling coroutine's Job must be the producer scope itself; called from any other
            // coroutine it reports an illegal state and returns without suspending.
            if (coroutineContext[Job] !== scope) {
                ErrorReporter.throwIllegalState("awaitClose() can only be invoked from the producer context")
                return
            }
            try {
                suspendCoroutineUninterceptedOrReturn<Unit> { uCont ->
                    val cancellable: CancellableTask = CancellableTask(1, uCont.intercepted())
                    cancellable.initCancellability()
                    scope.invokeOnClose(CloseResumer(cancellable))
                    // getResult either returns at once if the scope already closed or returns the
                    // suspension marker so the coroutine waits.
                    cancellable.getResult()
                }
            } finally {
                // The block runs in finally, so it runs after a normal close and also when the
                // wait ends by cancellation or an exception.
                block.invoke()
            }
        }

        /** Patches the length placeholder written by [beginObjectHeader]. */
        @JvmStatic
        fun finishObjectHeader(parcel: Parcel, headerPos: Int) {
            // Writes the payload's byte length into the slot 4 bytes before headerPos, then
            // returns to the end; with headerPos 108 and a 20-byte payload ending at 128, the slot
            // at 104 receives 20.
            val endPos: Int = parcel.dataPosition()
            parcel.setDataPosition(headerPos - 4)
            parcel.writeInt(endPos - headerPos)
            parcel.setDataPosition(endPos)
        }

        /** Returns the index of [value], or the inverted insertion point when it is absent. */
        @JvmStatic
        fun binarySearchInts(array: IntArray, size: Int, value: Int): Int {
            // Only the first size elements are searched and they must be sorted ascending; with
            // duplicates any matching index may be returned.
            var high: Int = size - 1
            var low: Int = 0
            while (low <= high) {
                // The unsigned shift halves the sum correctly even if low + high exceeds
                // Int.MAX_VALUE.
                val mid: Int = (low + high) ushr 1
                val midValue: Int = array[mid]
                if (midValue < value) {
                    low = mid + 1
                } else {
                    if (midValue <= value) {
                        return mid
                    }
                    high = mid - 1
                }
            }
            // For [1, 3, 5] and value 4 the loop ends with low = 2, so -3 is returned and callers
            // recover the insertion point as result.inv().
            return low.inv()
        }

        @JvmStatic
        fun writeHeader(parcel: Parcel, id: Int, size: Int) {
            // Packs the id into the low 16 bits and the size above them, so an id of 3 with size 4
            // gives 0x00040003.
            parcel.writeInt(id or (size shl 16))
        }

        /** Returns the index of [value], or the inverted insertion point when it is absent. */
        @JvmStatic
        fun binarySearchLongs(array: LongArray, size: Int, value: Long): Int {
            // Same algorithm as binarySearchInts, on the first size elements of a sorted
            // LongArray.
            var high: Int = size - 1
            var low: Int = 0
            while (low <= high) {
                val mid: Int = (low + high) ushr 1
                val midValue: Long = array[mid]
                if (midValue < value) {
                    low = mid + 1
                } else {
                    if (midValue <= value) {
                        return mid
                    }
                    high = mid - 1
                }
            }
            return low.inv()
        }

        @JvmStatic
        fun withBuffer(flow: Flow<*>, capacity: Int): Flow<*>? {
            // Accepts non-negative capacities and the two special constants; any other negative
            // value is reported as an illegal argument.
            if (capacity < 0 && capacity != Channel.BUFFERED && capacity != Channel.CONFLATED) {
                ErrorReporter.throwIllegalArgument("Buffer size should be non-negative, BUFFERED, or CONFLATED, but was $capacity")
                return null
            }
            var size: Int = capacity
            val bufferOverflow: BufferOverflow
            // CONFLATED becomes size 0 with DROP_OLDEST. BUFFERED and non-negative sizes keep
            // SUSPEND and pass through unchanged.
            if (size == Channel.CONFLATED) {
                size = 0
                bufferOverflow = BufferOverflow.DROP_OLDEST
            } else {
                bufferOverflow = BufferOverflow.SUSPEND
            }
            // A FusibleFlow gets the new buffer merged into its own operator chain; any other flow
            // is wrapped in a new BufferedFlow with an empty context.
            if (flow is FusibleFlow) {
                return CoroutineUtils.fuseFlow(flow, null, size, bufferOverflow, 1)
            }
            return BufferedFlow(flow, EmptyCoroutineContext, size, bufferOverflow)
        }

        @JvmStatic
        fun updateDisplayMetrics(context: Context, displayMetricsSink: DisplayMetricsSink) {
            // Walks through ContextWrapper layers to find an Activity; when there is none, no
            // metrics are sent.
            val activity: Activity? = findActivity(context)
            if (activity == null) {
                return
            }
            val sdk: Int = Build.VERSION.SDK_INT
            val windowBounds: Rect
            // On Android R and later the bounds are the maximum window metrics; earlier versions
            // use the default display's real size placed at the origin.
            if (sdk >= Build.VERSION_CODES.R) {
                windowBounds = activity.getSystemService(WindowManager::class.java)!!.maximumWindowMetrics.bounds
            } else {
                val windowManager: Any? = activity.getSystemService("window")
                val display: Display = (windowManager as WindowManager).defaultDisplay
                val point: Point = Point()
                display.getRealSize(point)
                windowBounds = Rect(0, 0, point.x, point.y)
            }

            val windowInsets: WindowInsetsInfo =
                if (sdk >= Build.VERSION_CODES.R) {
                    if (sdk < Build.VERSION_CODES.R) {
                        throw Exception("Incompatible SDK version")
                    }
                    ApiThirtyWindowBounds.INSTANCE.compute(activity)
                } else {
                    (if (sdk >= 36) BoundsProvider36()
                    else if (sdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM) BoundsProvider35()
                    else if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) BoundsProvider34()
                    else if (sdk >= Build.VERSION_CODES.S) BoundsProvider31()
                    else if (sdk >= Build.VERSION_CODES.R) BoundsProvider30()
                    else if (sdk >= Build.VERSION_CODES.Q) BoundsProvider29()
                    else BoundsProviderLegacy()).build()
                }

            val left: Int = windowBounds.left
            val top: Int = windowBounds.top
            val right: Int = windowBounds.right
            val bottom: Int = windowBounds.bottom
            // Rejects inverted bounds before building Rects; a failing check reports an illegal
            // argument and sends nothing.
            if (left > right) {
                ErrorReporter.throwIllegalArgument("Left must be less than or equal to right, left: $left, right: $right")
                return
            }
            if (top > bottom) {
                ErrorReporter.throwIllegalArgument("top must be less than or equal to bottom, top: $top, bottom: $bottom")
                return
            }

            // Width and height are passed as raw pixel sizes, with the context's density alongside
            // so the receiver can convert units.
            val width: Float = Rect(left, top, right, bottom).width().toFloat()
            val height: Float = Rect(left, top, right, bottom).height().toFloat()
            val density: Float = context.resources.displayMetrics.density
            // Always reports the metrics for Display.DEFAULT_DISPLAY, whatever display the
            // activity is on.
            displayMetricsSink.engine.updateDisplayMetrics(Display.DEFAULT_DISPLAY, width, height, density)
        }

        @JvmStatic
        fun submitTask(executor: Executor, callable: Callable<*>): PendingTask {
            // Returns at once with an unfinished task; TaskRunnable is given the task and the
            // callable, and the executor decides when that runs.
            Checks.checkNotNull(executor, "Executor must not be null")
            val task: PendingTask = PendingTask()
            executor.execute(TaskRunnable(24, task, callable))
            return task
        }

        @JvmStatic
        fun unwrapInlineDescriptor(keyDescriptor: SerialDescriptor, module: SerializersModule): SerialDescriptor {
            // Peels inline-class wrappers one level at a time through element 0 until a non-inline
            // or contextual descriptor is reached; module is only passed along.
            return if (!equalsNullable(keyDescriptor.kind, SerialKind.CONTEXTUAL) && keyDescriptor.isInline) {
                unwrapInlineDescriptor(keyDescriptor.getElementDescriptor(0), module)
            } else {
                keyDescriptor
            }
        }

        @JvmStatic
        fun closeWithSuppression(closeable: Closeable?, cause: Throwable?) {
            if (closeable == null) {
                return
            }
            // Without a pending cause, an exception from close propagates normally.
            if (cause == null) {
                closeable.close()
                return
            }
            try {
                // With a pending cause, a failing close is attached to that cause as suppressed
                // and swallowed, so the original failure stays the one the caller sees.
                closeable.close()
            } catch (e: Throwable) {
                addSuppressedCompat(cause, e)
            }
        }

        @JvmStatic
        fun compareInts(first: Int, second: Int): Int {
            // Returns exactly -1, 0 or 1, the sign of first minus second, without subtracting and
            // so without overflow.
            if (first < second) {
                return -1
            }
            if (first == second) {
                return 0
            }
            return 1
        }

        @JvmStatic
        @Throws(IOException::class)
        fun copyStream(input: InputStream, output: OutputStream): Long {
            // Copies in 8 KiB chunks until read returns -1 and returns the total byte count;
            // neither stream is closed or flushed here.
            val buffer: ByteArray = ByteArray(8192)
            var read: Int = input.read(buffer)
            var bytesRead: Long = 0L
            // A read of 0 bytes does not end the loop; only a negative return does.
            while (read >= 0) {
                output.write(buffer, 0, read)
                bytesRead += read.toLong()
                read = input.read(buffer)
            }
            return bytesRead
        }

        @JvmStatic
        fun createCrashReporter(context: Context, callback: Callback): CrashReporter {
            // Crash files go into a fixed three-level subdirectory of the app cache directory.
            val path: String = getCrashDirectoryPath(context)
            val packageName: String = context.packageName
            // Falls back to "unknown" when AndroidUtils.a returns no version string.
            val appVersion: String = AndroidUtils.a(context) ?: "unknown"
            val crashConfig: CrashConfig = CrashConfig(path, packageName, appVersion, context)
            return CrashReporter(crashConfig, callback)
        }

        /** Structural equality that also compares arrays, lists and maps element by element. */
        @JvmStatic
        fun deepEquals(first: Any?, other: Any?): Boolean {
            // The same reference or two nulls are equal; after that a null on only one side is
            // unequal.
            if (first === other) {
                return true
            }
            if (first != null && other != null) {
                if (first is ByteArray && other is ByteArray) {
                    return first.contentEquals(other)
                }
                if (first is IntArray && other is IntArray) {
                    return first.contentEquals(other)
                }
                if (first is LongArray && other is LongArray) {
                    return first.contentEquals(other)
                }
                if (first is DoubleArray && other is DoubleArray) {
                    // Arrays of different sizes fall through to the final false; doubles are
                    // compared with doubleEquals, so -0.0 matches 0.0 and NaN matches NaN.
                    if (first.size == other.size) {
                        var i: Int = 0
                        while (i < first.size) {
                            if (!doubleEquals(first[i], other[i])) {
                                return false
                            }
                            i++
                        }
                        return true
                    }
                } else if (first is FloatArray && other is FloatArray) {
                    if (first.size == other.size) {
                        var i: Int = 0
                        while (i < first.size) {
                            if (!floatEquals(first[i], other[i])) {
                                return false
                            }
                            i++
                        }
                        return true
                    }
                } else if (first is Array<*> && other is Array<*>) {
                    if (first.size == other.size) {
                        var i: Int = 0
                        while (i < first.size) {
                            if (!deepEquals(first[i], other[i])) {
                                return false
                            }
                            i++
                        }
                        return true
                    }
                } else if (first is List<*> && other is List<*>) {
                    // Lists are compared by size, then element by element in iteration order using
                    // deepEquals, so nested arrays inside lists compare by content.
                    if (first.size == other.size) {
                        val myIterator: Iterator<Any?> = first.iterator()
                        val otherIterator: Iterator<Any?> = other.iterator()
                        while (myIterator.hasNext() && otherIterator.hasNext()) {
                            if (!deepEquals(myIterator.next(), otherIterator.next())) {
                                return false
                            }
                        }
                        return true
                    }
                } else {
                    // Mismatched kinds, such as an IntArray against a List, reach this branch and
                    // end in plain equals, which gives false.
                    if (first !is Map<*, *> || other !is Map<*, *>) {
                        if (first is Double && other is Double) {
                            return doubleEquals(first, other)
                        }
                        if (first is Float && other is Float) {
                            return floatEquals(first, other)
                        }
                        return first == other
                    }
                    val myMap: Map<*, *> = first
                    val otherMap: Map<*, *> = other
                    // For each entry of the first map, the second map is searched linearly for a
                    // deepEquals key, so the cost grows with the square of the size but array keys
                    // still match by content.
                    if (myMap.size == otherMap.size) {
                        for (myEntry in myMap.entries) {
                            val myKey: Any? = myEntry.key
                            val otherIterator: Iterator<Map.Entry<Any?, Any?>> = otherMap.entries.iterator()
                            var otherEntry: Map.Entry<Any?, Any?>
                            do {
                                if (!otherIterator.hasNext()) {
                                    return false
                                }
                                otherEntry = otherIterator.next()
                            } while (!deepEquals(myKey, otherEntry.key))
                            if (!deepEquals(myEntry.value, otherEntry.value)) {
                                return false
                            }
                        }
                        return true
                    }
                }
            }
            return false
        }

        /** Hash code consistent with [deepEquals]. */
        @JvmStatic
        fun deepHashCode(value: Any?): Int {
            // Mirrors deepEquals: values that deepEquals treats as equal produce the same hash.
            if (value == null) {
                return 0
            }
            if (value is ByteArray) {
                return value.contentHashCode()
            }
            if (value is IntArray) {
                return value.contentHashCode()
            }
            if (value is LongArray) {
                return value.contentHashCode()
            }
            if (value is DoubleArray) {
                var code: Int = 1
                for (element in value) {
                    var d: Double = element
                    val prior: Int = code * 31
                    // Maps -0.0 to 0.0 before hashing so both zeros hash alike, matching
                    // doubleEquals; doubleToLongBits already gives every NaN the same bits.
                    if (d == 0.0) {
                        d = 0.0
                    }
                    val doubleToLongBits: Long = java.lang.Double.doubleToLongBits(d)
                    // Folds the 64-bit pattern into an Int the same way Double.hashCode does.
                    code = prior + (doubleToLongBits xor (doubleToLongBits ushr 32)).toInt()
                }
                return code
            }
            if (value is FloatArray) {
                var code: Int = 1
                for (element in value) {
                    var f: Float = element
                    val prior: Int = code * 31
                    // Same zero normalization for floats; floatToIntBits likewise gives every NaN
                    // the same bits.
                    if (f == 0.0f) {
                        f = 0.0f
                    }
                    code = prior + java.lang.Float.floatToIntBits(f)
                }
                return code
            }
            if (value is Array<*>) {
                var code: Int = 1
                for (element in value) {
                    code = code * 31 + deepHashCode(element)
                }
                return code
            }
            if (value is List<*>) {
                var code: Int = 1
                val iterator: Iterator<Any?> = value.iterator()
                while (iterator.hasNext()) {
                    code = code * 31 + deepHashCode(iterator.next())
                }
                return code
            }
            if (value is Map<*, *>) {
                // Sums per-entry hashes, so the result does not depend on the map's iteration
                // order.
                var code: Int = 0
                for (entry in value.entries) {
                    val keyHash: Int = deepHashCode(entry.key) * 31
                    code += deepHashCode(entry.value) xor keyHash
                }
                return code
            }
            if (value is Double) {
                val doubleValue: Double = value.toDouble()
                // Boxed doubles use the same normalization as DoubleArray elements, so a lone -0.0
                // and 0.0 hash alike.
                val doubleToLongBits: Long = java.lang.Double.doubleToLongBits(if (doubleValue != 0.0) doubleValue else 0.0)
                return (doubleToLongBits xor (doubleToLongBits ushr 32)).toInt()
            }
            if (value is Float) {
                val floatValue: Float = value.toFloat()
                return java.lang.Float.floatToIntBits(if (floatValue != 0.0f) floatValue else 0.0f)
            }
            return value.hashCode()
        }

        /** Treats -0.0 and 0.0 as equal, and NaN as equal to NaN. */
        @JvmStatic
        fun doubleEquals(first: Double, second: Double): Boolean {
            // Normalizes either zero to 0.0 before comparing, so doubleEquals(-0.0, 0.0) is true;
            // two NaNs are also equal, unlike with ==.
            return (if (first == 0.0) 0.0 else first) == (if (second != 0.0) second else 0.0) ||
                first.isNaN() && second.isNaN()
        }

        @JvmStatic
        fun ifJsonObjectPresent(json: JSONObject, key: String, callback: JsonCallback) {
            // The callback runs only when the key exists; a key whose value is not an object makes
            // getJSONObject throw JSONException.
            if (json.has(key)) {
                val obj: JSONObject = json.getJSONObject(key)
                callback.accept(obj)
            }
        }

        /** Treats -0.0f and 0.0f as equal, and NaN as equal to NaN. */
        @JvmStatic
        fun floatEquals(first: Float, second: Float): Boolean {
            // Float version of doubleEquals with the same zero and NaN rules.
            return (if (first == 0.0f) 0.0f else first) == (if (second != 0.0f) second else 0.0f) ||
                first.isNaN() && second.isNaN()
        }

        @JvmStatic
        fun completedTask(result: Any?): PendingTask {
            val task: PendingTask = PendingTask()
            // The result is set before the task is returned, so callers receive a task that has
            // already succeeded.
            task.setResult(result)
            return task
        }

        @JvmStatic
        fun findActivity(context: Context?): Activity? {
            if (context == null) {
                return null
            }
            // Unwraps ContextWrapper layers recursively until an Activity is found; a chain ending
            // in any other context gives null.
            if (context is Activity) {
                return context
            }
            if (context is ContextWrapper) {
                return findActivity(context.baseContext)
            }
            return null
        }

        @JvmStatic
        fun getCrashDirectoryPath(context: Context): String {
            // Builds the same crash directory path that createCrashReporter passes on, relative to
            // context.cacheDir.
            return File(File(File(context.cacheDir, "onesignal"), "otel"), "crashes").path
        }

        @JvmStatic
        fun handleUncaughtException(context: CoroutineContext, exception: Throwable) {
            // Every registered handler is tried in turn; a failing handler does not stop the ones
            // after it.
            for (handler in ExceptionHandlers.all) {
                try {
                    handler.handleException(exception)
                } catch (handlerError: Throwable) {
                    val reported: Throwable
                    // If the handler rethrew the very exception it was given, that exception is
                    // reported unchanged; any other failure is wrapped with the original added as
                    // suppressed.
                    if (exception === handlerError) {
                        reported = exception
                    } else {
                        reported = RuntimeException("Exception while trying to handle coroutine exception", handlerError)
                        addSuppressedCompat(reported, exception)
                    }
                    val thread: Thread = Thread.currentThread()
                    // Each handler failure goes to the current thread's uncaught exception handler
                    // right away, so one coroutine failure can cause several reports.
                    thread.uncaughtExceptionHandler.uncaughtException(thread, reported)
                }
            }
            try {
                // Adds a ContextException describing the coroutine context as suppressed before
                // the final report.
                addSuppressedCompat(exception, ContextException(context))
            } catch (ignored: Throwable) {
                // The context details are optional; reporting continues without them.
            }
            val thread: Thread = Thread.currentThread()
            // The original exception is always reported to the thread's handler at the end,
            // whether or not the handlers succeeded.
            thread.uncaughtExceptionHandler.uncaughtException(thread, exception)
        }

        @JvmStatic
        fun wrapArray(data: Array<Any?>): ArrayAsList {
            // ArrayAsList is built from the given array; no copy of the data is made in this
            // method.
            return ArrayAsList(data)
        }
    }
}
