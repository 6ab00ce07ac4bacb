package com.zalvovan.talk;
import android.text.TextUtils;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.zalvovan.ChannelTalk;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Talk;
import com.zalvovan.TalkConfiguration;
import com.zalvovan.core.nano.BasePacket;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.TCPSession;
import com.zalvovan.talk.nano.ChannelID;
import com.zalvovan.talk.nano.CreateRoomNtf;
import com.zalvovan.talk.nano.GetJoinedChannelsRes;
import com.zalvovan.talk.nano.GetMessagesRes;
import com.zalvovan.talk.nano.GetRoomInfoRes;
import com.zalvovan.talk.nano.InviteNtf;
import com.zalvovan.talk.nano.InviteRes;
import com.zalvovan.talk.nano.JoinRoomNtf;
import com.zalvovan.talk.nano.LeaveRoomRes;
import com.zalvovan.talk.nano.Message;
import com.zalvovan.talk.nano.RespondInvitationNtf;
import com.zalvovan.talk.nano.RoomID;
import com.zalvovan.talk.nano.RoomInfo;
import com.zalvovan.talk.nano.UserInfo;
import com.zalvovan.talk.nano.WorldChatNtf;
import com.zalvovan.talk.nano.WorldChatRes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Receives "talk" service packets, parses each one on the executor and passes the result to
 * TalkResponse as a numeric code plus an argument map. Within this class, code 1 of
 * responseWorldTalk carries replies and code 2 carries notifications.
 */
public class TalkManager extends TCPSession implements ITCPSession {

    private String TAG = TalkManager.class.getCanonicalName();
    private final TalkSender talkSender = new TalkSender();
    private final TalkResponse talkResponse = new TalkResponse();

    private ExecutorService executorService;
    // 3 means TALK_CONNECTED
    private volatile int talkSessionState = 1;

    private TalkDataHelper2 talkDataHelper2;
    private Set<Talk.TalkUser> blockUserSet = new HashSet<>();

    /**
     * Maps a request sequence to the paging arguments of a getMessages call. getMessagesRes
     * removes each entry when the reply with that sequence arrives.
     */
    private Map<Long, Map<String, Object>> requestTalkMessages = new HashMap<>();

    /**
     * A world chat notification is dropped in any of these cases: the session is not in state 3,
     * the message or its user is missing, this session has no ID, the message came from this
     * session, or the sender is in blockUserSet.
     */
    private void worldChatNtf(byte[] payload) throws InvalidProtocolBufferNanoException {
        if (talkSessionState != 3) {
            Log.v(TAG, "talkSessionState is not TALK_CONNECTED");

            return;
        }

        WorldChatNtf worldChatNtf = WorldChatNtf.parseFrom(payload);

        Message message = worldChatNtf.message;

        if (message == null) {
            Log.w(TAG, "'message' is null");

            return;
        }

        Talk.TalkMessage talkMessage = makeTalkMessage(message);
        Talk.TalkUser talkUser = makeTalkUser(message);

        if (talkUser == null) {
            Log.w(TAG, "'talkProfile' is null");

            return;
        }

        String mySessionID = getMySessionID();

        if (TextUtils.isEmpty(mySessionID)) {
            Log.w(TAG, "'mySessionID' is null or empty");

            return;
        }

        // Messages sent from this session are skipped here. The sender's own copy is delivered by
        // worldChatRes with the request sequence.
        if (talkUser.getSessionIDList().contains(mySessionID)) {
            Log.v(TAG, "ignore message. cause of mine");

            return;
        }

        // Matching uses Set.contains, so it depends on TalkUser equality.
        if (blockUserSet.contains(talkUser)) {
            Log.v(TAG, "ignore message. cause of blockUser");

            return;
        }

        Map<String, Object> argMap = new HashMap<>();
        argMap.put("talkMessage", talkMessage);
        argMap.put("propertyList", makeSessionPropertyList(worldChatNtf.targetFilter));

        talkResponse.responseWorldTalk(2, argMap);
    }

