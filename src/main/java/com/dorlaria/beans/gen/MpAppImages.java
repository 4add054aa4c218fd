package com.dorlaria.beans.gen;

/**
 * A screenshot of an app, listed on the app detail page.
 */
public class MpAppImages {
	public String filePath;
}
