/*
 * Definition bonus that also carries a title, subtitle and hint; the superclass sets its type,
 * slot, layout, creation time and a count of 1.
 */
package app.game.bonus;

import app.game2.ButtonRenderer;

public class LetterBonus extends BonusItem {
    public final String title;
    public final String hint;
    public final String subtitle;


    public LetterBonus(long slot, ButtonRenderer.Button layout, String title, String subtitle, String hint) {
        super(BonusManager.BonusType.definition, slot, layout, null);
        this.title = title;
        this.subtitle = subtitle;
        this.hint = hint;
    }

}
