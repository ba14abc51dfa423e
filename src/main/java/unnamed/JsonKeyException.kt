package unnamed

import kotlinx.serialization.SerializationException

/** Thrown for a map whose key type can't be a JSON object key. */
class JsonKeyException(message: String) : SerializationException(message)
