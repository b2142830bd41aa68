package com.zenbevo.oinkey;

/**
 * Listener the host registers with {@link Oinkey#addSubscriber(OinKeySubscribe)}. It gets every
 * message the SDK sends to Unity, before Unity does.
 */
public interface OinKeySubscribe {
    /**
     * @param event   the Unity method name the message is meant for, e.g. "getMessage"
     * @param message the JSON text of the message
     */
    void onMessage(String event, String message);
}
