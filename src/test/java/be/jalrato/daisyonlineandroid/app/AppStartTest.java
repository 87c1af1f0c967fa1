package be.jalrato.daisyonlineandroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program's start: App, from the manifest. */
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
}
