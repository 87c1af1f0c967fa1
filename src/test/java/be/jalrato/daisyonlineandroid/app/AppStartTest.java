/*
 * Two Robolectric startup tests. One checks the application class, its configuration and the two
 * servers already in the database. The other builds the splash screen and polls until it starts
 * onboarding.
 */
package be.jalrato.daisyonlineandroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.ui.activity.OnBoardingActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.SplashActivity;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program's start: App (from the manifest), then the launcher, SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appReadsConfigServersAndDatabase() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertTrue(Application.getInstance().getConfig().supportsEpubs());

        List<Server> servers = DatabaseManager.getInstance().queryAll(Server.class);
        assertEquals(2, servers.size());
        assertEquals("http://localhost:8765/daisy/service", servers.get(0).getUrl());
    }

    @Test
    public void firstStartGoesToOnboardingAfterTheUpdateCheckFails() throws InterruptedException {
        // Unlike StartApp, setup runs the splash screen's full lifecycle.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = null;
        // Polls up to 100 times with 50 ms sleeps, about five seconds, before the assertion below
        // fails on a null intent.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            // The sleep gives other threads time to work, and idling the main looper then runs
            // what they posted to it.
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
    }
}
