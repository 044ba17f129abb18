/*
 * Checks that FontCache loads a font from an activity's assets, and that a missing file or a null
 * context yields null.
 */
package com.github.brasaza.unitysysfont;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontCacheTest {

    @Test
    public void loadsAssetFontsCachedByFileName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Typeface font = FontCache.get("Fonts/DejaVuSansMono.ttf", activity);
        assertNotNull(font);
        // The same object comes back for another directory and a backslash separator, so the cache
        // is keyed on the bare file name.
        assertSame(font, FontCache.get("elsewhere\\DejaVuSansMono.ttf", activity));

        assertNull(FontCache.get("Fonts/Missing.ttf", activity));
        assertNull(FontCache.get("Fonts/DejaVuSansMono.ttf", null));
    }
}
