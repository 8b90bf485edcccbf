/*
 * Holds app-wide constants: a logging switch and two formats for one-decimal numbers.
 */
package de.elrilix.android.mygrades;

import java.text.DecimalFormat;

public class Conf
{
	public static final Boolean LOGGING = false;
	
	public static final String DECIMAL_STD_FORMATTER_STRING = "%.1f";
	public static final DecimalFormat DECIMAL_FORMATTER_1 = new DecimalFormat("###.#");
}
