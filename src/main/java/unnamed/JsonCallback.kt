/*
 * A single-method interface, usable as a Kotlin lambda, that receives a JSONObject.
 */
package unnamed

import org.json.JSONObject

fun interface JsonCallback {
    fun accept(json: JSONObject)
}
