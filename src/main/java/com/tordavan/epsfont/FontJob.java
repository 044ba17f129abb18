package com.tordavan.epsfont;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.tordavan.nativeplugin.NativePlugin;

import java.nio.IntBuffer;
import java.nio.charset.Charset;

/**
 * Measures a text string once at construction and renders it into an ARGB pixel array sized from
 * those measurements.
 */
public class FontJob 
{
	static class TextMetrics 
	{
		private static final int HEIGHT = 0;
		private static final int ASCENT = 1;
		private static final int DESCENT = 2;
		private static final int ADVANCEX = 3;
	};


	class GlyphMetrics
	{
		// The width of the glyph measured in pixels
		public int glyphWidth;
		
		// The height of the glyph measured in pixels
		public int glyphHeight;
				
		// The x offset to the left-most edge of the glyph. Add to the pen position to arrive at the left-most pixel
		public int bearingX;
		
		// The y distance from the top of the box, i.e. the highest position that any glyph in the font can reach 
		// Add to the pen position to arrive at the top of the box containing the glyph
		public int bearingY;
		
		// Y position to offset the text output rendering
		public int renderYOffset;

		// The size of the texture needed to hold the glyph after padding
		public int textureWidth;
		
		// The size of the texture needed to hold the glyph after padding
		public int textureHeight;
		
		// The number of pixels to advance in x to allow the next glyph to be written
		public int advanceX;
	}
	
	private String	 		text;
	private String			fontName;
	private	int 			fontSize;
	private boolean			isBold;
	private boolean			isItalic;
	private boolean			isAlphaTexture;		// true if output texture is only an alpha channel, false if usual RGBA
	private boolean			isBlackOnWhite;		// true if supposed to be rendered in black on white
	private int				alignment;
	private int				maxWidthPixels;
	private int				maxHeightPixels;
	private int				textureID;			// ID of the texture to write data to
	private int				textureAlign;
	private boolean			useGlyphSize;
	
	private boolean			isRTL;				// is right to left reading ?

	// Outline parameters
	private boolean			isOutlined;
	private float			outlineWidth;

	// Drop shadow parameters
	private boolean			isDropShadow;
	private float			dropShadowHeight;

	// Padding in pixels added to the glyph size, leaving room for a signed distance field conversion
	private int				signedDistanceField;

	private int				ascender;
	private int				descender;
	
	private TextPaint		paint;
	private StaticLayout	layout;
	
	public GlyphMetrics		glyphMetrics;
	
	// Constructor
	public FontJob(
		byte[] 	textBytesUTF8, 				// Input text bytes, UTF-8 encoded
		String 	_fontName, 					// Font name
		int 	_fontSize, 					// Font base size
		boolean _isAlphaTexture, 			// Set to create an alpha-only texture rather than an ARGB one
		boolean _isBlackOnWhite, 			// Render black on white if set, white on black otherwise
		boolean _isBold, 					// Enable bolding
		boolean _isItalic, 					// Enable style
		boolean _useGlyphSize, 				// If set, sizes are based on glyph bounds rather than character metrics
		float 	_outlineSize, 				// Depth of outline, if any, in pixels
		float	_dropShadowHeight, 			// Height of drop shadow if set, in pixels
		int		_sdfPixels, 				// Amount to pad a texture used for a signed distance field
		int 	_alignment, 				// Alignment of text to left, center or right
		int		_boxWidthPixels, 			// Maximum width
		int		_boxHeightPixels, 			// Maximum height
		int 	_textureAlign, 				// Texture size alignment
		int 	_textureID					// Texture ID
		)
	{
		text = new String(textBytesUTF8, Charset.forName("UTF-8"));
		fontName = _fontName;
		fontSize = _fontSize;
		isBold = _isBold;
		isItalic = _isItalic;
		isAlphaTexture = _isAlphaTexture;
		isBlackOnWhite = _isBlackOnWhite;
		alignment = _alignment;
		maxWidthPixels = _boxWidthPixels;
		maxHeightPixels = _boxHeightPixels;
		textureID = _textureID;
		textureAlign = _textureAlign;
		useGlyphSize = _useGlyphSize;
		isRTL = IsRTL(text);
		
		// Outline parameters
		outlineWidth = _outlineSize;
		// Any nonzero outline size, negative too, turns outlining on.
		isOutlined = (outlineWidth != 0);

		// Drop shadow - for now just a Y offset
		dropShadowHeight = _dropShadowHeight;
		isDropShadow = (dropShadowHeight != 0);

		signedDistanceField = _sdfPixels;
		
		// Prepare the object
		glyphMetrics = new GlyphMetrics();
		
		glyphMetrics.bearingX = 0;
		glyphMetrics.bearingY = 0;
		glyphMetrics.renderYOffset = 0;

		// prepare() reads every field set above, so it has to stay the last step.
		prepare();
	}

