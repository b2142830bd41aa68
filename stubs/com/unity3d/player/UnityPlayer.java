/*
 * STAND-IN for com.unity3d.player.UnityPlayer of the Unity Android player (classes.jar of the Unity
 * host), which is not served. Only the member this SDK calls is here. It is not Unity's code: each
 * message is logged and kept in a list, so a run (or a test) can read what the SDK sent.
 */
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    private static final String TAG = "UnityPlayer";

    /**
     * Every message sent, in order, as {gameObject, method, message}.
     */
    public static final List<String[]> sent = Collections.synchronizedList(new ArrayList<String[]>());

    /**
     * In Unity, calls method on the named GameObject with message. Here: records and logs it.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        sent.add(new String[]{gameObject, method, message});
        String line = "UnitySendMessage(" + gameObject + ", " + method + "): " + message;
        System.out.println(line);
        Log.i(TAG, line);
    }
}
