package com.zalvovan.talk;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.zalvovan.ChannelTalk;
import com.zalvovan.Result;
import com.zalvovan.Talk;
import com.zalvovan.TalkConfiguration;
import com.zalvovan.core.TCPSessionManager;
import com.zalvovan.core.nano.SessionInfo;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.TCPSession;
import com.zalvovan.talk.nano.ChannelID;
import com.zalvovan.talk.nano.ChatRes;
import com.zalvovan.talk.nano.GetJoinedRoomIdsRes;
import com.zalvovan.talk.nano.JoinChannelNtf;
import com.zalvovan.talk.nano.JoinChannelRes;
import com.zalvovan.talk.nano.LeaveChannelNtf;
import com.zalvovan.talk.nano.Message;
import com.zalvovan.talk.nano.ModifyRoomInfoNtf;
import com.zalvovan.talk.nano.ModifyRoomInfoRes;
import com.zalvovan.talk.nano.ModifyUserNtf;
import com.zalvovan.talk.nano.ModifyUserRes;
import com.zalvovan.talk.nano.RoomID;
import com.zalvovan.talk.nano.RoomInfo;
import com.zalvovan.talk.nano.SignInNtf;
import com.zalvovan.talk.nano.SignInRes;
import com.zalvovan.talk.nano.UserInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Talk plugin session. It parses server responses and notifications into Talk and ChannelTalk
 * objects and hands them to TalkResponse by event code. Session events go through
 * responseTalkSession, room events through responseTalk, and channel events through
 * responseChannelTalk. talkSessionState is 1 at construction, 2 after onSessionSignInCompleted, 3
 * after a successful sign-in response and 4 after a disconnect. Each change is announced once on
 * session code 5, with the new value under "state".
 */
