// Stand-in for the Flutter engine (a host): an in-process messenger between the platform and the Dart side, and the display-metrics receiver.
package flutterengine;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ChannelMessenger;

public final class FlutterEngine {
    /** The app's side: what it sends reaches the handlers set on dartMessenger, and back. */
    public final Side platformMessenger = new Side();
    /** What the Dart code would send and receive. */
    public final Side dartMessenger = new Side();
    public int displayId = -1;
    public float width;
    public float height;
    public float density;

    public FlutterEngine() {
        platformMessenger.peer = dartMessenger;
        dartMessenger.peer = platformMessenger;
    }

    public void updateDisplayMetrics(int displayId, float width, float height, float density) {
        this.displayId = displayId;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public static final class Side implements ChannelMessenger {
        private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
        private Side peer;

        @Override
        public void send(String channel, ByteBuffer message, Reply reply) {
            Reply answer = reply != null ? reply : ignored -> { };
            Handler handler = peer.handlers.get(channel);
            if (handler == null) {
                answer.reply(null);
            } else {
                handler.onMessage(message, answer);
            }
        }

        @Override
        public void setMessageHandler(String channel, Handler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    }
}
