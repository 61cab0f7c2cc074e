package com.sylavik.montesquiu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import townserver.TownServer;

// Starts the app as a launcher does, beside the town server stand-in, and prints its buttons' labels.
// Not part of the test run: README tells how to run it.
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        HttpsServer server = TownServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        for (View button : screen.findViewById(android.R.id.content).getTouchables()) {
            System.out.println(((Button) button).getText());
        }
        server.stop(0);
    }
}
