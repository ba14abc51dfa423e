/*
 * Answers Dart's calls on ClientCertRequest, WebSettings and HttpAuthHandler objects and on the
 * instance registry. Each handler is built with an API object and a fixed operation index. On a
 * message it runs answer, which passes the decoded argument list to the API call and replies with
 * a one-element result list or a three-element error list. For the three object APIs, args[0]
 * holds the object the call is on, and later values start at index 1. The typealiases only give
 * other names to the channel, messenger and codec types.
 */
package unnamed

import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.WebSettings
import java.security.PrivateKey
import java.security.cert.X509Certificate

typealias Messenger = ChannelMessenger
typealias ApiChannel = MessageChannel
typealias PigeonChannel = MessageChannel
typealias DefaultCodec = ChannelCodec
typealias DefaultChannelCodec = ChannelCodec

/** The host side of the ClientCertRequest and WebSettings calls; index selects the operation. */
class PigeonApi(val registrar: ApiRegistrar?) {
    fun clientCertRequest(request: ClientCertRequest, index: Int, args: List<Any?>): Any? {
        // An index outside 0 to 2 matches no branch, so nothing happens and the reply is [null].
        when (index) {
            0 -> request.cancel()
            1 -> request.ignore()
            // args[2] is turned into a certificate array. An element that is not an
            // X509Certificate throws ClassCastException, which answer sends back as an error
            // reply.
            2 -> request.proceed(args[1] as PrivateKey, (args[2] as List<*>).map { it as X509Certificate }.toTypedArray())
        }
        return null
    }

    fun webSettings(settings: WebSettings, index: Int, args: List<Any?>): Any? {
        // getOrNull lets index 13, which needs no value, work with a one-element argument list.
        val arg = args.getOrNull(1)
        when (index) {
            0 -> settings.domStorageEnabled = arg as Boolean
            1 -> settings.javaScriptEnabled = arg as Boolean
            // The nullable cast lets Dart pass null for the user agent string.
            2 -> settings.userAgentString = arg as String?
            3 -> settings.mediaPlaybackRequiresUserGesture = arg as Boolean
            4 -> settings.setSupportZoom(arg as Boolean)
            5 -> settings.loadWithOverviewMode = arg as Boolean
            6 -> settings.useWideViewPort = arg as Boolean
            7 -> settings.displayZoomControls = arg as Boolean
            8 -> settings.builtInZoomControls = arg as Boolean
            9 -> settings.allowFileAccess = arg as Boolean
            10 -> settings.allowContentAccess = arg as Boolean
            11 -> settings.setGeolocationEnabled(arg as Boolean)
            // Going through Number accepts any numeric type; for example, a Long 150 becomes the
            // Int 150.
            12 -> settings.textZoom = (arg as Number).toInt()
            // This is the only getter here, and answer wraps its value as [userAgent].
            13 -> return settings.userAgentString
            14 -> settings.mixedContentMode = (arg as Number).toInt()
            15 -> settings.javaScriptCanOpenWindowsAutomatically = arg as Boolean
            16 -> settings.setSupportMultipleWindows(arg as Boolean)
        }
        return null
    }
}

class HttpAuthHandlerApi(val registrar: ApiRegistrar?) {
    fun call(handler: HttpAuthHandler, index: Int, args: List<Any?>): Any? {
        when (index) {
            0 -> return handler.useHttpAuthUsernamePassword()
            1 -> handler.cancel()
            2 -> handler.proceed(args[1] as String, args[2] as String)
        }
        return null
    }
}

/** removeStrongReference (0) and clear (1) on the registrar's instance registry. */
class InstanceManagerApi(val registrar: ApiRegistrar) {
    fun call(index: Int, args: List<Any?>): Any? {
        // Index 0 removes one identifier and its instance; every other index clears the whole
        // registry.
        if (index == 0) {
            registrar.instanceManager.remove((args[0] as Number).toLong())
        } else {
            registrar.instanceManager.clear()
        }
        return null
    }
}

/**
 * The codec is created on the first read of codec.value and then shared.
 */
object InstanceManagerApiSetup {
    // The instance manager's channels carry identifiers only, so no registry is needed.
    @JvmField
    val codec: Lazy<ChannelCodec> = lazy { ChannelCodec(1) }
}

// Replies [result], or [code, message, details] when the call throws. A call without arguments
// arrives as null.
private fun answer(message: Any?, reply: ChannelMessenger.Reply, call: (List<Any?>) -> Any?) {
    // Catching Throwable means every message gets a reply. For example, IllegalStateException("x")
    // replies ["IllegalStateException", "java.lang.IllegalStateException: x", "Cause: null"].
    val wrapped = try {
        // A null message becomes an empty list, so a handler that reads it[0] fails and an error
        // is replied.
        listOf(call(message as List<Any?>? ?: emptyList()))
    } catch (e: Throwable) {
        listOf(e.javaClass.simpleName, e.toString(), "Cause: ${e.cause}")
    }
    reply.reply(wrapped)
}

/**
 * There is one handler per operation: index is fixed at construction and forwarded with every
 * message.
 */
class ClientCertRequestHandler(val api: PigeonApi, val index: Int) : ChannelMessenger.Handler {
    override fun onMessage(message: Any?, reply: ChannelMessenger.Reply) =
        answer(message, reply) { api.clientCertRequest(it[0] as ClientCertRequest, index, it) }
}

class WebSettingsHandler(val api: PigeonApi, val index: Int) : ChannelMessenger.Handler {
    override fun onMessage(message: Any?, reply: ChannelMessenger.Reply) =
        answer(message, reply) { api.webSettings(it[0] as WebSettings, index, it) }
}

class HttpAuthMessageHandler(val api: HttpAuthHandlerApi, val index: Int) : ChannelMessenger.Handler {
    override fun onMessage(message: Any?, reply: ChannelMessenger.Reply) =
        answer(message, reply) { api.call(it[0] as HttpAuthHandler, index, it) }
}

class InstanceManagerMessageHandler(val api: InstanceManagerApi, val index: Int) : ChannelMessenger.Handler {
    override fun onMessage(message: Any?, reply: ChannelMessenger.Reply) = answer(message, reply) { api.call(index, it) }
}
