// Stand-in for the talk server: the TCP session server (session sign-in) and the talk service
// behind it, in memory.
package com.zalvovan.stub;

import com.google.protobuf.nano.MessageNano;
import com.zalvovan.core.nano.BasePacket;
import com.zalvovan.core.nano.SessionInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * TCP on 127.0.0.1:18090. Each frame is a 4-byte big-endian length and then the BasePacket
 * bytes. Service code "session", msgType 1 is the session sign-in: its SessionInfo's token is
 * checked with GameServer.checkToken, and the reply (msgType 2) carries the SessionInfo with the
 * connection's sid on success, without it on failure. Service code "talk" goes to TalkService.
 * Replies carry their request's sequence.
 */
public class TalkServer {
    public static final int PORT = 18090;

    private static TalkServer instance;

    private final ServerSocket serverSocket;
    private final AtomicLong lastSid = new AtomicLong();
    /** Every open connection. */
    final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final TalkService talkService = new TalkService(this);

    /**
     * One client connection. session is set by a successful session sign-in, talkSignedIn by the
     * talk sign-in.
     */
    static class Connection {
        final Socket socket;
        final String sid;
        private final DataOutputStream out;
        SessionInfo session;
        boolean talkSignedIn;

        Connection(Socket socket, String sid) throws IOException {
            this.socket = socket;
            this.sid = sid;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        /**
         * Sends one frame. A failed write closes the socket, which ends the connection.
         */
        void send(String serviceCode, int msgType, long sequence, MessageNano payload) {
            BasePacket packet = new BasePacket();
            packet.serviceCode = serviceCode;
            packet.msgType = msgType;
            packet.sequence = sequence;
            packet.payload = MessageNano.toByteArray(payload);
            byte[] data = MessageNano.toByteArray(packet);
            try {
                synchronized (out) {
                    out.writeInt(data.length);
                    out.write(data);
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static synchronized TalkServer start() {
        if (instance == null) {
            try {
                instance = new TalkServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    private TalkServer() throws IOException {
        serverSocket = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::accept, "TalkServer");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Sends an operator notice (talk msgType 8002) to every talk-signed-in session.
     */
    public void pushNotice(String text) {
        talkService.pushNotice(text);
    }

    private void accept() {
        while (true) {
            try {
                Socket socket = serverSocket.accept();
                final Connection connection = new Connection(socket, "sid" + lastSid.incrementAndGet());
                connections.add(connection);
                Thread thread = new Thread(() -> read(connection), "TalkServer " + connection.sid);
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Reads frames until the socket closes, then drops the connection.
     */
    private void read(Connection connection) {
        try {
            DataInputStream in = new DataInputStream(connection.socket.getInputStream());
            while (true) {
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                BasePacket packet = BasePacket.parseFrom(data);
                if ("session".equals(packet.serviceCode) && packet.msgType == 1) {
                    signIn(connection, packet);
                } else if ("talk".equals(packet.serviceCode)) {
                    talkService.onPacket(connection, packet);
                }
            }
        } catch (IOException e) {
            // The client closed the socket or sent a broken frame.
        } finally {
            connections.remove(connection);
            talkService.onClosed(connection);
            connection.close();
        }
    }

    private void signIn(Connection connection, BasePacket packet) throws IOException {
        SessionInfo request = SessionInfo.parseFrom(packet.payload);
        SessionInfo reply = new SessionInfo();
        reply.gameCode = request.gameCode;
        reply.pid = request.pid;
        reply.cid = request.cid;
        if (GameServer.checkToken(request.pid, request.token)) {
            reply.sid = connection.sid;
            connection.session = reply;
        }
        connection.send("session", 2, packet.sequence, reply);
    }
}
