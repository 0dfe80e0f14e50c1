/*
 * Speech settings: always, on demand or never.
 */
package app.state;

public enum SpeechMode {
    always,
    onDemand,
    never
}
