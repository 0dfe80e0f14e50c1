package app.speech.callback;

/**
 * Declares no methods, so it works only as a type marker.
 */
public interface Marker {
    // just a place holder
}
