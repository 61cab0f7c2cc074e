// Stand-in for Firebase's FirebaseInstanceId: the real token is issued by Google's servers,
// which can't be had here, so this one issues a random token, the same for the life of the install.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
