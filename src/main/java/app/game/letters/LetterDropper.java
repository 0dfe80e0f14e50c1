/*
 * Drives one falling letter at a time over a LetterBoard. spawnLetter builds a GridRunner, or a
 * GlyphRenderer when the letter type ordinal is 1, in a random column from nextLetter. update then
 * moves it along Z each frame and bends its Y with a cosine curve. When the runner reaches
 * dropEndZ it becomes stuckLetter and a new runner is spawned at once. When stuckLetter.advance()
 * reports true, the first empty cell of its column is picked and the letter is either placed
 * through the game data or, for breaker types, used to clear cells through takeCell.
 */
package app.game.letters;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import app.board.CharGrid;
import app.board.LetterBoard;
import app.game2.GameOptions;
import app.game2.GameScene;
import app.game2.ModelLoader;
import app.view.LetterAtlas;
import app.model.GlyphRenderer;
import app.model.BaseModelRenderer;
import common.util.OneBasedCode;

import java.util.Locale;

public class LetterDropper
{
	public static final String TAG = LetterDropper.class.getName();

    /**
     * Runner that has reached dropEndZ and is finishing its landing, or null. typeLetter and
     * finishAnimation act on it before falling, and setNextLetter clears it.
     */
    public GridRunner stuckLetter;
    public GridRunner falling;
    /**
     * Negative step per scaled tick. update subtracts speed * scale from translateZ, so a negative
     * value raises Z toward dropEndZ.
     */
    public float fallSpeed = -.02f;
    public LetterBoard grid;
    public ModelLoader letterFactory;
    public char nextLetter;
    public Context context;
    /**
     * Half of it sets the span over which update's cosine curve shapes the letter's Y. Nothing in
     * this class assigns it.
     */
    public double fallDistance;
    public LetterAtlas letterAtlas;
    /**
     * Animation that the last successful changeLetterType removed from falling, which is also that
     * call's return value.
     */
    public BaseModelRenderer previousAnimation = null;
	public GameScene game;
	/**
	 * True after a plain letter lands and is placed. False after a breaker lands and on every
	 * update that only re-arms.
	 */
	public boolean failed;
	public app.render.GameOptions options;
	/**
	 * Cleared right after a landing is resolved. The next non-scoreboard update only sets it back
	 * to true and moves nothing.
	 */
	public boolean ready;
	public char lastLetter = 'a';
	/**
	 * Column and first empty row chosen for the most recent landing.
	 */
	public Point cellPosition;

	/**
	 * simple abstraction for convenience
	 * @see CharGrid for real cells storage of characters
	 */
	public class Cell {
		/**
		 * Stays empty when takeCell gets an out-of-range or '\0' slot, so joining cells adds
		 * nothing for them.
		 */
		public String value = "";
	}

    public LetterDropper(GameScene game, Context context, LetterAtlas letterAtlas,
			LetterBoard grid, app.render.GameOptions options, ModelLoader loader)
	{
		super();

		this.game = game;
		this.context = context;
		this.letterAtlas = letterAtlas;
		this.letterFactory = loader;
		this.grid = grid;
		this.options = options;

		this.falling = null;
		this.failed = false;
		this.ready = false;

		spawnLetter();
	}

    /**
     * The row is flipped from position.y. With gridSize 10 and y 0, row is 10 and logicalRow is 9.
     * Plain letters and jokers return false. Breakers empty cells through takeCell and report the
     * collected word. The result is true only when a non-blank character was collected.
     */
    public final boolean checkBonusWord(GridRunner runner, Point position)
	{
		int column = position.x;
		int row = grid.gridSize - position.y;

		final String NONE = "";
		String word = NONE;
		boolean found = true;
		Cell cell = null;
		switch (runner.type) {
		case letter:
			return false;
		case joker:
			return false;
		case linebreaker:
			int logicalRow = row - 1;
			word = NONE;
			// i runs from 0 to gridSize inclusive. takeCell's range check turns any index beyond
			// the board width into an empty Cell.
			for (int i = 0; i <= grid.gridSize; i++)
			{
				// Each takeCell call collapses the grid after clearing a slot, so later cells in
				// this loop are read from the board as it stands after that collapse.
				cell = takeCell(i, logicalRow);
				word += cell.value;
			}
			// The last argument is false for a row and true for a column or a single cell.
			game.discardWord(word, column, logicalRow, false);
			// trim drops spaces, so a row holding only spaces or empty slots reports nothing
			// found.
			found = word.trim().length() > 0 ? true : false;
			break;
		case colreaker:
			logicalRow = row - 1;
			for (int i = 0; i < grid.gridSize; i++)
			{
				cell = takeCell(column, i);
				word += cell.value;
			}
			game.discardWord(word, column, logicalRow, true);
			found = word.trim().length() > 0 ? true : false;
			break;
		case letterbreaker:
			logicalRow = row - 1;
			cell = takeCell(column, logicalRow);
			word = cell.value + "";
			game.discardWord(word, column, logicalRow, true);
			found = word.trim().length() > 0 ? true : false;
			break;
		default:
			return false;
		}
		return found;
	}

