/*
 * Holds a square character grid in which (char)0 marks an empty cell. setSize reallocates the
 * array, clear zeroes it, and collapse fills empty slots by shifting earlier characters toward
 * higher second indices.
 */
package app.board;

public class CharGrid {
	public char cells[][];
	public int width = 0;
	public int height = 0;
	
	public CharGrid(int gridSize) {
		cells = new char[32][32];
		setSize(gridSize);
		clear();
	}

	public void clear() {
		for(int y=0 ; y<height ; y++ )
			for(int x=0 ; x<width ; x++)
				cells[x][y] = (char)0;
	}

	public void setSize(int gridSize) {
		this.width = gridSize;
		this.height = gridSize;
		cells = new  char[gridSize][gridSize];
	}

	/**
	 * Each empty cell at cells[y][x] pulls entries 0..x-1 of that row up one index and puts 0 at
	 * index 0, so the row ['a','b',0] becomes [0,'a','b'].
	 */
	public void collapse() {
		for(int x=1 ; x < width ; x++ )
			for(int y=0 ; y<height ; y++) {
				if (cells[y][x] == (char)0) {
					for(int i=x ; i >= 0 ; i--)
						cells[y][i] = (i==0) ? (char)0 : cells[y][i-1];
				}
			}
	}
}
