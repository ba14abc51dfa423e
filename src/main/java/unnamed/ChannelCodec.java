/*
 * Encodes and decodes channel values as a one-byte type tag followed by a big-endian payload.
 * DataOutputStream writes big-endian and a wrapped ByteBuffer reads big-endian by default, so the
 * two sides agree. Lists and maps are written and read element by element through the same
 * recursive methods. A registered instance travels as an 8-byte identifier and decodes back
 * through the same registry.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes channel values as a type byte and its payload: null, booleans, numbers, strings, lists,
 * maps, and the instances of its registry by their identifier.
 */
public final class ChannelCodec {
    /**
     * Built with a null registry, so it cannot encode registered instances and decodes their
     * identifiers to null.
     */
    public static final ChannelCodec INSTANCE = new ChannelCodec(1);
    private static final int NULL = 0;
    private static final int TRUE = 1;
    private static final int FALSE = 2;
    private static final int INT = 3;
    private static final int LONG = 4;
    private static final int DOUBLE = 6;
    private static final int STRING = 7;
    private static final int LIST = 12;
    private static final int MAP = 13;
    private static final int INSTANCE_REF = 128;
    public final InstanceRegistry registry;

    public ChannelCodec(InstanceRegistry registry) {
        this.registry = registry;
    }

    /**
     * Bit 1 of defaults leaves out the registry, the only argument: the codec carries plain values.
     */
    public ChannelCodec(int defaults) {
        this((InstanceRegistry) null);
    }

    /**
     * The whole message is built in memory; writing to a ByteArrayOutputStream does not fail with
     * IOException, and the catch rethrows it unchecked for the compiler.
     */
    public final ByteBuffer encodeMessage(Object message) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            writeValue(new DataOutputStream(bytes), message);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The returned buffer starts at position 0, ready to read.
        return ByteBuffer.wrap(bytes.toByteArray());
    }

    /** A null buffer, as a missing reply, decodes to null. */
    public final Object decodeMessage(ByteBuffer message) {
        return message == null ? null : readValue(message);
    }

    private void writeValue(DataOutputStream out, Object value) throws IOException {
        if (value == null) {
            out.writeByte(NULL);
        } else if (value instanceof Boolean) {
            out.writeByte((Boolean) value ? TRUE : FALSE);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            out.writeByte(INT);
            out.writeInt(((Number) value).intValue());
        } else if (value instanceof Long) {
            out.writeByte(LONG);
            out.writeLong((Long) value);
        } else if (value instanceof Number) {
            out.writeByte(DOUBLE);
            out.writeDouble(((Number) value).doubleValue());
        } else if (value instanceof String) {
            // The length is the UTF-8 byte count, not the char count: "é" writes a length of 2.
            byte[] text = ((String) value).getBytes(StandardCharsets.UTF_8);
            out.writeByte(STRING);
            out.writeInt(text.length);
            out.write(text);
        } else if (value instanceof List) {
            out.writeByte(LIST);
            out.writeInt(((List<?>) value).size());
            for (Object item : (List<?>) value) {
                writeValue(out, item);
            }
        } else if (value instanceof Map) {
            out.writeByte(MAP);
            out.writeInt(((Map<?, ?>) value).size());
            // Entries are written in the map's iteration order; decoding into a LinkedHashMap
            // keeps that order.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                writeValue(out, entry.getKey());
                writeValue(out, entry.getValue());
            }
        } else if (this.registry != null && this.registry.containsInstance(value)) {
            out.writeByte(INSTANCE_REF);
            out.writeLong(this.registry.getIdentifier(value));
        } else {
            // An unsupported value aborts the whole message, and encodeMessage passes the
            // exception on to its caller.
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }

    private Object readValue(ByteBuffer in) {
        // Masking makes the byte unsigned: tag 128 comes out of get as -128 and becomes 128 after
        // & 0xFF.
        int type = in.get() & 0xFF;
        switch (type) {
            case NULL:
                return null;
            case TRUE:
                return true;
            case FALSE:
                return false;
            case INT:
                return in.getInt();
            case LONG:
                return in.getLong();
            case DOUBLE:
                return in.getDouble();
            case STRING:
                {
                    // The length prefix sizes the array; a buffer with fewer bytes left makes get
                    // throw BufferUnderflowException.
                    byte[] text = new byte[in.getInt()];
                    in.get(text);
                    return new String(text, StandardCharsets.UTF_8);
                }
            case LIST:
                {
                    int size = in.getInt();
                    List<Object> list = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        list.add(readValue(in));
                    }
                    return list;
                }
            case MAP:
                {
                    int size = in.getInt();
                    Map<Object, Object> map = new LinkedHashMap<>();
                    for (int i = 0; i < size; i++) {
                        // The key is read before the value, matching the write order; a repeated
                        // key keeps the later value.
                        map.put(readValue(in), readValue(in));
                    }
                    return map;
                }
            case INSTANCE_REF:
                {
                    // An identifier that the registry no longer holds decodes to null.
                    long identifier = in.getLong();
                    return this.registry == null ? null : this.registry.getInstance(identifier);
                }
            default:
                // An unassigned tag, e.g. 5, stops decoding here.
                throw new IllegalArgumentException("Message corrupted, type " + type);
        }
    }
}
