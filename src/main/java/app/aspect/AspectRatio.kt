/*
 * Holds a crop aspect ratio as an X:Y pair of integers.
 */
package app.aspect

data class AspectRatio(val aspectX: Int = 0, val aspectY: Int = 0)
