/*
 * Parses a decimal string that may use a comma as separator, so "12,5" gives 12.5, while null,
 * empty or malformed input gives zero.
 */
package app.tools;

import java.math.BigDecimal;

public class NumberParser
{
	public static BigDecimal parseDecimal(String string)
	{
		if(string == null || string.isEmpty())
			return new BigDecimal(0);
		
		if(string.contains(","))
			string = string.replace(",", ".");
		
		try
		{
			return new BigDecimal(string);
		}
		catch(NumberFormatException nfe)
		{
			return new BigDecimal(0);
		}
	}
}
