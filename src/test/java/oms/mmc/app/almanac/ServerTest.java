/*
 * Gives its test subclasses one StandInServer per test class and points the app's base URL at that
 * server before each test.
 */
package oms.mmc.app.almanac;

import java.io.File;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import oms.mmc.app.almanac.util.AlmanacConfig;
import standin.StandInServer;

/**
 * Base of the tests that talk to the stand-in server: one server for the test class, on a free port, and the
 * app's base-URL setting pointed at it before each test.
 */
public abstract class ServerTest {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 asks for any free port. Data is read from stubs/server/data, relative to the
        // working directory.
        server = StandInServer.start(0, new File("stubs/server/data"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        // Runs before every test method, after the class-wide server has started.
        AlmanacConfig.setBaseUrl(server.baseUrl());
    }
}
