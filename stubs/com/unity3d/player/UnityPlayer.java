// Stand-in for the Unity engine's UnityPlayer (Unity's classes.jar): only UnitySendMessage.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers messages to the game's scripts. Here each message is printed and kept, oldest first,
 * so that tests and the example can read what the SDK sent.
 */
public class UnityPlayer {
    /** One message: the receiving game object, its method and the text. */
    public record Message(String object, String method, String message) {
    }

    /** Every message sent so far. */
    public static final List<Message> MESSAGES = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String object, String method, String message) {
        System.out.println("UnitySendMessage " + object + "." + method + ": " + message);
        MESSAGES.add(new Message(object, method, message));
    }
}
