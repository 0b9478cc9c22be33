package loader

/** Told when a load ends; the loaders here are given none (null). */
interface ImageLoadCallback
