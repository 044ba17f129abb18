package com.tordavan.nativeplugin;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class NativePlugin
{
    // The activity the plug-in runs in, as Unity keeps it
    public static Activity getActivity()
    {
        return UnityPlayer.currentActivity;
    }
}
