package app.model

/** Posted when a screen that saves or deletes pictures returns to the main screen. */
class StorageGrantedEvent
