// Stand-in for the talk server's talk service (service code "talk"), in memory; TalkServer
// carries its frames.
package com.zalvovan.stub;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.zalvovan.core.nano.BasePacket;
import com.zalvovan.core.nano.SessionInfo;
import com.zalvovan.stub.TalkServer.Connection;
import com.zalvovan.talk.nano.ChannelChatNtf;
import com.zalvovan.talk.nano.ChannelChatReq;
import com.zalvovan.talk.nano.ChannelChatRes;
import com.zalvovan.talk.nano.ChannelID;
import com.zalvovan.talk.nano.ChatNtf;
import com.zalvovan.talk.nano.ChatReq;
import com.zalvovan.talk.nano.ChatRes;
import com.zalvovan.talk.nano.CreateRoomNtf;
import com.zalvovan.talk.nano.CreateRoomReq;
import com.zalvovan.talk.nano.CreateRoomRes;
import com.zalvovan.talk.nano.GetJoinedChannelsReq;
import com.zalvovan.talk.nano.GetJoinedChannelsRes;
import com.zalvovan.talk.nano.GetJoinedRoomIdsReq;
import com.zalvovan.talk.nano.GetJoinedRoomIdsRes;
import com.zalvovan.talk.nano.GetMessagesReq;
import com.zalvovan.talk.nano.GetMessagesRes;
import com.zalvovan.talk.nano.GetRoomInfoReq;
import com.zalvovan.talk.nano.GetRoomInfoRes;
import com.zalvovan.talk.nano.InviteNtf;
import com.zalvovan.talk.nano.InviteReq;
import com.zalvovan.talk.nano.InviteRes;
import com.zalvovan.talk.nano.JoinChannelNtf;
import com.zalvovan.talk.nano.JoinChannelReq;
import com.zalvovan.talk.nano.JoinChannelRes;
import com.zalvovan.talk.nano.JoinRoomNtf;
import com.zalvovan.talk.nano.JoinRoomReq;
import com.zalvovan.talk.nano.JoinRoomRes;
import com.zalvovan.talk.nano.LeaveChannelNtf;
import com.zalvovan.talk.nano.LeaveChannelReq;
import com.zalvovan.talk.nano.LeaveChannelRes;
import com.zalvovan.talk.nano.LeaveRoomNtf;
import com.zalvovan.talk.nano.LeaveRoomReq;
import com.zalvovan.talk.nano.LeaveRoomRes;
import com.zalvovan.talk.nano.Message;
import com.zalvovan.talk.nano.ModifyJoinInfoReq;
import com.zalvovan.talk.nano.ModifyJoinInfoRes;
import com.zalvovan.talk.nano.ModifyRoomInfoNtf;
import com.zalvovan.talk.nano.ModifyRoomInfoReq;
import com.zalvovan.talk.nano.ModifyRoomInfoRes;
import com.zalvovan.talk.nano.ModifyUserNtf;
import com.zalvovan.talk.nano.ModifyUserReq;
import com.zalvovan.talk.nano.ModifyUserRes;
import com.zalvovan.talk.nano.NotificationNtf;
import com.zalvovan.talk.nano.RespondInvitationNtf;
import com.zalvovan.talk.nano.RespondInvitationReq;
import com.zalvovan.talk.nano.RespondInvitationRes;
import com.zalvovan.talk.nano.RoomID;
import com.zalvovan.talk.nano.RoomInfo;
import com.zalvovan.talk.nano.SignInNtf;
import com.zalvovan.talk.nano.SignInReq;
import com.zalvovan.talk.nano.SignInRes;
import com.zalvovan.talk.nano.SignOutNtf;
import com.zalvovan.talk.nano.SignOutRes;
import com.zalvovan.talk.nano.UserInfo;
import com.zalvovan.talk.nano.WorldChatNtf;
import com.zalvovan.talk.nano.WorldChatReq;
import com.zalvovan.talk.nano.WorldChatRes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The talk service. Each request (msgType) is answered with its reply (msgType + 1) carrying the
 * request's sequence, error 0 or one of the error codes the SDK knows; the other sessions
 * concerned get the matching notification. A user is named by game code, player id and character
 * id; two names are the same user when the ids both give agree and at least one id is given by
 * both. Rooms keep their members (users, online or not) and messages (index 1, 2, ... per room);
 * a user's channels and extra data live with the user; invitations wait for their answer.
 * Everything runs under this object's lock.
 */
