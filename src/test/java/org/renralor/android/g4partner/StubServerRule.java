package org.renralor.android.g4partner;

import org.junit.rules.ExternalResource;

import org.renralor.android.g4partner.connection.ConnUtils;

import stubserver.StubServer;

/**
 * Starts the stub server in-process on a free port for one test and points ConnUtils at it.
 */
public class StubServerRule extends ExternalResource {

    private StubServer server;

    @Override
    protected void before() throws Throwable {
        server = new StubServer(0);
        ConnUtils.setServerUrl("http://localhost:" + server.getPort());
    }

    @Override
    protected void after() {
        server.stop();
    }

    public StubServer getServer() {
        return server;
    }
}
