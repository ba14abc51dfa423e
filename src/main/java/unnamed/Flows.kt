package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flowOn

/** A flow whose buffer and context merge with those asked of it, instead of adding another stage. */
interface FusibleFlow : Flow<Any?> {
    fun fuse(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): Flow<*>
}

/** [flow] collected through a buffer of [capacity] in [context]: kotlinx's channel flow stage, which fuses again. */
@OptIn(InternalCoroutinesApi::class)
class BufferedFlow private constructor(private val stage: kotlinx.coroutines.flow.internal.FusibleFlow<Any?>) :
    FusibleFlow, Flow<Any?> by stage {

    @Suppress("UNCHECKED_CAST")
    constructor(flow: Flow<*>, context: CoroutineContext, capacity: Int, overflow: BufferOverflow) :
        this((flow as Flow<Any?>).buffer(capacity, overflow).flowOn(context) as kotlinx.coroutines.flow.internal.FusibleFlow<Any?>)

    override fun fuse(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): Flow<*> =
        BufferedFlow(stage.fuse(context, capacity, onBufferOverflow) as kotlinx.coroutines.flow.internal.FusibleFlow<Any?>)
}
