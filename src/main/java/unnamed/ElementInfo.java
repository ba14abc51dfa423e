package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * The elements of a structure, by index: whether each is optional, and its value, computed when
 * the element is evaluated.
 */
public final class ElementInfo {
    public final Element[] elements;

    public ElementInfo(Element... elements) {
        this.elements = elements;
    }

    public final boolean isOptional(int index) {
        return this.elements[index].optional;
    }

    public final Element getElement(int index) {
        return this.elements[index];
    }

    public static final class Element {
        public final boolean optional;
        public final Function0 initializer;
        public Object value;

        public Element(boolean optional, Function0 initializer) {
            this.optional = optional;
            this.initializer = initializer;
        }

        public final void evaluate() {
            this.value = this.initializer.invoke();
        }
    }
}
