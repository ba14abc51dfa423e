package unnamed

/** A crash reporter on its config, with the callback that it reports to. */
class CrashReporter(val config: CrashConfig, val callback: Callback)
