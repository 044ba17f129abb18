/*
 * Shows and hides an indeterminate progress spinner over the content FrameLayout of the Activity
 * given to the constructor. The constructor stores that Activity and frame in static fields.
 * startActivityIndicator records position, style and scale, then on the UI thread builds the
 * spinner once, adds it and shows it. stopActivityIndicator hides and removes it so the next start
 * rebuilds it. Both do nothing when the context is not an Activity.
 */
package com.tordavan.nativeplugin;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

// *ANDROID SPECIFIC CODE*
public class ActivityIndicatorView
{
    /**
     * Static, so a later constructor call replaces the context, Activity and frame for every
     * existing instance, while each instance keeps its own mProgress.
     */
    private static Context mContext;
    private static Activity mActivity;
    private static FrameLayout mFrameLayout;
    private ProgressBar mProgress;

    /**
     * Last values passed to startActivityIndicator, read later by the UI-thread runnable; x and y
     * are fractions of the frame size, so 0.5 is the middle.
     */
    private int nativeActivityIndicatorStyle;
    private float nativeActivityIndicatorScale;
    private float nativeActivityScreenX;
    private float nativeActivityScreenY;

    public ActivityIndicatorView(ContextWrapper context)
    {
        // Initializing Context
        mContext = context;

        // Initializing FrameLayout
        if (mContext != null && mContext instanceof Activity) {
            mActivity = (Activity) mContext;
            View decorView = mActivity.getWindow().getDecorView();
            View rootView = decorView.findViewById(android.R.id.content);
            if (rootView != null && rootView instanceof FrameLayout) {
                mFrameLayout = (FrameLayout) rootView;
            }

        } else {
            mActivity = null;
            mFrameLayout = null;
        }

        nativeActivityIndicatorStyle = 0;
        nativeActivityIndicatorScale = 1.0f;
        nativeActivityScreenX = 0.5f;
        nativeActivityScreenY = 0.5f;
    }

    private void runOnUiThread(Runnable runnable)
    {
        if (mActivity != null) {
            mActivity.runOnUiThread(runnable);
        }
    }

    /**
     * Values are stored even when no frame exists; if a spinner is already present, the new
     * position, style and scale are not applied until a stop removes it.
     */
    public void startActivityIndicator(float x, float y, int style, float scale)
    {
        nativeActivityIndicatorStyle = style;
        nativeActivityIndicatorScale = scale;
        nativeActivityScreenX = x;
        nativeActivityScreenY = y;

        if (mFrameLayout != null) {
            runOnUiThread(new Runnable() {

                public void run() {
                    // Only the first start after construction or after a stop builds the view; a
                    // style index outside 0 to 3 throws ArrayIndexOutOfBoundsException on the UI
                    // thread.
                    if (mProgress == null) {
                        // Style index selects one of the built-in progress bar styles
                        int style = (new int[] {
                                android.R.attr.progressBarStyleLarge,
                                android.R.attr.progressBarStyleSmall,
                                android.R.attr.progressBarStyleLargeInverse,
                                android.R.attr.progressBarStyleSmallInverse
                        })[nativeActivityIndicatorStyle];

                        mProgress = new ProgressBar(mContext, null, style);
                        mProgress.setIndeterminate(true);

                        float activityIndicatorWidthFraction = 0.07f;
                        float activityIndicatorHeightFraction = 0.07f;

                        // Before the frame has been laid out these are 0, giving a zero-sized
                        // spinner at the top-left corner.
                        int width = mFrameLayout.getWidth();
                        int height = mFrameLayout.getHeight();
                        // Width uses frame width and height uses frame height, so with a 1000 by
                        // 600 frame and scale 1 the spinner is 70 by 42, not square.
                        int activityIndicatorWidth =
                                (int) (width * activityIndicatorWidthFraction
                                * nativeActivityIndicatorScale);
                        int activityIndicatorHeight =
                                (int) (height * activityIndicatorHeightFraction
                                * nativeActivityIndicatorScale);
                        // Centres the bar on x: with x 0.5 and width 70 this is 500 - 35 = 465.
                        // Margins are already relative to the frame.
                        int activityIndicatorX = (int) (width * nativeActivityScreenX)
                                - activityIndicatorWidth / 2;
                        int activityIndicatorY = (int) (height * nativeActivityScreenY)
                                - activityIndicatorHeight / 2;

                        FrameLayout.LayoutParams layoutActivityIndicator =
                                new FrameLayout.LayoutParams(
                                        activityIndicatorWidth,
                                        activityIndicatorHeight);
                        layoutActivityIndicator.setMargins(
                                activityIndicatorX,
                                activityIndicatorY,
                                activityIndicatorX + activityIndicatorWidth,
                                activityIndicatorY + activityIndicatorHeight);
                        mFrameLayout.addView(mProgress,
                                layoutActivityIndicator);
                    }

                    // Runs on every start, so a repeated start re-shows the existing spinner and
                    // raises it above views added later.
                    mProgress.setVisibility(View.VISIBLE);
                    mFrameLayout.bringChildToFront(mProgress);
                }

            });
        }
    }

    public void stopActivityIndicator()
    {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                // The null check makes repeated stops harmless, and clearing mProgress lets the
                // next start rebuild the view with fresh parameters.
                if (mProgress != null) {
                    mProgress.setVisibility(View.GONE);
                    mFrameLayout.removeView(mProgress);
                    mProgress = null;
                }
            }
        });
    }
}
