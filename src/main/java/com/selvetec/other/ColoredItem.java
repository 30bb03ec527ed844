/*
 * Adds an int color to a code-and-label item, used as an ARGB background.
 */
package com.selvetec.other;

public class ColoredItem extends NamedItem
{
	private int color;
	
	public ColoredItem(String code, String label, int color)
	{
		super(code, label);
		
		this.color = color;
	}
	
	public final int getColor()
	{
		return color;
	}
}
