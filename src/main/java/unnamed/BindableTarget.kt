package unnamed

/** The supertype of CommonHelpers. */
interface BindableTarget
