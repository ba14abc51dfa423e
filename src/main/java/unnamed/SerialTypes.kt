package unnamed

import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.json.Json

// The descriptor names of the JSON helpers are kotlinx-serialization's own types, reached in the
// call forms that CommonHelpers uses.

typealias Descriptor = SerialDescriptor

typealias DescriptorKind = SerialKind

typealias PolyKind = PolymorphicKind

typealias PrimitiveDescriptorKind = PrimitiveKind

typealias JsonConfig = Json

fun SerialDescriptor.kind(): SerialKind = kind

fun SerialDescriptor.serialName(): String = serialName

fun SerialDescriptor.isInline(): Boolean = isInline

fun SerialDescriptor.elementDescriptor(index: Int): SerialDescriptor = getElementDescriptor(index)

/** The serializers module of this Json configuration. */
val Json.module: SerialModule
    get() = SerialModule(serializersModule)

object CollectionKinds {
    @JvmField
    val LIST: SerialKind = StructureKind.LIST

    @JvmField
    val MAP: SerialKind = StructureKind.MAP
}

object SerialKinds {
    @JvmField
    val ENUM: SerialKind = SerialKind.ENUM

    @JvmField
    val CONTEXTUAL: SerialKind = SerialKind.CONTEXTUAL
}
