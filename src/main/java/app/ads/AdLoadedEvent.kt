package app.ads

/** Posted on the event bus when the banner has loaded or failed to. */
class AdLoadedEvent
