package unnamed

/** Holds the controller that records a session's duration. */
class TimeDelta(val controller: Any?)
