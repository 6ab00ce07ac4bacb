package com.zalvovan.talk;

import com.google.protobuf.nano.MessageNano;
import com.zalvovan.TestSupport;
import com.zalvovan.core.nano.BasePacket;
import com.zalvovan.core.nano.SessionInfo;
import com.zalvovan.talk.nano.SignInReq;
import com.zalvovan.talk.nano.UserInfo;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Another player's device in the talk tests: signs in to the game server with its own device
 * key, opens its own TCP session to the talk server, signs it in and then signs in to talk, as the
 * app does. Requests are sent with the nano classes; every packet received is kept until taken.
 */
class SecondDevice implements AutoCloseable {
    final String playerID;
    final String sid;
    private final Socket socket = new Socket("127.0.0.1", 18090);
    private final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
    private final List<BasePacket> received = new CopyOnWriteArrayList<>();
    private long sequence;

    SecondDevice() throws Exception {
        this(null);
    }

    /**
     * A device of the given player, or of a new player when playerID is null.
     */
    SecondDevice(String playerID) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:18080/signin").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream body = http.getOutputStream()) {
            body.write(("gameCode=KOF&deviceKey=" + UUID.randomUUID()
                    + (playerID == null ? "" : "&playerId=" + playerID)).getBytes(StandardCharsets.UTF_8));
        }
        JSONObject signIn = new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        this.playerID = signIn.getString("playerId");

        Thread reader = new Thread(this::read);
        reader.setDaemon(true);
        reader.start();
        SessionInfo session = new SessionInfo();
        session.gameCode = "KOF";
        session.pid = this.playerID;
        session.token = signIn.getString("gameToken");
        send("session", 1, session);
        sid = SessionInfo.parseFrom(take(2).payload).sid;
        send(1000, new SignInReq());
        take(1001);
    }

    /**
     * The user named by game code and player ID, as the app names users.
     */
    static UserInfo user(String playerID) {
        UserInfo user = new UserInfo();
        user.session = new SessionInfo[] {new SessionInfo()};
        user.session[0].gameCode = "KOF";
        user.session[0].pid = playerID;
        return user;
    }

    void send(int msgType, MessageNano request) throws IOException {
        send("talk", msgType, request);
    }

    private synchronized void send(String serviceCode, int msgType, MessageNano request) throws IOException {
        BasePacket packet = new BasePacket();
        packet.serviceCode = serviceCode;
        packet.msgType = msgType;
        packet.sequence = ++sequence;
        packet.payload = MessageNano.toByteArray(request);
        byte[] bytes = MessageNano.toByteArray(packet);
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
    }

    /**
     * Waits for the first kept packet of that msgType (running the main looper meanwhile) and
     * takes it.
     */
    BasePacket take(int msgType) {
        TestSupport.await(() -> find(msgType) != null);
        BasePacket packet = find(msgType);
        received.remove(packet);
        return packet;
    }

    boolean has(int msgType) {
        return find(msgType) != null;
    }

    private BasePacket find(int msgType) {
        for (BasePacket packet : received) {
            if (packet.msgType == msgType) {
                return packet;
            }
        }
        return null;
    }

    private void read() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                received.add(BasePacket.parseFrom(bytes));
            }
        } catch (IOException e) {
            // closed
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
