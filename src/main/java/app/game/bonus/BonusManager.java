/*
 * Keeps the player's ordered list of bonuses and hands it to a button board. The constructor
 * builds one template button per bonus type, plus a colored rocket model for each of the three
 * rocket types. addBonus either stacks onto an existing item of the same type or clones that
 * type's template into a new item. removeBonus first switches the letter dropper's letter type and
 * then unstacks the item. Whenever an item joins or leaves the list, the items are laid out again
 * from top to bottom and the list is passed to the board.
 */
package app.game.bonus;

import android.util.Log;

import app.game2.BonusButtonManager;
import app.game2.ButtonRenderer;
import app.game2.GameOptions;
import app.game2.ModelLoader;
import app.render.control.ActionMap;
import app.game.letters.LetterDropper;
import app.game.letters.LetterSprite;
import app.model.BaseModelRenderer;
import app.model.ModelRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BonusManager {
    public static final String TAG = BonusManager.class.getName();
    /**
     * Ordered top to bottom on screen; index 0 is the oldest item and is the one dropped when the
     * cap is exceeded.
     */
    public List<BonusItem> bonuses = new ArrayList<>();
    /**
     * Template button per type; addBonus clones it, so laying out an item never moves the
     * template.
     */
    public Map<BonusType, ButtonRenderer.Button> bonusPositions = new HashMap<>();
    /**
     * Filled only for the three rocket types, so lookups for any other type return null.
     */
    public Map<BonusType, BaseModelRenderer> bonusModels = new HashMap<>();
    public float spacing = 0.3f;
    public float offset = 0.5f;
    public BonusButtonManager board;
    public final LetterDropper letters;
    public final ModelLoader assets;
    public BonusSlot spawnSlot = new BonusSlot();

    public BonusManager(BonusButtonManager board, final ModelLoader assets, LetterDropper letters) {
        this.board = board;
        this.assets = assets;
        this.letters = letters;

        for (BonusType type : BonusType.values()) {

            ButtonRenderer.Button button = null;
            ActionMap.Action action = null;
            int targetSlot = -1;
            int rowSpan = 2;
            Log.d(TAG, "getNextBonusTop : bonuses size = " + bonuses.size());
            // bonuses is still empty while the constructor runs, so y0 is always offset, 0.5, and
            // a default template spans from top 0.5 to bottom 0.2 and from left 0.7 to right 1.
            final float y0 = offset + spacing * bonuses.size();
            switch (type) {
                case definition:
                    targetSlot = 0;
                    rowSpan = 3;
                    action = ActionMap.Action.DEFINITION;
                    break;
                case rocketLine:
                    action = ActionMap.Action.ROCKET_LINE;
                    targetSlot = 6;
                    rowSpan = 3;
                    // The three rockets share one model file and differ only in the color weights
                    // passed as the second argument.
                    BaseModelRenderer model = createModel("models/rocket_down.obj", new float[]{0, 0, 1, 1}, 1f);
                    bonusModels.put(type, model);
                    break;
                case rocketColumn:
                    action = ActionMap.Action.ROCKET_COL;
                    model = createModel("models/rocket_down.obj", new float[]{1f, 0, 0, 1}, 1f);
                    bonusModels.put(type, model);
                    targetSlot = 5;
                    rowSpan = 3;
                    break;
                case rocketLetter:
                    action = ActionMap.Action.ROCKET_LETTER;
                    model = createModel("models/rocket_down.obj", new float[]{0, 1, 0, 1}, 1f);
                    bonusModels.put(type, model);

                    targetSlot = 7;
                    rowSpan = 3;
                    break;
                case newtWord4length:
                    targetSlot = 6;
                    action = ActionMap.Action.NEXTWORD4;
                    break;
                case newtWord5length:
                    targetSlot = 8;
                    action = ActionMap.Action.NEXTWORD5;
                    break;
                case newtWord6length:

                    targetSlot = 10;
                    action = ActionMap.Action.NEXTWORD6;
                    break;
                case newtWord7length:

                    targetSlot = 12;
                    action = ActionMap.Action.NEXTWORD7;
                    break;
                case newtWord8length:

                    targetSlot = 14;
                    action = ActionMap.Action.NEXTWORD8;
                    break;
                case joker:
                    action = ActionMap.Action.JOKER;
                    // Only joker gets its own geometry, with slot 4 and a bottom 0.25 below y0;
                    // because button is then non-null, the default createButton below is skipped.
                    button = board.createButton(action, 4, 1, 0, y0, 0.75f, 1f, y0 - 0.25f, 3);
                    Log.d(TAG, "joker button :: top = " + y0 + "  left : " + 0.75f + "  right = " + 1f + "  bottom = " + (y0 - 0.25f));

                    break;
                default:
                    button = null;

            }
            // Every type except joker arrives here with button still null and gets the default
            // geometry with its targetSlot and rowSpan, which is 2 unless its case set 3.
            if (button == null)
                button = board.createButton(action, targetSlot, 1, 0, y0, 0.7f, 1f, y0 - 0.30f, rowSpan);
            bonusPositions.put(type, button);
        }
    }


    public int addBonus(final BonusType type) {

        Iterator<BonusItem> iter = bonuses.iterator();
        int existingIndex = -1;
        while (iter.hasNext()) {
            BonusItem nextBonus = iter.next();
            if (nextBonus.type == type) {
                // Stops at the first match; addBonus itself never adds a second item for a type
                // already in the list.
                existingIndex = bonuses.indexOf(nextBonus);
                break;
            }

        }

        if (existingIndex != -1) {
            Log.d(TAG, "raise count of bonus" + type);
            BonusItem item = bonuses.get(existingIndex);

            // The count saturates at the type's maxCount: a joker (maxCount 10) already at 10
            // stays at 10. The existing index is still returned, with no relayout and no board
            // update.
            if (item.count < item.type.maxCount) {
                item.count++;
            }
        }

        if (existingIndex != -1) return existingIndex;


        // Cloned so the per-type template keeps its original position when this item's layout is
        // moved.
        ButtonRenderer.Button spawnPosition = bonusPositions.get(type).clone();

        // Places the new item one button height below the last one; layoutBonuses below then
        // resets every item's top and bottom by list position.
        if (bonuses.size() > 0) {
            final BonusItem lastBonus = bonuses.get(bonuses.size() - 1);
            float height = spawnPosition.bottom - spawnPosition.top;
            spawnPosition.top = lastBonus.layout.top - height;
            spawnPosition.bottom = lastBonus.layout.bottom - height;
        }

        BonusItem bonus = new BonusItem(type, -1, spawnPosition, null);


        bonuses.add(bonus);

        // The list is capped at GameOptions.maxBonuses by dropping the oldest item.
        if (bonuses.size() > GameOptions.maxBonuses) {
            bonuses.remove(bonuses.get(0));
        }

        Log.d(TAG, "addBonus new bonus count = " + bonuses.size());
        // Laying out again after a cap removal closes the gap left by the dropped oldest item.
        layoutBonuses();

        board.setBonuses(bonuses);


        // Looked up again because removing index 0 shifts the new item's position.
        return bonuses.indexOf(bonus);
    }


    /**
     * The model is placed at depth GameOptions.dropEndZ on the z axis.
     */
    public final BaseModelRenderer createModel(String modelPath, float[] extraParams, float scale) {
        // loadDrawer must return a ModelRenderer, otherwise the casts below throw
        // ClassCastException.
        BaseModelRenderer model = assets.loadDrawer(modelPath);
        ((ModelRenderer) model).colorWeights = extraParams;
        ((ModelRenderer) model).model.setScale(scale);
        float[] bonusPosition = {0, 0, GameOptions.dropEndZ};
        model.setTranslation(bonusPosition[0], bonusPosition[1], bonusPosition[2]);
        return model;
    }

    public boolean removeBonus(BonusItem bonus) {
        if (bonus == null) {
            Log.e(TAG, "removeBonus : bonus NULL ");
            return false;
        }
        Log.d(TAG, "removeBonus bonus removed type = " + bonus.type);
        // The letter type changes on every call, even when the item only unstacks and stays in the
        // list; non-rocket types pass a null model.
        switch (bonus.type) {
            case rocketLine:
                letters.changeLetterType(LetterSprite.LetterType.linebreaker, bonusModels.get(bonus.type));
                break;
            case rocketColumn:
                letters.changeLetterType(LetterSprite.LetterType.colreaker, bonusModels.get(bonus.type));
                break;
            case rocketLetter:
                letters.changeLetterType(LetterSprite.LetterType.letterbreaker, bonusModels.get(bonus.type));
                break;
            default:
                letters.changeLetterType(LetterSprite.LetterType.letter, bonusModels.get(bonus.type));
        }

        Log.d(TAG, "lower count of bonus" + bonus.type);
        if (bonus.count > 0) {
            bonus.count--;
        }
        // The item leaves the list only when its count reaches 0 and it is actually in the list. A
        // rocketLine with count 2 drops to 1, and the method logs the error below and returns
        // false, even though its letter change was already applied.
        if (bonus.count == 0 && bonuses.remove(bonus)) {
            Log.d(TAG, "removeBonus bonus count left = " + bonuses.size());
            layoutBonuses();

            board.setBonuses(bonuses);

            return true;
        }


        Log.e(TAG, "removeBonus can't remove type " + bonus.type);
        return false;
    }

    public final void layoutBonuses() {
        // A local copy, so the field stays at 0.5. With spacing 0.3, items in list order span 0.5
        // to 0.2, then 0.2 to -0.1, then -0.1 to -0.4, and so on.
        float offset = this.offset;
        for (BonusItem bonus : bonuses) {
            bonus.layout.top = offset;
            bonus.layout.bottom = offset - spacing;
            offset -= spacing;
        }
    }

    public void addBonuses(final BonusType type, final int count) {
        // The first call may create the item and the rest only raise its count up to maxCount, so
        // asking for 15 jokers from none leaves one item with count 10.
        for (int k = 0; k < count; k++) {
            addBonus(type);
        }
    }

    public void clearBonuses() {
        // The items themselves are dropped rather than having their counts reset, so later adds
        // start new items at count 1.
        bonuses.clear();
        board.setBonuses(bonuses);
    }

    public class BonusSlot {
        public long timestamp = -1;
    }

    /**
     * weight feeds the cumulative table built below, and maxCount caps the stack count in
     * addBonus.
     */
    public enum BonusType {
        joker(10, 10),
        definition(0, 10),
        rocketLine(5, 10),
        rocketColumn(5, 10),
        rocketLetter(5, 30),
        newtWord4length(0, 1),
        newtWord5length(0, 1),
        newtWord6length(0, 1),
        newtWord7length(0, 1),
        newtWord8length(0, 1);


        public static int totalWeight = 0;


        static {
            // Builds running totals: joker 10, definition 10, rocketLine 15, rocketColumn 20,
            // rocketLetter 25, and 25 for each newtWord type, so totalWeight ends at 25 and
            // zero-weight types share their predecessor's total. values() returns a new array on
            // each call, but its elements are the shared constants, so the writes stick. This
            // block must stay below the totalWeight declaration, because static initializers run
            // in text order and a later "= 0" would reset the sum.
            int total = 0;
            for (int k = 0; k < BonusType.values().length; k++) {
                BonusType.totalWeight += BonusType.values()[k].weight;
                total += BonusType.values()[k].weight;
                BonusType.values()[k].cumulativeWeight = total;
            }

        }

        public int weight = 0;
        public int cumulativeWeight = 0;
        public int maxCount = 1;

        BonusType(int weight, int maxCount) {
            this.weight = weight;
            this.maxCount = maxCount;
        }

    }
}