    /**
     * Every outcome answers with code 1 and the request sequence, so the caller can pair the reply
     * with its request. The sequence is narrowed to int, and values beyond the int range wrap. For
     * example, 4294967301 becomes 5.
     */
    private void worldChatRes(byte[] payload, long sequence) throws InvalidProtocolBufferNanoException {
        WorldChatRes worldChatRes = WorldChatRes.parseFrom(payload);

        int error = worldChatRes.error;
        Log.v(TAG, "worldChatRes : " + error);

        if (error != 0) {
            // Server errors are reported with the fixed code 65538, and the server's own error
            // value is kept as the detail.
            Result result = new Result(65538, error, getErrorMessage(error));

            Map<String, Object> argMap = new HashMap<>();
            argMap.put("result", result);
            argMap.put("sequence", (int) sequence);

            talkResponse.responseWorldTalk(1, argMap);

            return;
        }

        Message message = worldChatRes.message;

        if (message == null) {
            Log.w(TAG, "'worldChatRes.message' is null");

            // A reply that reports success but carries no message is reported as code -1 instead.
            Result result = new Result(-1, "'worldChatRes.message' is null");

            Map<String, Object> argMap = new HashMap<>();
            argMap.put("result", result);
            argMap.put("sequence", (int) sequence);

            talkResponse.responseWorldTalk(1, argMap);

            return;
        }

        Talk.TalkMessage talkMessage = makeTalkMessage(message);

        Result result = new Result(0, "Success");

        Map<String, Object> argMap = new HashMap<>();
        argMap.put("result", result);
        argMap.put("talkMessage", talkMessage);
        argMap.put("sequence", (int) sequence);

        talkResponse.responseWorldTalk(1, argMap);
    }

    /**
     * A missing or empty channel list still yields success with an empty list. Null entries are
     * skipped.
     */
    private void getJoinedChannelsRes(byte[] payload) throws InvalidProtocolBufferNanoException {
        GetJoinedChannelsRes getJoinedChannelsRes = GetJoinedChannelsRes.parseFrom(payload);

        int error = getJoinedChannelsRes.error;
        Log.v(TAG, "getJoinedChannelsRes : " + error);

        if (error != 0) {
            Result result = new Result(65538, error, getErrorMessage(error));

            Map<String, Object> argMap = new HashMap<>();
            argMap.put("result", result);

            talkResponse.responseChannelTalk(7, argMap);

            return;
        }

        ChannelID[] channelIDs = getJoinedChannelsRes.channels;

        List<ChannelTalk.ChannelTalkRoomID> channelTalkRoomIDList = new ArrayList<>();

        if (channelIDs != null && channelIDs.length > 0) {
            for (ChannelID channelID : channelIDs) {
                if (channelID == null) continue;

                channelTalkRoomIDList.add(makeChannelTalkRoomID(channelID));
            }
        }

        Result result = new Result(0, "Success");

        Map<String, Object> argMap = new HashMap<>();
        argMap.put("result", result);
        argMap.put("channelTalkRoomIDList", channelTalkRoomIDList);

        talkResponse.responseChannelTalk(7, argMap);
    }

    /**
     * The actor is optional. When it is absent or cannot be converted, the "talkUser" key is left
     * out of the map instead of being set to null.
     */
    private void createRoomNtf(byte[] payload) throws InvalidProtocolBufferNanoException {
        CreateRoomNtf createRoomNtf = CreateRoomNtf.parseFrom(payload);

        RoomInfo roomInfo = createRoomNtf.roomInfo;

        if (roomInfo == null) {
            Log.w(TAG, "'roomInfo' is null");

            return;
        }

        Talk.TalkRoom talkRoom = makeTalkRoom(roomInfo);
        Talk.TalkUser talkUser = null;

        UserInfo actor = createRoomNtf.actor;

        if (actor != null) talkUser = makeTalkUser(actor);

        Map<String, Object> argMap = new HashMap<>();
        argMap.put("talkRoom", talkRoom);

        if (talkUser != null)
            argMap.put("talkUser", talkUser);

        talkResponse.responseTalk(2, argMap);
    }

