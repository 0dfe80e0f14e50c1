/*
 * Game speed choices: slow, normal and fast.
 */
package app.state;

public enum SpeedMode {
    smSlow,
    smNormal,
    smFast
}