	/**
	 * Spawns a new falling letter showing nextLetter.
	 */
	public void spawnLetter()
	{
		// Only ordinals 0 and 1 build a runner. Any other value leaves falling as it was.
		int level = OneBasedCode.ordinal(GameOptions.letterType);
		if (level == 0)
		{
			GridRunner runner = new GridRunner(context, nextLetter, letterAtlas, this,
					GameOptions.letterWidth, GameOptions.letterHeight, grid);
			this.falling = runner;

			runner.initPrograms(game.gl);

			falling.setColumn(game.randomInRange(grid.gridSize - 1));
			falling.setY(GameOptions.dropStartY);
			falling.translateZ = GameOptions.dropStartZ;
			falling.speed = this.fallSpeed;
		}
		else if (level == 1)
		{
			// drawers is keyed by upper-case Character. A letter without a model falls back to the
			// 'A' model.
			Character upper = String.valueOf(nextLetter).toUpperCase().charAt(0);

			BaseModelRenderer animation = letterFactory.drawers.get(upper);
			if (animation == null)
			{
				animation = letterFactory.drawers.get('A');
			}
			animation.animate(true, GameOptions.letterWidth);

			GlyphRenderer runner = new GlyphRenderer(context, animation, nextLetter, letterAtlas, this,
					GameOptions.letterWidth, GameOptions.letterHeight, grid);
			this.falling = runner;

			runner.initPrograms(game.gl);

			falling.setColumn(game.randomInRange(grid.gridSize - 1));
			falling.setY(GameOptions.dropStartY);
			falling.translateZ = GameOptions.dropStartZ;
			falling.speed = this.fallSpeed;
		}
	}

	/**
	 * Removes the character at cells[col][row] and returns it in a Cell. For example, 'E' at col
	 * 3, row 2 sets that slot to '\0', collapses the grid and returns value "E". Out-of-range
	 * coordinates leave the board alone and return an empty Cell. collapse also runs when the slot
	 * was already empty.
	 */
	public final Cell takeCell(int col, int row)
	{
		Cell cell = new Cell();
		boolean valid = false;

		CharGrid grid = this.grid.grid;
		if (row < grid.height && row >= 0)
		{
			if (col >= 0 && col < grid.width)
			{
				valid = true;
			}
		}

		if (valid)
		{
			char[][] cells = grid.cells;
			char tmp = cells[col][row];

			grid.cells[col][row] = '\0';
			grid.collapse();

			if (tmp != '\0')
			{
				cell.value = tmp + "";
			}
		}
		return cell;
	}

