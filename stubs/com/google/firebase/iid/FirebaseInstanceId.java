/*
 * Stand-in for Firebase's FirebaseInstanceId (messaging service; the real one needs Google's
 * servers). A token is made once and kept until deleteInstanceId drops it.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.call(() -> {
            String current = token();
            return () -> current;
        });
    }

    private synchronized String token() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }

    /**
     * Only the local token is cleared, so the next getInstanceId makes a new one; no server is
     * called.
     */
    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
