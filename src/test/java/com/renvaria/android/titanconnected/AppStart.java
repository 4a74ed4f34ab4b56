package com.renvaria.android.titanconnected;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the Application and the launcher from the manifest, under Robolectric, with the main looper
 * running; every screen the app opens is followed and a PNG of each is written to target/screens/.
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void firstRunOpensItsScreens() throws Exception {
        AppRun run = AppRun.phone();
        try {
            Activity screen = run.launch();
            System.out.println("start: " + run.shoot(screen));
            for (Activity next = run.follow(screen); next != null; next = run.follow(screen)) {
                System.out.println("start: " + run.shoot(next));
                screen = next;
            }
            assertNotNull(screen);
        } finally {
            run.close();
        }
    }
}
