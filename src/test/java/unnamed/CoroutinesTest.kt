/*
 * Tests the program's coroutine utilities: timeouts, awaitClose on producer scopes, flow
 * buffering, cancellable continuations, uncaught-exception dispatch, semaphore segment unlinking,
 * initialization gating and main-thread callbacks. Most tests run inside runBlocking so suspending
 * helpers execute on the test thread. The failure helper collects any thrown exception instead of
 * letting it fail the test. The Robolectric runner supplies the main looper that runOnMainThread
 * posts to, and the application context for the shared preferences registrar.
 */
package unnamed

import android.os.Looper
import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApiRegistrar
import java.io.IOException
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.*
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.flow.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoroutinesTest {
    /**
     * Returns the exception thrown by block, or null if it completes. Its own runBlocking keeps a
     * thrown timeout from cancelling the calling test coroutine.
     */
    private fun failure(block: suspend () -> Any?) = runBlocking { runCatching { block() }.exceptionOrNull() }

    @Test
    fun timeLimits() = runBlocking {
        assertEquals(2, InternalUtils.runWithTimeoutInternal(1000) { delay(5); 2 })
        var child = 0
        // The timeout scope waits for its children, so the launched child sets child to 1 before
        // the result 3 comes back.
        assertEquals(3, InternalUtils.runWithTimeoutInternal(1000) { launch { delay(20); child = 1 }; 3 })
        assertEquals(1, child)
        var cancelled = false
        // Going past the limit cancels the block, so its delay sees a CancellationException, which
        // it rethrows; the caller then gets TimeoutCancellationException.
        val own = failure { InternalUtils.runWithTimeoutInternal(20) { try { delay(5000) } catch (e: CancellationException) { cancelled = true; throw e } } }
        assertTrue(own is TimeoutCancellationException && cancelled)
        assertNull(InternalUtils.runWithTimeoutOrNullInternal(20) { delay(5000) })
        // A limit of 0 times out even a block that never suspends: the OrNull variant returns null
        // and the other variant throws.
        assertNull(InternalUtils.runWithTimeoutOrNullInternal(0) { 1 })
        assertTrue(failure { InternalUtils.runWithTimeoutInternal(0) { 1 } } is TimeoutCancellationException)
        // An inner OrNull limit of 5000 ms does not absorb the outer 20 ms timeout, so the outer
        // call still throws.
        assertTrue(failure { InternalUtils.runWithTimeoutInternal(20) { InternalUtils.runWithTimeoutOrNullInternal(5000) { delay(9000) } } } is TimeoutCancellationException)
        // Exceptions other than timeouts pass through the OrNull variant unchanged.
        assertTrue(failure { InternalUtils.runWithTimeoutOrNullInternal(1000) { throw IOException() } } is IOException)
    }

    @Test
    fun awaitClose() = runBlocking {
        var closes = 0
        var scope: ProducerScope<Int>? = null
        // produce runs the block as a child coroutine. yield lets it reach awaitClose and store
        // its scope.
        produce<Int> { scope = this; CommonHelpers.awaitClose(this) { closes++ } }
        yield()
        // A second awaitClose on the same scope fails with IllegalStateException, and its callback
        // never runs, since closes ends at 1.
        assertTrue(failure { CommonHelpers.awaitClose(scope!!) { closes += 10 } } is IllegalStateException)
        scope!!.close()
        scope!!.coroutineContext[Job]!!.join()
        assertEquals(1, closes)
        // first cancels the callbackFlow after one element, which also runs the close callback.
        assertEquals(1, callbackFlow { send(1); CommonHelpers.awaitClose(this) { closes++ } }.first())
        assertEquals(2, closes)
    }

    @Test
    fun withBuffer() = runBlocking {
        val src = flowOf(1, 2, 3)
        // Capacity 2 keeps every element in order, and -2 is also accepted. For -1 only the last
        // value 3 is checked, and -3 is rejected.
        val buffered = CommonHelpers.withBuffer(src, 2)!!
        assertEquals(listOf(1, 2, 3), buffered.toList())
        assertEquals(listOf(1, 2, 3), CommonHelpers.withBuffer(buffered, -2)!!.toList())
        assertEquals(3, CommonHelpers.withBuffer(src, -1)!!.toList().last())
        assertTrue(failure { CommonHelpers.withBuffer(src, -3) } is IllegalArgumentException)
    }

    @Test
    fun resumeCancellable() {
        val local = ThreadLocal<String>()
        val seen = ArrayList<Any?>()
        // The continuation's context sets a ThreadLocal to "in". Resuming through DispatchedResume
        // must install that value during the callback and leave it unset afterwards.
        val task = CancellableTask(1, DispatchedResume(Continuation(local.asContextElement("in")) { seen.addAll(listOf(it.getOrNull(), local.get())) }))
        // Before any resume, getResult reports suspension.
        assertSame(COROUTINE_SUSPENDED, task.getResult())
        task.resumeWith(Result.success(5))
        assertEquals(listOf(5, "in"), seen)
        assertNull(local.get())
        val cancelled = CancellableTask(1, Continuation<Any?>(EmptyCoroutineContext) { seen += it.exceptionOrNull() })
        cancelled.getResult()
        val e = IOException()
        // cancel on a suspended task resumes the continuation with that exact exception as its
        // failure.
        cancelled.cancel(e)
        assertSame(e, seen.last())
    }

    @Test
    fun uncaughtExceptions() {
        val reported = ArrayList<Throwable>()
        val thread = Thread.currentThread()
        val old = thread.uncaughtExceptionHandler
        // The thread handler catches what reaches the platform fallback. Both the handler list and
        // the thread handler are restored in finally so other tests see the defaults.
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> reported += e }
        val e = IOException()
        val broken = IllegalStateException()
        // Handlers run in list order. The first records e; the second throws broken, which is
        // reported wrapped with e suppressed. e then reaches the thread handler, carrying a
        // suppressed context exception whose message names the coroutine "c".
        ExceptionHandlers.all += ExceptionHandlers.Handler { reported += it }
        ExceptionHandlers.all += ExceptionHandlers.Handler { throw broken }
        try {
            CommonHelpers.handleUncaughtException(CoroutineName("c"), e)
        } finally {
            ExceptionHandlers.all.clear()
            thread.uncaughtExceptionHandler = old
        }
        assertSame(e, reported[0])
        assertSame(broken, reported[1].cause)
        assertSame(e, reported[1].suppressed[0])
        assertSame(e, reported[2])
        assertTrue(e.suppressed.any { it is ContextException && it.message!!.contains("c") })
    }

    @Test
    fun continuationPieces() = runBlocking {
        assertTrue(failure { suspendCancellableCoroutine<Unit> { CancelHandler(it).invoke(IOException()) } } is IOException)
        var got = 0
        EmitReference.INSTANCE.invoke(FlowCollector<Int> { got = it }, 5, Continuation<Unit>(EmptyCoroutineContext) {})
        assertEquals(5, got)
        val first = SemaphoreSegment(0, null, 0)
        val middle = SemaphoreSegment(1, first, 0)
        val last = SemaphoreSegment(2, middle, 0)
        // Cancelling every slot of the middle segment marks its cells CANCELLED and unlinks it, so
        // first and last point at each other.
        for (i in 0 until SemaphoreConfig.SEGMENT_SIZE) middle.onCancellation(i, EmptyCoroutineContext)
        assertSame(SemaphoreConfig.CANCELLED, middle.acquirers[0])
        assertTrue(first.next === last && last.prev === first)
        val step: suspend (Any?) -> Any? = { delay(1); "done $it" }
        @Suppress("UNCHECKED_CAST")
        val owner = Owner(step as Function2<Any?, Continuation<Any?>, Any?>)
        assertEquals("done a", owner.process("a"))
        val registrar = SharedPreferencesAsyncApiRegistrar(RuntimeEnvironment.getApplication())
        // setString writes through to the registrar's SharedPreferences; the options argument is
        // null here.
        registrar.setString("k", "v", null)
        assertEquals("v", registrar.preferences.getString("k", null))
        // The restricted lambda rejects a completion whose context is Dispatchers.IO and accepts
        // one with EmptyCoroutineContext.
        assertTrue(failure { restricted(Continuation<Unit>(Dispatchers.IO) {}) } is IllegalArgumentException)
        assertSame(EmptyCoroutineContext, restricted(Continuation<Unit>(EmptyCoroutineContext) {}).context)
    }

    private fun restricted(c: Continuation<*>) = object : RestrictedSuspendLambda(c as Continuation<Any?>) {
        override fun invokeSuspend(result: Result<Any?>): Any? = null
    }

    @Test
    fun awaitInitialization() = runBlocking {
        val init = Initializer()
        // Awaiting before initWithContext has been called fails with a message naming the
        // requested operation.
        assertEquals("Must call 'initWithContext' before 'login'", failure { awaitInitialization(init, "login") }!!.message)
        val gate = CountDownLatch(1)
        // The init block waits on the latch in a background thread. State stays IN_PROGRESS, and
        // the loop polls it under init.lock.
        thread { init.initWithContext { gate.await() } }
        while (synchronized(init.lock) { init.state } != InitState.IN_PROGRESS) Thread.sleep(1)
        val waiter = async { awaitInitialization(init, "login"); init.state }
        yield()
        // While initialization is in progress the waiter stays suspended. Releasing the latch lets
        // it finish and read SUCCESS.
        assertFalse(waiter.isCompleted)
        gate.countDown()
        assertEquals(InitState.SUCCESS, waiter.await())
        val failed = Initializer()
        val e = IOException()
        // A failing init is rethrown to later waiters as the same exception object.
        failed.initWithContext { throw e }
        assertSame(e, failure { awaitInitialization(failed, null) })
        // createSignal returns a deferred that has already completed.
        assertTrue(InternalUtils.createSignal().isCompleted)
    }

    @Test
    fun callbacks() {
        var runs = 0
        // On the main thread the block runs at once. From another thread it is posted and runs
        // only when the main looper idles.
        CommonHelpers.runOnMainThread { runs++ }
        assertEquals(1, runs)
        thread { CommonHelpers.runOnMainThread { runs++ } }.join()
        assertEquals(1, runs)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, runs)
        // Creating the holder and the two wrappers runs nothing. Two reads each of held and
        // wrapped plus one run of named add only 3, so some reads reuse a cached value.
        val held = CommonHelpers.createCallbackHolder { runs++ }
        val wrapped = CommonHelpers.wrapCallback { runs++ }
        val named = InternalUtils.wrapNamed("job") { runs++ }
        assertEquals(2, runs)
        held.value; held.value; wrapped.value; wrapped.value; named.run()
        assertEquals(5, runs)
    }
}
