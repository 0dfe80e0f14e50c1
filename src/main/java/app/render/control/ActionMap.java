package app.render.control;

import app.game.bonus.BonusItem;

import java.util.Map;

/**
 * What a touch on a button asks for: the button's action, the values bound to it (the typed
 * character of a key, a bonus's properties) and the bonus it belongs to.
 */
public class ActionMap {

    /**
     * The scene switches on the ordinals, so the order is fixed: UNUSED5 and UNUSED25 only hold
     * their places.
     */
    public enum Action {
        NOP,
        LEFT,
        RIGHT,
        SPEED,
        KEY,
        UNUSED5,
        LETTER_UP,
        LETTER_DOWN,
        START,
        OPTONS,
        RESTART,
        MENU,
        SCORES,
        CHANGE_NAME,
        JOKER,
        NEXTWORD3,
        NEXTWORD4,
        NEXTWORD5,
        NEXTWORD6,
        NEXTWORD7,
        NEXTWORD8,
        DEFINITION,
        ROCKET_LINE,
        ROCKET_COL,
        ROCKET_LETTER,
        UNUSED25,
        EXIT
    }

    public Action action;
    public Map<String, String> bindings;
    public BonusItem bonus;

    public ActionMap(Action action) {
        this.action = action;
    }
}
