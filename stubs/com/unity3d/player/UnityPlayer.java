// Stand-in for Unity's player, the host program that loads this plug-in and brings the real class.
// It holds only what the plug-in reads: the activity the game runs in, set by the host.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
    public static Activity currentActivity;
}
