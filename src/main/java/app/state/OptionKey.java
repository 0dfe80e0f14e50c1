/*
 * Keys naming the configurable options, from grid size and speed to voice, music and shadows.
 */
package app.state;

public enum OptionKey {
    moGridSize,
    moSpeed,
    moResultFilter,
    moDataFilter,
    moDisplayFPS,
    moUseReflections,
    moDecorChange,
    mReadDefinition,
    moUseVoice,
    moUseMusic,
    moLast,
    moUseShadows,


}
