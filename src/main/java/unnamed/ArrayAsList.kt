package unnamed

/** A read-only list view over [data]; later changes to the array show through. */
class ArrayAsList(private val data: Array<Any?>) : AbstractList<Any?>(), RandomAccess {
    override val size: Int
        get() = data.size

    override fun get(index: Int): Any? = data[index]
}
