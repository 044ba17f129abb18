/*
 * Tests ActivityIndicatorView against an activity's content frame: starting adds one indeterminate
 * ProgressBar sized and placed from fractions of the frame, and stopping hides and removes it. A
 * context that is not itself an Activity leaves the frame untouched.
 */
package com.tordavan.nativeplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityIndicatorViewTest
{
    @Test
    public void startShowsSizedSpinnerAndStopRemovesIt()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = activity.findViewById(android.R.id.content);
        ActivityIndicatorView indicator = new ActivityIndicatorView(activity);

        // The assertions read these as a centre 25% across and 75% down and a size scale of 2; the
        // third argument is not checked.
        indicator.startActivityIndicator(0.25f, 0.75f, 1, 2.0f);

        assertEquals(1, content.getChildCount());
        ProgressBar bar = (ProgressBar) content.getChildAt(0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(bar.isIndeterminate());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bar.getLayoutParams();
        // Each side is 7% of the frame's side times the scale, truncated; a 480-wide frame gives
        // (int)(480 * 0.07 * 2) = 67.
        int width = (int) (content.getWidth() * 0.07f * 2.0f);
        int height = (int) (content.getHeight() * 0.07f * 2.0f);
        assertTrue(width > 0);
        assertEquals(width, params.width);
        assertEquals(height, params.height);
        // The margins centre the spinner on the point: the point minus half the size, with integer
        // halving.
        assertEquals((int) (content.getWidth() * 0.25f) - width / 2, params.leftMargin);
        assertEquals((int) (content.getHeight() * 0.75f) - height / 2, params.topMargin);

        indicator.stopActivityIndicator();
        // Stopping both sets GONE and detaches the bar from the frame.
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void contextThatIsNoActivityDoesNothing()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A ContextWrapper around the activity is no Activity, so start and stop must add nothing.
        ActivityIndicatorView indicator = new ActivityIndicatorView(new ContextWrapper(activity));

        indicator.startActivityIndicator(0.5f, 0.5f, 0, 1.0f);
        indicator.stopActivityIndicator();

        assertEquals(0, ((FrameLayout) activity.findViewById(android.R.id.content)).getChildCount());
    }
}
