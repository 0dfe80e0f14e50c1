/*
 * A letter sprite that falls down one column of a LetterBoard and stops at that column's
 * highest-indexed empty cell. Each advance call turns the milliseconds since the previous call
 * into whole time units via scaledSpeed and moves the sprite down by speed per unit. Once the
 * look-ahead row reaches the landing cell, advance snaps the sprite onto a grid row and returns
 * true. The column and X position are set by setColumn, which moveForward and moveBackward call
 * after checking the neighbouring cell; boost multiplies the fall speed by 3.5 until the next
 * landing.
 */
package app.game.letters;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import app.board.CharGrid;
import app.board.LetterBoard;
import app.view.LetterAtlas;
import app.game2.GameOptions;
import app.model.BaseModelRenderer;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class GridRunner extends LetterSprite {
    public static final String TAG = GridRunner.class.getName();
    public int baseSpeed = 10;
    public boolean boosted;
    public int column;
    /**
     * -1 marks that no frame has been timed yet, so the first tickElapsed call returns 0.
     */
    public long lastFrameTime = -1;
    public LetterDropper owner;
    public float savedSpeed;
    /**
     * Negative, so adding it moves the sprite down; it starts at one 160th of a cell height per
     * time unit.
     */
    public float speed;
    public float timeScale = 1.0f;

    public GridRunner(Context context, char c, LetterAtlas atlas, LetterDropper owner, float width, float height, LetterBoard board) {
        super(context, c, atlas, width, height, board);
        this.owner = owner;
        this.speed = (-height) / 160.0f;
        if (this.board != null) {
            // The draw runs from -1 to gridSize-2; setColumn ignores -1, which leaves the default
            // column 0 while still setting translateX.
            setColumn(new Random().nextInt(this.board.gridSize) - 1);
        } else {
            setColumn(0);
        }
        this.boosted = false;
    }

    public BaseModelRenderer getAnimation() {
        return null;
    }

    /**
     * Example: baseSpeed 10 on a 1150-pixel screen gives round(10 * 0.5) = 5 ms per unit, and on
     * 2300 pixels it gives 10.
     */
    public final int scaledSpeed() {
        int height = GameOptions.screenHeight;
        return Math.round(this.baseSpeed * (height / 2300.0f));
    }

    public boolean advance() {
        boolean scored = false;
        long elapsed = tickElapsed();
        stepOscillation();
        if (this.savedSpeed > this.height) {
            this.savedSpeed = this.height;
        }
        if (this.speed > this.height) {
            this.speed = this.height;
        }
        if (this.board == null) {
            return false;
        }
        // The long-by-int division truncates before the cast: 33 ms at 10 ms per unit gives 3, and
        // anything under 10 ms gives 0, so the sprite does not move that frame.
        this.timeScale = (float) (elapsed / scaledSpeed());
        float deltaY = this.speed * this.timeScale;
        // A sprite whose rounded row is below -1 (more than 1.5 cell heights above the board top)
        // neither moves nor lands.
        if (getRow() < -1) {
            return false;
        }
        float distance = 2.0f * deltaY;
        int proposedRow = 0;
        if (this.board != null) {
            // Looks two steps ahead by using translateY plus twice deltaY, and a result of -1 or
            // below is raised to 0.
            proposedRow = this.board.gridSize - Math.round((this.height * 0.5f) + ((this.translateY + distance) / this.height));
            if (proposedRow <= -1) {
                proposedRow = 0;
            }
        }
        // Highest empty cell in this column, searching from the top
        int emptyRow = 0;
        for (int j = this.board.gridSize - 1; j >= 0; j--) {
            if (this.board.grid.cells[this.column][j] == 0) {
                emptyRow = j;
                break;
            }
        }
        // Landing ends any boost and snaps translateY to the nearest whole row below the board
        // top: boardTop 10, translateY 6.8 and height 1 give round(3.2) = 3 rows, so translateY
        // becomes 7.
        if (proposedRow >= emptyRow) {
            if (this.boosted) {
                this.boosted = false;
                this.speed = this.savedSpeed;
            }
            float boardTop = this.board.translateY;
            int rowsBelowTop = Math.round((boardTop - this.translateY) / this.height);
            if (rowsBelowTop <= -1) {
                Log.e(TAG, "Found negative Y=" + rowsBelowTop);
                rowsBelowTop = 0;
            }
            this.translateY = boardTop - (rowsBelowTop * this.height);
            scored = true;
        } else {
            this.translateY += deltaY;
        }
        return scored;
    }

    /**
     * Rows below the board top, rounded: board top 10, translateY 7 and height 1.5 give 2; the
     * result is negative above the top and 0 without a board.
     */
    public int getRow() {
        if (this.board != null) {
            return Math.round((this.board.translateY - this.translateY) / this.height);
        }
        return 0;
    }

    public void moveBackward() {
        // Inside the grid, the left cell is checked when there is a target column. Otherwise only
        // column 0 blocks the move.
        if (getRow() > -1 && this.column - 1 >= 0) {
            if (this.board.grid.cells[this.column - 1][getRow()] != 0 || this.column < -1) {
                return;
            }
        } else if (this.column <= 0) {
            return;
        }
        setColumn(this.column - 1);
    }

    /**
     * Inside the grid the letter moves right only when the right-hand cell is empty and it is not
     * already in the last column; above the grid only the last column blocks it.
     */
    public void moveForward() {
        int nextColumn;
        if (getRow() > -1) {
            int column = this.column;
            LetterBoard board = this.board;
            if (column < board.gridSize) {
                int right = column + 1;
                int row = getRow();
                CharGrid grid = board.grid;
                // Cells outside the grid count as empty
                char cell = (row < grid.height && row >= 0 && right >= 0 && right < grid.width) ? grid.cells[right][row] : '\0';
                if (cell == '\0') {
                    nextColumn = this.column;
                    if (nextColumn < this.board.gridSize - 1) {
                        setColumn(nextColumn + 1);
                        return;
                    }
                }
                return;
            }
        }
        nextColumn = this.column;
        if (nextColumn >= this.board.gridSize - 1) {
            return;
        }
        setColumn(nextColumn + 1);
    }

    /**
     * An out-of-range x keeps the previous column, but translateX is still recomputed from it;
     * without a board the sprite is pinned to column 0 at X 0.
     */
    public void setColumn(int x) {
        if (this.board != null) {
            if (x < this.board.gridSize && x >= 0) {
                this.column = x;
            }
            this.translateX = this.board.translateX + (this.column * this.width);
            return;
        }
        this.column = 0;
        this.translateX = 0.0f;
    }

    /**
     * Keeps the sprite from going below the bottom row: board top 4, gridSize 8 and height 1 give
     * a floor of -3.
     */
    public void setY(float newY) {
        if (this.board != null) {
            float lowY = this.board.translateY - ((this.board.gridSize - 1) * this.height);
            if (newY >= lowY) {
                this.translateY = newY;
            } else {
                this.translateY = lowY;
            }
        } else {
            this.translateY = newY;
        }
    }

    public long tickElapsed() {
        long currentFrameTime = SystemClock.uptimeMillis();
        long elapsed = 0;
        if (this.lastFrameTime != -1) {
            elapsed = currentFrameTime - this.lastFrameTime;
        }
        this.lastFrameTime = currentFrameTime;
        return elapsed;
    }

    /**
     * A joker grows or shrinks by pulseAmount every frame and reverses only after scaleX passes
     * maxScale or minScale, so it can overshoot a bound by one step; other letters are held at the
     * fixed scale.
     */
    public void stepOscillation() {
        if (this.isJoker) {
            float oscillationRate = this.scaleParams.pulsing ? this.scaleParams.pulseAmount : -this.scaleParams.pulseAmount;
            this.scaleX += oscillationRate;
            this.scaleY += oscillationRate;
            this.scaleZ += oscillationRate;
            if (this.scaleX > this.scaleParams.maxScale) {
                this.scaleParams.pulsing = false;
            } else if (this.scaleX < this.scaleParams.minScale) {
                this.scaleParams.pulsing = true;
            }
        } else {
            this.scaleX = this.scaleParams.scale;
            this.scaleY = this.scaleParams.scale;
            this.scaleZ = this.scaleParams.scale;
        }
    }

    /**
     * The boosted flag stops repeated calls from compounding the speed.
     */
    public void boost() {
        if (!this.boosted) {
            this.savedSpeed = this.speed;
            this.boosted = true;
            this.speed *= 3.5f;
        }
    }

    @Override
    public void draw(GL10 gl, float[] viewMatrix, float[] projectionMatrix, int lightHandle, float[] lightPosition) {
        super.draw(gl, viewMatrix, projectionMatrix, lightHandle, lightPosition);
    }

    public void setAnimation(BaseModelRenderer model) {
    }
}
