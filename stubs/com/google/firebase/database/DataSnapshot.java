// Stand-in for Firebase Realtime Database: the value read at a location.
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    // A Map for an object, a List for an array, a Long or Double for a number, a String, a Boolean, or null.
    public Object getValue() {
        return value;
    }
}