    /**
     * Both the room info and the message are required, and the notification is dropped without one
     * of them. The actor is optional, as in createRoomNtf.
     */
    private void joinRoomNtf(byte[] payload) throws InvalidProtocolBufferNanoException {
        JoinRoomNtf joinRoomNtf = JoinRoomNtf.parseFrom(payload);

        RoomInfo roomInfo = joinRoomNtf.roomInfo;

        if (roomInfo == null) {
            Log.w(TAG, "'roomInfo' is null");

            return;
        }

        Message message = joinRoomNtf.message;

        if (message == null) {
            Log.w(TAG, "'message' is null");

            return;
        }

        Talk.TalkRoom talkRoom = makeTalkRoom(roomInfo);
        Talk.TalkMessage talkMessage = makeTalkMessage(message);

        Talk.TalkUser talkUser = null;

        UserInfo actor = joinRoomNtf.actor;

        if (actor != null) talkUser = makeTalkUser(actor);

        Map<String, Object> argMap = new HashMap<>();
        argMap.put("talkRoom", talkRoom);
        argMap.put("talkMessage", talkMessage);

        if (talkUser != null)
            argMap.put("talkUser", talkUser);

        talkResponse.responseTalk(4, argMap);
    }

    /**
     * No field is required. A missing "accept" parses as false, and "talkMessage" is only added
     * when a message is present.
     */
    private void respondInvitationNtf(byte[] payload) throws InvalidProtocolBufferNanoException{
        RespondInvitationNtf respondInvitationNtf = RespondInvitationNtf.parseFrom(payload);

        boolean accept = respondInvitationNtf.accept;
        Message message = respondInvitationNtf.message;

        Talk.TalkMessage talkMessage = null;

        if (message != null) talkMessage = makeTalkMessage(message);

        Map<String, Object> argMap = new HashMap<>();
        argMap.put("accept", accept);

        if (talkMessage != null)
            argMap.put("talkMessage", talkMessage);

        talkResponse.responseTalk(19, argMap);
    }

    /**
     * Both the room ID and the message are required. If either is missing, the notification is
     * dropped.
     */
    private void inviteNtf(byte[] payload) throws InvalidProtocolBufferNanoException {
        InviteNtf inviteNtf = InviteNtf.parseFrom(payload);

        RoomID roomID = inviteNtf.roomId;

        if (roomID == null) {
            Log.w(TAG, "'roomID' is null");

            return;
        }

        Talk.TalkRoomID talkRoomID = makeTalkRoomID(roomID);

        Message message = inviteNtf.message;

        if (message == null) {
            Log.w(TAG, "'inviteNtf.message' is null");

            return;
        }

        Talk.TalkMessage talkMessage = makeTalkMessage(message);

        Map<String, Object> argMap = new HashMap<>();
        argMap.put("talkRoomID", talkRoomID);
        argMap.put("talkMessage", talkMessage);

        talkResponse.responseTalk(17, argMap);
    }

    /**
     * The unsent user list is built before the error check, so a failure still reports which users
     * were not invited. Users that fail to convert are skipped.
     */
    private void inviteRes(byte[] payload) throws InvalidProtocolBufferNanoException {
        InviteRes inviteRes = InviteRes.parseFrom(payload);

        int error = inviteRes.error;
        Log.v(TAG, "inviteRes : " + error);

        UserInfo[] unsent = inviteRes.unsent;

        List<Talk.TalkUser> talkUserList = new ArrayList<>();

        if (unsent != null && unsent.length > 0) {
            for (UserInfo userInfo : unsent) {
                Talk.TalkUser talkUser = makeTalkUser(userInfo);

                if (talkUser == null) continue;

                talkUserList.add(talkUser);
            }
        }

        if (error != 0) {
            Result result = new Result(65538, error, getErrorMessage(error));

            Map<String, Object> argMap = new HashMap<>();
            argMap.put("result", result);
            argMap.put("talkUserList", talkUserList);

            talkResponse.responseTalk(16, argMap);

            return;
        }

        Result result = new Result(0, "Success");

        Map<String, Object> argMap = new HashMap<>();
        argMap.put("result", result);
        argMap.put("talkUserList", talkUserList);

        talkResponse.responseTalk(16, argMap);
    }

