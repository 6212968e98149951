package bravatro.memorytraining;

public class Mas
{
    public int color;		//color placed on this cell
    public int status;		//color currently shown
	
    public float printX;	//drawing X position
    public float printY;	//drawing Y position
	
    /**
     * Coordinates are the cell's top-left corner in pixels.
     */
    public Mas(float x, float y)
    {
		printX = x;
		printY = y;
    }
}
