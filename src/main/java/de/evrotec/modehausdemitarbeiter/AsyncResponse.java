/*
 * Receives FetchJSONTask's response text, which is null when the request failed.
 */
package de.evrotec.modehausdemitarbeiter;

public interface AsyncResponse {
    void processFinish(String output);
}