    /**
     * The pending request entry is removed before the error check. This keeps a failed reply from
     * leaving it in the map.
     */
    private void getMessagesRes(byte[] payload, long sequence) throws InvalidProtocolBufferNanoException {
        GetMessagesRes getMessagesRes = GetMessagesRes.parseFrom(payload);

        int error = getMessagesRes.error;
        Log.v(TAG, "getMessagesRes : " + error);

        Map<String, Object> requestTalkMessageArgs = null;

        if (requestTalkMessages.containsKey(sequence)) {
            requestTalkMessageArgs = requestTalkMessages.remove(sequence);
        }

        if (error != 0) {
            Result result = new Result(65538, error, getErrorMessage(error));

            Map<String, Object> argMap = new HashMap<>();
            argMap.put("result", result);

            talkResponse.responseTalk(12, argMap);

            return;
        }

        RoomID roomID = getMessagesRes.roomId;

        if (roomID == null) {
            Log.w(TAG, "'getMessagesRes.roomId' is null");

            Result result = new Result(-1, "'getMessagesRes.roomId' is null");

            Map<String, Object> argMap = new HashMap<>();
            argMap.put("result", result);

            talkResponse.responseTalk(12, argMap);

            return;
        }

        Talk.TalkRoomID talkRoomID = makeTalkRoomID(roomID);

        List<Talk.TalkMessage> talkMessageList = new ArrayList<>();

        Message[] messages = getMessagesRes.messages;

        if (messages != null && messages.length > 0) {
            for (Message message : messages) {
                talkMessageList.add(makeTalkMessage(message));
            }
        }

        // Successful pages are always stored through talkDataHelper2 first. Whether the caller
        // then gets them directly or through readMessage depends on whether a matching request
        // entry existed.
        talkDataHelper2.insertMessage(talkRoomID, talkMessageList);

        if (requestTalkMessageArgs == null) {
            Result result = new Result(0, "Success");

            Map<String, Object> argMap = new HashMap<>();
            argMap.put("result", result);
            argMap.put("talkRoomID", talkRoomID);
            argMap.put("talkMessageList", talkMessageList);

            talkResponse.responseTalk(12, argMap);
        } else {
            long index = 0L;
            int count = 0;
            Boolean forwardOrder = false;
            Boolean originMessage = null;

            if (requestTalkMessageArgs != null) {
                if (requestTalkMessageArgs.containsKey("index")) {
                    try {
                        Object index_ = requestTalkMessageArgs.get("index");

                        if (index_ != null) index = (long) index_;
                    } catch (ClassCastException e) {
                        Log.w(TAG, "index is not long");
                    }
                }

                if (requestTalkMessageArgs.containsKey("count")) {
                    try {
                        Object count_ = requestTalkMessageArgs.get("count");

                        if (count_ != null) count = (int) count_;
                    } catch (ClassCastException e) {
                        Log.w(TAG, "index is not int");
                    }
                }

                if (requestTalkMessageArgs.containsKey("forwardOrder")) {
                    try {
                        Object forwardOrder_ = requestTalkMessageArgs.get("forwardOrder");

                        if (forwardOrder_ != null) forwardOrder = (boolean) forwardOrder_;
                    } catch (ClassCastException e) {
                        Log.w(TAG, "forwardOrder is not boolean");
                    }
                }

                if (requestTalkMessageArgs.containsKey("originMessage")) {
                    try {
                        Object originMessage_ = requestTalkMessageArgs.get("originMessage");

                        if (originMessage_ != null) originMessage = (boolean) originMessage_;
                    } catch (ClassCastException e) {
                        Log.w(TAG, "originMessage is not boolean");
                    }
                }
            }

            talkDataHelper2.readMessage(talkRoomID, index, count, forwardOrder, originMessage, false);
        }
    }

