package unnamed;

/**
 * The calls from the host to Dart, through its registrar's messenger and codec.
 */
public final class ChannelFlutterApi {
    public final ApiRegistrar registrar;

    public ChannelFlutterApi(ApiRegistrar registrar) {
        this.registrar = registrar;
    }
}
