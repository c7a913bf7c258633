/*
 * Returns a random version 4 UUID as its 36-character string.
 */
package com.lormetec.wrongbook.utils;

import java.util.UUID;

public class UUIDUtil {
    public static String getRandomUUID() {
        return UUID.randomUUID().toString();
    }
}
