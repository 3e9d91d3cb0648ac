package com.norvirel.app.testsupport;

import com.norvirel.server.DealerServer;

import org.junit.rules.ExternalResource;

/**
 * Starts the dealer-server replacement in-process with fresh state for each test and points the
 * app at it through the car.server system property.
 */
public class ServerRule extends ExternalResource {
    private final int port;
    private DealerServer server;

    /** Free port. */
    public ServerRule() {
        // 0 lets the server bind any free port, and getPort() then reports the one bound.
        this(0);
    }

    public ServerRule(int port) {
        this.port = port;
    }

    @Override
    protected void before() throws Throwable {
        server = new DealerServer(port);
        server.start();
        // This is read after start(), so a port of 0 is already resolved to the bound one.
        System.setProperty("car.server", "http://localhost:" + server.getPort());
    }

    @Override
    protected void after() {
        server.stop();
        // Cleared so that a later test never reaches a stopped server through a stale property.
        System.clearProperty("car.server");
    }

    public DealerServer server() {
        return server;
    }
}
