// Stand-in for Amazon In-App Purchasing v1, which no registry here serves: only what the app calls.
package com.amazon.inapp.purchasing;

public class Offset {
    private final String value;

    private Offset(String value) {
        this.value = value;
    }

    public static Offset fromString(String value) {
        return new Offset(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
