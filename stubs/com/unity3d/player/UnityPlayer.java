// Stand-in for Unity's player, for the tests and the example only: it holds just the running
// activity that Plugin looks up. In a game, Unity's own class is there.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
