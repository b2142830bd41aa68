/*
 * STAND-IN for com.unity3d.player.UnityPlayerActivity, the Unity host's main activity, which is not
 * served. A plain Activity: the SDK only names it as the fallback target of a notification tap.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
