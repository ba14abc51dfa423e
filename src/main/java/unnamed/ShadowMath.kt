package unnamed

object ShadowMath {
    /** cos 45°: a rounded corner leaves (1 - cornerRatio) * radius uncovered along each edge. */
    @JvmField
    val cornerRatio: Double = Math.cos(Math.toRadians(45.0))
}
