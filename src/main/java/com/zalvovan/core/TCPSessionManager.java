package com.zalvovan.core;

import android.text.TextUtils;

import com.google.protobuf.nano.MessageNano;
import com.zalvovan.Log;
import com.zalvovan.core.nano.BasePacket;
import com.zalvovan.core.nano.SessionInfo;
import com.zalvovan.plugin.ITCPSession;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The TCP session the plugins share. Each frame on the socket is a 4-byte big-endian length and
 * then a BasePacket. After connecting it signs in with serviceCode "session", msgType 1 and a
 * SessionInfo of gameCode, pid and token; the reply, msgType 2, carries the SessionInfo with a sid
 * on success. Every other packet goes to the plugin registered under its serviceCode.
 * State: 0 not connected, 1 connecting, 2 connected, 3 signed in.
 */
public class TCPSessionManager {
    private static final String TAG = TCPSessionManager.class.getSimpleName();
    private static final TCPSessionManager instance = new TCPSessionManager();

    private final Map<String, ITCPSession> plugins = new ConcurrentHashMap<>();

    private Socket socket;
    private DataOutputStream out;
    private volatile int sessionState;
    private volatile SessionInfo sessionInfo;

    public static TCPSessionManager getInstance() {
        return instance;
    }

    void addPlugin(ITCPSession plugin) {
        plugins.put(plugin.getServiceCode(), plugin);
    }

    Collection<ITCPSession> getPlugins() {
        return plugins.values();
    }

    public int getSessionState() {
        return sessionState;
    }

    /**
     * The SessionInfo of the last successful sign-in reply; null while not signed in.
     */
    public SessionInfo getSessionInfoFromServer() {
        return sessionInfo;
    }

    /**
     * Connects to "host:port" and signs in on a new thread, which then reads until the socket
     * closes. A connection still open is closed first, and the plugins are told of it.
     */
    void connect(String hostPort) {
        final String host = hostPort.substring(0, hostPort.lastIndexOf(':'));
        final int port = Integer.parseInt(hostPort.substring(hostPort.lastIndexOf(':') + 1));

        Socket oldSocket;
        synchronized (this) {
            oldSocket = socket;
        }
        if (oldSocket != null) {
            close(oldSocket);
        }

        final Socket newSocket = new Socket();
        synchronized (this) {
            socket = newSocket;
            sessionState = 1;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    newSocket.connect(new InetSocketAddress(host, port));
                    synchronized (TCPSessionManager.this) {
                        if (socket != newSocket) {
                            throw new IOException("replaced by a newer connect");
                        }
                        out = new DataOutputStream(new BufferedOutputStream(newSocket.getOutputStream()));
                        sessionState = 2;
                    }
                    signIn();

                    DataInputStream in = new DataInputStream(newSocket.getInputStream());
                    while (true) {
                        byte[] bytes = new byte[in.readInt()];
                        in.readFully(bytes);
                        onPacket(newSocket, BasePacket.parseFrom(bytes));
                    }
                } catch (IOException e) {
                    Log.w(TAG, "socket closed: " + e);
                }
                close(newSocket);
            }
        }).start();
    }

    /**
     * Writes one frame; dropped, with a warning, while no connection is open.
     */
    public void send(BasePacket packet) {
        byte[] bytes = MessageNano.toByteArray(packet);
        synchronized (this) {
            if (out == null) {
                Log.w(TAG, "send: not connected");
                return;
            }
            try {
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                Log.w(TAG, "send: " + e);
            }
        }
    }

    private void signIn() {
        SessionInfo info = new SessionInfo();
        info.gameCode = ConfigurationImpl.getInstance().getGameCode();
        info.pid = SessionImpl.getInstance().getPlayerID();
        info.token = SessionImpl.getInstance().getGameToken();

        BasePacket packet = new BasePacket();
        packet.serviceCode = "session";
        packet.msgType = 1;
        packet.payload = MessageNano.toByteArray(info);
        send(packet);
    }

    /**
     * Packets still read from a socket that a newer connect replaced are dropped.
     */
    private void onPacket(Socket from, BasePacket packet) throws IOException {
        synchronized (this) {
            if (socket != from) {
                return;
            }
        }
        if ("session".equals(packet.serviceCode)) {
            if (packet.msgType != 2) {
                Log.w(TAG, "session msgType " + packet.msgType + " dropped");
                return;
            }
            SessionInfo info = SessionInfo.parseFrom(packet.payload);
            if (TextUtils.isEmpty(info.sid)) {
                Log.e(TAG, "session sign-in refused");
                return;
            }
            sessionInfo = info;
            sessionState = 3;
            for (ITCPSession plugin : plugins.values()) {
                plugin.onSessionSignInCompleted();
            }
            return;
        }

        ITCPSession plugin = plugins.get(packet.serviceCode);
        if (plugin == null) {
            Log.w(TAG, "no plugin for serviceCode " + packet.serviceCode);
            return;
        }
        plugin.onReceived(packet);
    }

    /**
     * Closes a socket; if it was the current one the state goes back to 0 and every plugin's
     * onDisconnected is called.
     */
    private void close(Socket closing) {
        boolean current;
        synchronized (this) {
            current = socket == closing;
            if (current) {
                socket = null;
                out = null;
                sessionState = 0;
                sessionInfo = null;
            }
        }
        try {
            closing.close();
        } catch (IOException e) {
            Log.w(TAG, "close: " + e);
        }
        if (current) {
            for (ITCPSession plugin : plugins.values()) {
                plugin.onDisconnected();
            }
        }
    }
}
