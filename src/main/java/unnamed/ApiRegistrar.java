package unnamed;

/**
 * Joins the host APIs to one messenger: their instance registry and the codec that carries those
 * instances.
 */
public class ApiRegistrar {
    public final ChannelMessenger binaryMessenger;
    public final InstanceRegistry instanceManager = new InstanceRegistry();
    private final ChannelCodec codec = new ChannelCodec(this.instanceManager);

    public ApiRegistrar(ChannelMessenger binaryMessenger) {
        this.binaryMessenger = binaryMessenger;
    }

    public final ChannelCodec codec() {
        return this.codec;
    }
}
