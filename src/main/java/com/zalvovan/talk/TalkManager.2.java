package com.zalvovan.talk;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.zalvovan.ChannelTalk;
import com.zalvovan.Talk;
import com.zalvovan.core.nano.SessionInfo;
import com.zalvovan.core.nano.SessionProperty;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.TCPSession;
import com.zalvovan.talk.nano.ChannelChatNtf;
import com.zalvovan.talk.nano.ChannelChatRes;
import com.zalvovan.talk.nano.ChannelID;
import com.zalvovan.talk.nano.ChatNtf;
import com.zalvovan.talk.nano.CreateRoomRes;
import com.zalvovan.talk.nano.JoinRoomRes;
import com.zalvovan.talk.nano.LeaveChannelRes;
import com.zalvovan.talk.nano.LeaveRoomNtf;
import com.zalvovan.talk.nano.Message;
import com.zalvovan.talk.nano.ModifyJoinInfoRes;
import com.zalvovan.talk.nano.NotificationNtf;
import com.zalvovan.talk.nano.RespondInvitationRes;
import com.zalvovan.talk.nano.RoomID;
import com.zalvovan.talk.nano.RoomInfo;
import com.zalvovan.talk.nano.SignOutNtf;
import com.zalvovan.talk.nano.SignOutRes;
import com.zalvovan.talk.nano.UserInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TalkManager extends TCPSession
    implements ITCPSession
{

    private String TAG = TalkManager.class.getCanonicalName();
    /**
     * Users whose room and channel chat notifications are suppressed in chatNtf and
     * channelChatNtf.
     */
    private Set<Talk.TalkUser> blockUserSet = new HashSet<>();
    private TalkDataHelper2 talkDataHelper2;
    /**
     * Session state starts at 1. signOutRes sets it to 2, and notificationNtf requires 3. It is
     * volatile so a write from one thread is visible to readers on another.
     */
    private volatile int talkSessionState = 1;
    private final TalkResponse talkResponse = new TalkResponse();

    /**
     * Handles the server's reply to a channel chat send. It always answers with channel-talk code
     * 5: either an error Result, or the room id, message and toChannelSet flag.
     */
    private void channelChatRes(byte[] data, long sequence)
        throws InvalidProtocolBufferNanoException
    {
        // parseFrom throws on undecodable bytes, so no callback is sent for a corrupt frame; the
        // exception propagates to the caller.
        ChannelChatRes channelChatRes = ChannelChatRes.parseFrom(data);
        int error = channelChatRes.error;
        com.zalvovan.Log.v(TAG, "channelChatRes : " + error);
        // A server-side error is reported with category 65538 and the server code. The
        // malformed-response cases below use -1 instead. All paths answer with channel-talk code
        // 5.
        if(error != 0) {
            com.zalvovan.Result result = new com.zalvovan.Result(65538, error, getErrorMessage(error));
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            // The long sequence is narrowed to int, so only its low 32 bits reach the listener.
            // Every exit path, including the failure paths, includes it so the caller can match
            // the response to its request.
            map.put("sequence", (int) sequence);
            talkResponse.responseChannelTalk(5, map);
            return;
        }
        Message message = channelChatRes.message;
        if(message == null) {
            com.zalvovan.Log.w(TAG, "'channelChatRes.message' is null");
            com.zalvovan.Result result = new com.zalvovan.Result(-1, "'channelChatRes.message' is null");
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            map.put("sequence", (int) sequence);
            talkResponse.responseChannelTalk(5, map);
            return;
        }
        ChannelID channelId = channelChatRes.channelId;
        if(channelId == null) {
            com.zalvovan.Log.w(TAG, "'channelChatRes.channelId' is null");
            com.zalvovan.Result result = new com.zalvovan.Result(-1, "'channelChatRes.channelId' is null");
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            map.put("sequence", (int) sequence);
            talkResponse.responseChannelTalk(5, map);
            return;
        }
        ChannelTalk.ChannelTalkRoomID channelTalkRoomID = makeChannelTalkRoomID(channelId);
        Talk.TalkMessage talkMessage = makeTalkMessage(message);
        boolean toChannelSet = channelChatRes.toChannelSet;
        com.zalvovan.Result result = new com.zalvovan.Result(0, "Success");
        Map<String, Object> map = new HashMap<>();
        map.put("result", result);
        map.put("channelTalkRoomID", channelTalkRoomID);
        map.put("talkMessage", talkMessage);
        map.put("toChannelSet", toChannelSet);
        map.put("sequence", (int) sequence);
        talkResponse.responseChannelTalk(5, map);
    }

    @NonNull
    private ChannelTalk.ChannelTalkRoomID makeChannelTalkRoomID(@NonNull ChannelID channelId) {
        ChannelTalk.ChannelTalkRoomID channelTalkRoomID = new ChannelTalk.ChannelTalkRoomID();
        channelTalkRoomID.setWorldID(channelId.worldId);
        channelTalkRoomID.setRoomTag(channelId.channelName);
        channelTalkRoomID.setChannelNumber(channelId.channelNo);
        return channelTalkRoomID;
    }

    /**
     * The user is null when message.user is null. Callers that need a sender check getUser()
     * themselves.
     */
    private Talk.TalkMessage makeTalkMessage(@NonNull Message message)
    {
        Talk.TalkMessage talkMessage = new Talk.TalkMessage();
        talkMessage.setTalkUser(makeTalkUser(message));
        talkMessage.setMessageType(message.messageType);
        talkMessage.setContentType(message.contentType);
        talkMessage.setExtraData(message.extraData);
        talkMessage.setLang(message.lang);
        talkMessage.setPayload(message.payload);
        talkMessage.setOriginPayload(message.originPayload);
        talkMessage.setTimestamp(message.timestamp);
        talkMessage.setIndex(message.index);
        return talkMessage;
    }

    @Nullable
    private Talk.TalkUser makeTalkUser(UserInfo userInfo)
    {
        String gameCode = null;
        if(userInfo == null) {
            return null;
        }
        SessionInfo[] sessions = userInfo.session;
        if(sessions == null) {
            return null;
        }
        Talk.TalkUser talkUser = new Talk.TalkUser();
        List<String> sessionIDList = new ArrayList<>();
        String playerID = null;
        String characterID = null;
        // The first non-null ids found across the sessions are used; every non-empty session id is collected.
        for(SessionInfo sessionInfo : sessions) {
            if(gameCode == null)
                gameCode = sessionInfo.gameCode;
            if(playerID == null)
                playerID = sessionInfo.pid;
            if(characterID == null)
                characterID = sessionInfo.cid;
            if(!TextUtils.isEmpty(sessionInfo.sid))
                sessionIDList.add(sessionInfo.sid);
        }
        talkUser.setPlayerID(playerID);
        talkUser.setCharacterID(characterID);
        talkUser.setSessionIDList(sessionIDList);
        talkUser.setExtraData(userInfo.extraData);
        talkUser.setType(userInfo.type);
        return talkUser;
    }

    @Nullable
    private Talk.TalkUser makeTalkUser(Message message)
    {
        if(message == null) {
            return null;
        }
        return makeTalkUser(message.user);
    }

    /**
     * Builds a notice from a NotificationNtf and forwards it as talk code 9. The room and channel
     * ids are both optional.
     */
    private void notificationNtf(byte[] data)
        throws InvalidProtocolBufferNanoException
    {
        // Notifications are dropped unless the session state is 3, which the log message calls
        // TALK_CONNECTED; other handlers here do not check the state.
        if(talkSessionState != 3) {
            com.zalvovan.Log.v(TAG, "talkSessionState is not TALK_CONNECTED");
            return;
        }
        NotificationNtf notificationNtf = NotificationNtf.parseFrom(data);
        Message message = notificationNtf.message;
        if(message == null) {
            com.zalvovan.Log.w(TAG, "'message' is null");
            return;
        }
        int i = notificationNtf.notificationType;
        Talk.TalkMessage talkMessage = makeTalkMessage(message);
        ChannelTalk.ChannelTalkRoomID channeltalkroomid;
        Talk.TalkRoomID talkRoomID = null;
        // Each id key is added to the map only when the corresponding id is present, so listeners
        // must treat both as optional.
        if(notificationNtf.channelId != null) {
            channeltalkroomid = makeChannelTalkRoomID(notificationNtf.channelId);
        } else {
            channeltalkroomid = null;
        }
        if(notificationNtf.roomId != null) {
            talkRoomID = makeTalkRoomID(notificationNtf.roomId);
        }
        Map<String, Object> hashmap = new HashMap<>();
        hashmap.put("talkMessage", talkMessage);
        hashmap.put("noticeType", i);
        if(channeltalkroomid != null) {
            hashmap.put("channelTalkRoomID", channeltalkroomid);
        }
        if(talkRoomID != null) {
            hashmap.put("talkRoomID", talkRoomID);
        }
        talkResponse.responseTalk(9, hashmap);
    }

    /**
     * Delivers a room chat message as talk code 8 together with the target-filter properties, then
     * stores it if it carries an index.
     */
    private void chatNtf(byte[] data)
        throws InvalidProtocolBufferNanoException
    {
        ChatNtf chatNtf = ChatNtf.parseFrom(data);
        com.zalvovan.Log.v(TAG, "chatNtf : " + chatNtf);
        RoomID roomId = chatNtf.roomId;
        if(roomId == null) {
            com.zalvovan.Log.w(TAG, "'roomID' is null");
            return;
        }
        Message message = chatNtf.message;
        if(message == null) {
            com.zalvovan.Log.w(TAG, "'message' is null");
            return;
        }
        Talk.TalkRoomID talkRoomID = makeTalkRoomID(roomId);
        Talk.TalkMessage talkMessage = makeTalkMessage(message);
        Talk.TalkUser talkUser = talkMessage.getUser();
        if(talkUser == null) {
            com.zalvovan.Log.w(TAG, "'talkUser' is null");
            return;
        }
        // Blocked senders are filtered after the message is built. This relies on TalkUser
        // equality matching the instances stored in blockUserSet, because HashSet lookup uses
        // equals and hashCode.
        if(blockUserSet.contains(talkUser)) {
            com.zalvovan.Log.v(TAG, "ignore message. cause of blockUser");
            return;
        }
        Map<String, Object> hashmap = new HashMap<>();
        hashmap.put("talkRoomID", talkRoomID);
        hashmap.put("talkMessage", talkMessage);
        hashmap.put("propertyList", makeSessionPropertyList(chatNtf.targetFilter));
        talkResponse.responseTalk(8, hashmap);
        // Only messages with a non-zero index are written to local storage, and only after the
        // listener has been notified. A message with index 0 is delivered but never persisted.
        if(talkMessage.getIndex() != 0L)
        {
            List<Talk.TalkMessage> messageList = new ArrayList<>();
            messageList.add(talkMessage);
            talkDataHelper2.insertMessage(talkRoomID, messageList);
        }
    }

    private List<com.zalvovan.TCPSession.Property> makeSessionPropertyList(SessionProperty[] sessionProperties)
    {
        List<com.zalvovan.TCPSession.Property> arraylist = new ArrayList<>();
        // A missing filter yields an empty list rather than null, so callers can always put it in
        // the response map.
        if(sessionProperties == null) {
            return arraylist;
        }
        for(SessionProperty sessionproperty : sessionProperties)
        {
            // For a key-only property (propertyType 0), valueType is ignored. Otherwise valueType
            // selects the variant: 0 string, 1 int, 2 long, 3 boolean.
            if(sessionproperty.propertyType == 0)
            {
                arraylist.add(new com.zalvovan.TCPSession.KeyOnlyProperty(sessionproperty.key));
                continue;
            }
            int valueType = sessionproperty.valueType;
            if(valueType == 0)
            {
                arraylist.add(new com.zalvovan.TCPSession.StringProperty(sessionproperty.key, sessionproperty.stringValue));
                continue;
            }
            if(valueType == 3)
            {
                arraylist.add(new com.zalvovan.TCPSession.BooleanProperty(sessionproperty.key, sessionproperty.boolenValue));
                continue;
            }
            if(valueType == 1)
            {
                arraylist.add(new com.zalvovan.TCPSession.IntProperty(sessionproperty.key, sessionproperty.intValue));
                continue;
            }
            if(valueType == 2)
            {
                arraylist.add(new com.zalvovan.TCPSession.LongProperty(sessionproperty.key, sessionproperty.longValue));
                continue;
            }
            // Properties with any other valueType are logged and left out, so the returned list
            // may be shorter than the input array.
            com.zalvovan.Log.w(TAG, "Unknown type : " + valueType);
        }

        return arraylist;
    }

    /**
     * Delivers a channel chat message as channel-talk code 6. Nothing is stored.
     */
    private void channelChatNtf(byte[] data)
        throws InvalidProtocolBufferNanoException
    {
        ChannelChatNtf channelChatNtf = ChannelChatNtf.parseFrom(data);
        com.zalvovan.Log.v(TAG, "channelChatNtf : " + channelChatNtf);
        Message message = channelChatNtf.message;
        if(message == null) {
            com.zalvovan.Log.w(TAG, "message is null");
            return;
        }
        ChannelID channelId = channelChatNtf.channelId;
        if(channelId == null) {
            com.zalvovan.Log.w(TAG, "channelID is null");
            return;
        }
        // A channel without a name (roomTag) is discarded before any map is built. Unlike chatNtf,
        // channel messages are never stored locally.
        if(TextUtils.isEmpty(channelId.channelName)) {
            com.zalvovan.Log.w(TAG, "'roomTag' is null or empty");
            return;
        }
        boolean flag = channelChatNtf.toChannelSet;
        ChannelTalk.ChannelTalkRoomID channelTalkRoomID = makeChannelTalkRoomID(channelId);
        Talk.TalkMessage talkMessage = makeTalkMessage(message);
        // A message whose sender cannot be built (no user or no session array) is dropped rather
        // than delivered anonymously.
        Talk.TalkUser talkUser = talkMessage.getUser();
        if(talkUser == null) {
            com.zalvovan.Log.w(TAG, "'talkMessage.user' is null");
            return;
        }
        if(blockUserSet.contains(talkUser)) {
            com.zalvovan.Log.v(TAG, "ignore message. cause of blockUser");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("channelTalkRoomID", channelTalkRoomID);
        map.put("talkMessage", talkMessage);
        map.put("toChannelSet", flag);
        map.put("propertyList", makeSessionPropertyList(channelChatNtf.targetFilter));
        talkResponse.responseChannelTalk(6, map);
    }

    /**
     * Reply to leaving a channel, reported as channel-talk code 3 with the left channel's id on
     * success.
     */
    private void leaveChannelRes(byte[] data)
        throws InvalidProtocolBufferNanoException
    {
        LeaveChannelRes leavechannelres = LeaveChannelRes.parseFrom(data);
        int i = leavechannelres.error;
        com.zalvovan.Log.v(TAG, "leaveChannelRes : " + i);
        if(i != 0) {
            com.zalvovan.Result result = new com.zalvovan.Result(65538, i, getErrorMessage(i));
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            talkResponse.responseChannelTalk(3, map);
            return;
        }
        ChannelID channelId = leavechannelres.channelId;
        if(channelId == null) {
            com.zalvovan.Result result = new com.zalvovan.Result(-1, "'leaveChannelRes.channelId' is null");
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            talkResponse.responseChannelTalk(3, map);
            return;
        }
        ChannelTalk.ChannelTalkRoomID channelTalkRoomID = makeChannelTalkRoomID(channelId);
        com.zalvovan.Result result = new com.zalvovan.Result(0, "Success");
        Map<String, Object> hashmap = new HashMap<>();
        hashmap.put("result", result);
        hashmap.put("channelTalkRoomID", channelTalkRoomID);
        talkResponse.responseChannelTalk(3, hashmap);
    }

    private List<Talk.FailedTalkUser> makeFailedRequestTalkUserList(int[] reasons, UserInfo[] userInfos)
    {
        List<Talk.FailedTalkUser> arraylist = new ArrayList<>();
        // Reasons and users are paired by index, so both arrays must be non-null, non-empty and
        // equally long; otherwise the result is an empty list. For example, 2 reasons and 3 users
        // yield nothing.
        if(reasons != null && userInfos != null && reasons.length > 0 && userInfos.length > 0 && reasons.length == userInfos.length)
        {
            for(int i = 0; i < reasons.length; i++)
            {
                UserInfo userInfo = userInfos[i];
                // Null entries are skipped, so the output can be shorter than the input. The
                // TalkUser may still be null when that user carries no session array.
                if(userInfo != null)
                {
                    Talk.TalkUser talkuser = makeTalkUser(userInfo);
                    int reason = reasons[i];
                    Talk.FailedTalkUser failedtalkuser = new Talk.FailedTalkUser();
                    failedtalkuser.setTalkUser(talkuser);
                    failedtalkuser.setReason(reason);
                    arraylist.add(failedtalkuser);
                }
            }
        }
        return arraylist;
    }

    /**
     * Reply to joining a room, reported as talk code 3 with the room and any users that could not
     * be added.
     */
    private void joinRoomRes(byte[] data)
        throws InvalidProtocolBufferNanoException
    {
        JoinRoomRes joinroomres = JoinRoomRes.parseFrom(data);
        int i = joinroomres.error;
        com.zalvovan.Log.v(TAG, "errorCode : " + i);
        if(i != 0) {
            com.zalvovan.Result result = new com.zalvovan.Result(65538, i, getErrorMessage(i));
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            talkResponse.responseTalk(3, map);
            return;
        }
        RoomInfo roominfo = joinroomres.roomInfo;
        if(roominfo == null) {
            com.zalvovan.Result result = new com.zalvovan.Result(-1, "'joinRoomRes.roomInfo' is null");
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            talkResponse.responseTalk(3, map);
            return;
        }
        Talk.TalkRoom talkRoom = makeTalkRoom(roominfo);
        List<Talk.FailedTalkUser> list = makeFailedRequestTalkUserList(joinroomres.failedReason, joinroomres.failedUser);
        com.zalvovan.Result result = new com.zalvovan.Result(0, "Success");
        Map<String, Object> hashmap = new HashMap<>();
        hashmap.put("result", result);
        hashmap.put("talkRoom", talkRoom);
        hashmap.put("failedTalkUserList", list);
        talkResponse.responseTalk(3, hashmap);
    }

    /**
     * Both outcomes are reported as talk code 18; success carries no payload besides the Result.
     */
    private void respondInvitationRes(byte[] data)
        throws InvalidProtocolBufferNanoException
    {
        int i = RespondInvitationRes.parseFrom(data).error;
        com.zalvovan.Log.v(TAG, "errorCode : " + i);
        if(i != 0) {
            com.zalvovan.Result result = new com.zalvovan.Result(65538, i, getErrorMessage(i));
            Map<String, Object> hashmap1 = new HashMap<>();
            hashmap1.put("result", result);
            talkResponse.responseTalk(18, hashmap1);
            return;
        } else {
            com.zalvovan.Result result = new com.zalvovan.Result(0, "Success");
            Map<String, Object> hashmap = new HashMap<>();
            hashmap.put("result", result);
            talkResponse.responseTalk(18, hashmap);
            return;
        }
    }

    /**
     * Forwards a room departure as talk code 6. Nothing is reported when the room id or message is
     * missing.
     */
    private void leaveRoomNtf(byte[] data)
        throws InvalidProtocolBufferNanoException
    {
        LeaveRoomNtf leaveRoomNtf = LeaveRoomNtf.parseFrom(data);
        RoomID roomId = leaveRoomNtf.roomId;
        if(roomId == null) {
            com.zalvovan.Log.w(TAG, "'leaveRoomNtf.roomId' is null");
            return;
        }
        Message message = leaveRoomNtf.message;
        if(message == null) {
            com.zalvovan.Log.w(TAG, "'leaveRoomNtf.message' is null");
            return;
        }
        Talk.TalkRoomID talkRoomID = makeTalkRoomID(roomId);
        Talk.TalkMessage talkMessage = makeTalkMessage(message);
        int i = leaveRoomNtf.reason;
        Talk.TalkUser talkUser = null;
        // The "talkUser" key appears only when an actor is sent and has a session array; "reason"
        // is always present.
        if(leaveRoomNtf.actor != null)
            talkUser = makeTalkUser(leaveRoomNtf.actor);
        Map<String, Object> hashmap = new HashMap<>();
        hashmap.put("talkRoomID", talkRoomID);
        hashmap.put("talkMessage", talkMessage);
        hashmap.put("reason", i);
        if(talkUser != null)
            hashmap.put("talkUser", talkUser);
        talkResponse.responseTalk(6, hashmap);
    }

    private void signOutRes(byte[] data)
        throws InvalidProtocolBufferNanoException
    {
        int i = SignOutRes.parseFrom(data).error;
        com.zalvovan.Log.v(TAG, "signOutRes : " + i);
        if(i != 0) {
            com.zalvovan.Result result = new com.zalvovan.Result(65538, i, getErrorMessage(i));
            Map<String, Object> hashmap1 = new HashMap<>();
            hashmap1.put("result", result);
            talkResponse.responseTalkSession(3, hashmap1);
            return;
        }
        com.zalvovan.Result result = new com.zalvovan.Result(0, "Success");
        Map<String, Object> hashmap = new HashMap<>();
        hashmap.put("result", result);
        talkResponse.responseTalkSession(3, hashmap);
        // The state-change event (5) fires only when the state actually moves to 2. A repeated
        // successful sign-out therefore produces the result callback but no duplicate state event.
        // A failed sign-out leaves the state unchanged.
        if(2 != talkSessionState) {
            talkSessionState = 2;
            Map<String, Object> stateMap = new HashMap<>();
            stateMap.put("state", talkSessionState);
            talkResponse.responseTalkSession(5, stateMap);
        }
    }

    /**
     * Reports another session's sign-out as session code 4 carrying its session id. Empty or
     * missing ids are ignored without a callback.
     */
    private void signOutNtf(byte[] data)
        throws InvalidProtocolBufferNanoException
    {
        SessionInfo sessionInfo = SignOutNtf.parseFrom(data).others;
        if(sessionInfo == null) {
            com.zalvovan.Log.w(TAG, "'sessionInfo' is null");
            return;
        }
        String sid = sessionInfo.sid;
        if(TextUtils.isEmpty(sid)) {
            com.zalvovan.Log.w(TAG, "'sessionInfo.sid is null");
            return;
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("sessionID", sid);
            talkResponse.responseTalkSession(4, map);
            return;
        }
    }

    /**
     * Reply to room creation, reported as talk code 1 with the room and the users that could not
     * be invited.
     */
    private void createRoomRes(byte[] data)
        throws InvalidProtocolBufferNanoException
    {
        CreateRoomRes createroomres = CreateRoomRes.parseFrom(data);
        int i = createroomres.error;
        com.zalvovan.Log.v(TAG, "createRoomRes : " + i);
        if(i != 0) {
            com.zalvovan.Result result = new com.zalvovan.Result(65538, i, getErrorMessage(i));
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            talkResponse.responseTalk(1, map);
            return;
        }
        RoomInfo roomInfo = createroomres.roomInfo;
        if(roomInfo == null) {
            com.zalvovan.Result result = new com.zalvovan.Result(-1, "'createRoomRes.roomInfo' is null");
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            talkResponse.responseTalk(1, map);
            return;
        }
        Talk.TalkRoom talkRoom = makeTalkRoom(roomInfo);
        List<Talk.FailedTalkUser> list = makeFailedRequestTalkUserList(createroomres.failedReason, createroomres.failedUser);
        com.zalvovan.Result result = new com.zalvovan.Result(0, "Success");
        Map<String, Object> hashmap = new HashMap<>();
        hashmap.put("result", result);
        hashmap.put("talkRoom", talkRoom);
        hashmap.put("failedTalkUserList", list);
        talkResponse.responseTalk(1, hashmap);
    }

    /**
     * Reply to changing join info, reported as talk code 15. Unlike create and join, no
     * failed-user list is included.
     */
    private void modifyJoinInfoRes(byte[] data)
        throws InvalidProtocolBufferNanoException
    {
        ModifyJoinInfoRes modifyjoininfores = ModifyJoinInfoRes.parseFrom(data);
        int i = modifyjoininfores.error;
        com.zalvovan.Log.v(TAG, "modifyJoinInfoRes : " + i);
        if(i != 0) {
            com.zalvovan.Result result = new com.zalvovan.Result(65538, i, getErrorMessage(i));
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            talkResponse.responseTalk(15, map);
            return;
        }
        RoomInfo roomInfo = modifyjoininfores.roomInfo;
        if(roomInfo == null) {
            com.zalvovan.Result result = new com.zalvovan.Result(-1, "'modifyJoinInfoRes.roomInfo' is null");
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            talkResponse.responseTalk(15, map);
            return;
        }
        Talk.TalkRoom talkRoom = makeTalkRoom(roomInfo);
        com.zalvovan.Result result = new com.zalvovan.Result(0, "Success");
        Map<String, Object> hashmap = new HashMap<>();
        hashmap.put("result", result);
        hashmap.put("talkRoom", talkRoom);
        talkResponse.responseTalk(15, hashmap);
    }

}
