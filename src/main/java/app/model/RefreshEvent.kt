package app.model

/** Posted when the saved pictures changed, so that the picture list reloads. */
class RefreshEvent
