/*
 * Stand-in for the harmony.java.awt.Color of a library that no registry serves:
 * a colour given as red, green and blue, which iText takes as a java.awt.Color.
 */
package harmony.java.awt;

public class Color extends java.awt.Color
{
	public Color(int red, int green, int blue)
	{
		super(red, green, blue);
	}
}
