package unnamed;

import java.nio.ByteBuffer;

/**
 * A named channel on a messenger: its codec encodes what is sent and replied, and decodes what
 * arrives.
 */
public final class MessageChannel {
    public final ChannelMessenger messenger;
    public final String name;
    public final ChannelCodec codec;

    /**
     * taskQueue is not used: handlers run on the thread that the messenger delivers on.
     */
    public MessageChannel(ChannelMessenger messenger, String name, ChannelCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public final void send(Object message, ChannelMessenger.Reply reply) {
        this.messenger.send(this.name, this.codec.encodeMessage(message),
                reply == null ? null : encoded -> reply.reply(this.codec.decodeMessage((ByteBuffer) encoded)));
    }

    public final void setMessageHandler(ChannelMessenger.Handler handler) {
        this.messenger.setMessageHandler(this.name, handler == null ? null : (encoded, reply) -> handler.onMessage(
                this.codec.decodeMessage((ByteBuffer) encoded), value -> reply.reply(this.codec.encodeMessage(value))));
    }
}
