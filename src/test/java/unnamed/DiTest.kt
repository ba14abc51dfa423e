/*
 * Tests the dependency and value-provider helpers: a reflective service locator, memoizing and
 * deferred providers, a lazy value set, observer fan-out, and the small function objects and
 * factories used around them. Many cases go through SwitchRunnable, whose first argument picks the
 * action it performs on the other two. The Robolectric runner supplies the application context for
 * image views, package info and the crash reporter's cache directory.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.onesignal.core.activities.PermissionsActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DiTest {
    class A
    class B(val a: A)

    @Test
    fun serviceLocator() {
        /**
         * Both factories register under Any, in this order, and B's constructor parameter of type
         * A is resolved from the locator.
         */
        val locator = ServiceLocator(listOf(
            ServiceFactory(A::class.java, A::class.java, Any::class.java),
            ServiceFactory(B::class.java, B::class.java, Any::class.java)))
        assertNotNull((locator.getService(B::class.java) as B).a)
        /**
         * A lookup of Any returns the first registration, A, and getServices returns all of them
         * in registration order.
         */
        assertTrue(locator.getService(Any::class.java) is A)
        assertEquals(listOf(A::class.java, B::class.java), locator.getServices(Any::class.java).map { it.javaClass })
        assertTrue(locator.hasService(A::class.java))
        assertFalse(locator.hasService(String::class.java))
        assertNull(locator.getServiceOrNull(String::class.java))
        /**
         * An unregistered type throws with this message, while hasService and getServiceOrNull
         * report it as absent without throwing.
         */
        val e = assertThrows(Exception::class.java) { locator.getService(String::class.java) }
        assertEquals("Service class java.lang.String could not be instantiated", e.message)
    }

    @Test
    fun scopedProvider() {
        var calls = 0
        // A null result is still memoized: the factory runs once across two get calls.
        val p = ScopedProvider.of { calls++; null }
        assertNull(p.get())
        assertNull(p.get())
        assertEquals(1, calls)
        // Wrapping an existing ScopedProvider returns the same object.
        assertSame(p, ScopedProvider.of(p))
        lateinit var rec: ValueProvider
        // calls is 1 here, so the first get's factory call makes it 2 and re-enters rec.get. That
        // re-entrant get throws IllegalStateException.
        rec = ScopedProvider.of { if (++calls == 2) rec.get(); Any() }
        assertThrows(IllegalStateException::class.java) { rec.get() }
    }

    @Test
    fun deferredProviderAndLazySet() {
        // The provider returns null until case 1 supplies a delegate, after which its handler is
        // cleared. A second supply throws and the first value stays.
        val d = DeferredProvider(MergedCallback(6, MergedFunction(3)))
        assertNull(d.get())
        SwitchRunnable(1, d, ValueProvider { "first" }).run()
        assertEquals("first", d.get())
        assertNull(d.handler)
        assertThrows(IllegalStateException::class.java) { SwitchRunnable(1, d, ValueProvider { "second" }).run() }
        assertEquals("first", d.get())

        var made = 0
        val set = LazyValueSet()
        // Case 2 adds a provider without calling it. The first get produces "a", and later
        // additions join the set without calling that provider again.
        SwitchRunnable(2, set, ValueProvider { made++; "a" }).run()
        assertEquals(0, made)
        assertEquals(setOf("a"), set.get())
        SwitchRunnable(2, set, ValueProvider { "b" }).run()
        assertEquals(setOf("a", "b"), set.get())
        assertEquals(1, made)
    }

    @Test
    fun observers() {
        val seen = ArrayList<Any?>()
        val observers = listOf("k1", "k2").map { k -> ValueObserver(k) { key: Any?, v: Any? -> seen.addAll(listOf(key, v)) } }
        // Case 3 pushes the holder's value to each observer in list order, passing that observer's
        // own key, and each observer keeps the last value.
        SwitchRunnable(3, observers, ValueHolder(5)).run()
        assertEquals(listOf("k1", 5, "k2", 5), seen)
        assertEquals(5, observers[1].lastValue)
    }

    @Test
    fun delivery() {
        var got: Any? = null
        // Case 12 hands the typeface to the callback, and case 14 sets the bitmap as the image
        // view's drawable.
        SwitchRunnable(12, TypefaceCallback { t: Any? -> got = t }, Typeface.DEFAULT).run()
        assertSame(Typeface.DEFAULT, got)
        val view = ImageView(RuntimeEnvironment.getApplication())
        val bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
        SwitchRunnable(14, view, bitmap).run()
        assertSame(bitmap, (view.drawable as BitmapDrawable).bitmap)
    }

    @Test
    fun functionObjectsAndFactories() {
        var lastError: Throwable? = null
        val handler = ErrorHandler { lastError = it }
        val error = RuntimeException("x")
        // The function object calls onError on its receiver and returns Unit.
        assertSame(Unit, ErrorForwardingFunction(1, handler, ErrorHandler::class.java, "onError", "onError(Ljava/lang/Throwable;)V", 0).invoke(error))
        assertSame(error, lastError)

        val info = ElementInfo(ElementInfo.Element(false) { "v" }, ElementInfo.Element(true) { "w" })
        val swipe = SwipeState()
        val reset = SwipeResetFunction(2, swipe, SwipeState::class.java, "reset", "reset(I)Z", 0)
        // With index 1 the call returns false, element 1's value reads null and swipe becomes
        // disabled. After index 0, element 0 still yields "v".
        assertEquals(false, reset.invoke(info, 1))
        assertNull(info.getElement(1).value)
        assertFalse(swipe.enabled)
        reset.invoke(info, 0)
        assertEquals("v", info.getElement(0).value)

        assertSame(Unit, ResultIgnorer.INSTANCE.invoke(1))
        // Each factory call makes a new config. ConfigProperty stores the loaded one in the
        // loader's map under "config", so properties sharing a loader return the same object.
        assertNotSame(ConfigFactory.INSTANCE.invoke(), ConfigFactory.INSTANCE.invoke())
        val loader = ConfigLoader()
        val config = ConfigProperty(loader).get()
        assertTrue(config is Config)
        assertSame(config, ConfigProperty(loader).get())
        assertSame(config, loader.loaded["config"])
        assertTrue(ViewModelFactory().create(Any::class.java, ModelCreationExtras()) is DefaultViewModel)
    }

    @Test
    fun sessionDuration() {
        // One call records a single tracked entry named os__session_duration holding 0f, the
        // duration 42 and the config's map.
        val repository = SessionRepository(SessionConfig(mapOf("app" to "x")))
        runBlocking { trackSessionDuration(TimeDelta(repository), 42L) }
        assertEquals(listOf(SessionRepository.Tracked("os__session_duration", 0f, 42L, mapOf("app" to "x"))), repository.tracked)
    }

    @Test
    fun crashReporter() {
        val context = RuntimeEnvironment.getApplication()
        // Crash files go under the cache directory. The app version reads "unknown" until the
        // package info has a versionName.
        val config = CommonHelpers.createCrashReporter(context) {}.config
        assertEquals(File(context.cacheDir, "onesignal/otel/crashes").path, config.crashDirectory)
        assertEquals(context.packageName, config.packageName)
        assertEquals("unknown", config.appVersion)
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "2.1"
        assertEquals("2.1", CommonHelpers.createCrashReporter(context) {}.config.appVersion)
    }

    @Test
    fun permissionBridge() {
        val activity = PermissionsActivity()
        // The bridge is stored both as the activity's attached object and in its holder's
        // reference, and a second call returns the same bridge.
        val bridge = InternalUtils.getOrCreateBridge(activity)
        assertSame(bridge, activity.attached)
        assertSame(bridge, activity.bridgeHolder.callbackRef.get())
        assertSame(bridge, InternalUtils.getOrCreateBridge(activity))
    }
}
