/*
 * Turns the Talk and ChannelTalk objects into the nano request messages and hands them to the TCP
 * session. Each request method fills its message through the shared converters makeRoomID,
 * makeRoomInfo, makeChannelID and makeMessage, then calls send. send serialises the message, wraps
 * it in a BasePacket and passes it to the TCPSessionManager singleton. The class holds no instance
 * state, so one object can serve every call. The sequence is passed through unchanged so the
 * caller can match replies.
 */
package com.zalvovan.talk;

import com.google.protobuf.nano.MessageNano;
import com.zalvovan.ChannelTalk;
import com.zalvovan.Log;
import com.zalvovan.Talk;
import com.zalvovan.core.TCPSessionManager;
import com.zalvovan.core.nano.BasePacket;
import com.zalvovan.core.nano.SessionProperty;
import com.zalvovan.talk.nano.ChannelChatReq;
import com.zalvovan.talk.nano.ChannelID;
import com.zalvovan.talk.nano.ChatReq;
import com.zalvovan.talk.nano.CreateRoomReq;
import com.zalvovan.talk.nano.GetJoinedChannelsReq;
import com.zalvovan.talk.nano.GetJoinedRoomIdsReq;
import com.zalvovan.talk.nano.GetMessagesReq;
import com.zalvovan.talk.nano.GetRoomInfoReq;
import com.zalvovan.talk.nano.InviteReq;
import com.zalvovan.talk.nano.JoinChannelReq;
import com.zalvovan.talk.nano.JoinRoomReq;
import com.zalvovan.talk.nano.LeaveChannelReq;
import com.zalvovan.talk.nano.LeaveRoomReq;
import com.zalvovan.talk.nano.Message;
import com.zalvovan.talk.nano.ModifyJoinInfoReq;
import com.zalvovan.talk.nano.ModifyRoomInfoReq;
import com.zalvovan.talk.nano.ModifyUserReq;
import com.zalvovan.talk.nano.RespondInvitationReq;
import com.zalvovan.talk.nano.RoomID;
import com.zalvovan.talk.nano.RoomInfo;
import com.zalvovan.talk.nano.SignInReq;
import com.zalvovan.talk.nano.SignOutReq;
import com.zalvovan.talk.nano.UserInfo;
import com.zalvovan.talk.nano.WorldChatReq;

import java.util.List;

/**
 * Builds the talk requests and sends each as a BasePacket with service code "talk", the request's
 * msgType (its reply type - 1) and the caller's sequence. A null Boolean, Integer, Long or String
 * argument leaves its field at the default, which is not written.
 */
class TalkSender {

    private static final String TAG = TalkSender.class.getCanonicalName();

    void signInReq(UserInfo userInfo, long sequence) {
        SignInReq req = new SignInReq();
        // The caller's UserInfo object is placed in the request as is.
        req.userInfo = userInfo;
        send(1000, req, sequence);
    }

    void signOutReq(long sequence) {
        // Sign-out carries no fields; only msgType 1011 and the sequence identify it.
        send(1011, new SignOutReq(), sequence);
    }

    void modifyUserReq(String extraData, long sequence) {
        ModifyUserReq req = new ModifyUserReq();
        // A UserInfo is always attached, so a null extraData still sends an empty user entry.
        req.userInfo = new UserInfo();
        if (extraData != null) {
            req.userInfo.extraData = extraData;
        }
        send(1020, req, sequence);
    }

