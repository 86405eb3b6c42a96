// Stand-in for Firebase Realtime Database: a location in the database file.
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path);
    }
}
