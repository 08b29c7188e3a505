// Stands in for Firebase Auth, a sign-in service that is not rebuilt here: anonymous sign-in always
// succeeds with a fresh random uid, which stays the current user for the rest of the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Null until a sign-in succeeds. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
        return Tasks.forResult(new AuthResult() {
        });
    }
}