	// Adds a font to the cache, looked up as an asset under Fonts/<assetName> first and then at fontPath
	public static void addFontCache(String assetName, String fontPath)
	{
		FontCache.get(assetName,
				fontPath,
				NativePlugin.getActivity() );
	}
	
	// Return the pertinent glyph metrics
	public int[] getGlyphMetrics()
	{
		// The index order is fixed: callers read width, height, bearings, texture size, advance,
		// ascender and descender by position.
		int[] metrics = new int[9];
		metrics[0] = glyphMetrics.glyphWidth;
		metrics[1] = glyphMetrics.glyphHeight;
		metrics[2] = glyphMetrics.bearingX;
		metrics[3] = glyphMetrics.bearingY;
		metrics[4] = glyphMetrics.textureWidth;
		metrics[5] = glyphMetrics.textureHeight;
		metrics[6] = glyphMetrics.advanceX;
		metrics[7] = ascender;
		metrics[8] = descender;

		return metrics;
	}	
	// Return the typeface to use in this job. The cached named font is tried first, then a system font of that
	// name, and finally the default typeface in the requested style
	private Typeface getCachedTypeface()
	{
		int style = Typeface.NORMAL;
		
		if( isBold )
		{
			style |= Typeface.BOLD;
		}
		if( isItalic )
		{
			style |= Typeface.ITALIC;
		}
		
		Typeface typeface = null;
		if (fontName.length() > 0)
		{
			
			// The empty path means only the asset Fonts/<name>.ttf is tried; a miss falls through
			// to a system family of the same name.
			typeface = FontCache.get(fontName + ".ttf", "",
					NativePlugin.getActivity() );

			if (typeface != null)
			{
				if (style != Typeface.NORMAL)
				{
					// This derives a styled typeface, so the cached entry itself stays unstyled
					// for other jobs.
					typeface = Typeface.create(typeface, style);
				}
			}

			if (typeface == null)
			{
				typeface = Typeface.create(fontName, style);
			}

		}

		if( typeface == null )
		{
			typeface = Typeface.defaultFromStyle(style);
		}
		
		return typeface;
	}
	
	private int calculateTextureSize(int size, int alignment)
	{
		// Alignment above 1 rounds up to a multiple of it, and the mask is exact only for powers
		// of two; e.g. 16 turns 37 into 48. Alignment 0 or 1 returns size as is.
		if( alignment > 1 )
		{
			// Bitwise arithmetic, make the mask in place
			int mask = alignment - 1;
			return( (size + mask) & ~mask );
		}
		else if( alignment < 0 )
		{
			// Negative alignment value means round up to the nearest power of 2
			int roundedSize = size - 1;
			// Smearing the top bit down and then adding one gives the next power of two, e.g. 37
			// gives 64 and 64 stays 64.
			roundedSize |= roundedSize >> 1;
			roundedSize |= roundedSize >> 2;
			roundedSize |= roundedSize >> 4;
			roundedSize |= roundedSize >> 8;
			roundedSize |= roundedSize >> 16;
			
			roundedSize += 1;
			
			// Size 0 wraps to 0 here, and a size above 2^30 overflows to a negative; both yield 1.
			if( roundedSize > 0 )
			{
				return roundedSize;
			}
			else
			{
				return 1;
			}
		}
		
		return size;
	}
	
	// Returns true if the prescribed string has any RTL characters. We aren't going to scan amid bidirectional strings
	// for now (hence this isn't a getter) -- we figure if any of the characters are rtl, it will render as rtl
	private boolean IsRTL(String inText)
	{
		// The first right-to-left character makes the whole string count as RTL; mixed text is not
		// split.
		for(int i = 0; i < inText.length(); i++)
		{
			int dir = Character.getDirectionality(inText.charAt(i));
			if( Character.DIRECTIONALITY_RIGHT_TO_LEFT == dir || Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC == dir
					|| Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING == dir || Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE == dir)
			{
				return true;
			}
		}
		
		return false;
	}
	
