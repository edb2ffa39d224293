/*
 * Immutable value holding a label and two Long fields; its text form is the label only.
 */
package de.evrotec.modehausdemitarbeiter

data class Outfit(
    val label: String,
    val catid: Long,
    val count: Long
) {
    /**
     * The string form leaves out catid and count.
     */
    override fun toString(): String {
        return label
    }
}
