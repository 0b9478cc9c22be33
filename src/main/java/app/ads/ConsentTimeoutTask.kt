/*
 * The shared BooleanRef is the only link to the consent lookup: whichever side sets it first
 * decides the status, and the other then does nothing. Any other kind does nothing.
 */
package app.ads

import kotlin.jvm.internal.Ref.BooleanRef

/**
 * Kind 3: when the consent lookup has not answered in time, ads go on non-personalized. Acts only
 * if the lookup has not, and marks the flag so that the lookup's late answer is dropped.
 */
class ConsentTimeoutTask(
    private val resolved: BooleanRef,
    private val handler: (String) -> Unit,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            3 -> if (!resolved.element) {
                resolved.element = true
                handler("NON_PERSONALIZED")
            }
        }
    }
}