public class TalkManager extends TCPSession implements ITCPSession {
    /**
     * 플러그인 버전
     */
    private static final String VERSION = "2.0.0.4400.32";
    /**
     * 최대 payload 길이
     */
    private static final int MAX_PAYLOAD_LENGTH = 4000;
    /**
     * 플러그인 명
     */
    static final String KIT_NAME = "talk";
    /**
     * TAG
     */
    private String TAG = TalkManager.class.getCanonicalName();
    /**
     * 회원 ID
     */
    private String playerID;
    /**
     * 게임 ID
     */
    private String gameCode;
    /**
     * TalkDataHelper
     */
    private TalkDataHelper talkDataHelper;
    /**
     * TalkDataHelper2
     */
    private TalkDataHelper2 talkDataHelper2;
    /**
     * TalkSender
     */
    private final TalkSender talkSender = new TalkSender();
    /**
     * TalkResponse
     */
    private final TalkResponse talkResponse = new TalkResponse();
    /**
     * TalkProhibitedWords
     */
    private final TalkProhibitedWords talkProhibitedWords = new TalkProhibitedWords();
    /**
     * 톡 세션 상태
     */
    private volatile int talkSessionState = 1;
    /**
     * sequence
     */
    private AtomicLong atomicLong = new AtomicLong();
    /**
     * 톡 스팸 정책 SparseArray
     */
    private SparseArray<TalkConfiguration.SpamPolicy> spamPolicySparseArray = new SparseArray<>();
    /**
     * 차단된 유저들
     */
    private Set<Talk.TalkUser> blockUserSet = new HashSet<>();
    /**
     * 월드 채팅시 스팸 정책 번호
     */
    private int worldTalkSpamPolicyNumber = 0;
    /**
     * 톡(월드 채팅 외)시 스팸 정책 번호
     */
    private int talkSpamPolicyNumber = 0;
    /**
     * 채널 톡시 스팸 정책 번호
     */
    private int channelTalkSpamPolicyNumber = 0;
    /**
     * 채널 톡시 roomTag 스팸 정책 맵
     */
    private Map<String, Integer> channelTalkRoomTagSpamPolicyMap = new ConcurrentHashMap<>();
    /**
     * 톡(월드 채팅 외 + 채널 톡 외)시 roomTag 스팸 정책 맵
     */
    private Map<String, Integer> talkRoomTagSpamPolicyMap = new ConcurrentHashMap<>();
    /**
     * 톡(월드 채팅 외 + 채널 톡 외)시 roomType 스팸 정책 맵
     */
    private Map<Integer, Integer> talkRoomTypeSpamPolicyMap = new ConcurrentHashMap<>();
    /**
     * 요청 톡 메시지 맵
     */
    private Map<Long, Map<String, Object>> requestTalkMessages = new HashMap<>();
    /**
     * ExecutorService
     */
    private ExecutorService executorService;
    /**
     * 플러그인 버전 로그 출력 및 ExecutorService 생성
     */
    private TalkManager() {
        Log.i(TAG, "[Plug-in Version] " + KIT_NAME + " : " + VERSION);
        // A single-thread executor runs submitted tasks one at a time, in submission order.
        this.executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * TalkSession 상태 반환
     * @return TalkSession 상태
     */
    private int getTalkSessionState() {
        return talkSessionState;
    }

    @Override
    public void onSessionSignInCompleted() {
        com.zalvovan.Log.v(TAG, "onSessionSignInCompleted");
        if (2 != talkSessionState) {
            talkSessionState = 2;
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("state", talkSessionState);
            talkResponse.responseTalkSession(5, data);
        }
    }

    @Override
    public void onDisconnected() {
        com.zalvovan.Log.v(TAG, "onDisconnected");
        if (4 != talkSessionState) {
            talkSessionState = 4;
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("state", talkSessionState);
            talkResponse.responseTalkSession(5, data);
        }
        // Pending request entries are cleared on every disconnect, even when the state was already
        // 4 and no state event was sent.
        requestTalkMessages.clear();
    }

    /**
     * sequence 반환
     * @return sequence
     */
    private long getSequence() {
        // The counter is replaced only after its value has passed Integer.MAX_VALUE, and the first
        // sequence after the reset is 1. chatRes casts the sequence to int, and this reset keeps
        // the counter near that range.
        if (atomicLong.get() > Integer.MAX_VALUE) {
            atomicLong = new AtomicLong();
        }
        return atomicLong.incrementAndGet();
    }

    /**
     * 나의 세션 ID 반환
     * @return 나의 세션 ID
     */
    private String getMySessionID() {
        // Returns an empty string, never null, when the session info or its sid is missing.
        String mySessionID = "";
        SessionInfo sessionInfo = TCPSessionManager.getInstance().getSessionInfoFromServer();
        if (null == sessionInfo) {
            com.zalvovan.Log.w(TAG, "getSessionInfoFromServer is null");
            return mySessionID;
        }

        if (null == sessionInfo.sid) {
            com.zalvovan.Log.w(TAG, "sessionInfo.sid  is null");
            return mySessionID;
        }
        mySessionID = sessionInfo.sid;
        return mySessionID;
    }

    /**
     * signInRes
     * @param data 네트워크로 수신된 byte[]
     * @throws InvalidProtocolBufferNanoException Nano 관련 에러
     */
    private void signInRes(byte[] data) throws InvalidProtocolBufferNanoException {
        SignInRes res = SignInRes.parseFrom(data);
        int errorCode = res.error;
        com.zalvovan.Log.v(TAG, "signInRes : " + errorCode);
        // A non-zero server error is reported with result code 65538, the server's code and its
        // message. The method then stops, so no lists are sent and the state stays unchanged.
        if (0 != errorCode) {
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> data2 = new HashMap<String, Object>();
            data2.put("result", result);
            talkResponse.responseTalkSession(1, data2);
            return;
        }

        // session ID list
        List<String> sessionIDList = new ArrayList<>();
        UserInfo userInfo = res.userInfo;
        if (null != userInfo && null != userInfo.session && 0 < userInfo.session.length) {
            SessionInfo[] sessions = userInfo.session;
            String mySessionID = getMySessionID();
            for (SessionInfo sessionInfo : sessions) {
                // getMySessionID returns an empty string when the session info or its sid is
                // missing. In that case only entries with an empty sid are skipped, so the list
                // can include this device's own session.
                if (sessionInfo.sid.equals(mySessionID)) {
                    continue;
                }
                sessionIDList.add(sessionInfo.sid);
            }
        }

        // talk room ID list
        RoomID[] roomIDS = res.roomIds;
        List<Talk.TalkRoomID> talkRoomIDList = new ArrayList<>();
        if (null != roomIDS && 0 < roomIDS.length) {
            for (RoomID roomID : roomIDS) {
                String roomTag = roomID.roomTag;
                // Room IDs with a null or empty tag are left out of the list.
                if (TextUtils.isEmpty(roomTag)) {
                    continue;
                }
                Talk.TalkRoomID talkRoomID = new Talk.TalkRoomID();
                talkRoomID.setRoomTag(roomTag);
                talkRoomIDList.add(talkRoomID);
            }
        }

        // The sign-in result on code 1 goes out before the state event on code 5. While listeners
        // handle it, talkSessionState still holds its previous value.
        Result result = new Result(0, "Success");
        Map<String, Object> data2 = new HashMap<String, Object>();
        data2.put("result", result);
        data2.put("sessionIDList", sessionIDList);
        data2.put("talkRoomIDList", talkRoomIDList);
        talkResponse.responseTalkSession(1, data2);

        // Only a real change of state is announced. A repeated successful sign-in while already in
        // state 3 still sends the result on code 1, but no second state event.
        if (3 != talkSessionState) {
            talkSessionState = 3;
            Map<String, Object> data3 = new HashMap<String, Object>();
            data3.put("state", talkSessionState);
            talkResponse.responseTalkSession(5, data3);
        }
    }

    /**
     * signInNtf
     * @param data 네트워크로 수신된 byte[]
     * @throws InvalidProtocolBufferNanoException nano 관련 에러
     */
    private void signInNtf(byte[] data) throws InvalidProtocolBufferNanoException {
        SignInNtf signInNtf = SignInNtf.parseFrom(data);
        SessionInfo sessionInfo = signInNtf.others;
        if (null == sessionInfo) {
            com.zalvovan.Log.w(TAG, "'sessionInfo' is null");
            return;
        }

        String sessionID = sessionInfo.sid;
        // A missing or empty sid drops the notification without a callback.
        if (TextUtils.isEmpty(sessionID)) {
            com.zalvovan.Log.w(TAG, "'sessionInfo.sid is null");
            return;
        }

        Map<String, Object> data2 = new HashMap<String, Object>();
        data2.put("sessionID", sessionID);
        talkResponse.responseTalkSession(2, data2);
    }

    /**
     * modifyUserRes
     * @param data 네트워크로 수신된 byte[]
     * @throws InvalidProtocolBufferNanoException nano 관련 에러
     */
    private void modifyUserRes(byte[] data) throws InvalidProtocolBufferNanoException {
        ModifyUserRes modifyUserRes = ModifyUserRes.parseFrom(data);
        int errorCode = modifyUserRes.error;
        if (0 != errorCode) {
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> data2 = new HashMap<String, Object>();
            data2.put("result", result);
            talkResponse.responseTalkSession(6, data2);
            return;
        }

        UserInfo userInfo = modifyUserRes.userInfo;
        // A success code that arrives without a user is still answered on code 6, as a -1 failure.
        // Each response therefore yields exactly one callback.
        if (null == userInfo) {
            com.zalvovan.Log.w(TAG, "'modifyUserRes.userInfo' is null");
            Result result = new Result(-1, "'modifyUserRes.userInfo' is null");
            Map<String, Object> data2 = new HashMap<String, Object>();
            data2.put("result", result);
            talkResponse.responseTalkSession(6, data2);
            return;
        }

        Result result = new Result(0, "Success");
        Talk.TalkUser talkUser = makeTalkUser(userInfo);
        Map<String, Object> data2 = new HashMap<String, Object>();
        data2.put("result", result);
        data2.put("talkUser", talkUser);
        talkResponse.responseTalkSession(6, data2);
    }

    /**
     * modifyUserNtf
     * @param data 네트워크로 수신된 byte[]
     * @throws InvalidProtocolBufferNanoException nano 관련 에러
     */
    private void modifyUserNtf(byte[] data) throws InvalidProtocolBufferNanoException {
        ModifyUserNtf modifyUserNtf = ModifyUserNtf.parseFrom(data);
        UserInfo userInfo = modifyUserNtf.userInfo;
        if (null == userInfo) {
            // Notifications with missing data are logged and dropped without any callback, unlike
            // the matching response handler.
            com.zalvovan.Log.w(TAG, "'userInfo' is null");
            return;
        }

        Talk.TalkUser talkUser = makeTalkUser(userInfo);
        // A user that maps to null also drops the notification, so code 7 is never sent without a
        // talkUser.
        if (null == talkUser) {
            com.zalvovan.Log.w(TAG, "'talkUser' is null");
            return;
        }

        Map<String, Object> data2 = new HashMap<String, Object>();
        data2.put("talkUser", talkUser);
        talkResponse.responseTalkSession(7, data2);
    }

    /**
     * modifyRoomInfoRes
     * @param data 네트워크로 수신된 byte[]
     * @throws InvalidProtocolBufferNanoException nano 관련 에러
     */
    private void modifyRoomInfoRes(byte[] data) throws InvalidProtocolBufferNanoException {
        ModifyRoomInfoRes modifyRoomInfoRes = ModifyRoomInfoRes.parseFrom(data);
        int errorCode = modifyRoomInfoRes.error;
        com.zalvovan.Log.v(TAG, "modifyRoomInfoRes : " + errorCode);
        if (0 != errorCode) {
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> data2 = new HashMap<String, Object>();
            data2.put("result", result);
            talkResponse.responseTalk(13, data2);
            return;
        }

        RoomInfo roomInfo = modifyRoomInfoRes.roomInfo;
        // A success code without room info is answered on code 13 as a -1 failure rather than
        // dropped.
        if (null == roomInfo) {
            com.zalvovan.Log.w(TAG, "'roomInfo' is null");
            Result result = new Result(-1, "'roomInfo' is null");
            Map<String, Object> data2 = new HashMap<String, Object>();
            data2.put("result", result);
            talkResponse.responseTalk(13, data2);
            return;
        }

        Talk.TalkRoom talkRoom = makeTalkRoom(roomInfo);
        Result result = new Result(0, "Success");
        Map<String, Object> data2 = new HashMap<String, Object>();
        data2.put("result", result);
        data2.put("talkRoom", talkRoom);
        talkResponse.responseTalk(13, data2);
    }

    /**
     * modifyRoomInfoNtf
     * @param data 네트워크로 수신된 byte[]
     * @throws InvalidProtocolBufferNanoException nano 관련 에러
     */
    private void modifyRoomInfoNtf(byte[] data) throws InvalidProtocolBufferNanoException {
        ModifyRoomInfoNtf modifyRoomInfoNtf = ModifyRoomInfoNtf.parseFrom(data);
        RoomInfo roomInfo = modifyRoomInfoNtf.roomInfo;
        if (null == roomInfo) {
            com.zalvovan.Log.w(TAG, "'roomInfo' is null");
            return;
        }

        Talk.TalkRoom talkRoom = makeTalkRoom(roomInfo);
        Talk.TalkUser talkUser = null;
        UserInfo userInfo = modifyRoomInfoNtf.actor;
        if (null != userInfo) {
            talkUser = makeTalkUser(userInfo);
        }
        Map<String, Object> data2 = new HashMap<String, Object>();
        data2.put("talkRoom", talkRoom);
        // The talkUser key is present only when the notification names an actor. Listeners on code
        // 14 must allow it to be absent.
        if (null != talkUser) {
            data2.put("talkUser", talkUser);
        }
        talkResponse.responseTalk(14, data2);
    }

    /**
     * joinChannelRes
     * @param data 네트워크로 수신된 byte[]
     * @throws InvalidProtocolBufferNanoException nano 관련 에러
     */
    private void joinChannelRes(byte[] data) throws InvalidProtocolBufferNanoException {
        JoinChannelRes joinChannelRes = JoinChannelRes.parseFrom(data);
        int errorCode = joinChannelRes.error;
        com.zalvovan.Log.v(TAG, "joinChannelRes : " + errorCode);
        if (0 != errorCode) {
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> data2 = new HashMap<String, Object>();
            data2.put("result", result);
            talkResponse.responseChannelTalk(1, data2);
            return;
        }

        ChannelID channelID = joinChannelRes.channelId;
        // A success code without a channel ID becomes a -1 failure on channel code 1, so the
        // caller still gets an answer.
        if (null == channelID) {
            com.zalvovan.Log.w(TAG, "'joinChannelRes.channelId' is null");
            Result result = new Result(-1, "'joinChannelRes.channelId' is null");
            Map<String, Object> data2 = new HashMap<String, Object>();
            data2.put("result", result);
            talkResponse.responseChannelTalk(1, data2);
            return;
        }

        ChannelTalk.ChannelTalkRoomID channelTalkRoomID = makeChannelTalkRoomID(channelID);
        Result result = new Result(0, "Success");
        Map<String, Object> data2 = new HashMap<String, Object>();
        data2.put("result", result);
        data2.put("channelTalkRoomID", channelTalkRoomID);
        talkResponse.responseChannelTalk(1, data2);
    }

    /**
     * joinChannelNtf
     * @param data 네트워크로 수신된 byte[]
     * @throws InvalidProtocolBufferNanoException nano 관련 에러
     */
    private void joinChannelNtf(byte[] data) throws InvalidProtocolBufferNanoException {
        JoinChannelNtf joinChannelNtf = JoinChannelNtf.parseFrom(data);
        ChannelID channelID = joinChannelNtf.channelId;
        // Join and leave notifications without a channel ID are dropped after a log line.
        if (null == channelID) {
            com.zalvovan.Log.w(TAG, "'channelID' is null");
            return;
        }

        ChannelTalk.ChannelTalkRoomID channelTalkRoomID = makeChannelTalkRoomID(channelID);
        Map<String, Object> data2 = new HashMap<String, Object>();
        data2.put("channelTalkRoomID", channelTalkRoomID);
        talkResponse.responseChannelTalk(2, data2);
    }

    /**
     * leaveChannelNtf
     * @param data 네트워크로 수신된 byte[]
     * @throws InvalidProtocolBufferNanoException nano 관련 에러
     */
    private void leaveChannelNtf(byte[] data) throws InvalidProtocolBufferNanoException {
        LeaveChannelNtf leaveChannelNtf = LeaveChannelNtf.parseFrom(data);
        ChannelID channelID = leaveChannelNtf.channelId;
        if (null == channelID) {
            com.zalvovan.Log.w(TAG, "'channelID' is null");
            return;
        }

        ChannelTalk.ChannelTalkRoomID channelTalkRoomID = makeChannelTalkRoomID(channelID);
        Map<String, Object> data2 = new HashMap<String, Object>();
        data2.put("channelTalkRoomID", channelTalkRoomID);
        talkResponse.responseChannelTalk(4, data2);

    }

    /**
     * TalkRoomOption 객체 생성
     * @param option TalkRoomOption Nano 객체
     * @return TalkRoomOption
     */
    @Nullable
    private Talk.TalkRoom.TalkRoomOption makeTalkRoomOption(RoomInfo.Option option) {
        // A missing option maps to null rather than to a default option.
        if (null == option) {
            return null;
        }
        Talk.TalkRoom.TalkRoomOption talkRoomOption = new Talk.TalkRoom.TalkRoomOption();
        talkRoomOption.setCanJoin(option.canJoin);
        talkRoomOption.setSaveMessage(option.saveMessages);
        talkRoomOption.setSaveJoinInfo(option.saveJoinInfo);
        talkRoomOption.setUseNotification(option.useNotification);
        talkRoomOption.setUsePush(option.usePush);
        return talkRoomOption;
    }

    /**
     * TalkRoomID 객체 생성
     * @param roomID RoomID Nano 객체
     * @return TalkRoomID
     */
    private Talk.TalkRoomID makeTalkRoomID(RoomID roomID) {
        // A missing room ID maps to null. An empty tag is copied as it is, unlike the list
        // builders, which skip it.
        if (null == roomID) {
            return null;
        }
        Talk.TalkRoomID talkRoomID = new Talk.TalkRoomID();
        talkRoomID.setRoomTag(roomID.roomTag);
        return talkRoomID;
    }

    /**
     * TalkRoom 객체 생성
     * @param roomInfo RoomInfo Nano 객체
     * @return TalkRoom
     */
    private Talk.TalkRoom makeTalkRoom(@NonNull RoomInfo roomInfo) {
        // roomInfo must be non-null, but its nested fields may be absent. A missing roomId, option
        // or lastMessage leaves the matching field null, and a missing myInfo leaves MyInfo unset.
        // Members that map to null are skipped, and no members gives an empty list.
        Talk.TalkRoom talkRoom = new Talk.TalkRoom();
        talkRoom.setTalkRoomID(makeTalkRoomID(roomInfo.roomId));
        talkRoom.setTalkRoomOption(makeTalkRoomOption(roomInfo.option));
        UserInfo[] members = roomInfo.members;
        List<Talk.TalkUser> memberList = new ArrayList<>();
        if (null != members && 0 < members.length) {
            for (UserInfo userInfo : members) {
                Talk.TalkUser talkUser = makeTalkUser(userInfo);
                if (null == talkUser) {
                    continue;
                }
                memberList.add(talkUser);
            }
        }
        Message lastMessage = roomInfo.lastMessage;
        Talk.TalkMessage talkMessage = null;
        if (null != lastMessage) {
            talkMessage = makeTalkMessage(lastMessage);
        }
        talkRoom.setMaxUserCount(roomInfo.maxUserCount);
        talkRoom.setRoomType(roomInfo.roomType);
        talkRoom.setRoomName(roomInfo.roomName);
        talkRoom.setJoinedMemberList(memberList);
        talkRoom.setWorldID(roomInfo.worldId);
        talkRoom.setTransmitType(roomInfo.transmitType);
        talkRoom.setExtraData(roomInfo.extraData);
        talkRoom.setLastTalkMessage(talkMessage);
        RoomInfo.MyInfo myInfo = roomInfo.myInfo;
        if (null != myInfo) {
            Talk.TalkRoom.MyInfo talkRoom_myInfo = new Talk.TalkRoom.MyInfo();
            talkRoom_myInfo.setReceivePush(myInfo.recvPush);
            talkRoom_myInfo.setLastReadMessageIndex(myInfo.lastReadMessageIndex);
            talkRoom.setMyInfo(talkRoom_myInfo);
        }
        return talkRoom;
    }

    /**
     * getJoinedRoomIdsRes
     * @param data 네트워크로 수신된 byte[]
     * @throws InvalidProtocolBufferNanoException nano 관련 에러
     */
    private void getJoinedRoomIdsRes(byte[] data) throws InvalidProtocolBufferNanoException {
        GetJoinedRoomIdsRes getJoinedRoomIdsRes = GetJoinedRoomIdsRes.parseFrom(data);
        int errorCode = getJoinedRoomIdsRes.error;
        com.zalvovan.Log.v(TAG, "getJoinedRoomIdsRes errorCode : " + errorCode);
        if (0 != errorCode) {
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> data2 = new HashMap<String, Object>();
            data2.put("result", result);
            talkResponse.responseTalk(10, data2);
            return;
        }

        RoomID[] roomIDS = getJoinedRoomIdsRes.roomIds;
        List<Talk.TalkRoomID> talkRoomIDList = new ArrayList<>();
        if (null != roomIDS && 0 < roomIDS.length) {
            for (RoomID roomID : roomIDS) {
                // Null entries and entries with a null or empty tag are skipped. An absent or
                // empty array gives an empty list, still with a success result.
                if (null == roomID) {
                    continue;
                }
                String roomTag = roomID.roomTag;
                if (TextUtils.isEmpty(roomTag)) {
                    continue;
                }
                Talk.TalkRoomID talkRoomID = new Talk.TalkRoomID();
                talkRoomID.setRoomTag(roomTag);
                talkRoomIDList.add(talkRoomID);
            }
        }

        Result result = new Result(0, "Success");
        Map<String, Object> data2 = new HashMap<String, Object>();
        data2.put("result", result);
        data2.put("talkRoomIDList", talkRoomIDList);
        talkResponse.responseTalk(10, data2);
    }

    /**
     * chatRes
     * @param data 네트워크로 수신된 byte[]
     * @param sequence 톡 전송시 sequence
     * @throws InvalidProtocolBufferNanoException nano 관련 에러
     */
    private void chatRes(byte[] data, long sequence) throws InvalidProtocolBufferNanoException {
        ChatRes chatRes = ChatRes.parseFrom(data);
        int errorCode = chatRes.error;
        com.zalvovan.Log.v(TAG, "chatRes : " + errorCode);
        if (0 != errorCode) {
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> data2 = new HashMap<String, Object>();
            data2.put("result", result);
            // Every outcome of chatRes, success or failure, carries the request sequence, so the
            // caller can match the reply to the message it sent. For example, sequence 5 comes
            // back as the int 5.
            data2.put("sequence", (int)sequence);
            talkResponse.responseTalk(7, data2);
            return;
        }

        Message message = chatRes.message;
        if (null == message) {
            com.zalvovan.Log.w(TAG, "'chatRes.message' is null");
            Result result = new Result(-1, "'chatRes.message' is null");
            Map<String, Object> data2 = new HashMap<String, Object>();
            data2.put("result", result);
            data2.put("sequence", (int)sequence);
            talkResponse.responseTalk(7, data2);
            return;
        }

        RoomID roomID = chatRes.roomId;
        // A missing room ID is reported as a -1 failure on code 7. Nothing is stored in that case.
        if (null == roomID) {
            com.zalvovan.Log.w(TAG, "'chatRes.roomId' is null");
            Result result = new Result(-1, "'chatRes.roomId' is null");
            Map<String, Object> data2 = new HashMap<String, Object>();
            data2.put("result", result);
            data2.put("sequence", (int)sequence);
            talkResponse.responseTalk(7, data2);
            return;
        }

        Talk.TalkRoomID talkRoomID = makeTalkRoomID(roomID);
        Talk.TalkMessage talkMessage = makeTalkMessage(message);
        Result result = new Result(0, "Success");
        Map<String, Object> data2 = new HashMap<String, Object>();
        data2.put("result", result);
        data2.put("talkRoomID", talkRoomID);
        data2.put("talkMessage", talkMessage);
        data2.put("sequence", (int)sequence);
        talkResponse.responseTalk(7, data2);

        // message index 가 0 이 아닐 때만 DB 추가
        if (0L == talkMessage.getIndex()) {
            return;
        }
        // Storage happens only after the listener has received code 7. It stores a one-element
        // list under the room ID from the response.
        List<Talk.TalkMessage> talkMessageList = new ArrayList<>();
        talkMessageList.add(talkMessage);
        talkDataHelper2.insertMessage(talkRoomID, talkMessageList);
    }

}