    /**
     * A missing room array yields success with an empty list. Null entries are skipped.
     */
    private void getRoomInfoRes(byte[] payload) throws InvalidProtocolBufferNanoException {
        GetRoomInfoRes getRoomInfoRes = GetRoomInfoRes.parseFrom(payload);

        int error = getRoomInfoRes.error;
        Log.v(TAG, "getRoomInfoRes : "+error);

        if (error != 0) {
            Result result = new Result(65538, error, getErrorMessage(error));

            Map<String, Object> argMap = new HashMap<>();
            argMap.put("result", result);

            talkResponse.responseTalk(11, argMap);

            return;
        }

        List<Talk.TalkRoom> talkRoomList = new ArrayList<>();
        RoomInfo[] roomInfoArr = getRoomInfoRes.roomInfo;

        if (roomInfoArr != null) {
            for (RoomInfo roomInfo : roomInfoArr) {
                if (roomInfo == null) continue;

                talkRoomList.add(makeTalkRoom(roomInfo));
            }
        }

        Result result = new Result(0, "Success");

        Map<String, Object> argMap = new HashMap<>();
        argMap.put("result", result);
        argMap.put("talkRoomList", talkRoomList);

        talkResponse.responseTalk(11, argMap);
    }

    private void leaveRoomRes(byte[] payload) throws InvalidProtocolBufferNanoException {
        LeaveRoomRes leaveRoomRes = LeaveRoomRes.parseFrom(payload);

        int error = leaveRoomRes.error;
        Log.v(TAG, "leaveRoomRes : " + error);

        if (error != 0) {
            Result result = new Result(65538, error, getErrorMessage(error));

            Map<String, Object> argMap = new HashMap<>();
            argMap.put("result", result);

            talkResponse.responseTalk(5, argMap);

            return;
        }

        // The failed-user list is built before the room ID check. When the room ID is missing, the
        // list is discarded and the reply becomes code -1.
        List<Talk.FailedTalkUser> failedTalkUserList = makeFailedRequestTalkUserList(leaveRoomRes.failedReason, leaveRoomRes.failedUser);

        RoomID roomID = leaveRoomRes.roomId;

        if (roomID == null) {
            Log.w(TAG, "'leaveRoomRes.roomId' is null");

            Result result = new Result(-1, "'leaveRoomRes.roomId' is null");

            Map<String, Object> argMap = new HashMap<>();
            argMap.put("result", result);

            talkResponse.responseTalk(5, argMap);

            return;
        }

        Result result = new Result(0, "Success");
        Talk.TalkRoomID talkRoomID = makeTalkRoomID(roomID);

        Map<String, Object> argMap = new HashMap<>();
        argMap.put("result", result);
        argMap.put("talkRoomID", talkRoomID);
        argMap.put("failedTalkUserList", failedTalkUserList);

        talkResponse.responseTalk(5, argMap);
    }

