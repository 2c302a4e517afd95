/* Stand-in for Firebase Auth's FirebaseUser (sign-in service): each ID token is newly issued. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    /**
     * forceRefresh is ignored, and each call issues a new unsigned token.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.call(() -> new GetTokenResult(uid + "." + UUID.randomUUID()));
    }
}