    void createRoomReq(List<UserInfo> userInfos, Talk.TalkRoom talkRoom, long sequence) {
        CreateRoomReq req = new CreateRoomReq();
        // userInfos must be non-null; an empty list gives an empty user array.
        req.user = userInfos.toArray(new UserInfo[0]);
        // The room info starts out holding only the room id and is filled in below.
        req.roomInfo = makeRoomInfo(talkRoom.getTalkRoomID());
        // Room type, max user count and transmit type are copied unconditionally; the name, world
        // ID and extra data are copied only when non-null.
        req.roomInfo.roomType = talkRoom.getRoomType();
        if (talkRoom.getRoomName() != null) {
            req.roomInfo.roomName = talkRoom.getRoomName();
        }
        req.roomInfo.maxUserCount = talkRoom.getMaxUserCount();
        if (talkRoom.getWorldID() != null) {
            req.roomInfo.worldId = talkRoom.getWorldID();
        }
        req.roomInfo.transmitType = talkRoom.getTransmitType();
        if (talkRoom.getExtraData() != null) {
            req.roomInfo.extraData = talkRoom.getExtraData();
        }
        Talk.TalkRoom.TalkRoomOption talkRoomOption = talkRoom.getTalkRoomOption();
        // Without a TalkRoomOption no option message is created; with one, all five flags are
        // copied from it.
        if (talkRoomOption != null) {
            req.roomInfo.option = new RoomInfo.Option();
            req.roomInfo.option.canJoin = talkRoomOption.isCanJoin();
            req.roomInfo.option.saveMessages = talkRoomOption.isSaveMessage();
            req.roomInfo.option.saveJoinInfo = talkRoomOption.isSaveJoinInfo();
            req.roomInfo.option.useNotification = talkRoomOption.isUseNotification();
            req.roomInfo.option.usePush = talkRoomOption.isUsePush();
        }
        send(2000, req, sequence);
    }

    void joinRoomReq(List<UserInfo> userInfos, Talk.TalkRoomID talkRoomID, long sequence) {
        JoinRoomReq req = new JoinRoomReq();
        req.user = userInfos.toArray(new UserInfo[0]);
        // A null talkRoomID gives a null roomId; see makeRoomID.
        req.roomId = makeRoomID(talkRoomID);
        send(2010, req, sequence);
    }

    void leaveRoomReq(Talk.TalkRoomID talkRoomID, List<UserInfo> userInfos, long sequence) {
        LeaveRoomReq req = new LeaveRoomReq();
        req.roomId = makeRoomID(talkRoomID);
        req.user = userInfos.toArray(new UserInfo[0]);
        send(2020, req, sequence);
    }

    void getJoinedRoomIdsReq(int roomType, Boolean byPlayerID, long sequence) {
        GetJoinedRoomIdsReq req = new GetJoinedRoomIdsReq();
        // roomType is always set; only byPlayerID may stay at its default.
        req.roomType = roomType;
        if (byPlayerID != null) {
            req.byPlayerId = byPlayerID;
        }
        send(3000, req, sequence);
    }

    void getRoomInfoReq(List<Talk.TalkRoomID> talkRoomIDList, Boolean needMyInfo, Boolean needLastMessage, long sequence) {
        GetRoomInfoReq req = new GetRoomInfoReq();
        // One RoomID per list entry, in list order; e.g. three IDs fill roomIds[0] to roomIds[2],
        // and a null entry becomes a null element.
        req.roomIds = new RoomID[talkRoomIDList.size()];
        for (int i = 0; i < req.roomIds.length; i++) {
            req.roomIds[i] = makeRoomID(talkRoomIDList.get(i));
        }
        if (needMyInfo != null) {
            req.needMyInfo = needMyInfo;
        }
        if (needLastMessage != null) {
            req.needLastMessage = needLastMessage;
        }
        send(3010, req, sequence);
    }

    /**
     * TalkManager passes the room's extra data as the third argument.
     */
    void modifyRoomInfoReq(Talk.TalkRoomID talkRoomID, String roomName, String extraData, Integer maxUserCount, long sequence) {
        ModifyRoomInfoReq req = new ModifyRoomInfoReq();
        // The room info carries the room id plus only the fields the caller supplied, so null
        // arguments leave those room settings out of the request.
        req.roomInfo = makeRoomInfo(talkRoomID);
        if (roomName != null) {
            req.roomInfo.roomName = roomName;
        }
        if (extraData != null) {
            req.roomInfo.extraData = extraData;
        }
        if (maxUserCount != null) {
            req.roomInfo.maxUserCount = maxUserCount;
        }
        send(3020, req, sequence);
    }

