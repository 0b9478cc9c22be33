package app.state

/** A value handed to the view once, such as loaded items or an error. */
class Async<T>(val value: T)
