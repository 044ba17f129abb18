/*
 * Exercises FontJob from UTF-8 text and render options through to the metrics array from
 * getGlyphMetrics and, where ink is checked, the ARGB pixels from render. setUp installs a fresh
 * activity as UnityPlayer.currentActivity before every test. The tests cover texture sizing and
 * rounding, fonts registered with addFontCache, padding from outline, shadow and SDF, and the
 * horizontal placement of short lines.
 */
package com.tordavan.epsfont;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontJobTest
{
	/**
	 * Positions in the metrics array; position 2 is never read by these tests.
	 */
	private static final int WIDTH = 0, HEIGHT = 1, BEARING_Y = 3, TEXTURE_WIDTH = 4, TEXTURE_HEIGHT = 5, ADVANCE = 6;

	@Before
	public void setUp()
	{
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Fixes the size at 32, the four flags after it at false and the final argument at 0, so each
	 * test varies only the named options.
	 */
	private static FontJob job(String text, String font, boolean useGlyphSize, float outline, float dropShadow,
			int sdf, int alignment, int boxWidth, int boxHeight, int textureAlign)
	{
		return new FontJob(text.getBytes(StandardCharsets.UTF_8), font, 32, false, false, false, false,
				useGlyphSize, outline, dropShadow, sdf, alignment, boxWidth, boxHeight, textureAlign, 0);
	}

	private static FontJob job(String text, String font)
	{
		// Defaults are no outline, shadow or SDF, alignment 0, a 1024 by 1024 box and texture
		// alignment 1.
		return job(text, font, false, 0, 0, 0, 0, 1024, 1024, 1);
	}

	// Leftmost and rightmost columns with any ink in the first rows of a render of the given width
	private static int[] inkColumns(int[] pixels, int width, int rows)
	{
		// Starts with an empty range, so a render with no ink returns {width, -1}.
		int left = width, right = -1;
		// Stops at the buffer's end when it holds fewer than rows * width pixels.
		for (int i = 0; i < Math.min(pixels.length, rows * width); i++)
		{
			// Ink means a nonzero top byte, the alpha of an ARGB int.
			if ((pixels[i] >>> 24) != 0)
			{
				// The column is the index modulo the row width; index 1030 in a 1024-wide render
				// is column 6.
				left = Math.min(left, i % width);
				right = Math.max(right, i % width);
			}
		}
		return new int[] { left, right };
	}

	@Test
	public void rendersTextIntoAlignedTexture()
	{
		FontJob job = job("Hello", "", false, 0, 0, 4, 0, 1024, 1024, 16);
		int[] m = job.getGlyphMetrics();
		int[] pixels = job.render(0, 0);

		assertEquals(0, m[TEXTURE_WIDTH] % 16);
		assertEquals(0, m[TEXTURE_HEIGHT] % 16);
		// Both texture sides round up to a multiple of 16, so each exceeds the text size by less
		// than 16.
		assertTrue(m[TEXTURE_WIDTH] >= m[WIDTH] && m[TEXTURE_WIDTH] - m[WIDTH] < 16);
		assertTrue(m[TEXTURE_HEIGHT] >= m[HEIGHT] && m[TEXTURE_HEIGHT] - m[HEIGHT] < 16);
		// With SDF 4 the buffer is expected to be 4 narrower and 4 shorter than the texture; a 64
		// by 48 texture gives 60 * 44 pixels.
		assertEquals((m[TEXTURE_WIDTH] - 4) * (m[TEXTURE_HEIGHT] - 4), pixels.length);
		// Scans with the reduced width as the row length; a rightmost ink column above 0 shows
		// something was drawn.
		assertTrue(inkColumns(pixels, m[TEXTURE_WIDTH] - 4, m[TEXTURE_HEIGHT])[1] > 0);
	}

	@Test
	public void preloadedFontsDrawLaterJobs()
	{
		// A font file that is no asset
		FontJob.addFontCache("DejaVuSerif.ttf", "/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf");
		// Jobs name the font without the .ttf of its key; a different advance from the default
		// font shows the registered file was used.
		assertNotEquals(job("Hello", "").getGlyphMetrics()[ADVANCE], job("Hello", "DejaVuSerif").getGlyphMetrics()[ADVANCE]);

		// The asset font, a monospaced one, wins over a path that does not exist
		FontJob.addFontCache("DejaVuSansMono.ttf", "/no/such/DejaVuSansMono.ttf");
		// Equal advances for narrow and wide letters show the monospaced asset font was used
		// despite the bad path, while the default font gives them different advances.
		assertEquals(job("iiii", "DejaVuSansMono").getGlyphMetrics()[ADVANCE],
				job("MMMM", "DejaVuSansMono").getGlyphMetrics()[ADVANCE]);
		assertNotEquals(job("iiii", "").getGlyphMetrics()[ADVANCE], job("MMMM", "").getGlyphMetrics()[ADVANCE]);
	}

	@Test
	public void textureSizeRules()
	{
		// Negative alignment: the next power of two
		int[] m = job("Hello", "", false, 0, 0, 0, 0, 1024, 1024, -1).getGlyphMetrics();
		// Next power of two at or above the size: width 100 gives highestOneBit(99) * 2 = 128, and
		// width 128 stays 128.
		assertEquals(Integer.highestOneBit(m[WIDTH] - 1) * 2, m[TEXTURE_WIDTH]);
		assertEquals(Integer.highestOneBit(m[HEIGHT] - 1) * 2, m[TEXTURE_HEIGHT]);

		// Glyph size: one pixel more, the alignment ignored
		m = job("Hello", "", true, 0, 0, 0, 0, 1024, 1024, 16).getGlyphMetrics();
		// With useGlyphSize the texture is exactly one pixel larger than the text, even with
		// alignment 16.
		assertEquals(m[WIDTH] + 1, m[TEXTURE_WIDTH]);
		assertEquals(m[HEIGHT] + 1, m[TEXTURE_HEIGHT]);

		// Clamped to the box, and never under 1
		m = job("Hello", "", false, 0, 0, 0, 0, 10, 5, 1).getGlyphMetrics();
		// A 10 by 5 box cuts the text size down to the box.
		assertEquals(10, m[WIDTH]);
		assertEquals(5, m[HEIGHT]);
		m = job("Hello", "", false, 0, 0, 0, 0, 0, 0, 1).getGlyphMetrics();
		// A 0 by 0 box still gives a size of 1 by 1.
		assertEquals(1, m[WIDTH]);
		assertEquals(1, m[HEIGHT]);
	}

	@Test
	public void outlineShadowAndSdfPadTheSize()
	{
		int[] plain = job("Hello", "").getGlyphMetrics();

		int[] outlined = job("Hello", "", false, 2, 0, 0, 0, 1024, 1024, 1).getGlyphMetrics();
		// Outline 2 adds 2 on each side, 4 in all to width and height, and raises the top bearing
		// by 2.
		assertEquals(plain[WIDTH] + 4, outlined[WIDTH]);
		assertEquals(plain[HEIGHT] + 4, outlined[HEIGHT]);
		assertEquals(plain[BEARING_Y] + 2, outlined[BEARING_Y]);

		int[] shadowed = job("Hello", "", false, 0, 3, 0, 0, 1024, 1024, 1).getGlyphMetrics();
		assertEquals(plain[WIDTH], shadowed[WIDTH]);
		// Shadow 3 grows only the height, by 3.
		assertEquals(plain[HEIGHT] + 3, shadowed[HEIGHT]);

		int[] padded = job("Hello", "", false, 0, 0, 6, 0, 1024, 1024, 1).getGlyphMetrics();
		// SDF 6 adds 6 to both width and height.
		assertEquals(plain[WIDTH] + 6, padded[WIDTH]);
		assertEquals(plain[HEIGHT] + 6, padded[HEIGHT]);
	}

	@Test
	public void outlinedTextStaysInsideTheTextureBothWays()
	{
		for (String text : new String[] { "Hello", "\u05e9\u05dc\u05d5\u05dd" })
		{
			FontJob job = job(text, "", false, 3, 0, 0, 0, 1024, 1024, 1);
			int width = job.getGlyphMetrics()[TEXTURE_WIDTH];
			int[] pixels = job.render(0, 0);
			// Rows are the buffer length over the texture width, so the whole render is scanned.
			int[] ink = inkColumns(pixels, width, pixels.length / width);
			// With outline 3 the ink must keep off the first and last columns for both words, so
			// the outline is not clipped at either edge.
			assertTrue(text + " " + ink[0], ink[0] > 0);
			assertTrue(text + " " + ink[1], ink[1] < width - 1);
		}
	}

	@Test
	public void alignmentPlacesShortLines()
	{
		int[] left = new int[3];
		int width = 0;
		for (int alignment = 0; alignment < 3; alignment++)
		{
			// A short line above a long one, rendered with alignment 0, 1 and 2 in turn.
			FontJob job = job("i\nWWWW", "", false, 0, 0, 0, alignment, 1024, 1024, 1);
			int[] m = job.getGlyphMetrics();
			// The texture width is the row length for the scan, and half the texture height covers
			// only the first line.
			width = m[TEXTURE_WIDTH];
			// The first line's ink
			left[alignment] = inkColumns(job.render(0, 0), width, m[TEXTURE_HEIGHT] / 2)[0];
		}
		// Alignment 0 puts the short line's ink near the left edge, 1 near the middle and 2 near
		// the right, each within a few pixels.
		assertTrue(left[0] < 8);
		assertTrue(Math.abs(left[1] - width / 2) < 8);
		assertTrue(left[2] > width - 16);
	}
}
