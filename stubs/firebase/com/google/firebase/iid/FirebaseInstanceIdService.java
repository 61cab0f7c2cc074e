// Stand-in for Firebase's FirebaseInstanceIdService, which no served package holds any more:
// a Service whose onTokenRefresh the push host calls when this install's token changes.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