    void modifyJoinInfoReq(Talk.TalkRoomID talkRoomID, Boolean receivePush, Long lastReadMessageIndex, long sequence) {
        ModifyJoinInfoReq req = new ModifyJoinInfoReq();
        req.roomInfo = makeRoomInfo(talkRoomID);
        // MyInfo is always created, so even with both arguments null an empty MyInfo is sent.
        req.roomInfo.myInfo = new RoomInfo.MyInfo();
        if (receivePush != null) {
            req.roomInfo.myInfo.recvPush = receivePush;
        }
        if (lastReadMessageIndex != null) {
            req.roomInfo.myInfo.lastReadMessageIndex = lastReadMessageIndex;
        }
        send(3030, req, sequence);
    }

    void chatReq(Talk.TalkRoomID talkRoomID, Talk.TalkMessage talkMessage, SessionProperty[] targetFilter, long sequence) {
        ChatReq req = new ChatReq();
        req.roomId = makeRoomID(talkRoomID);
        // A null talkMessage gives a null message field.
        req.message = makeMessage(talkMessage);
        if (targetFilter != null) {
            req.targetFilter = targetFilter;
        }
        send(4000, req, sequence);
    }

    void getMessagesReq(Talk.TalkRoomID talkRoomID, long index, int count, Boolean forwardOrder, Boolean originMessage, long sequence) {
        GetMessagesReq req = new GetMessagesReq();
        req.roomId = makeRoomID(talkRoomID);
        // index and count are primitives and always set; only the two Boolean flags may stay at
        // their defaults.
        req.index = index;
        req.count = count;
        if (forwardOrder != null) {
            req.forwardOrder = forwardOrder;
        }
        if (originMessage != null) {
            req.originMessage = originMessage;
        }
        send(4010, req, sequence);
    }

    void joinChannelReq(ChannelTalk.ChannelTalkRoomID channelTalkRoomID, long sequence) {
        JoinChannelReq req = new JoinChannelReq();
        // Join and leave send only the channel ID.
        req.channelId = makeChannelID(channelTalkRoomID);
        send(5000, req, sequence);
    }

    void leaveChannelReq(ChannelTalk.ChannelTalkRoomID channelTalkRoomID, long sequence) {
        LeaveChannelReq req = new LeaveChannelReq();
        req.channelId = makeChannelID(channelTalkRoomID);
        send(5010, req, sequence);
    }

    void channelChatReq(ChannelTalk.ChannelTalkRoomID channelTalkRoomID, Talk.TalkMessage talkMessage, Boolean toChannelSet, SessionProperty[] targetFilter, long sequence) {
        ChannelChatReq req = new ChannelChatReq();
        req.channelId = makeChannelID(channelTalkRoomID);
        req.message = makeMessage(talkMessage);
        if (toChannelSet != null) {
            req.toChannelSet = toChannelSet;
        }
        if (targetFilter != null) {
            req.targetFilter = targetFilter;
        }
        send(5020, req, sequence);
    }

    void getJoinedChannelsReq(String gameCode, long sequence) {
        GetJoinedChannelsReq req = new GetJoinedChannelsReq();
        // A null gameCode leaves the request's game code at its default.
        if (gameCode != null) {
            req.gameCode = gameCode;
        }
        send(5030, req, sequence);
    }

    void inviteReq(Talk.TalkRoomID talkRoomID, List<UserInfo> userInfos, Talk.TalkMessage talkMessage, long sequence) {
        InviteReq req = new InviteReq();
        req.roomId = makeRoomID(talkRoomID);
        // userInfos must be non-null; every listed user is invited with the same optional message.
        req.user = userInfos.toArray(new UserInfo[0]);
        req.message = makeMessage(talkMessage);
        send(7000, req, sequence);
    }