class TalkService {
    private static final int MISSING_ROOM_ID = 10003;
    private static final int MISSING_MESSAGE = 10004;
    private static final int MISSING_INVITEE = 10005;
    private static final int MISSING_USER_ID = 10007;
    private static final int MISSING_ROOM_INFO = 10008;
    private static final int INVALID_GAMECODE = 10101;
    private static final int INVALID_CHANNEL_NAME = 10104;
    private static final int INVALID_ROOM_TYPE = 10109;
    private static final int UNAUTHORIZED_USER = 10201;
    private static final int USER_NOT_FOUND = 10207;
    private static final int ROOM_NOT_FOUND = 10208;
    private static final int ALREADY_JOINED = 10209;
    private static final int NOT_JOINED = 10210;
    private static final int LIMIT_MAX_USERS = 10211;
    private static final int PERMISSION_DENIED = 10212;
    private static final int ROOM_ALREADY_EXISTS = 10213;
    private static final int MESSAGE_TOO_LONG = 10300;
    private static final int INVALID_SESSION = 10302;
    private static final int INVITER_NOT_FOUND = 10303;
    private static final int EXTRA_DATA_TOO_LONG = 10305;
    private static final int MAX_USER_COUNT_TOO_SMALL = 10306;

    /** Talk.TalkMessage.MessageType values of the messages the server makes. */
    private static final int JOIN = 1;
    private static final int LEAVE = 2;
    private static final int INVITATION = 3;
    private static final int NOTICE = 4;

    private final TalkServer server;
    private final List<User> users = new ArrayList<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final List<Invitation> invitations = new ArrayList<>();
    private long lastRoomNumber;

    static class User {
        final SessionInfo id;
        String extraData = "";
        final List<ChannelID> channels = new ArrayList<>();

        User(SessionInfo id) {
            this.id = id;
        }
    }

    static class Member {
        final SessionInfo id;
        boolean recvPush;
        long lastReadMessageIndex;

        Member(SessionInfo id) {
            this.id = id;
        }
    }

    static class Room {
        final String tag;
        RoomInfo.Option option;
        int maxUserCount;
        int roomType;
        String roomName;
        String worldId;
        int transmitType;
        String extraData;
        final List<Member> members = new ArrayList<>();
        /** Message i has index i + 1. */
        final List<Message> messages = new ArrayList<>();

        Room(String tag) {
            this.tag = tag;
        }
    }

    static class Invitation {
        final String roomTag;
        final SessionInfo inviter;
        final SessionInfo invitee;

        Invitation(String roomTag, SessionInfo inviter, SessionInfo invitee) {
            this.roomTag = roomTag;
            this.inviter = inviter;
            this.invitee = invitee;
        }
    }

    TalkService(TalkServer server) {
        this.server = server;
    }

    synchronized void onPacket(Connection c, BasePacket packet) throws InvalidProtocolBufferNanoException {
        int msgType = packet.msgType;
        long seq = packet.sequence;
        byte[] data = packet.payload;
        if (msgType == 1000) {
            signIn(c, SignInReq.parseFrom(data), seq);
            return;
        }
        if (!c.talkSignedIn) {
            replyError(c, msgType, seq, UNAUTHORIZED_USER);
            return;
        }
        switch (msgType) {
            case 1011:
                signOut(c, seq);
                break;
            case 1020:
                modifyUser(c, ModifyUserReq.parseFrom(data), seq);
                break;
            case 2000:
                createRoom(c, CreateRoomReq.parseFrom(data), seq);
                break;
            case 2010:
                joinRoom(c, JoinRoomReq.parseFrom(data), seq);
                break;
            case 2020:
                leaveRoom(c, LeaveRoomReq.parseFrom(data), seq);
                break;
            case 3000:
                getJoinedRoomIds(c, GetJoinedRoomIdsReq.parseFrom(data), seq);
                break;
            case 3010:
                getRoomInfo(c, GetRoomInfoReq.parseFrom(data), seq);
                break;
            case 3020:
                modifyRoomInfo(c, ModifyRoomInfoReq.parseFrom(data), seq);
                break;
            case 3030:
                modifyJoinInfo(c, ModifyJoinInfoReq.parseFrom(data), seq);
                break;
            case 4000:
                chat(c, ChatReq.parseFrom(data), seq);
                break;
            case 4010:
                getMessages(c, GetMessagesReq.parseFrom(data), seq);
                break;
            case 5000:
                joinChannel(c, JoinChannelReq.parseFrom(data), seq);
                break;
            case 5010:
                leaveChannel(c, LeaveChannelReq.parseFrom(data), seq);
                break;
            case 5020:
                channelChat(c, ChannelChatReq.parseFrom(data), seq);
                break;
            case 5030:
                getJoinedChannels(c, GetJoinedChannelsReq.parseFrom(data), seq);
                break;
            case 7000:
                invite(c, InviteReq.parseFrom(data), seq);
                break;
            case 7010:
                respondInvitation(c, RespondInvitationReq.parseFrom(data), seq);
                break;
            case 8010:
                worldChat(c, WorldChatReq.parseFrom(data), seq);
                break;
        }
    }

    /**
     * A closed connection signs out of talk, as a sign-out request would.
     */
    synchronized void onClosed(Connection c) {
        if (c.talkSignedIn) {
            c.talkSignedIn = false;
            SignOutNtf ntf = new SignOutNtf();
            ntf.others = sessionInfo(c.session);
            sendToUser(c.session, c, 1013, ntf);
        }
    }

