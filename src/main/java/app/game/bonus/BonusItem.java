/*
 * Holds one bonus: its type, its button, its creation time in wall-clock milliseconds, a slot, and
 * a stack count that starts at 1 and that BonusManager raises and lowers.
 */
package app.game.bonus;

import app.game2.ButtonRenderer;
import app.model.BaseModelRenderer;

public class BonusItem {
    public BonusManager.BonusType type;
    public ButtonRenderer.Button layout;
    public long createdAt;
    public long slot = -1;
    public int count = 0;

    public BonusItem(BonusManager.BonusType type, long slot, ButtonRenderer.Button button, BaseModelRenderer modelRenderer) {
        this.type = type;
        this.slot = slot;
        this.layout = button;
        this.createdAt = System.currentTimeMillis();
        count = 1;
    }
}
