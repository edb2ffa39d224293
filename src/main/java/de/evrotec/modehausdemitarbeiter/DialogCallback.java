/*
 * Parameterless callback interface whose single method takes and returns nothing.
 */
package de.evrotec.modehausdemitarbeiter;

public interface DialogCallback {
    void callback();
}
