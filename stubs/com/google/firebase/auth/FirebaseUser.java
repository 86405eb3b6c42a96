// Stand-in for Firebase Auth: a signed-in user.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;
    private final boolean anonymous;

    FirebaseUser(String uid, boolean anonymous) {
        this.uid = uid;
        this.anonymous = anonymous;
    }
}
