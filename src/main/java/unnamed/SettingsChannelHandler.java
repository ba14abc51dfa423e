/*
 * Opens a message channel named flutter/settings on the messenger using the shared ChannelCodec,
 * and keeps a MessageBuffer.
 */
package unnamed;

public final class SettingsChannelHandler {
    public final MessageChannel channel;
    public final MessageBuffer messageBuffer = new MessageBuffer();

    public SettingsChannelHandler(ChannelMessenger messenger) {
        this.channel = new MessageChannel(messenger, "flutter/settings", ChannelCodec.INSTANCE, null);
    }
}
