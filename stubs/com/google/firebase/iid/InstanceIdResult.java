/* Stand-in for Firebase's InstanceIdResult (messaging service). */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
