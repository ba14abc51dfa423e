package unnamed;

import java.nio.ByteBuffer;

/**
 * Carries encoded messages between the platform side and the Dart side, one handler per channel
 * name. The engine hands it in.
 */
public interface ChannelMessenger {
    /** Receives the answer to a message: encoded on the messenger, decoded on a channel. */
    interface Reply {
        void reply(Object reply);
    }

    /** Answers the messages of one channel; the reply is null when there is no answer. */
    interface Handler {
        void onMessage(Object message, Reply reply);
    }

    /** Sends to the other side's handler of channel; a channel without one replies null. */
    void send(String channel, ByteBuffer message, Reply reply);

    /** A null handler removes the channel's handler. */
    void setMessageHandler(String channel, Handler handler);
}