    void respondInvitationReq(UserInfo inviter, Boolean accept, Talk.TalkMessage talkMessage, long sequence) {
        RespondInvitationReq req = new RespondInvitationReq();
        // The inviter reference is stored as passed, not copied.
        req.inviter = inviter;
        if (accept != null) {
            req.accept = accept;
        }
        req.message = makeMessage(talkMessage);
        // The optional message goes out with the answer; a null accept leaves the flag at its
        // default.
        send(7010, req, sequence);
    }

    void worldChatReq(Talk.TalkMessage talkMessage, SessionProperty[] targetFilter, long sequence) {
        WorldChatReq req = new WorldChatReq();
        // World chat has no room or channel ID; only the message and the optional filter go out.
        req.message = makeMessage(talkMessage);
        if (targetFilter != null) {
            req.targetFilter = targetFilter;
        }
        send(8010, req, sequence);
    }

    /**
     * The payload is serialised here, so changing req after this call does not affect what is
     * sent. E.g. chatReq with sequence 7 logs "send msgType : 4000, sequence : 7".
     */
    private void send(int msgType, MessageNano req, long sequence) {
        BasePacket packet = new BasePacket();
        packet.serviceCode = "talk";
        packet.msgType = msgType;
        packet.sequence = sequence;
        packet.payload = MessageNano.toByteArray(req);
        Log.v(TAG, "send msgType : " + msgType + ", sequence : " + sequence);
        TCPSessionManager.getInstance().send(packet);
    }

    private RoomID makeRoomID(Talk.TalkRoomID talkRoomID) {
        // Null maps to null so that optional room IDs can pass straight through.
        if (talkRoomID == null) {
            return null;
        }
        RoomID roomID = new RoomID();
        // Only the room tag is copied; a null tag leaves the RoomID's default.
        if (talkRoomID.getRoomTag() != null) {
            roomID.roomTag = talkRoomID.getRoomTag();
        }
        return roomID;
    }

    /**
     * A RoomInfo that holds only the room id.
     */
    private RoomInfo makeRoomInfo(Talk.TalkRoomID talkRoomID) {
        RoomInfo roomInfo = new RoomInfo();
        roomInfo.roomId = makeRoomID(talkRoomID);
        return roomInfo;
    }

    private ChannelID makeChannelID(ChannelTalk.ChannelTalkRoomID channelTalkRoomID) {
        if (channelTalkRoomID == null) {
            return null;
        }
        ChannelID channelID = new ChannelID();
        // The ChannelTalk room tag becomes channelName. worldId and channelName are copied only
        // when non-null, while channelNo is always set.
        if (channelTalkRoomID.getWorldID() != null) {
            channelID.worldId = channelTalkRoomID.getWorldID();
        }
        if (channelTalkRoomID.getRoomTag() != null) {
            channelID.channelName = channelTalkRoomID.getRoomTag();
        }
        channelID.channelNo = channelTalkRoomID.getChannelNumber();
        return channelID;
    }

    /**
     * The sender, index and timestamp are left for the server to set.
     */
    private Message makeMessage(Talk.TalkMessage talkMessage) {
        // messageType and contentType are always copied; extraData, lang, payload and
        // originPayload are copied only when non-null.
        if (talkMessage == null) {
            return null;
        }
        Message message = new Message();
        message.messageType = talkMessage.getMessageType();
        message.contentType = talkMessage.getContentType();
        if (talkMessage.getExtraData() != null) {
            message.extraData = talkMessage.getExtraData();
        }
        if (talkMessage.getLang() != null) {
            message.lang = talkMessage.getLang();
        }
        if (talkMessage.getPayload() != null) {
            message.payload = talkMessage.getPayload();
        }
        if (talkMessage.getOriginPayload() != null) {
            message.originPayload = talkMessage.getOriginPayload();
        }
        return message;
    }
}
