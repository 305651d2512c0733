/*
 * Draws one moving water streak: each rita call draws a line whose head grows by 2 until it
 * reaches a random length of 5 to 9, then whose tail follows, and once the tail catches up the
 * streak restarts at a new random spot.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class WaterEffects
{
	private int add1, add2, langd,xPos, yPos,scrollAdd;
	private static Random myRandom = new Random();
	
	public WaterEffects()
	{
		init();
	}
	
	private int getRandomInt(int value)
	{
	int i = myRandom.nextInt()%value;
	if( i<0 ) i+=value;
	return i;
	}
	
	private void init()
	{
		langd = getRandomInt(5)+5;
		add1=0;
		add2=0;
		
		xPos = getRandomInt(RaftDevice.WIDTH-25);
		yPos = (xPos>>1)+getRandomInt(RaftDevice.WIDTH-15);
		scrollAdd=1;
	}
	
	public void rita(Graphics g)
	{
		// The x offsets are doubled, so the streak runs two pixels across for every pixel down.
		g.drawLine(xPos+add1+add1+scrollAdd+scrollAdd, yPos+add1+scrollAdd, xPos+add2+add2+scrollAdd+scrollAdd, yPos+add2+scrollAdd);
			
			if (add2<langd)
				add2+=2;
			else
				add1+=2;
			
			if (add1>=langd)
				init();
	}
}
