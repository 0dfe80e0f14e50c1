/*
 * Declares an empty public class that has no declared members.
 */
package app.gl2;

public class Marker {
}
