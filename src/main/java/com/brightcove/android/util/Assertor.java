/*
 * Throws IllegalArgumentException with the message when the condition is false; otherwise it does
 * nothing.
 */
package com.brightcove.android.util;

public class Assertor {

    public static void assertTrue(boolean pCondition, String pMessage) {
        if (!pCondition) {
            throw new IllegalArgumentException(pMessage);
        }
    }
}
