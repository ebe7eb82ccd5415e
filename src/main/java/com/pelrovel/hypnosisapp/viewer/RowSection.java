/*
 * Plain data object holding a section name, an int icon and text, all set by the constructor.
 */
package com.pelrovel.hypnosisapp.viewer;

public class RowSection {

	public int icon;
	public String nameSection;
	public String text;

	public RowSection(String nameSection, int icon, String text) {
		super();
		this.nameSection = nameSection;
		this.icon = icon;
		this.text = text;
	}

}
