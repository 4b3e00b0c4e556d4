package com.fenberia.callforwarder.core;

/**
 * Result codes of the SMS commands: 0 on success, negative on failure.
 */
public class ResultCheck {

    public static boolean isZero(int result) {
        return result == 0;
    }

    public static boolean isNonZero(int result) {
        return result != 0;
    }
}
