/*
 * Display modes that each state passes to game.setMode on construction.
 */
package app.state;

public enum DisplayMode {
    dmMenu,
    dmGame,
    dmScore,
    dmEnterName,
    dmOption,
    dmGameOver,
    dmPosition,
    dmChangeName
}