	// Creates the object
	private void prepare()
	{
		// Initialize the paint and create the layout (for wrapping, etc)
		paint = new TextPaint();
		
		Typeface typeface = getCachedTypeface();
		if( null != typeface )
		{
			paint.setTypeface(typeface);
		}
		
		if( fontSize > 0 )
		{
			paint.setTextSize(fontSize);
		}
		
		paint.setAntiAlias(true);
		paint.setAlpha(255);

		
		// Set up a drop shadow, with the blur radius set to an insignificant value
		if( isDropShadow )
		{
			// A radius of 0 would remove the shadow layer, so a tiny radius keeps a hard,
			// unblurred offset copy.
			paint.setShadowLayer(0.01f, 0, dropShadowHeight, Color.argb(255, 127, 127, 127));
		}
		
		if( isOutlined )
		{
			paint.setStyle(Paint.Style.STROKE);
			// The stroke is centred on the glyph path, so doubling it puts outlineWidth pixels
			// outside the glyph.
			paint.setStrokeWidth(2 * outlineWidth);
			paint.setStrokeJoin(Paint.Join.ROUND);
		}
		
		// NB here we are getting the desired width of the entire string, which might be longer than maxWidthPixels
		float wholeStringWidth = Layout.getDesiredWidth(text, paint);
		glyphMetrics.glyphWidth = (int) Math.ceil(wholeStringWidth);
		
		// Map the alignment value to a layout alignment
		Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
		if( alignment == 1)
		{
			align = Layout.Alignment.ALIGN_CENTER;
		}
		else if( alignment == 2 )
		{
			align = Layout.Alignment.ALIGN_OPPOSITE;
		}
		
		// Pad the width for the outline and SDF, then clamp it to the allowed range
		glyphMetrics.glyphWidth = (int) (glyphMetrics.glyphWidth + (2 * outlineWidth));
		glyphMetrics.glyphWidth += signedDistanceField;
		// The layout wraps at this width, so it is clamped to maxWidthPixels and kept at least 1
		// before the StaticLayout is built.
		if( glyphMetrics.glyphWidth > maxWidthPixels )
		{
			glyphMetrics.glyphWidth = maxWidthPixels;
		}
		if( glyphMetrics.glyphWidth <= 0 )
		{
			glyphMetrics.glyphWidth = 1;
		}
		
		layout = new StaticLayout(text, paint,
				glyphMetrics.glyphWidth, 
				align,
				1.0f, 0.0f, false);
		
		// Compute descent and ascent metrics
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative above the baseline; both values are stored as positive pixel
		// distances.
		ascender = (int)-fm.ascent;
		descender = (int)fm.descent;
		
		if( useGlyphSize )
		{
			Rect textBounds = new Rect(0,0,0,0);
			paint.getTextBounds( text, 0, text.length(), textBounds);
		
			glyphMetrics.bearingX = (int) Math.floor(textBounds.left);
			// The bounds top is negative above the baseline, so this is the ink height above the
			// baseline.
			glyphMetrics.bearingY = -(int) Math.ceil(textBounds.top);			
			// This width is set after the layout was built, so it changes the texture size but not
			// the wrap width.
			glyphMetrics.glyphWidth = (int) Math.ceil(textBounds.right - textBounds.left);
			
			// Add the outline width and SDF padding to the width
			glyphMetrics.glyphWidth = (int)(glyphMetrics.glyphWidth + (2 * outlineWidth));
			glyphMetrics.glyphWidth += signedDistanceField;
			
			// Note the ordering here. The bearing uses the top, and the height is bottom-top, but the render y offset is the top
			// offset by the ascent, so the bounds are centered where the font was actually rendered
			glyphMetrics.glyphHeight = (int) Math.ceil(textBounds.bottom - textBounds.top);
			// The layout draws the first baseline ascender pixels down; e.g. ascender 20 and top
			// -15 give 5, the gap above the ink that render() shifts away.
			glyphMetrics.renderYOffset = (int) Math.ceil(textBounds.top + ascender);
		}
		// Otherwise the height comes from the text layout, with no bearing or render y offset
		else
		{
			glyphMetrics.glyphHeight = (int) Math.ceil(layout.getHeight());
			glyphMetrics.bearingY = 0;
			glyphMetrics.renderYOffset = 0;
		}
		
		// Add the outline, drop shadow and SDF padding to the height; the texture has to be large enough to hold both sides
		glyphMetrics.bearingY += outlineWidth;
		glyphMetrics.glyphHeight += (int) (dropShadowHeight + (outlineWidth * 2));
		glyphMetrics.glyphHeight += signedDistanceField;
		
		// Clamped like the width, and never below 1.
		if( glyphMetrics.glyphHeight > maxHeightPixels )
		{
			glyphMetrics.glyphHeight = maxHeightPixels;
		}
		if( glyphMetrics.glyphHeight <= 0 )
		{
			glyphMetrics.glyphHeight = 1;
		}
				
		if( useGlyphSize )
		{
			// Glyph-sized textures skip textureAlign and add a single pixel of margin.
			glyphMetrics.textureWidth = calculateTextureSize(glyphMetrics.glyphWidth + 1, 1);
			glyphMetrics.textureHeight = calculateTextureSize(glyphMetrics.glyphHeight + 1, 1);
		}
		else
		{
			glyphMetrics.textureWidth = calculateTextureSize(glyphMetrics.glyphWidth, textureAlign);
			glyphMetrics.textureHeight = calculateTextureSize(glyphMetrics.glyphHeight, textureAlign);
		}
		
		// Get text advance as the sum of the character widths
		float[] widths = new float[text.length()];
		// widths has one slot per UTF-16 char, and the returned count bounds the sum.
		int numWidths = paint.getTextWidths(text, widths);
		
		glyphMetrics.advanceX = 0;
		for(int i = 0; i < numWidths; i++)
		{
			// Each += truncates to int, so fractions are dropped per character: three widths of
			// 5.6 sum to 15, not 16.8.
			glyphMetrics.advanceX += widths[i];
		}
	}
	
