// Stand-in for Firebase Auth: anonymous sign-in on this device, which always succeeds.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        if (currentUser == null) {
            // A random uid kept in memory only; real Firebase persists the user.
            currentUser = new FirebaseUser(UUID.randomUUID().toString(), true);
        }
        return Tasks.forResult(new AuthResult(currentUser));
    }
}
