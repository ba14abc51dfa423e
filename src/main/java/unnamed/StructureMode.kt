package unnamed

/**
 * How a descriptor is written in JSON: as an object, an array, a key-value object or a typed
 * object.
 */
enum class StructureMode {
    OBJ,
    LIST,
    MAP,
    POLY_OBJ,
}
