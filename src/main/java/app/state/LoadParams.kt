/*
 * Carries whether media reads are allowed, as checked once before the load.
 */
package app.state

class LoadParams(val hasPermission: Boolean)
