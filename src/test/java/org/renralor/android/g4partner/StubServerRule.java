package org.renralor.android.g4partner;

import android.content.BroadcastReceiver;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.renralor.android.g4partner.connection.ConnUtils;

import stubserver.StubServer;

/**
 * Starts the stub server in-process on a free port for one test and points ConnUtils at it. The
 * app-wide LocalBroadcastManager outlives a test, so the receivers that an earlier test's screens
 * and services left registered are dropped first; else a late broadcast from that test reaches them.
 */
public class StubServerRule extends ExternalResource {

    private StubServer server;

    @Override
    protected void before() throws Throwable {
        dropLeftoverReceivers();
        server = new StubServer(0);
        ConnUtils.setServerUrl("http://localhost:" + server.getPort());
    }

    @Override
    protected void after() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static void dropLeftoverReceivers() throws ReflectiveOperationException {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        LocalBroadcastManager left = (LocalBroadcastManager) instance.get(null);
        if (left == null) {
            return;
        }
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        Field pending = LocalBroadcastManager.class.getDeclaredField("mPendingBroadcasts");
        receivers.setAccessible(true);
        pending.setAccessible(true);
        Map<BroadcastReceiver, ?> registered = (Map<BroadcastReceiver, ?>) receivers.get(left);
        synchronized (registered) {
            for (BroadcastReceiver receiver : new ArrayList<>(registered.keySet())) {
                left.unregisterReceiver(receiver);
            }
            ((ArrayList<?>) pending.get(left)).clear();
        }
        instance.set(null, null);
    }

    public StubServer getServer() {
        return server;
    }
}
