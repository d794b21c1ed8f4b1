package com.pridevia.link.info;

/**
 * One named region of a sheet, as the atlas xmls (res/xml) give it. sheet is the drawable id of
 * the picture the region is cut from.
 */
public class Poker {
	public String name;
	public int sheet;
	public int x;
	public int y;
	public int width;
	public int height;
}