	/**
	 * @param scoreboard when true, only the letters' timers are advanced
	 */
	synchronized public void update(boolean scoreboard)
	{
		// Scoreboard mode only advances the runners' timers, so nothing moves and ready is left
		// unchanged.
		if (scoreboard)
		{
			if (stuckLetter != null)
				stuckLetter.tickElapsed();
			
			if (falling != null)
				falling.tickElapsed();
		} else {
			if (ready)
			{
				float letterY = GameOptions.dropStartY;
				// fallSpeed is negative and translateZ -= speed * scale, so translateZ grows until
				// it reaches dropEndZ.
				if (falling.translateZ >= GameOptions.dropEndZ)
				{
					this.stuckLetter = falling;
					falling.translateZ = GameOptions.dropEndZ;

					// The runner that just landed gets a faster speed: 1.3 × fallSpeed on grids of
					// 10 to 12, otherwise 1.1 ×. With fallSpeed -0.02 that is -0.026 or -0.022.
					float speed = fallSpeed;
					falling.speed = speed * 1.1f;

					switch (options.gridSize) {
						case 10:
						case 11:
						case 12:
							speed = fallSpeed;
							falling.speed = speed * 1.3f;
							break;

						default:
							break;
					}

					if (falling.boosted)
					{
						falling.boosted = false;
						falling.boost();
					}
					// From here, falling is the new runner and stuckLetter holds the landed one.
					spawnLetter();
				}

				long delta = falling.tickElapsed();
				falling.stepOscillation();
				// The frame's scale is the elapsed ticks over scaledSpeed. For example, delta 32
				// and scaledSpeed 16 give 2, so with speed -0.02 translateZ grows by 0.04.
				final float dropScale = delta / falling.scaledSpeed();
				falling.timeScale = dropScale;
				float deltaZ = falling.speed * dropScale;
				falling.translateZ -= deltaZ;

				// At translateZ = dropEndZ, offset is 1 and cos gives about 0.54 of the full
				// height offset.
				double relative = (falling.translateZ + fallDistance / 2 - GameOptions.dropEndZ);
				double offset = (relative / (fallDistance / 2));
				letterY += (float) Math.cos(offset) * options.gridSize * GameOptions.letterHeight;
				falling.setY(letterY);

				if (stuckLetter != null)
				{
					if (stuckLetter.advance()) {
						final int column = stuckLetter.column;

						// Scans the column from row 0 up for the first '\0'. In a full column, row
						// stays 0.
						int row = 0;
						for (int i = 0; i < grid.gridSize; i++)
						{
							if (grid.grid.cells[column][i] == '\0')
							{
								row = i;
								break;
							}
						}
					
						cellPosition = new Point(column, row);
						lastLetter = stuckLetter.letter;

						// A plain letter is placed and failed is set true. A breaker instead
						// hands on the next letter. Either way, returning before ready is set makes
						// the next update only re-arm.
						if (!checkBonusWord(stuckLetter, cellPosition))
						{
							ready = false;
							char letter = stuckLetter.letter;
							game.state.gameData.placeLetter(cellPosition, letter);
							failed = true;
						} else {
							game.state.gameData.advanceLetter();
							ready = false;
							failed = false;
						}

						return;						
					}
				}
			}
			// Reached when not ready, or when no landing was resolved this frame. It re-arms the
			// dropper and clears failed.
			ready = true;
			failed = false;
		}
	}

	/**
	 * Boosts the current drop. With no stuckLetter it boosts falling. With an unboosted
	 * stuckLetter it boosts that one. Once stuckLetter is boosted it boosts falling instead, if it
	 * is not boosted yet.
	 */
	public void finishAnimation()
	{
		GridRunner runner = null;
		if (!((runner = stuckLetter) != null)) {
			runner = falling;
			
			// This branch needs falling to be non-null, since it is dereferenced without a check.
			if (!runner.boosted) {
				runner.boost();
			}
			return;
		} 
		
		if (runner.boosted)
		{
			runner = falling;
			
			if (runner != null && !runner.boosted)
			{
				runner.boost();
			}
		} else {
			runner.boost();
		}
	}
	
	/**
	 * Targets stuckLetter, or falling if nothing is landing, and returns false only when both are
	 * null. changeLetterSafely ignores non-letters, but the target still becomes a plain,
	 * non-joker letter.
	 */
	public boolean typeLetter(char charCode)
	{
		LetterSprite selected = stuckLetter;
		
		if (null == selected) {
			selected = falling;
		}
		
		if (selected != null)
		{
			selected.changeLetterSafely(charCode);
			selected.setJoker(false);
			selected.setType(LetterSprite.LetterType.letter);
			return true;
		}
		return false;
	}

	/**
	 * Accepts only the three breaker types. Any other type, or a null animation, returns null and
	 * leaves falling untouched. On success falling takes the type and animation, and its old
	 * animation is stored in previousAnimation and returned.
	 */
	public BaseModelRenderer changeLetterType(LetterSprite.LetterType type, BaseModelRenderer animation)
	{
		if (null == animation)
		{
			Log.w(TAG, "change letter type failed : null");
			return null;
		}

		switch (type) {
		case colreaker:
			break;
		case letterbreaker:
			break;
		case linebreaker:
			break;
		default:
			return null;
		}

		falling.setType(type);
		previousAnimation = falling.getAnimation();
		falling.setAnimation(animation);

		return previousAnimation;
	}

	/**
	 * Upper-cases with French locale rules, so 'é' becomes 'É', and keeps the first char of the
	 * result. Clearing stuckLetter ends any landing that update was still handling.
	 */
	synchronized public void setNextLetter(char nextLetter)
	{
		String str = "" + nextLetter;
		str = str.toUpperCase(Locale.FRENCH);
		nextLetter = str.charAt(0);
		
		this.nextLetter = nextLetter;
		stuckLetter = null;
	}
	
}
