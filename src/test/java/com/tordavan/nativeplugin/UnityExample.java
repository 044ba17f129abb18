/*
 * Runs the plug-in the way the game would, as a JUnit test. It reads the text and a font path from
 * system properties, registers the font, renders the text with FontJob and writes it to
 * target/example.png. It then tries FontCache on an asset font and starts and stops the spinner,
 * printing each result. Nothing is asserted; the output is for inspection.
 */
package com.tordavan.nativeplugin;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.github.brasaza.unitysysfont.FontCache;
import com.tordavan.epsfont.FontJob;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Does the Unity game's part: run with
 * mvn test -Dtest=UnityExample -Dtext="Hello" -Dfont=/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityExample
{
    @Test
    public void run() throws Exception
    {
        String text = System.getProperty("text", "Hello, world");
        String font = System.getProperty("font", "DejaVuSansMono.ttf");
        // The cache key is the bare file name, and the job names the font by that name with a
        // trailing .ttf removed.
        String fontName = new File(font).getName();

        // The host hands the plug-in its activity
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // NativePlugin.getActivity reads the activity from this field.
        UnityPlayer.currentActivity = activity;

        FontJob.addFontCache(fontName, font);
        // Texture alignment -1 rounds each texture side up to a power of two, as FontJobTest
        // checks; the text box is 1024 by 256.
        FontJob job = new FontJob(text.getBytes(StandardCharsets.UTF_8), fontName.replaceFirst("\\.ttf$", ""),
                32, false, true, false, false, false, 0, 0, 0, 0, 1024, 256, -1, 1);
        int[] metrics = job.getGlyphMetrics();
        System.out.println("metrics (width, height, bearingX, bearingY, textureWidth, textureHeight, advanceX,"
                + " ascender, descender): " + Arrays.toString(metrics));

        // Black text, so the pixels' byte order does not matter
        int[] pixels = job.render(0, 0);
        // Indices 4 and 5 are the texture width and height; setRGB reads that many ints per row,
        // so the pixels must fill the whole texture.
        BufferedImage image = new BufferedImage(metrics[4], metrics[5], BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, metrics[4], metrics[5], pixels, 0, metrics[4]);
        File out = new File("target/example.png");
        ImageIO.write(image, "png", out);
        System.out.println("wrote " + out);

        System.out.println("unitysysfont FontCache.get(\"Fonts/DejaVuSansMono.ttf\"): "
                + (FontCache.get("Fonts/DejaVuSansMono.ttf", activity) != null ? "loaded" : "not loaded"));

        ActivityIndicatorView spinner = new ActivityIndicatorView(activity);
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Centred on the frame at scale 1.
        spinner.startActivityIndicator(0.5f, 0.5f, 0, 1.0f);
        printSpinner(content);
        spinner.stopActivityIndicator();
        printSpinner(content);
    }

    /**
     * Prints each child of the frame with its visibility, size and margins, or only the frame's
     * size once it has no children.
     */
    private static void printSpinner(FrameLayout content)
    {
        if (content.getChildCount() == 0) {
            System.out.println("spinner removed from content " + content.getWidth() + "x" + content.getHeight());
        }
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
            System.out.println("spinner " + (child.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                    + ", " + params.width + "x" + params.height + " at " + params.leftMargin + "," + params.topMargin
                    + " in content " + content.getWidth() + "x" + content.getHeight());
        }
    }
}