    /**
     * The message types follow a pattern. Types ending in 01, 11 or 21 are replies to this
     * client's requests, and types ending in 02, 12 or 22 are server notifications. Only chat,
     * getMessages, channelChat and worldChat replies receive the packet sequence.
     */
    private void parseBasePacket(final BasePacket basePacket) throws InvalidProtocolBufferNanoException {
        int messageType = basePacket.msgType;
        byte[] payload = basePacket.payload;
        long sequence = basePacket.sequence;

        Log.v(TAG, "messageType : " + messageType);

        switch (messageType) {
            case 1001:
                signInRes(payload);
                break;
            case 1002:
                signInNtf(payload);
                break;
            case 1012:
                signOutRes(payload);
                break;
            case 1013:
                signOutNtf(payload);
                break;
            case 1021:
                modifyUserRes(payload);
                break;
            case 1022:
                modifyUserNtf(payload);
                break;
            case 2001:
                createRoomRes(payload);
                break;
            case 2002:
                createRoomNtf(payload);
                break;
            case 2011:
                joinRoomRes(payload);
                break;
            case 2012:
                joinRoomNtf(payload);
                break;
            case 2021:
                leaveRoomRes(payload);
                break;
            case 2022:
                leaveRoomNtf(payload);
                break;
            case 3001:
                getJoinedRoomIdsRes(payload);
                break;
            case 3011:
                getRoomInfoRes(payload);
                break;
            case 3021:
                modifyRoomInfoRes(payload);
                break;
            case 3022:
                modifyRoomInfoNtf(payload);
                break;
            case 3031:
                modifyJoinInfoRes(payload);
                break;
            case 4001:
                chatRes(payload, sequence);
                break;
            case 4002:
                chatNtf(payload);
                break;
            case 4011:
                getMessagesRes(payload, sequence);
                break;
            case 5001:
                joinChannelRes(payload);
                break;
            case 5002:
                joinChannelNtf(payload);
                break;
            case 5011:
                leaveChannelRes(payload);
                break;
            case 5012:
                leaveChannelNtf(payload);
                break;
            case 5021:
                channelChatRes(payload, sequence);
                break;
            case 5022:
                channelChatNtf(payload);
                break;
            case 5031:
                getJoinedChannelsRes(payload);
                break;
            case 7001:
                inviteRes(payload);
                break;
            case 7002:
                inviteNtf(payload);
                break;
            case 7011:
                respondInvitationRes(payload);
                break;
            case 7012:
                respondInvitationNtf(payload);
                break;
            case 8002:
                notificationNtf(payload);
                break;
            case 8011:
                worldChatRes(payload, sequence);
                break;
            case 8012:
                worldChatNtf(payload);
                break;
            // Unknown types are logged and dropped, so no callback fires for them.
            default:
                Log.e(TAG, "//TODO : impl case");
                break;
        }
    }

    /**
     * Packets whose service code is empty or not "talk" (matched case-insensitively) are ignored
     * before any work is queued.
     */
    @Override
    public void onReceived(final BasePacket basePacket) {
        String serviceCode = basePacket.serviceCode;

        if (TextUtils.isEmpty(serviceCode)) {
            Log.e(TAG, "serviceCode is null or empty");

            return;
        }

        if (!serviceCode.equalsIgnoreCase("talk")) {
            Log.e(TAG, "serviceCode is not talk");

            return;
        }

        // A payload that fails to parse is only printed here. In that case the caller never gets a
        // result callback, not even an error one.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    parseBasePacket(basePacket);
                } catch (InvalidProtocolBufferNanoException e) {
                    e.printStackTrace();
                }
            }
        };
        // No null check is made, so executorService must be assigned before the first packet
        // arrives.
        executorService.execute(task);
    }

    private void init() {
        initCoreInfo();
    }

    /**
     * Returns 2 without sending anything when rejectAPI() refuses the call. Otherwise it sends a
     * sign-out request with a fresh sequence and returns 1.
     */
    private int disconnect() {
        if (rejectAPI()) return 2;

        long sequence = getSequence();

        talkSender.signOutReq(sequence);

        return 1;
    }

    /**
     * Returns null when the map, the key or the value is missing. The generic cast cannot check
     * the list elements, so a List of another type passes here and only fails where an element is
     * used.
     */
    private List<TalkConfiguration.SpamPolicy> getSpamPolicyList(Map<String, Object> argMap) {
        List<TalkConfiguration.SpamPolicy> spamPolicyList = null;

        if (argMap != null && argMap.containsKey("spamPolicyList")) {
            try {
                Object spamPolicyList_ = argMap.get("spamPolicyList");

                if (spamPolicyList_ != null) spamPolicyList = (List<TalkConfiguration.SpamPolicy>) spamPolicyList_;
            } catch (ClassCastException e) {
                Log.w(TAG, "spamPolicyList is not List<TalkConfiguration.SpamPolicy>");
            }
        }

        return spamPolicyList;
    }

}
