/*
 * Fills the layout with the three AZERTY letter rows, top row first.
 */
package app.ui.keyboard;

public class AzertyLayout extends KeyboardLayout {
    public AzertyLayout() {
        this.rows.add("azertyuiop");
        this.rows.add("qsdfghjklm");
        this.rows.add("wxcvbn");
    }
}
