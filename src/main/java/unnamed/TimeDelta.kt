package unnamed

/** A measured span of time and the controller that records it. */
class TimeDelta(val controller: Any?)
