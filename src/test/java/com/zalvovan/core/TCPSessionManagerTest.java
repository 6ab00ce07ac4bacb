/*
 * Robolectric tests of TCPSessionManager. The first waits for the TCP session to reach state 3
 * after the HTTP sign-in and checks the server's session info against the player. The second acts
 * as the server itself over a raw socket, then closes it. Each frame it reads or writes is a
 * 4-byte big-endian length followed by that many bytes of a serialized BasePacket.
 */
package com.zalvovan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.google.protobuf.nano.MessageNano;
import com.zalvovan.TestSupport;
import com.zalvovan.core.nano.BasePacket;
import com.zalvovan.core.nano.SessionInfo;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.stub.GameServer;
import com.zalvovan.stub.TalkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TCPSessionManagerTest {
    private SessionImpl session;

    /**
     * Starts the session as the activity does and signs in once more as this test's device (the
     * session may have started in an earlier test).
     */
    @Before
    public void start() {
        GameServer.start();
        TalkServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.getInstance().setActivity(activity);
        session = SessionImpl.getInstance();
        TestSupport.await(() -> session.getGameToken() != null);
        // Clearing the token and calling onInitialized forces a fresh sign-in, so the wait that
        // follows ends only on this test's new token.
        session.setGameToken(null);
        session.onInitialized();
        TestSupport.await(() -> session.getGameToken() != null);
    }

    @Test
    public void signsInOverTcpAfterHttpSignIn() {
        // Session info is fetched only after the state reaches 3.
        TestSupport.await(() -> TCPSessionManager.getInstance().getSessionState() == 3);

        SessionInfo info = TCPSessionManager.getInstance().getSessionInfoFromServer();
        assertEquals(session.getPlayerID(), info.pid);
        assertFalse(info.sid.isEmpty());
    }

    @Test
    public void packetsGoToTheirPluginAndCloseReachesOnDisconnected() throws Exception {
        final List<String> calls = new CopyOnWriteArrayList<>();
        // getServiceCode answers "test", which matches the packet's serviceCode below. Every other
        // call is logged by method name, with the packet's msgType after a colon when the call has
        // an argument.
        ITCPSession plugin = (ITCPSession) Proxy.newProxyInstance(ITCPSession.class.getClassLoader(),
                new Class<?>[] {ITCPSession.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getServiceCode")) {
                        return "test";
                    }
                    // The first argument is cast to BasePacket whenever the call has any.
                    calls.add(method.getName() + (args == null ? "" : ":" + ((BasePacket) args[0]).msgType));
                    return null;
                });

        // Port 0 lets the system pick a free port on the loopback address; the backlog is 1.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            TCPSessionManager.getInstance().connect("127.0.0.1:" + server.getLocalPort());
            // The plugin is added before the server writes anything, so the packet sent below can
            // be delivered to it.
            TCPSessionManager.getInstance().addPlugin(plugin);
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] signIn = new byte[in.readInt()];
                in.readFully(signIn);
                // The first frame the client sends must have msgType 1.
                assertEquals(1, BasePacket.parseFrom(signIn).msgType);

                BasePacket packet = new BasePacket();
                packet.serviceCode = "test";
                packet.msgType = 7;
                byte[] bytes = MessageNano.toByteArray(packet);
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.writeInt(bytes.length);
                out.write(bytes);
                // Leaving the try blocks closes the socket and the server, which should end the
                // session.
                out.flush();
            }
        }

        TestSupport.await(() -> calls.contains("onDisconnected"));
        // The exact list proves the order: the packet arrives before the disconnect, and no other
        // logged call happens.
        assertEquals(Arrays.asList("onReceived:7", "onDisconnected"), calls);
        assertEquals(0, TCPSessionManager.getInstance().getSessionState());
    }
}
