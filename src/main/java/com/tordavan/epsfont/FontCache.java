/*
 * Loads Android typefaces and keeps them in a static table keyed by file name, so each font is
 * created once per process. A lookup tries the Fonts/ asset folder first and then the given file
 * path.
 */
package com.tordavan.epsfont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class FontCache
{
	private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();
	
	public static Typeface get(String name, String fontPath, Context applicationContext)
	{
		Typeface typeface = null;

		// With a null context nothing is looked up or cached, and null is returned.
		if (applicationContext != null)
		{
			// The key is the text after the last backslash, pipe or slash, so "dir/x.ttf" becomes
			// "x.ttf".
			String[] nameParts = name.split("[\\\\|/]");
			String fontName = nameParts[nameParts.length - 1];
			String internalFontPath = "Fonts/" + fontName;

			if (null == (typeface = fontCache.get(fontName)))
			{
				try 
				{
					typeface = Typeface.createFromAsset(applicationContext.getAssets(), internalFontPath);
					
					Log.v("epsfont", "createFromAsset " + internalFontPath);
				}
				catch (Exception e) 
				{
				}
				
				// Fall back to the font file on disk if it is not an asset
				if (typeface == null) 
				{
					try 
					{
						typeface = Typeface.createFromFile(fontPath);
						
						Log.v("epsfont", "createFromFile " + fontPath);
					}
					catch (Exception e) 
					{
						// Failures are not cached, so a later call retries both sources.
						return null;
					}
				}
				
				fontCache.put(fontName, typeface);
			}
		}

		return typeface;
	}

}