    synchronized void pushNotice(String text) {
        NotificationNtf ntf = new NotificationNtf();
        ntf.message = new Message();
        ntf.message.messageType = NOTICE;
        ntf.message.payload = text;
        ntf.message.timestamp = System.currentTimeMillis();
        for (Connection c : server.connections) {
            if (c.talkSignedIn) {
                c.send("talk", 8002, 0, ntf);
            }
        }
    }

    // ---------------------------------------------------------------- session

    private void signIn(Connection c, SignInReq req, long seq) {
        if (c.session == null) {
            replyError(c, 1000, seq, INVALID_SESSION);
            return;
        }
        User user = user(c.session);
        if (req.userInfo != null && !req.userInfo.extraData.isEmpty()) {
            user.extraData = req.userInfo.extraData;
        }
        boolean signedIn = c.talkSignedIn;
        c.talkSignedIn = true;

        SignInRes res = new SignInRes();
        res.userInfo = userInfo(c.session);
        List<RoomID> roomIds = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (member(room, c.session) != null) {
                roomIds.add(roomId(room.tag));
            }
        }
        res.roomIds = roomIds.toArray(new RoomID[0]);
        c.send("talk", 1001, seq, res);

        if (!signedIn) {
            SignInNtf ntf = new SignInNtf();
            ntf.others = sessionInfo(c.session);
            sendToUser(c.session, c, 1002, ntf);
        }
    }

    private void signOut(Connection c, long seq) {
        c.talkSignedIn = false;
        c.send("talk", 1012, seq, new SignOutRes());
        SignOutNtf ntf = new SignOutNtf();
        ntf.others = sessionInfo(c.session);
        sendToUser(c.session, c, 1013, ntf);
    }

    private void modifyUser(Connection c, ModifyUserReq req, long seq) {
        String extraData = req.userInfo == null ? "" : req.userInfo.extraData;
        if (extraData.length() > 1000) {
            replyError(c, 1020, seq, EXTRA_DATA_TOO_LONG);
            return;
        }
        user(c.session).extraData = extraData;
        ModifyUserRes res = new ModifyUserRes();
        res.userInfo = userInfo(c.session);
        c.send("talk", 1021, seq, res);
        ModifyUserNtf ntf = new ModifyUserNtf();
        ntf.userInfo = res.userInfo;
        sendToUser(c.session, c, 1022, ntf);
    }

    // ---------------------------------------------------------------- rooms

    /**
     * The room gets the asked tag, or a new one; the sender and the listed users become members.
     */
    private void createRoom(Connection c, CreateRoomReq req, long seq) {
        if (req.roomInfo == null) {
            replyError(c, 2000, seq, MISSING_ROOM_INFO);
            return;
        }
        RoomInfo info = req.roomInfo;
        String tag = info.roomId == null ? "" : info.roomId.roomTag;
        if (tag.isEmpty()) {
            do {
                tag = "room" + ++lastRoomNumber;
            } while (rooms.containsKey(tag));
        } else if (rooms.containsKey(tag)) {
            replyError(c, 2000, seq, ROOM_ALREADY_EXISTS);
            return;
        }
        Room room = new Room(tag);
        room.option = info.option;
        room.maxUserCount = info.maxUserCount;
        room.roomType = info.roomType;
        room.roomName = info.roomName;
        room.worldId = info.worldId;
        room.transmitType = info.transmitType;
        room.extraData = info.extraData;
        room.members.add(new Member(userId(c.session)));
        rooms.put(tag, room);

        List<UserInfo> failedUser = new ArrayList<>();
        List<Integer> failedReason = new ArrayList<>();
        for (UserInfo user : req.user) {
            int reason = addMember(room, firstSession(user));
            if (reason != 0) {
                failedUser.add(user);
                failedReason.add(reason);
            }
        }

        CreateRoomRes res = new CreateRoomRes();
        res.roomInfo = roomInfo(room, c.session);
        res.failedUser = failedUser.toArray(new UserInfo[0]);
        res.failedReason = toIntArray(failedReason);
        c.send("talk", 2001, seq, res);

        CreateRoomNtf ntf = new CreateRoomNtf();
        ntf.roomInfo = roomInfo(room, null);
        ntf.actor = sender(c);
        sendToMembers(room, c, 2002, ntf);
    }

    /**
     * The listed users join, or the sender when none is listed. A room whose option says it
     * cannot be joined takes no one in unless the sender is a member.
     */
    private void joinRoom(Connection c, JoinRoomReq req, long seq) {
        Room room = room(req.roomId);
        if (room == null) {
            replyError(c, 2010, seq, req.roomId == null ? MISSING_ROOM_ID : ROOM_NOT_FOUND);
            return;
        }
        if (room.option != null && !room.option.canJoin && member(room, c.session) == null) {
            replyError(c, 2010, seq, PERMISSION_DENIED);
            return;
        }
        UserInfo[] users = req.user.length > 0 ? req.user : new UserInfo[] {sender(c)};
        List<SessionInfo> joined = new ArrayList<>();
        List<UserInfo> failedUser = new ArrayList<>();
        List<Integer> failedReason = new ArrayList<>();
        for (UserInfo user : users) {
            SessionInfo id = firstSession(user);
            int reason = addMember(room, id);
            if (reason == 0) {
                joined.add(id);
            } else {
                failedUser.add(user);
                failedReason.add(reason);
            }
        }
        if (joined.isEmpty()) {
            replyError(c, 2010, seq, failedReason.get(0));
            return;
        }

        JoinRoomRes res = new JoinRoomRes();
        res.roomInfo = roomInfo(room, c.session);
        res.failedUser = failedUser.toArray(new UserInfo[0]);
        res.failedReason = toIntArray(failedReason);
        c.send("talk", 2011, seq, res);

        for (SessionInfo id : joined) {
            JoinRoomNtf ntf = new JoinRoomNtf();
            ntf.roomInfo = roomInfo(room, null);
            ntf.message = addMessage(room, systemMessage(JOIN, id));
            ntf.actor = sender(c);
            sendToMembers(room, c, 2012, ntf);
        }
    }

    /**
     * The listed users leave, or the sender when none is listed; only a member may ask. The
     * notice goes to the members left and to those who left, with reason 0 when a user left by
     * itself and 1 when another member removed it.
     */
    private void leaveRoom(Connection c, LeaveRoomReq req, long seq) {
        Room room = room(req.roomId);
        if (room == null) {
            replyError(c, 2020, seq, req.roomId == null ? MISSING_ROOM_ID : ROOM_NOT_FOUND);
            return;
        }
        if (member(room, c.session) == null) {
            replyError(c, 2020, seq, NOT_JOINED);
            return;
        }
        UserInfo[] users = req.user.length > 0 ? req.user : new UserInfo[] {sender(c)};
        List<Member> left = new ArrayList<>();
        List<UserInfo> failedUser = new ArrayList<>();
        List<Integer> failedReason = new ArrayList<>();
        for (UserInfo user : users) {
            Member member = member(room, firstSession(user));
            if (member == null) {
                failedUser.add(user);
                failedReason.add(NOT_JOINED);
            } else {
                room.members.remove(member);
                left.add(member);
            }
        }
        if (left.isEmpty()) {
            replyError(c, 2020, seq, failedReason.get(0));
            return;
        }

        LeaveRoomRes res = new LeaveRoomRes();
        res.roomId = roomId(room.tag);
        res.failedUser = failedUser.toArray(new UserInfo[0]);
        res.failedReason = toIntArray(failedReason);
        c.send("talk", 2021, seq, res);

        for (Member member : left) {
            LeaveRoomNtf ntf = new LeaveRoomNtf();
            ntf.roomId = roomId(room.tag);
            ntf.message = addMessage(room, systemMessage(LEAVE, member.id));
            ntf.reason = sameUser(member.id, c.session) ? 0 : 1;
            ntf.actor = sender(c);
            sendToMembers(room, c, 2022, ntf);
            sendToUser(member.id, c, 2022, ntf);
        }
    }

    /**
     * Rooms of the given type (0: every type) that the sender is a member of; with byPlayerId,
     * those of any character of the sender's player.
     */
    private void getJoinedRoomIds(Connection c, GetJoinedRoomIdsReq req, long seq) {
        if (req.roomType < 0) {
            replyError(c, 3000, seq, INVALID_ROOM_TYPE);
            return;
        }
        SessionInfo id = userId(c.session);
        if (req.byPlayerId) {
            id.cid = "";
        }
        List<RoomID> roomIds = new ArrayList<>();
        for (Room room : rooms.values()) {
            if ((req.roomType == 0 || req.roomType == room.roomType) && member(room, id) != null) {
                roomIds.add(roomId(room.tag));
            }
        }
        GetJoinedRoomIdsRes res = new GetJoinedRoomIdsRes();
        res.roomIds = roomIds.toArray(new RoomID[0]);
        c.send("talk", 3001, seq, res);
    }

    /**
     * The rooms that exist among those asked; ROOM_NOT_FOUND when none does.
     */
    private void getRoomInfo(Connection c, GetRoomInfoReq req, long seq) {
        List<RoomInfo> roomInfos = new ArrayList<>();
        for (RoomID roomId : req.roomIds) {
            Room room = room(roomId);
            if (room != null) {
                RoomInfo info = roomInfo(room, c.session);
                if (!req.needMyInfo) {
                    info.myInfo = null;
                }
                if (!req.needLastMessage) {
                    info.lastMessage = null;
                }
                roomInfos.add(info);
            }
        }
        if (roomInfos.isEmpty()) {
            replyError(c, 3010, seq, ROOM_NOT_FOUND);
            return;
        }
        GetRoomInfoRes res = new GetRoomInfoRes();
        res.roomInfo = roomInfos.toArray(new RoomInfo[0]);
        c.send("talk", 3011, seq, res);
    }

    /**
     * Sets the room name, extra data and maximum user count that are given (not empty, not 0).
     */
    private void modifyRoomInfo(Connection c, ModifyRoomInfoReq req, long seq) {
        if (req.roomInfo == null) {
            replyError(c, 3020, seq, MISSING_ROOM_INFO);
            return;
        }
        int error = memberError(c, req.roomInfo.roomId);
        if (error != 0) {
            replyError(c, 3020, seq, error);
            return;
        }
        Room room = room(req.roomInfo.roomId);
        RoomInfo info = req.roomInfo;
        if (info.maxUserCount > 0 && info.maxUserCount < room.members.size()) {
            replyError(c, 3020, seq, MAX_USER_COUNT_TOO_SMALL);
            return;
        }
        if (!info.roomName.isEmpty()) {
            room.roomName = info.roomName;
        }
        if (!info.extraData.isEmpty()) {
            room.extraData = info.extraData;
        }
        if (info.maxUserCount > 0) {
            room.maxUserCount = info.maxUserCount;
        }
        ModifyRoomInfoRes res = new ModifyRoomInfoRes();
        res.roomInfo = roomInfo(room, c.session);
        c.send("talk", 3021, seq, res);
        ModifyRoomInfoNtf ntf = new ModifyRoomInfoNtf();
        ntf.roomInfo = roomInfo(room, null);
        ntf.actor = sender(c);
        sendToMembers(room, c, 3022, ntf);
    }

    /**
     * Sets the sender's push flag, and its last read index when that is given (above 0).
     */
    private void modifyJoinInfo(Connection c, ModifyJoinInfoReq req, long seq) {
        if (req.roomInfo == null) {
            replyError(c, 3030, seq, MISSING_ROOM_INFO);
            return;
        }
        int error = memberError(c, req.roomInfo.roomId);
        if (error != 0) {
            replyError(c, 3030, seq, error);
            return;
        }
        Room room = room(req.roomInfo.roomId);
        Member member = member(room, c.session);
        RoomInfo.MyInfo myInfo = req.roomInfo.myInfo;
        if (myInfo != null) {
            member.recvPush = myInfo.recvPush;
            if (myInfo.lastReadMessageIndex > 0) {
                member.lastReadMessageIndex = myInfo.lastReadMessageIndex;
            }
        }
        ModifyJoinInfoRes res = new ModifyJoinInfoRes();
        res.roomInfo = roomInfo(room, c.session);
        c.send("talk", 3031, seq, res);
    }

    // ---------------------------------------------------------------- messages

    private void chat(Connection c, ChatReq req, long seq) {
        int error = memberError(c, req.roomId);
        if (error == 0) {
            error = messageError(req.message);
        }
        if (error != 0) {
            replyError(c, 4000, seq, error);
            return;
        }
        Room room = room(req.roomId);
        req.message.user = sender(c);
        Message message = addMessage(room, req.message);

        ChatRes res = new ChatRes();
        res.roomId = roomId(room.tag);
        res.message = message;
        c.send("talk", 4001, seq, res);
        ChatNtf ntf = new ChatNtf();
        ntf.roomId = roomId(room.tag);
        ntf.message = message;
        ntf.targetFilter = req.targetFilter;
        sendToMembers(room, c, 4002, ntf);
    }

    /**
     * The messages of the count indexes (10 when count is not above 0) from index, index
     * included: forward in ascending order, or backward in descending order. An index not above 0
     * starts at the first message going forward and at the last one going backward. Without
     * originMessage the original payloads are left out.
     */
    private void getMessages(Connection c, GetMessagesReq req, long seq) {
        int error = memberError(c, req.roomId);
        if (error != 0) {
            replyError(c, 4010, seq, error);
            return;
        }
        Room room = room(req.roomId);
        int count = req.count > 0 ? req.count : 10;
        long index = req.index > 0 ? req.index : req.forwardOrder ? 1 : room.messages.size();
        long first = Math.max(1, req.forwardOrder ? index : index - count + 1);
        long last = Math.min(room.messages.size(), req.forwardOrder ? index + count - 1 : index);
        List<Message> messages = new ArrayList<>();
        for (long i = first; i <= last; i++) {
            Message message = copy(room.messages.get((int) (req.forwardOrder ? i : first + last - i) - 1), new Message());
            if (!req.originMessage) {
                message.originPayload = "";
            }
            messages.add(message);
        }
        GetMessagesRes res = new GetMessagesRes();
        res.roomId = roomId(room.tag);
        res.messages = messages.toArray(new Message[0]);
        c.send("talk", 4011, seq, res);
    }

    // ---------------------------------------------------------------- channels and world

    private void joinChannel(Connection c, JoinChannelReq req, long seq) {
        if (req.channelId == null || req.channelId.channelName.isEmpty()) {
            replyError(c, 5000, seq, INVALID_CHANNEL_NAME);
            return;
        }
        User user = user(c.session);
        if (channel(user, req.channelId) != null) {
            replyError(c, 5000, seq, ALREADY_JOINED);
            return;
        }
        user.channels.add(req.channelId);
        JoinChannelRes res = new JoinChannelRes();
        res.channelId = req.channelId;
        c.send("talk", 5001, seq, res);
        JoinChannelNtf ntf = new JoinChannelNtf();
        ntf.channelId = req.channelId;
        sendToUser(c.session, c, 5002, ntf);
    }

    private void leaveChannel(Connection c, LeaveChannelReq req, long seq) {
        if (req.channelId == null || req.channelId.channelName.isEmpty()) {
            replyError(c, 5010, seq, INVALID_CHANNEL_NAME);
            return;
        }
        User user = user(c.session);
        ChannelID channelId = channel(user, req.channelId);
        if (channelId == null) {
            replyError(c, 5010, seq, NOT_JOINED);
            return;
        }
        user.channels.remove(channelId);
        LeaveChannelRes res = new LeaveChannelRes();
        res.channelId = channelId;
        c.send("talk", 5011, seq, res);
        LeaveChannelNtf ntf = new LeaveChannelNtf();
        ntf.channelId = channelId;
        sendToUser(c.session, c, 5012, ntf);
    }

    /**
     * Goes to the other sessions of the users in the channel, or with toChannelSet in any
     * channel of that name.
     */
    private void channelChat(Connection c, ChannelChatReq req, long seq) {
        if (req.channelId == null || req.channelId.channelName.isEmpty()) {
            replyError(c, 5020, seq, INVALID_CHANNEL_NAME);
            return;
        }
        int error = channel(user(c.session), req.channelId) == null ? NOT_JOINED : messageError(req.message);
        if (error != 0) {
            replyError(c, 5020, seq, error);
            return;
        }
        req.message.user = sender(c);
        req.message.timestamp = System.currentTimeMillis();

        ChannelChatRes res = new ChannelChatRes();
        res.channelId = req.channelId;
        res.message = req.message;
        res.toChannelSet = req.toChannelSet;
        c.send("talk", 5021, seq, res);

        ChannelChatNtf ntf = new ChannelChatNtf();
        ntf.channelId = req.channelId;
        ntf.message = req.message;
        ntf.toChannelSet = req.toChannelSet;
        ntf.targetFilter = req.targetFilter;
        for (Connection other : talkConnections(c)) {
            if (!other.session.gameCode.equals(c.session.gameCode)) {
                continue;
            }
            for (ChannelID channelId : user(other.session).channels) {
                if (req.toChannelSet ? channelId.channelName.equals(req.channelId.channelName)
                        : sameChannel(channelId, req.channelId)) {
                    other.send("talk", 5022, 0, ntf);
                    break;
                }
            }
        }
    }

    private void getJoinedChannels(Connection c, GetJoinedChannelsReq req, long seq) {
        if (!req.gameCode.isEmpty() && !req.gameCode.equals(c.session.gameCode)) {
            replyError(c, 5030, seq, INVALID_GAMECODE);
            return;
        }
        GetJoinedChannelsRes res = new GetJoinedChannelsRes();
        res.channels = user(c.session).channels.toArray(new ChannelID[0]);
        c.send("talk", 5031, seq, res);
    }

    /**
     * Goes to every talk-signed-in session of the sender's game, the sender's own included, as a
     * broadcast does; the SDK drops its own copy.
     */
    private void worldChat(Connection c, WorldChatReq req, long seq) {
        int error = messageError(req.message);
        if (error != 0) {
            replyError(c, 8010, seq, error);
            return;
        }
        req.message.user = sender(c);
        req.message.timestamp = System.currentTimeMillis();
        WorldChatRes res = new WorldChatRes();
        res.message = req.message;
        c.send("talk", 8011, seq, res);
        WorldChatNtf ntf = new WorldChatNtf();
        ntf.message = req.message;
        ntf.targetFilter = req.targetFilter;
        for (Connection other : talkConnections(null)) {
            if (other.session.gameCode.equals(c.session.gameCode)) {
                other.send("talk", 8012, 0, ntf);
            }
        }
    }

    // ---------------------------------------------------------------- invitations

    /**
     * Each listed user who is not a member and has a talk-signed-in session is invited; the
     * others are unsent. USER_NOT_FOUND when nobody was invited.
     */
    private void invite(Connection c, InviteReq req, long seq) {
        int error = memberError(c, req.roomId);
        if (error == 0 && req.user.length == 0) {
            error = MISSING_INVITEE;
        }
        if (error != 0) {
            replyError(c, 7000, seq, error);
            return;
        }
        Room room = room(req.roomId);
        Message message = req.message == null ? new Message() : req.message;
        message.messageType = INVITATION;
        message.user = sender(c);
        message.timestamp = System.currentTimeMillis();
        InviteNtf ntf = new InviteNtf();
        ntf.roomId = roomId(room.tag);
        ntf.message = message;

        List<UserInfo> unsent = new ArrayList<>();
        for (UserInfo user : req.user) {
            SessionInfo id = firstSession(user);
            if (id == null || member(room, id) != null || !isOnline(id)) {
                unsent.add(user);
                continue;
            }
            invitations.add(new Invitation(room.tag, userId(c.session), userId(id)));
            sendToUser(id, c, 7002, ntf);
        }
        InviteRes res = new InviteRes();
        res.error = unsent.size() == req.user.length ? USER_NOT_FOUND : 0;
        res.unsent = unsent.toArray(new UserInfo[0]);
        c.send("talk", 7001, seq, res);
    }

    /**
     * Answers the latest invitation from that inviter to the sender; accepting joins the room.
     * The inviter is told the answer.
     */
    private void respondInvitation(Connection c, RespondInvitationReq req, long seq) {
        SessionInfo inviter = firstSession(req.inviter);
        Invitation invitation = null;
        for (Invitation item : invitations) {
            if (sameUser(item.invitee, c.session) && inviter != null && sameUser(item.inviter, inviter)) {
                invitation = item;
            }
        }
        if (invitation == null) {
            replyError(c, 7010, seq, INVITER_NOT_FOUND);
            return;
        }
        invitations.remove(invitation);
        Room room = rooms.get(invitation.roomTag);
        if (req.accept) {
            int error = room == null ? ROOM_NOT_FOUND : addMember(room, c.session);
            if (error != 0) {
                replyError(c, 7010, seq, error);
                return;
            }
        }
        c.send("talk", 7011, seq, new RespondInvitationRes());

        if (req.accept) {
            JoinRoomNtf ntf = new JoinRoomNtf();
            ntf.roomInfo = roomInfo(room, null);
            ntf.message = addMessage(room, systemMessage(JOIN, c.session));
            ntf.actor = sender(c);
            sendToMembers(room, c, 2012, ntf);
        }
        RespondInvitationNtf ntf = new RespondInvitationNtf();
        ntf.accept = req.accept;
        if (req.message != null) {
            ntf.message = req.message;
            ntf.message.user = sender(c);
            ntf.message.timestamp = System.currentTimeMillis();
        }
        sendToUser(invitation.inviter, c, 7012, ntf);
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Every reply has error as its field 1, so an error-only reply is the same bytes whichever
     * reply type it is.
     */
    private void replyError(Connection c, int msgType, long seq, int error) {
        SignOutRes res = new SignOutRes();
        res.error = error;
        c.send("talk", msgType + 1, seq, res);
    }

    /**
     * 0 when a message is given and its payload is at most 4000 characters.
     */
    private static int messageError(Message message) {
        if (message == null) {
            return MISSING_MESSAGE;
        }
        return message.payload.length() > 4000 ? MESSAGE_TOO_LONG : 0;
    }

    /**
     * 0 when the room exists and the sender is a member of it.
     */
    private int memberError(Connection c, RoomID roomId) {
        if (roomId == null) {
            return MISSING_ROOM_ID;
        }
        Room room = room(roomId);
        if (room == null) {
            return ROOM_NOT_FOUND;
        }
        return member(room, c.session) == null ? NOT_JOINED : 0;
    }

    private Room room(RoomID roomId) {
        return roomId == null ? null : rooms.get(roomId.roomTag);
    }

    private static Member member(Room room, SessionInfo id) {
        for (Member member : room.members) {
            if (sameUser(member.id, id)) {
                return member;
            }
        }
        return null;
    }

    private static int addMember(Room room, SessionInfo id) {
        if (id == null || (id.pid.isEmpty() && id.cid.isEmpty())) {
            return MISSING_USER_ID;
        }
        if (member(room, id) != null) {
            return ALREADY_JOINED;
        }
        if (room.maxUserCount > 0 && room.members.size() >= room.maxUserCount) {
            return LIMIT_MAX_USERS;
        }
        room.members.add(new Member(userId(id)));
        return 0;
    }

    /**
     * Stores the message as the room's next one, with its index and the time.
     */
    private static Message addMessage(Room room, Message message) {
        room.messages.add(message);
        message.index = room.messages.size();
        message.timestamp = System.currentTimeMillis();
        return message;
    }

    private Message systemMessage(int messageType, SessionInfo id) {
        Message message = new Message();
        message.messageType = messageType;
        message.user = userInfo(id);
        return message;
    }

    /**
     * The room as the viewer sees it: its myInfo is the viewer's when the viewer is a member.
     */
    private RoomInfo roomInfo(Room room, SessionInfo viewer) {
        RoomInfo info = new RoomInfo();
        info.roomId = roomId(room.tag);
        info.option = room.option;
        info.members = new UserInfo[room.members.size()];
        for (int i = 0; i < info.members.length; i++) {
            info.members[i] = userInfo(room.members.get(i).id);
        }
        if (!room.messages.isEmpty()) {
            info.lastMessage = room.messages.get(room.messages.size() - 1);
        }
        info.maxUserCount = room.maxUserCount;
        info.roomType = room.roomType;
        info.roomName = room.roomName;
        info.worldId = room.worldId;
        info.transmitType = room.transmitType;
        info.extraData = room.extraData;
        Member member = viewer == null ? null : member(room, viewer);
        if (member != null) {
            info.myInfo = new RoomInfo.MyInfo();
            info.myInfo.recvPush = member.recvPush;
            info.myInfo.lastReadMessageIndex = member.lastReadMessageIndex;
        }
        return info;
    }

    private static RoomID roomId(String tag) {
        RoomID roomId = new RoomID();
        roomId.roomTag = tag;
        return roomId;
    }

    private static ChannelID channel(User user, ChannelID channelId) {
        for (ChannelID item : user.channels) {
            if (sameChannel(item, channelId)) {
                return item;
            }
        }
        return null;
    }

    private static boolean sameChannel(ChannelID a, ChannelID b) {
        return a.worldId.equals(b.worldId) && a.channelName.equals(b.channelName) && a.channelNo == b.channelNo;
    }

    /**
     * The user record of that name, made on first use.
     */
    private User user(SessionInfo id) {
        for (User user : users) {
            if (sameUser(user.id, id)) {
                return user;
            }
        }
        User user = new User(userId(id));
        users.add(user);
        return user;
    }

    /**
     * The user with all its talk-signed-in sessions, or, when it has none, its name alone.
     */
    private UserInfo userInfo(SessionInfo id) {
        List<SessionInfo> sessions = new ArrayList<>();
        for (Connection c : talkConnections(null)) {
            if (sameUser(c.session, id)) {
                sessions.add(sessionInfo(c.session));
            }
        }
        if (sessions.isEmpty()) {
            sessions.add(userId(id));
        }
        UserInfo userInfo = new UserInfo();
        userInfo.session = sessions.toArray(new SessionInfo[0]);
        userInfo.extraData = user(id).extraData;
        return userInfo;
    }

    /**
     * The sending session's user, naming only that session.
     */
    private UserInfo sender(Connection c) {
        UserInfo userInfo = new UserInfo();
        userInfo.session = new SessionInfo[] {sessionInfo(c.session)};
        userInfo.extraData = user(c.session).extraData;
        return userInfo;
    }

    private static SessionInfo firstSession(UserInfo user) {
        return user == null || user.session.length == 0 ? null : user.session[0];
    }

    /** The game code, player id and character id. */
    private static SessionInfo userId(SessionInfo session) {
        SessionInfo id = new SessionInfo();
        id.gameCode = session.gameCode;
        id.pid = session.pid;
        id.cid = session.cid;
        return id;
    }

    /** The user's name and the session id. */
    private static SessionInfo sessionInfo(SessionInfo session) {
        SessionInfo info = userId(session);
        info.sid = session.sid;
        return info;
    }

    /**
     * The game codes and the ids given on both sides agree, and at least one id is given on both.
     */
    private static boolean sameUser(SessionInfo a, SessionInfo b) {
        if (!a.gameCode.isEmpty() && !b.gameCode.isEmpty() && !a.gameCode.equals(b.gameCode)) {
            return false;
        }
        boolean pid = !a.pid.isEmpty() && !b.pid.isEmpty();
        boolean cid = !a.cid.isEmpty() && !b.cid.isEmpty();
        if ((pid && !a.pid.equals(b.pid)) || (cid && !a.cid.equals(b.cid))) {
            return false;
        }
        return pid || cid;
    }

    private boolean isOnline(SessionInfo id) {
        for (Connection c : talkConnections(null)) {
            if (sameUser(c.session, id)) {
                return true;
            }
        }
        return false;
    }

    /** The talk-signed-in connections other than except. */
    private List<Connection> talkConnections(Connection except) {
        List<Connection> list = new ArrayList<>();
        for (Connection c : server.connections) {
            if (c.talkSignedIn && c != except) {
                list.add(c);
            }
        }
        return list;
    }

    private void sendToUser(SessionInfo id, Connection except, int msgType, MessageNano ntf) {
        for (Connection c : talkConnections(except)) {
            if (sameUser(c.session, id)) {
                c.send("talk", msgType, 0, ntf);
            }
        }
    }

    private void sendToMembers(Room room, Connection except, int msgType, MessageNano ntf) {
        for (Connection c : talkConnections(except)) {
            if (member(room, c.session) != null) {
                c.send("talk", msgType, 0, ntf);
            }
        }
    }

    private static int[] toIntArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    private static <T extends MessageNano> T copy(T message, T into) {
        try {
            return MessageNano.mergeFrom(into, MessageNano.toByteArray(message));
        } catch (InvalidProtocolBufferNanoException e) {
            throw new IllegalStateException(e);
        }
    }
}