	// Renders into the buffer
	public int[] render(
		int 			xOffset,				// Offset to render the text, inside the texture
		int 			yOffset
		)
	{
		// The bitmap leaves out the SDF padding and is at least 1x1, so the returned array is
		// smaller than the texture when signedDistanceField is set.
		Bitmap bitmap = Bitmap.createBitmap(
				Math.max(1, glyphMetrics.textureWidth - signedDistanceField),
				Math.max(1, glyphMetrics.textureHeight - signedDistanceField),
				Bitmap.Config.ARGB_8888);
		
		// The translation applies to both layout draws below; RTL subtracts outlineWidth where LTR
		// adds it.
		Canvas canvas = new Canvas(bitmap);
		
		// Translate by the bearing to get rid of extra space at the left, and the outline width to allow room for the expansion
		// The y translation lines the glyph's top edge up with the top of the bitmap
		if( isRTL )
		{
			// shift left by half a pixel
			canvas.translate( -glyphMetrics.bearingX - outlineWidth - .5F, ((-glyphMetrics.renderYOffset) + outlineWidth) );
		}
		else		
		{
			// shift left by half a pixel
			canvas.translate( -glyphMetrics.bearingX + outlineWidth - .5F, ((-glyphMetrics.renderYOffset) + outlineWidth) );
		}
			
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setLinearText(true);
		
		if( isOutlined )
		{
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth( outlineWidth * 2F );
			paint.setStrokeJoin(Paint.Join.ROUND);
			// The outline pass draws in grey first, and the fill pass below then covers its inner
			// half.
			paint.setARGB(255, 127, 127, 127);
			
			layout.draw(canvas);
			
			// Fill is restored so the second draw paints solid glyphs over the stroke.
			paint.setStyle(Paint.Style.FILL);
		}
		
		if( isBlackOnWhite )
		{
			paint.setARGB(255, 0, 0, 0);
		}
		else
		{
			paint.setARGB(255, 255, 255, 255);
		}
		layout.draw(canvas);
		
		// Pixels are row-major with the bitmap's width, which is textureWidth minus
		// signedDistanceField, not textureWidth.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		
		IntBuffer intBuffer = IntBuffer.wrap(pixels);
		bitmap.copyPixelsToBuffer(intBuffer);
		
		// Recycled only after the copy, so the returned array does not depend on the bitmap.
		bitmap.recycle();
		
		return pixels;
	}
}
