/*
 * Pair of a code and a display label with no setters; adapters search by and show these.
 */
package com.selvetec.other;

public class NamedItem
{
	public NamedItem(String code, String label)
	{
		this.code = code;
		this.label = label;
	}
	
	private String code;
	private String label;
	
	public final String getCode()
	{
		return code;
	}
	
	public final String getLabel()
	{
		return label;
	}
}
