/*
 * Wraps the given items in a fixed-size list that writes through to the array.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class CollectionHelpers {
    private CollectionHelpers() {
    }

    public static List<Object> listOf(Object... items) {
        return Arrays.asList(items);
    }
}
