/*
 * Pairs a text label with a flag marking the entry as a header.
 */
package com.obvevo.singleparentdatingsite;

public class DrawerItem {

	public String text;
	public boolean is_header = false;

	public DrawerItem(String text, boolean is_header) {
		this.text = text;
		this.is_header = is_header;
	}

}
