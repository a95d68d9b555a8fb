package com.quataro.tkozove.model;

import java.util.UUID;

public class GUID {
    /**
     * Returns a random 36-character UUID string, used as the CallInstance index.
     */
    public static String Random() {
        // Creating a random UUID (Universally unique identifier).
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }
}
