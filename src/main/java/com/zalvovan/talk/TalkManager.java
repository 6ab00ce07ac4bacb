/*
 * Talk plugin session that turns app requests into talk-server packets and turns server packets
 * back into listener callbacks. The public execute methods unpack parameter maps and validate
 * them. They gate each request on talkSessionState through rejectAPI and, for chat, apply spam
 * policies and prohibited-word replacement, then pass a fresh sequence to TalkSender. onReceived
 * filters packets by service code and queues them on a single-thread executor, where
 * parseBasePacket routes each message type to a handler that builds Talk or ChannelTalk objects
 * for TalkResponse. Spam policies and their room assignments live in memory, are restored through
 * TalkDataHelper when the session signs in, and are written back after each change. Message
 * history goes through TalkDataHelper2, and media files are uploaded by a nested AsyncTask whose
 * result is reported on content code 1.
 */
package com.zalvovan.talk;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.zalvovan.ChannelTalk;
import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Talk;
import com.zalvovan.TalkConfiguration;
import com.zalvovan.TalkContent;
import com.zalvovan.TalkSession;
import com.zalvovan.WorldTalk;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.TCPSessionManager;
import com.zalvovan.core.nano.BasePacket;
import com.zalvovan.core.nano.SessionInfo;
import com.zalvovan.core.nano.SessionProperty;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.TCPSession;
import com.zalvovan.talk.nano.ChannelChatNtf;
import com.zalvovan.talk.nano.ChannelChatRes;
import com.zalvovan.talk.nano.ChannelID;
import com.zalvovan.talk.nano.ChatNtf;
import com.zalvovan.talk.nano.ChatRes;
import com.zalvovan.talk.nano.CreateRoomNtf;
import com.zalvovan.talk.nano.CreateRoomRes;
import com.zalvovan.talk.nano.GetJoinedChannelsRes;
import com.zalvovan.talk.nano.GetJoinedRoomIdsRes;
import com.zalvovan.talk.nano.GetMessagesRes;
import com.zalvovan.talk.nano.GetRoomInfoRes;
import com.zalvovan.talk.nano.InviteNtf;
import com.zalvovan.talk.nano.InviteRes;
import com.zalvovan.talk.nano.JoinChannelNtf;
import com.zalvovan.talk.nano.JoinChannelRes;
import com.zalvovan.talk.nano.JoinRoomNtf;
import com.zalvovan.talk.nano.JoinRoomRes;
import com.zalvovan.talk.nano.LeaveChannelNtf;
import com.zalvovan.talk.nano.LeaveChannelRes;
import com.zalvovan.talk.nano.LeaveRoomNtf;
import com.zalvovan.talk.nano.LeaveRoomRes;
import com.zalvovan.talk.nano.Message;
import com.zalvovan.talk.nano.ModifyJoinInfoRes;
import com.zalvovan.talk.nano.ModifyRoomInfoNtf;
import com.zalvovan.talk.nano.ModifyRoomInfoRes;
import com.zalvovan.talk.nano.ModifyUserNtf;
import com.zalvovan.talk.nano.ModifyUserRes;
import com.zalvovan.talk.nano.NotificationNtf;
import com.zalvovan.talk.nano.RespondInvitationNtf;
import com.zalvovan.talk.nano.RespondInvitationRes;
import com.zalvovan.talk.nano.RoomID;
import com.zalvovan.talk.nano.RoomInfo;
import com.zalvovan.talk.nano.SignInNtf;
import com.zalvovan.talk.nano.SignInRes;
import com.zalvovan.talk.nano.SignOutNtf;
import com.zalvovan.talk.nano.SignOutRes;
import com.zalvovan.talk.nano.UserInfo;
import com.zalvovan.talk.nano.WorldChatNtf;
import com.zalvovan.talk.nano.WorldChatRes;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 토크 Implementation 클래스
 *
 * Talk plugin session. It parses server responses and notifications into Talk and ChannelTalk
 * objects and hands them to TalkResponse by event code. Session events go through
 * responseTalkSession, room events through responseTalk, and channel events through
 * responseChannelTalk. talkSessionState is 1 at construction, 2 after onSessionSignInCompleted, 3
 * after a successful sign-in response and 4 after a disconnect. Each change is announced once on
 * session code 5, with the new value under "state".
 *
 * Receives "talk" service packets, parses each one on the executor and passes the result to
 * TalkResponse as a numeric code plus an argument map. Within this class, code 1 of
 * responseWorldTalk carries replies and code 2 carries notifications.
 *
 * Builds talk requests from parameter maps. Each entry point validates input, checks
 * authentication and spam policy, then takes a sequence and hands the request to TalkSender.
 * Failures return negative codes specific to each method.
 */
@SuppressWarnings("unchecked")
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
     * Session state starts at 1. signOutRes sets it to 2, and notificationNtf requires 3 (3 means
     * TALK_CONNECTED). Read by rejectAPI before every request; 3 is the only value that lets
     * requests through. It is volatile so a write from one thread is visible to readers on another.
     */
    private volatile int talkSessionState = 1;
    /**
     * sequence
     */
    private AtomicLong atomicLong = new AtomicLong();
    /**
     * 톡 스팸 정책 SparseArray
     * Spam policies keyed by policy number. For the world, channel and talk defaults, number 0
     * means no policy.
     */
    private SparseArray<TalkConfiguration.SpamPolicy> spamPolicySparseArray = new SparseArray<>();
    /**
     * 차단된 유저들
     * Users whose room and channel chat notifications are suppressed in chatNtf and
     * channelChatNtf.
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
     * 채널 톡시 roomTag 스팸 정책 맵 Map<roomTag, spamPolicyNumber>
     */
    private Map<String, Integer> channelTalkRoomTagSpamPolicyMap = new ConcurrentHashMap<>();
    /**
     * 톡(월드 채팅 외 + 채널 톡 외)시 roomTag 스팸 정책 맵
     * Per-room overrides map a room tag or room type to a policy number in spamPolicySparseArray.
     */
    private Map<String, Integer> talkRoomTagSpamPolicyMap = new ConcurrentHashMap<>();
    /**
     * 톡(월드 채팅 외 + 채널 톡 외)시 roomType 스팸 정책 맵 Map <채팅타입, 스팸정책>
     */
    private Map<Integer, Integer> talkRoomTypeSpamPolicyMap = new ConcurrentHashMap<>();
    /**
     * 요청 톡 메시지 맵
     * Maps a request sequence to the paging arguments of a getMessages call. getMessagesRes
     * removes each entry when the reply with that sequence arrives.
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
        // The constructor is private, and the one instance is built by TalkManagerHolder on the
        // first getInstance call, so this version line is logged once per process.
        Log.i(TAG, "[Plug-in Version] " + KIT_NAME + " : " + VERSION);
        // One worker thread runs packet parsing and spam-configuration tasks in the order they are
        // submitted. Those tasks therefore never overlap each other, although execute* callers and
        // data-helper callbacks can still run on other threads.
        this.executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * TalkSession 상태 반환
     * @return TalkSession 상태
     */
    private int getTalkSessionState() {
        // Returned unchanged as the result of executeTalkSession command 8, so callers see the raw
        // state number rather than a success or failure code.
        return talkSessionState;
    }

    @Override
    public void onSessionSignInCompleted() {
        // Moving to 2 makes rejectAPI refuse every gated request until a successful signInRes sets
        // 3 again.
        Log.v(TAG, "onSessionSignInCompleted");
        // The guard keeps the code-5 state notice from being sent twice when the state is already
        // 2, for example right after signOutRes has set it.
        if (2 != talkSessionState) {
            talkSessionState = 2;
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("state", talkSessionState);
            talkResponse.responseTalkSession(5, data);
        }
    }

    @Override
    public void onDisconnected() {
        Log.v(TAG, "onDisconnected");
        // The change to 4 is announced once; a second disconnect while the state is already 4
        // sends no notice.
        if (4 != talkSessionState) {
            talkSessionState = 4;
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("state", talkSessionState);
            talkResponse.responseTalkSession(5, data);
        }
        // Pending getMessages paging entries are dropped here. If a reply with one of those
        // sequences still arrives, getMessagesRes finds no entry and reports the server list
        // directly instead of repeating a local read.
        requestTalkMessages.clear();
    }

    /**
     * sequence 반환
     * @return sequence
     */
    private long getSequence() {
        // When the counter has gone past Integer.MAX_VALUE, the next call replaces it with a new
        // AtomicLong, so numbering restarts at 1.
        if (atomicLong.get() > Integer.MAX_VALUE) {
            atomicLong = new AtomicLong();
        }
        // incrementAndGet makes the first sequence after construction or after a reset equal to 1,
        // not 0.
        return atomicLong.incrementAndGet();
    }

    /**
     * 나의 세션 ID 반환
     * @return 나의 세션 ID
     */
    private String getMySessionID() {
        // An empty string, not null, is returned when the core has no session info or no sid, so
        // callers test the result with TextUtils.isEmpty; worldChatNtf drops incoming world
        // messages in that case.
        String mySessionID = "";
        // The sid held by TCPSessionManager identifies this device among the session lists that
        // the talk server sends back.
        SessionInfo sessionInfo = TCPSessionManager.getInstance().getSessionInfoFromServer();
        if (null == sessionInfo) {
            Log.w(TAG, "getSessionInfoFromServer is null");
            return mySessionID;
        }

        if (null == sessionInfo.sid) {
            Log.w(TAG, "sessionInfo.sid  is null");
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
        // Reply to the signInReq that connect sends. Every outcome goes to session code 1, and
        // only the success path advances talkSessionState to 3.
        SignInRes res = SignInRes.parseFrom(data);
        int errorCode = res.error;
        Log.v(TAG, "signInRes : " + errorCode);
        // A server error leaves the state as it was, so rejectAPI keeps refusing requests after a
        // failed sign-in.
        if (0 != errorCode) {
            // The server error code is wrapped in a Result together with the constant name from
            // getErrorMessage; codes it does not list get the text UNKNOWN.
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> argMap = new HashMap<String, Object>();
            argMap.put("result", result);
            talkResponse.responseTalkSession(1, argMap);
            return;
        }

        // session ID list
        List<String> sessionIDList = new ArrayList<>();
        UserInfo userInfo = res.userInfo;
        // Collects the sids of this user's other sessions; the entry matching this device's sid is
        // skipped, so a user signed in on one device gets an empty list.
        if (null != userInfo && null != userInfo.session && 0 < userInfo.session.length) {
            SessionInfo[] sessions = userInfo.session;
            String mySessionID = getMySessionID();
            for (SessionInfo sessionInfo : sessions) {
                if (sessionInfo.sid.equals(mySessionID)) {
                    continue;
                }
                sessionIDList.add(sessionInfo.sid);
            }
        }

        // talk room ID list
        RoomID[] roomIDS = res.roomIds;
        List<Talk.TalkRoomID> talkRoomIDList = new ArrayList<>();
        // Room ids without a tag are dropped, since the tag is the only field copied into
        // TalkRoomID.
        if (null != roomIDS && 0 < roomIDS.length) {
            for (RoomID roomID : roomIDS) {
                String roomTag = roomID.roomTag;
                if (TextUtils.isEmpty(roomTag)) {
                    continue;
                }
                Talk.TalkRoomID talkRoomID = new Talk.TalkRoomID();
                talkRoomID.setRoomTag(roomTag);
                talkRoomIDList.add(talkRoomID);
            }
        }

        // The sign-in result is delivered before the state change, so the listener gets code 1
        // first and the code-5 state notice after it.
        Result result = new Result(0, "Success");
        Map<String, Object> argMap = new HashMap<String, Object>();
        argMap.put("result", result);
        argMap.put("sessionIDList", sessionIDList);
        argMap.put("talkRoomIDList", talkRoomIDList);
        talkResponse.responseTalkSession(1, argMap);

        // State 3 is what rejectAPI, notificationNtf and worldChatNtf wait for; until this line
        // they refuse requests or drop packets.
        if (3 != talkSessionState) {
            talkSessionState = 3;
            Map<String, Object> stateMap = new HashMap<String, Object>();
            stateMap.put("state", talkSessionState);
            talkResponse.responseTalkSession(5, stateMap);
        }
    }

    /**
     * signInNtf
     * @param data 네트워크로 수신된 byte[]
     * @throws InvalidProtocolBufferNanoException nano 관련 에러
     */
    private void signInNtf(byte[] data) throws InvalidProtocolBufferNanoException {
        // The notice carries session info in its others field. Only that sid is passed on, under
        // session code 2, and a notice whose session info or sid is missing or empty is dropped.
        SignInNtf signInNtf = SignInNtf.parseFrom(data);
        SessionInfo sessionInfo = signInNtf.others;
        if (null == sessionInfo) {
            Log.w(TAG, "'sessionInfo' is null");
            return;
        }

        String sessionID = sessionInfo.sid;
        if (TextUtils.isEmpty(sessionID)) {
            Log.w(TAG, "'sessionInfo.sid is null");
            return;
        }

        Map<String, Object> argMap = new HashMap<String, Object>();
        argMap.put("sessionID", sessionID);
        talkResponse.responseTalkSession(2, argMap);
    }

    /**
     * modifyUserRes
     * @param data 네트워크로 수신된 byte[]
     * @throws InvalidProtocolBufferNanoException nano 관련 에러
     */
    private void modifyUserRes(byte[] data) throws InvalidProtocolBufferNanoException {
        // Reply to modifyUserReq. Session code 6 carries a result on every path and a talkUser
        // only on success.
        ModifyUserRes modifyUserRes = ModifyUserRes.parseFrom(data);
        int errorCode = modifyUserRes.error;
        if (0 != errorCode) {
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> argMap = new HashMap<String, Object>();
            argMap.put("result", result);
            talkResponse.responseTalkSession(6, argMap);
            return;
        }

        UserInfo userInfo = modifyUserRes.userInfo;
        // A success reply without userInfo is reported as a failure with code -1, so listeners do
        // not receive a success with no user.
        if (null == userInfo) {
            Log.w(TAG, "'modifyUserRes.userInfo' is null");
            Result result = new Result(-1, "'modifyUserRes.userInfo' is null");
            Map<String, Object> argMap = new HashMap<String, Object>();
            argMap.put("result", result);
            talkResponse.responseTalkSession(6, argMap);
            return;
        }

        Result result = new Result(0, "Success");
        // makeTalkUser returns null when userInfo has no session array; in that case talkUser is
        // put into the map as null next to a success result.
        Talk.TalkUser talkUser = makeTalkUser(userInfo);
        Map<String, Object> argMap = new HashMap<String, Object>();
        argMap.put("result", result);
        argMap.put("talkUser", talkUser);
        talkResponse.responseTalkSession(6, argMap);
    }

    /**
     * modifyUserNtf
     * @param data 네트워크로 수신된 byte[]
     * @throws InvalidProtocolBufferNanoException nano 관련 에러
     */
    private void modifyUserNtf(byte[] data) throws InvalidProtocolBufferNanoException {
        // A change notice for a user is dropped when userInfo or its session array is missing;
        // otherwise the converted user goes to session code 7.
        ModifyUserNtf modifyUserNtf = ModifyUserNtf.parseFrom(data);
        UserInfo userInfo = modifyUserNtf.userInfo;
        if (null == userInfo) {
            Log.w(TAG, "'userInfo' is null");
            return;
        }

        Talk.TalkUser talkUser = makeTalkUser(userInfo);
        if (null == talkUser) {
            Log.w(TAG, "'talkUser' is null");
            return;
        }

        Map<String, Object> argMap = new HashMap<String, Object>();
        argMap.put("talkUser", talkUser);
        talkResponse.responseTalkSession(7, argMap);
    }

    /**
     * modifyRoomInfoRes
     * @param data 네트워크로 수신된 byte[]
     * @throws InvalidProtocolBufferNanoException nano 관련 에러
     */
    private void modifyRoomInfoRes(byte[] data) throws InvalidProtocolBufferNanoException {
        // Reply to the modifyRoomInfoReq sent by modifyTalkRoomDetails. Every outcome is reported
        // on talk code 13, and the rebuilt room is included on success.
        ModifyRoomInfoRes modifyRoomInfoRes = ModifyRoomInfoRes.parseFrom(data);
        int errorCode = modifyRoomInfoRes.error;
        Log.v(TAG, "modifyRoomInfoRes : " + errorCode);
        if (0 != errorCode) {
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> argMap = new HashMap<String, Object>();
            argMap.put("result", result);
            talkResponse.responseTalk(13, argMap);
            return;
        }

        // A success reply without roomInfo becomes a -1 failure, so listeners do not receive a
        // null room with a success result.
        RoomInfo roomInfo = modifyRoomInfoRes.roomInfo;
        if (null == roomInfo) {
            Log.w(TAG, "'roomInfo' is null");
            Result result = new Result(-1, "'roomInfo' is null");
            Map<String, Object> argMap = new HashMap<String, Object>();
            argMap.put("result", result);
            talkResponse.responseTalk(13, argMap);
            return;
        }

        Talk.TalkRoom talkRoom = makeTalkRoom(roomInfo);
        Result result = new Result(0, "Success");
        Map<String, Object> argMap = new HashMap<String, Object>();
        argMap.put("result", result);
        argMap.put("talkRoom", talkRoom);
        talkResponse.responseTalk(13, argMap);
    }

    /**
     * modifyRoomInfoNtf
     * @param data 네트워크로 수신된 byte[]
     * @throws InvalidProtocolBufferNanoException nano 관련 에러
     */
    private void modifyRoomInfoNtf(byte[] data) throws InvalidProtocolBufferNanoException {
        // A room-change notice is delivered on talk code 14 with the room and, when the actor is
        // present and has sessions, the user who made the change.
        ModifyRoomInfoNtf modifyRoomInfoNtf = ModifyRoomInfoNtf.parseFrom(data);
        RoomInfo roomInfo = modifyRoomInfoNtf.roomInfo;
        if (null == roomInfo) {
            Log.w(TAG, "'roomInfo' is null");
            return;
        }

        Talk.TalkRoom talkRoom = makeTalkRoom(roomInfo);
        Talk.TalkUser talkUser = null;
        UserInfo userInfo = modifyRoomInfoNtf.actor;
        if (null != userInfo) {
            talkUser = makeTalkUser(userInfo);
        }
        Map<String, Object> argMap = new HashMap<String, Object>();
        argMap.put("talkRoom", talkRoom);
        // talkUser is left out of the map rather than put as null, so listeners must test for the
        // key.
        if (null != talkUser) {
            argMap.put("talkUser", talkUser);
        }
        talkResponse.responseTalk(14, argMap);
    }

    /**
     * joinChannelRes
     * @param data 네트워크로 수신된 byte[]
     * @throws InvalidProtocolBufferNanoException nano 관련 에러
     */
    private void joinChannelRes(byte[] data) throws InvalidProtocolBufferNanoException {
        // Reply to joinChannelReq. Channel code 1 carries the joined channel as a
        // ChannelTalkRoomID on success and only a result on failure.
        JoinChannelRes joinChannelRes = JoinChannelRes.parseFrom(data);
        int errorCode = joinChannelRes.error;
        Log.v(TAG, "joinChannelRes : " + errorCode);
        if (0 != errorCode) {
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> argMap = new HashMap<String, Object>();
            argMap.put("result", result);
            talkResponse.responseChannelTalk(1, argMap);
            return;
        }

        // A success reply without channelId is reported as a -1 failure.
        ChannelID channelID = joinChannelRes.channelId;
        if (null == channelID) {
            Log.w(TAG, "'joinChannelRes.channelId' is null");
            Result result = new Result(-1, "'joinChannelRes.channelId' is null");
            Map<String, Object> argMap = new HashMap<String, Object>();
            argMap.put("result", result);
            talkResponse.responseChannelTalk(1, argMap);
            return;
        }

        ChannelTalk.ChannelTalkRoomID channelTalkRoomID = makeChannelTalkRoomID(channelID);
        Result result = new Result(0, "Success");
        Map<String, Object> argMap = new HashMap<String, Object>();
        argMap.put("result", result);
        argMap.put("channelTalkRoomID", channelTalkRoomID);
        talkResponse.responseChannelTalk(1, argMap);
    }

    /**
     * joinChannelNtf
     * @param data 네트워크로 수신된 byte[]
     * @throws InvalidProtocolBufferNanoException nano 관련 에러
     */
    private void joinChannelNtf(byte[] data) throws InvalidProtocolBufferNanoException {
        // A join notice is dropped when it has no channelId; otherwise the channel goes to channel
        // code 2.
        JoinChannelNtf joinChannelNtf = JoinChannelNtf.parseFrom(data);
        ChannelID channelID = joinChannelNtf.channelId;
        if (null == channelID) {
            Log.w(TAG, "'channelID' is null");
            return;
        }

        ChannelTalk.ChannelTalkRoomID channelTalkRoomID = makeChannelTalkRoomID(channelID);
        Map<String, Object> argMap = new HashMap<String, Object>();
        argMap.put("channelTalkRoomID", channelTalkRoomID);
        talkResponse.responseChannelTalk(2, argMap);
    }

    /**
     * leaveChannelNtf
     * @param data 네트워크로 수신된 byte[]
     * @throws InvalidProtocolBufferNanoException nano 관련 에러
     */
    private void leaveChannelNtf(byte[] data) throws InvalidProtocolBufferNanoException {
        // A leave notice is dropped when it has no channelId; otherwise the channel goes to
        // channel code 4.
        LeaveChannelNtf leaveChannelNtf = LeaveChannelNtf.parseFrom(data);
        ChannelID channelID = leaveChannelNtf.channelId;
        if (null == channelID) {
            Log.w(TAG, "'channelID' is null");
            return;
        }

        ChannelTalk.ChannelTalkRoomID channelTalkRoomID = makeChannelTalkRoomID(channelID);
        Map<String, Object> argMap = new HashMap<String, Object>();
        argMap.put("channelTalkRoomID", channelTalkRoomID);
        talkResponse.responseChannelTalk(4, argMap);

    }

    /**
     * TalkRoomOption 객체 생성
     * @param option TalkRoomOption Nano 객체
     * @return TalkRoomOption
     */
    @Nullable
    private Talk.TalkRoom.TalkRoomOption makeTalkRoomOption(RoomInfo.Option option) {
        // The five option flags are copied one to one. A missing option gives null, so
        // makeTalkRoom then sets a null option on the room.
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
        // A null id gives null. Unlike signInRes and getJoinedRoomIdsRes, an empty roomTag is
        // copied as it is, not skipped.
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
        // Builds a TalkRoom field by field; the id, option, members, last message and my-info
        // parts are each converted with the other make helpers.
        Talk.TalkRoom talkRoom = new Talk.TalkRoom();
        talkRoom.setTalkRoomID(makeTalkRoomID(roomInfo.roomId));
        talkRoom.setTalkRoomOption(makeTalkRoomOption(roomInfo.option));
        UserInfo[] members = roomInfo.members;
        List<Talk.TalkUser> memberList = new ArrayList<>();
        // Members without a session array come back null from makeTalkUser and are skipped, so
        // memberList can be shorter than roomInfo.members.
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
        // lastTalkMessage stays null when the server sent no last message.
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
        // MyInfo stays unset on the room when the server included none.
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
        // Reply to the getJoinedRoomIdsReq that requestJoinedTalkRooms sends; every outcome is
        // reported on talk code 10.
        GetJoinedRoomIdsRes getJoinedRoomIdsRes = GetJoinedRoomIdsRes.parseFrom(data);
        int errorCode = getJoinedRoomIdsRes.error;
        Log.v(TAG, "getJoinedRoomIdsRes errorCode : " + errorCode);
        if (0 != errorCode) {
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> argMap = new HashMap<String, Object>();
            argMap.put("result", result);
            talkResponse.responseTalk(10, argMap);
            return;
        }

        RoomID[] roomIDS = getJoinedRoomIdsRes.roomIds;
        List<Talk.TalkRoomID> talkRoomIDList = new ArrayList<>();
        if (null != roomIDS && 0 < roomIDS.length) {
            for (RoomID roomID : roomIDS) {
                // Null entries and entries with an empty tag are skipped, so talkRoomIDList holds
                // only ids that later requests accept.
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
        Map<String, Object> argMap = new HashMap<String, Object>();
        argMap.put("result", result);
        argMap.put("talkRoomIDList", talkRoomIDList);
        talkResponse.responseTalk(10, argMap);
    }

    /**
     * chatRes
     * @param data 네트워크로 수신된 byte[]
     * @param sequence 톡 전송시 sequence
     * @throws InvalidProtocolBufferNanoException nano 관련 에러
     */
    private void chatRes(byte[] data, long sequence) throws InvalidProtocolBufferNanoException {
        // Reply to the chatReq that sendTalkMessage sends. The packet sequence is cast to int to
        // match the value sendTalkMessage returned, which lets the caller pair each reply with its
        // request.
        ChatRes chatRes = ChatRes.parseFrom(data);
        int errorCode = chatRes.error;
        Log.v(TAG, "chatRes : " + errorCode);
        if (0 != errorCode) {
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> argMap = new HashMap<String, Object>();
            argMap.put("result", result);
            argMap.put("sequence", (int)sequence);
            talkResponse.responseTalk(7, argMap);
            return;
        }

        Message message = chatRes.message;
        // A missing message and a missing roomId are each reported as a -1 failure, still carrying
        // the sequence so the request can be matched.
        if (null == message) {
            Log.w(TAG, "'chatRes.message' is null");
            Result result = new Result(-1, "'chatRes.message' is null");
            Map<String, Object> argMap = new HashMap<String, Object>();
            argMap.put("result", result);
            argMap.put("sequence", (int)sequence);
            talkResponse.responseTalk(7, argMap);
            return;
        }

        RoomID roomID = chatRes.roomId;
        if (null == roomID) {
            Log.w(TAG, "'chatRes.roomId' is null");
            Result result = new Result(-1, "'chatRes.roomId' is null");
            Map<String, Object> argMap = new HashMap<String, Object>();
            argMap.put("result", result);
            argMap.put("sequence", (int)sequence);
            talkResponse.responseTalk(7, argMap);
            return;
        }

        Talk.TalkRoomID talkRoomID = makeTalkRoomID(roomID);
        Talk.TalkMessage talkMessage = makeTalkMessage(message);
        Result result = new Result(0, "Success");
        Map<String, Object> argMap = new HashMap<String, Object>();
        argMap.put("result", result);
        argMap.put("talkRoomID", talkRoomID);
        argMap.put("talkMessage", talkMessage);
        argMap.put("sequence", (int)sequence);
        // The listener is called before the local store insert, so the store write cannot delay
        // the reply.
        talkResponse.responseTalk(7, argMap);

        // message index 가 0 이 아닐 때만 DB 추가
        if (0L == talkMessage.getIndex()) {
            return;
        }
        // The single message is wrapped in a list because insertMessage takes a list of messages
        // for one room.
        List<Talk.TalkMessage> talkMessageList = new ArrayList<>();
        talkMessageList.add(talkMessage);
        talkDataHelper2.insertMessage(talkRoomID, talkMessageList);
    }


    /**
     * Reply to the channelChatReq that sendChannelTalkMessage sends, reported on channel code 5
     * with the int sequence. Unlike chatRes, nothing is written to the local message store.
     */
    private void channelChatRes(byte[] data, long sequence)
        throws InvalidProtocolBufferNanoException
    {
        ChannelChatRes channelChatRes = ChannelChatRes.parseFrom(data);
        int error = channelChatRes.error;
        Log.v(TAG, "channelChatRes : " + error);
        if(error != 0) {
            Result result = new Result(65538, error, getErrorMessage(error));
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            map.put("sequence", (int) sequence);
            talkResponse.responseChannelTalk(5, map);
            return;
        }
        Message message = channelChatRes.message;
        if(message == null) {
            Log.w(TAG, "'channelChatRes.message' is null");
            Result result = new Result(-1, "'channelChatRes.message' is null");
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            map.put("sequence", (int) sequence);
            talkResponse.responseChannelTalk(5, map);
            return;
        }
        ChannelID channelId = channelChatRes.channelId;
        if(channelId == null) {
            Log.w(TAG, "'channelChatRes.channelId' is null");
            Result result = new Result(-1, "'channelChatRes.channelId' is null");
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            map.put("sequence", (int) sequence);
            talkResponse.responseChannelTalk(5, map);
            return;
        }
        ChannelTalk.ChannelTalkRoomID channelTalkRoomID = makeChannelTalkRoomID(channelId);
        Talk.TalkMessage talkMessage = makeTalkMessage(message);
        // toChannelSet is taken from the server reply and passed to the listener unchanged.
        boolean toChannelSet = channelChatRes.toChannelSet;
        Result result = new Result(0, "Success");
        Map<String, Object> map = new HashMap<>();
        map.put("result", result);
        map.put("channelTalkRoomID", channelTalkRoomID);
        map.put("talkMessage", talkMessage);
        map.put("toChannelSet", toChannelSet);
        map.put("sequence", (int) sequence);
        talkResponse.responseChannelTalk(5, map);
    }

    /**
     * The channel name becomes the roomTag, so the empty-tag checks and the per-tag spam lookups
     * for channels work on the channel name.
     */
    @NonNull
    private ChannelTalk.ChannelTalkRoomID makeChannelTalkRoomID(@NonNull ChannelID channelId) {
        ChannelTalk.ChannelTalkRoomID channelTalkRoomID = new ChannelTalk.ChannelTalkRoomID();
        channelTalkRoomID.setWorldID(channelId.worldId);
        channelTalkRoomID.setRoomTag(channelId.channelName);
        channelTalkRoomID.setChannelNumber(channelId.channelNo);
        return channelTalkRoomID;
    }

    /**
     * Copies every message field. The sender comes from message.user through makeTalkUser and is
     * null when that user or its session array is missing.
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

    /**
     * Returns null when userInfo or its session array is null. Example: sessions [(pid null, sid
     * "a"), (pid "p1", sid "")] give playerID "p1" and sessionIDList ["a"].
     */
    @Nullable
    private Talk.TalkUser makeTalkUser(UserInfo userInfo)
    {
        String gameCode = null;
        if(userInfo == null) {
            return null;
        }
        SessionInfo[] sessions = userInfo.session;
        // A user with no session array counts as unusable; the handlers skip such members or drop
        // the message they came with.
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

    /**
     * Overload for the sender of a message; a null message gives null.
     */
    @Nullable
    private Talk.TalkUser makeTalkUser(Message message)
    {
        if(message == null) {
            return null;
        }
        return makeTalkUser(message.user);
    }

    /**
     * Server notices are dropped unless the talk session is connected. Talk code 9 gets the
     * message, its notice type and whichever of the channel id and room id the notice carried.
     */
    private void notificationNtf(byte[] data)
        throws InvalidProtocolBufferNanoException
    {
        if(talkSessionState != 3) {
            Log.v(TAG, "talkSessionState is not TALK_CONNECTED");
            return;
        }
        NotificationNtf notificationNtf = NotificationNtf.parseFrom(data);
        Message message = notificationNtf.message;
        if(message == null) {
            Log.w(TAG, "'message' is null");
            return;
        }
        int notificationType = notificationNtf.notificationType;
        Talk.TalkMessage talkMessage = makeTalkMessage(message);
        ChannelTalk.ChannelTalkRoomID channelTalkRoomID;
        Talk.TalkRoomID talkRoomID = null;
        // Either id may be absent. Their keys are added only when present, so the listener must
        // test for them.
        if(notificationNtf.channelId != null) {
            channelTalkRoomID = makeChannelTalkRoomID(notificationNtf.channelId);
        } else {
            channelTalkRoomID = null;
        }
        if(notificationNtf.roomId != null) {
            talkRoomID = makeTalkRoomID(notificationNtf.roomId);
        }
        Map<String, Object> hashmap = new HashMap<>();
        hashmap.put("talkMessage", talkMessage);
        hashmap.put("noticeType", notificationType);
        if(channelTalkRoomID != null) {
            hashmap.put("channelTalkRoomID", channelTalkRoomID);
        }
        if(talkRoomID != null) {
            hashmap.put("talkRoomID", talkRoomID);
        }
        talkResponse.responseTalk(9, hashmap);
    }

    /**
     * Room chat from another member, delivered on talk code 8. Messages whose sender is in
     * blockUserSet are dropped before both the listener and the local store see them.
     */
    private void chatNtf(byte[] data)
        throws InvalidProtocolBufferNanoException
    {
        ChatNtf chatNtf = ChatNtf.parseFrom(data);
        Log.v(TAG, "chatNtf : " + chatNtf);
        RoomID roomId = chatNtf.roomId;
        if(roomId == null) {
            Log.w(TAG, "'roomID' is null");
            return;
        }
        Message message = chatNtf.message;
        if(message == null) {
            Log.w(TAG, "'message' is null");
            return;
        }
        Talk.TalkRoomID talkRoomID = makeTalkRoomID(roomId);
        Talk.TalkMessage talkMessage = makeTalkMessage(message);
        // getUser is null when the sender had no session array, and such a message is dropped.
        Talk.TalkUser talkUser = talkMessage.getUser();
        if(talkUser == null) {
            Log.w(TAG, "'talkUser' is null");
            return;
        }
        // Blocking is decided by TalkUser equals and hashCode through the HashSet, so what counts
        // as the same user depends on those two methods.
        if(blockUserSet.contains(talkUser)) {
            Log.v(TAG, "ignore message. cause of blockUser");
            return;
        }
        Map<String, Object> hashmap = new HashMap<>();
        hashmap.put("talkRoomID", talkRoomID);
        hashmap.put("talkMessage", talkMessage);
        // targetFilter is converted into the public property classes; a null filter gives an empty
        // list, not null.
        hashmap.put("propertyList", makeSessionPropertyList(chatNtf.targetFilter));
        talkResponse.responseTalk(8, hashmap);
        // Messages with index 0 reach the listener but are not stored, the same rule that chatRes
        // applies.
        if(talkMessage.getIndex() != 0L)
        {
            List<Talk.TalkMessage> messageList = new ArrayList<>();
            messageList.add(talkMessage);
            talkDataHelper2.insertMessage(talkRoomID, messageList);
        }
    }

    /**
     * propertyType 0 gives a key-only property. Otherwise valueType picks the value field: 0
     * string, 1 int, 2 long, 3 boolean. Any other value type is logged and left out, so the list
     * can be shorter than the array.
     */
    private List<com.zalvovan.TCPSession.Property> makeSessionPropertyList(SessionProperty[] sessionProperties)
    {
        List<com.zalvovan.TCPSession.Property> arraylist = new ArrayList<>();
        if(sessionProperties == null) {
            return arraylist;
        }
        for(SessionProperty sessionProperty : sessionProperties)
        {
            if(sessionProperty.propertyType == 0)
            {
                arraylist.add(new com.zalvovan.TCPSession.KeyOnlyProperty(sessionProperty.key));
                continue;
            }
            int valueType = sessionProperty.valueType;
            if(valueType == 0)
            {
                arraylist.add(new com.zalvovan.TCPSession.StringProperty(sessionProperty.key, sessionProperty.stringValue));
                continue;
            }
            if(valueType == 3)
            {
                arraylist.add(new com.zalvovan.TCPSession.BooleanProperty(sessionProperty.key, sessionProperty.boolenValue));
                continue;
            }
            if(valueType == 1)
            {
                arraylist.add(new com.zalvovan.TCPSession.IntProperty(sessionProperty.key, sessionProperty.intValue));
                continue;
            }
            if(valueType == 2)
            {
                arraylist.add(new com.zalvovan.TCPSession.LongProperty(sessionProperty.key, sessionProperty.longValue));
                continue;
            }
            Log.w(TAG, "Unknown type : " + valueType);
        }

        return arraylist;
    }

    /**
     * Channel chat from another member, delivered on channel code 6. It needs a message, a
     * channelId and a non-empty channel name, then applies the same sender and block checks as
     * chatNtf, but nothing is stored locally.
     */
    private void channelChatNtf(byte[] data)
        throws InvalidProtocolBufferNanoException
    {
        ChannelChatNtf channelChatNtf = ChannelChatNtf.parseFrom(data);
        Log.v(TAG, "channelChatNtf : " + channelChatNtf);
        Message message = channelChatNtf.message;
        if(message == null) {
            Log.w(TAG, "message is null");
            return;
        }
        ChannelID channelId = channelChatNtf.channelId;
        if(channelId == null) {
            Log.w(TAG, "channelID is null");
            return;
        }
        if(TextUtils.isEmpty(channelId.channelName)) {
            Log.w(TAG, "'roomTag' is null or empty");
            return;
        }
        boolean toChannelSet = channelChatNtf.toChannelSet;
        ChannelTalk.ChannelTalkRoomID channelTalkRoomID = makeChannelTalkRoomID(channelId);
        Talk.TalkMessage talkMessage = makeTalkMessage(message);
        Talk.TalkUser talkUser = talkMessage.getUser();
        if(talkUser == null) {
            Log.w(TAG, "'talkMessage.user' is null");
            return;
        }
        if(blockUserSet.contains(talkUser)) {
            Log.v(TAG, "ignore message. cause of blockUser");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("channelTalkRoomID", channelTalkRoomID);
        map.put("talkMessage", talkMessage);
        map.put("toChannelSet", toChannelSet);
        map.put("propertyList", makeSessionPropertyList(channelChatNtf.targetFilter));
        talkResponse.responseChannelTalk(6, map);
    }

    private void leaveChannelRes(byte[] data)
        throws InvalidProtocolBufferNanoException
    {
        // Reply to the leaveChannelReq that leaveChannel sends; every outcome goes to channel code
        // 3, with the channel on success.
        LeaveChannelRes leaveChannelRes = LeaveChannelRes.parseFrom(data);
        int errorCode = leaveChannelRes.error;
        Log.v(TAG, "leaveChannelRes : " + errorCode);
        if(errorCode != 0) {
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            talkResponse.responseChannelTalk(3, map);
            return;
        }
        ChannelID channelId = leaveChannelRes.channelId;
        if(channelId == null) {
            Result result = new Result(-1, "'leaveChannelRes.channelId' is null");
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            talkResponse.responseChannelTalk(3, map);
            return;
        }
        ChannelTalk.ChannelTalkRoomID channelTalkRoomID = makeChannelTalkRoomID(channelId);
        Result result = new Result(0, "Success");
        Map<String, Object> hashmap = new HashMap<>();
        hashmap.put("result", result);
        hashmap.put("channelTalkRoomID", channelTalkRoomID);
        talkResponse.responseChannelTalk(3, hashmap);
    }

    /**
     * Pairs reasons[i] with userInfos[i]. Null or empty arrays, or arrays of different length,
     * give an empty list rather than a partial one. Example: reasons {3, 5} with users {u1, null}
     * give one entry, u1 with reason 3.
     */
    private List<Talk.FailedTalkUser> makeFailedRequestTalkUserList(int[] reasons, UserInfo[] userInfos)
    {
        List<Talk.FailedTalkUser> arraylist = new ArrayList<>();
        if(reasons != null && userInfos != null && reasons.length > 0 && userInfos.length > 0 && reasons.length == userInfos.length)
        {
            for(int i = 0; i < reasons.length; i++)
            {
                UserInfo userInfo = userInfos[i];
                // A null user is skipped together with its reason. A user without sessions still
                // yields an entry, whose TalkUser is null.
                if(userInfo != null)
                {
                    Talk.TalkUser talkUser = makeTalkUser(userInfo);
                    int reason = reasons[i];
                    Talk.FailedTalkUser failedTalkUser = new Talk.FailedTalkUser();
                    failedTalkUser.setTalkUser(talkUser);
                    failedTalkUser.setReason(reason);
                    arraylist.add(failedTalkUser);
                }
            }
        }
        return arraylist;
    }

    private void joinRoomRes(byte[] data)
        throws InvalidProtocolBufferNanoException
    {
        // Reply to the joinRoomReq that join sends. Talk code 3 carries the room and the users the
        // server could not add.
        JoinRoomRes joinRoomRes = JoinRoomRes.parseFrom(data);
        int errorCode = joinRoomRes.error;
        Log.v(TAG, "errorCode : " + errorCode);
        if(errorCode != 0) {
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            talkResponse.responseTalk(3, map);
            return;
        }
        RoomInfo roomInfo = joinRoomRes.roomInfo;
        if(roomInfo == null) {
            Result result = new Result(-1, "'joinRoomRes.roomInfo' is null");
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            talkResponse.responseTalk(3, map);
            return;
        }
        // The failed-user list is built only on the success path; error replies carry the result
        // alone.
        Talk.TalkRoom talkRoom = makeTalkRoom(roomInfo);
        List<Talk.FailedTalkUser> list = makeFailedRequestTalkUserList(joinRoomRes.failedReason, joinRoomRes.failedUser);
        Result result = new Result(0, "Success");
        Map<String, Object> hashmap = new HashMap<>();
        hashmap.put("result", result);
        hashmap.put("talkRoom", talkRoom);
        hashmap.put("failedTalkUserList", list);
        talkResponse.responseTalk(3, hashmap);
    }

    private void respondInvitationRes(byte[] data)
        throws InvalidProtocolBufferNanoException
    {
        // Only the error code of the reply is read; talk code 18 gets nothing but a result.
        int errorCode = RespondInvitationRes.parseFrom(data).error;
        Log.v(TAG, "errorCode : " + errorCode);
        if(errorCode != 0) {
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> hashmap = new HashMap<>();
            hashmap.put("result", result);
            talkResponse.responseTalk(18, hashmap);
            return;
        } else {
            Result result = new Result(0, "Success");
            Map<String, Object> hashmap = new HashMap<>();
            hashmap.put("result", result);
            talkResponse.responseTalk(18, hashmap);
            return;
        }
    }

    private void leaveRoomNtf(byte[] data)
        throws InvalidProtocolBufferNanoException
    {
        // A leave notice needs both a roomId and a message, or it is dropped. Talk code 6 gets
        // both, plus the reason and, when present, the actor.
        LeaveRoomNtf leaveRoomNtf = LeaveRoomNtf.parseFrom(data);
        RoomID roomId = leaveRoomNtf.roomId;
        if(roomId == null) {
            Log.w(TAG, "'leaveRoomNtf.roomId' is null");
            return;
        }
        Message message = leaveRoomNtf.message;
        if(message == null) {
            Log.w(TAG, "'leaveRoomNtf.message' is null");
            return;
        }
        Talk.TalkRoomID talkRoomID = makeTalkRoomID(roomId);
        Talk.TalkMessage talkMessage = makeTalkMessage(message);
        int reason = leaveRoomNtf.reason;
        Talk.TalkUser talkUser = null;
        if(leaveRoomNtf.actor != null)
            talkUser = makeTalkUser(leaveRoomNtf.actor);
        Map<String, Object> hashmap = new HashMap<>();
        hashmap.put("talkRoomID", talkRoomID);
        hashmap.put("talkMessage", talkMessage);
        hashmap.put("reason", reason);
        if(talkUser != null)
            hashmap.put("talkUser", talkUser);
        talkResponse.responseTalk(6, hashmap);
    }

    private void signOutRes(byte[] data)
        throws InvalidProtocolBufferNanoException
    {
        // Reply to the signOutReq that disconnect sends; the result goes to session code 3.
        int errorCode = SignOutRes.parseFrom(data).error;
        Log.v(TAG, "signOutRes : " + errorCode);
        if(errorCode != 0) {
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> hashmap = new HashMap<>();
            hashmap.put("result", result);
            talkResponse.responseTalkSession(3, hashmap);
            return;
        }
        Result result = new Result(0, "Success");
        Map<String, Object> hashmap = new HashMap<>();
        hashmap.put("result", result);
        talkResponse.responseTalkSession(3, hashmap);
        // On success the state drops to 2. rejectAPI then refuses requests, while connect no
        // longer sees state 3 and can sign in again.
        if(2 != talkSessionState) {
            talkSessionState = 2;
            Map<String, Object> stateMap = new HashMap<>();
            stateMap.put("state", talkSessionState);
            talkResponse.responseTalkSession(5, stateMap);
        }
    }

    private void signOutNtf(byte[] data)
        throws InvalidProtocolBufferNanoException
    {
        // The notice carries session info in its others field; its sid goes to session code 4, and
        // a notice without a usable sid is dropped.
        SessionInfo sessionInfo = SignOutNtf.parseFrom(data).others;
        if(sessionInfo == null) {
            Log.w(TAG, "'sessionInfo' is null");
            return;
        }
        String sid = sessionInfo.sid;
        if(TextUtils.isEmpty(sid)) {
            Log.w(TAG, "'sessionInfo.sid is null");
            return;
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("sessionID", sid);
            talkResponse.responseTalkSession(4, map);
            return;
        }
    }

    private void createRoomRes(byte[] data)
        throws InvalidProtocolBufferNanoException
    {
        // Reply to the createRoomReq that create sends. Talk code 1 carries the new room and the
        // users the server could not add.
        CreateRoomRes createRoomRes = CreateRoomRes.parseFrom(data);
        int errorCode = createRoomRes.error;
        Log.v(TAG, "createRoomRes : " + errorCode);
        if(errorCode != 0) {
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            talkResponse.responseTalk(1, map);
            return;
        }
        RoomInfo roomInfo = createRoomRes.roomInfo;
        if(roomInfo == null) {
            Result result = new Result(-1, "'createRoomRes.roomInfo' is null");
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            talkResponse.responseTalk(1, map);
            return;
        }
        Talk.TalkRoom talkRoom = makeTalkRoom(roomInfo);
        List<Talk.FailedTalkUser> list = makeFailedRequestTalkUserList(createRoomRes.failedReason, createRoomRes.failedUser);
        Result result = new Result(0, "Success");
        Map<String, Object> hashmap = new HashMap<>();
        hashmap.put("result", result);
        hashmap.put("talkRoom", talkRoom);
        hashmap.put("failedTalkUserList", list);
        talkResponse.responseTalk(1, hashmap);
    }

    private void modifyJoinInfoRes(byte[] data)
        throws InvalidProtocolBufferNanoException
    {
        // Reply to the modifyJoinInfoReq that modifyMyInfo sends; talk code 15 carries the updated
        // room on success.
        ModifyJoinInfoRes modifyJoinInfoRes = ModifyJoinInfoRes.parseFrom(data);
        int errorCode = modifyJoinInfoRes.error;
        Log.v(TAG, "modifyJoinInfoRes : " + errorCode);
        if(errorCode != 0) {
            Result result = new Result(65538, errorCode, getErrorMessage(errorCode));
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            talkResponse.responseTalk(15, map);
            return;
        }
        RoomInfo roomInfo = modifyJoinInfoRes.roomInfo;
        if(roomInfo == null) {
            Result result = new Result(-1, "'modifyJoinInfoRes.roomInfo' is null");
            Map<String, Object> map = new HashMap<>();
            map.put("result", result);
            talkResponse.responseTalk(15, map);
            return;
        }
        Talk.TalkRoom talkRoom = makeTalkRoom(roomInfo);
        Result result = new Result(0, "Success");
        Map<String, Object> hashmap = new HashMap<>();
        hashmap.put("result", result);
        hashmap.put("talkRoom", talkRoom);
        talkResponse.responseTalk(15, hashmap);
    }

    /**
     * World chat from others, delivered on world code 2. Besides the connected-state and block
     * checks, messages from this device are dropped, and so is every message while this device's
     * sid is unknown.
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
        // The sender is null when message.user or its session array is missing, and the message is
        // then dropped.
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

        // A sender whose session list holds this device's sid is this client, so its own world
        // message is not reported as incoming.
        if (talkUser.getSessionIDList().contains(mySessionID)) {
            Log.v(TAG, "ignore message. cause of mine");

            return;
        }

        if (blockUserSet.contains(talkUser)) {
            Log.v(TAG, "ignore message. cause of blockUser");

            return;
        }

        Map<String, Object> argMap = new HashMap<>();
        argMap.put("talkMessage", talkMessage);
        argMap.put("propertyList", makeSessionPropertyList(worldChatNtf.targetFilter));

        talkResponse.responseWorldTalk(2, argMap);
    }

    private void worldChatRes(byte[] payload, long sequence) throws InvalidProtocolBufferNanoException {
        // Reply to the worldChatReq that sendWorldTalkMessage sends. Every outcome carries the int
        // sequence so the caller can match it with the value it was returned.
        WorldChatRes worldChatRes = WorldChatRes.parseFrom(payload);

        int error = worldChatRes.error;
        Log.v(TAG, "worldChatRes : " + error);

        if (error != 0) {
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

    private void getJoinedChannelsRes(byte[] payload) throws InvalidProtocolBufferNanoException {
        // Reply to the getJoinedChannelsReq that requestJoinedChannelTalkRooms sends. Channel code
        // 7 gets the list of joined channels, with null entries skipped.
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

    private void createRoomNtf(byte[] payload) throws InvalidProtocolBufferNanoException {
        // A room-creation notice is dropped without roomInfo. Talk code 2 gets the room and, when
        // present, the creating user.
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

    private void joinRoomNtf(byte[] payload) throws InvalidProtocolBufferNanoException {
        // A join notice needs both roomInfo and a message. Talk code 4 gets the room, the message
        // and, when present, the user who joined.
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

    private void respondInvitationNtf(byte[] payload) throws InvalidProtocolBufferNanoException{
        // There are no required fields here. accept is always passed, and talkMessage is added
        // only when the notice carried a message.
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

    private void inviteNtf(byte[] payload) throws InvalidProtocolBufferNanoException {
        // An invitation notice needs a roomId and a message. Talk code 17 gets the room id and the
        // invitation message.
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

    private void inviteRes(byte[] payload) throws InvalidProtocolBufferNanoException {
        // The unsent users are collected before the error check and sent on both failure and
        // success. A partly failed invitation therefore still reports the users the server listed
        // as unsent.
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
     * Two paths send getMessagesReq. requestTalkMessages sends it with no map entry, so the server
     * list is reported on talk code 12. The onReadMessage fallback stores its arguments under the
     * sequence first, so here the messages are stored and the original local read is repeated,
     * with the result reaching the listener through onReadMessage.
     */
    private void getMessagesRes(byte[] payload, long sequence) throws InvalidProtocolBufferNanoException {
        GetMessagesRes getMessagesRes = GetMessagesRes.parseFrom(payload);

        int error = getMessagesRes.error;
        Log.v(TAG, "getMessagesRes : " + error);

        Map<String, Object> requestTalkMessageArgs = null;

        // The entry is removed before the error check, so a failed reply does not leave it in the
        // map.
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

        // The insert runs before the branch, so the fetched messages are already in the local
        // store when the repeated read below looks for them.
        talkDataHelper2.insertMessage(talkRoomID, talkMessageList);

        if (requestTalkMessageArgs == null) {
            Result result = new Result(0, "Success");

            Map<String, Object> argMap = new HashMap<>();
            argMap.put("result", result);
            argMap.put("talkRoomID", talkRoomID);
            argMap.put("talkMessageList", talkMessageList);

            talkResponse.responseTalk(12, argMap);
        } else {
            // Defaults apply when a key is missing or holds the wrong type: index 0, count 0,
            // forwardOrder false and originMessage null.
            long index = 0L;
            int count = 0;
            Boolean forwardOrder = false;
            Boolean originMessage = null;

            if (requestTalkMessageArgs != null) {
                if (requestTalkMessageArgs.containsKey("index")) {
                    try {
                        Object index_ = requestTalkMessageArgs.get("index");

                        // The (long) cast needs a Long. An Integer stored under index throws
                        // ClassCastException and leaves index at 0.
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

            // Repeats the local read with the caller's original paging. The final argument is
            // false here, while requestTalkMessages passes true.
            talkDataHelper2.readMessage(talkRoomID, index, count, forwardOrder, originMessage, false);
        }
    }

    private void getRoomInfoRes(byte[] payload) throws InvalidProtocolBufferNanoException {
        // Reply to the getRoomInfoReq that requestTalkRoomDetails sends. Talk code 11 gets one
        // TalkRoom for each non-null RoomInfo.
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
        // Reply to the leaveRoomReq that leave sends, on talk code 5.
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

        // The failed-user list is built before the roomId check, but it is sent only when the
        // roomId is present.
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
     * client's requests, and types ending in 02, 12 or 22 are server notifications; sign-out is
     * the exception, with its reply at 1012 and its notification at 1013. Only chat,
     * getMessages, channelChat and worldChat replies receive the packet sequence.
     */
    private void parseBasePacket(final BasePacket basePacket) throws InvalidProtocolBufferNanoException {
        int messageType = basePacket.msgType;
        byte[] payload = basePacket.payload;
        // The sequence echoes the one the request was sent with. Only the chat, channel chat,
        // world chat and getMessages replies use it to match results to requests.
        long sequence = basePacket.sequence;

        Log.v(TAG, "messageType : " + messageType);

        switch (messageType) {
            // Session messages: sign-in, sign-out and user changes.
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
            // Room membership messages: create, join and leave.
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
            // Room list and room detail messages.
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
            // Room chat and message history.
            case 4001:
                chatRes(payload, sequence);
                break;
            case 4002:
                chatNtf(payload);
                break;
            case 4011:
                getMessagesRes(payload, sequence);
                break;
            // Channel join, leave, chat and joined-channel list.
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
            // Invitation requests and answers.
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
            // Server notices and world chat.
            case 8002:
                notificationNtf(payload);
                break;
            case 8011:
                worldChatRes(payload, sequence);
                break;
            case 8012:
                worldChatNtf(payload);
                break;
            default:
                // Unlisted message types are logged as errors and otherwise ignored; no listener
                // hears about them.
                Log.e(TAG, "//TODO : impl case");
                break;
        }
    }

    @Override
    public void onReceived(final BasePacket basePacket) {
        // Only the service code is checked on the calling thread. Protobuf parsing and every
        // listener call from the handlers happen on the executor thread.
        String serviceCode = basePacket.serviceCode;

        if (TextUtils.isEmpty(serviceCode)) {
            Log.e(TAG, "serviceCode is null or empty");

            return;
        }

        // The comparison ignores case, so "TALK" is accepted as well.
        if (!serviceCode.equalsIgnoreCase("talk")) {
            Log.e(TAG, "serviceCode is not talk");

            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // A malformed payload is printed and dropped without notifying any listener, and
                // the executor then moves on to the next packet.
                try {
                    parseBasePacket(basePacket);
                } catch (InvalidProtocolBufferNanoException e) {
                    e.printStackTrace();
                }
            }
        };
        executorService.execute(task);
    }

    private void init() {
        // Clears gameCode and playerID. connect calls getCoreInfo right after this to refill them,
        // while onInitializedSession and onUpdatedSession only clear them.
        initCoreInfo();
    }

    private int disconnect() {
        // Returns 2, not a negative code, when the talk session is not connected, and 1 once
        // signOutReq is queued. The state changes only when signOutRes arrives.
        if (rejectAPI()) return 2;

        long sequence = getSequence();

        talkSender.signOutReq(sequence);

        return 1;
    }

    private List<TalkConfiguration.SpamPolicy> getSpamPolicyList(Map<String, Object> argMap) {
        List<TalkConfiguration.SpamPolicy> spamPolicyList = null;

        if (argMap != null && argMap.containsKey("spamPolicyList")) {
            try {
                Object spamPolicyList_ = argMap.get("spamPolicyList");

                // The cast checks only that the value is a List; the element types are not checked
                // here.
                if (spamPolicyList_ != null) spamPolicyList = (List<TalkConfiguration.SpamPolicy>) spamPolicyList_;
            } catch (ClassCastException e) {
                Log.w(TAG, "spamPolicyList is not List<TalkConfiguration.SpamPolicy>");
            }
        }

        return spamPolicyList;
    }

    private void getSpamPolicesFromDataHelper() {
        // Restores policies written by saveSpamPolices. The stored value is a JSON array of policy
        // objects, and each is put under its policy number on top of what is already in memory.
        if (talkDataHelper == null) {
            Log.e(TAG, "talkDataHelper is null");
            return;
        }

        talkDataHelper.get("spamPolicies", new TalkDataHelper.TalkDataHelperListener() {
            @Override
            public void onResult(Map<String, Object> result) {

                String spamPolicesString = null;
                // When the key has no stored value, nothing is restored and the in-memory policies
                // stay as they are.
                Object value = result.get("value");
                if (value != null) {
                    spamPolicesString = (String)value;
                } else {
                    spamPolicesString = null;
                }

                if (spamPolicesString == null) {
                    return;
                }

                try {
                    JSONArray jsonArray = new JSONArray(spamPolicesString);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // optJSONObject gives null for entries that are not objects, so those are
                        // skipped instead of failing the whole array.
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject != null) {
                            TalkConfiguration.SpamPolicy spamPolicy = new TalkConfiguration.SpamPolicy(jsonObject);
                            spamPolicySparseArray.put(spamPolicy.getPolicyNumber(), spamPolicy);
                        }
                    }

                } catch (JSONException e) {
                    // If the stored string does not parse as a JSON array, nothing is restored; a
                    // later save rewrites the key from memory.
                    e.printStackTrace();
                }
            }
        });
    }
    private void getApplySpamPolicyToRoomFromDataHelper() {
        // Restores the room assignments written by saveApplySpamPolicyToRoom: three default
        // numbers plus three maps, each stored as an array of one-key objects. Example:
        // {"talkRoomTypeSpamPolicyMap":[{"2":5}]} maps room type 2 to policy 5.
        if (talkDataHelper == null) {
            Log.e(TAG, "talkDataHelper is null");
            return;
        }

        talkDataHelper.get("spamPolicyToRoom", new TalkDataHelper.TalkDataHelperListener() {
            @Override
            public void onResult(Map<String, Object> result) {

                String spamPolicyToRoomString = null;
                Object value = result.get("value");
                if (value != null) {
                    spamPolicyToRoomString = (String)value;
                } else {
                    spamPolicyToRoomString = null;
                }

                if (spamPolicyToRoomString == null) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(spamPolicyToRoomString);

                    // optInt gives 0, which means no policy, when a default number is missing.
                    worldTalkSpamPolicyNumber = jsonObject.optInt("worldTalkSpamPolicyNumber");
                    talkSpamPolicyNumber = jsonObject.optInt("talkSpamPolicyNumber");
                    channelTalkSpamPolicyNumber = jsonObject.optInt("channelTalkSpamPolicyNumber");


                    // channelTalkRoomTagSpamPolicyMap 복구
                    JSONArray jsonArray = jsonObject.getJSONArray("channelTalkRoomTagSpamPolicyMap");
                    // getJSONArray throws when one of the map keys is missing, which ends the
                    // restore at that point; the defaults set above and any maps already read are
                    // kept.
                    String key;
                    int policyNumber;
                    for (int i = 0; i<jsonArray.length(); i++) {
                        JSONObject subJsonObject = jsonArray.getJSONObject(i);
                        Iterator<String> keysIterator = subJsonObject.keys();
                        while (keysIterator.hasNext()) {
                            key = keysIterator.next();
                            policyNumber = subJsonObject.getInt(key);
                            channelTalkRoomTagSpamPolicyMap.put(key, policyNumber);
                        }
                    }

                    // talkRoomTagSpamPolicyMap 복구
                    jsonArray = jsonObject.getJSONArray("talkRoomTagSpamPolicyMap");
                    for (int i = 0; i<jsonArray.length(); i++) {
                        JSONObject subJsonObject = jsonArray.getJSONObject(i);
                        Iterator<String> keysIterator = subJsonObject.keys();
                        while (keysIterator.hasNext()) {
                            key = keysIterator.next();
                            policyNumber = subJsonObject.getInt(key);
                            talkRoomTagSpamPolicyMap.put(key, policyNumber);
                        }
                    }

                    // talkRoomTypeSpamPolicyMap 복구
                    jsonArray = jsonObject.getJSONArray("talkRoomTypeSpamPolicyMap");
                    for (int i = 0; i<jsonArray.length(); i++) {
                        JSONObject subJsonObject = jsonArray.getJSONObject(i);
                        Iterator<String> keysIterator = subJsonObject.keys();
                        while (keysIterator.hasNext()) {
                            String stringType = keysIterator.next();
                            policyNumber = subJsonObject.getInt(stringType);
                            try {
                                // Room type keys were stored as JSON strings and are parsed back
                                // to Integer; a non-numeric key is logged and skipped.
                                Integer type = Integer.valueOf(stringType);
                                talkRoomTypeSpamPolicyMap.put(type, policyNumber);
                            } catch (NumberFormatException e) {
                                Log.w(TAG, "typeString is not Integer");
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 채팅서버에 스팸정책을 적용한 이력을 다시 복구하기 위해 로컬에 저장한다.
     */
    private void saveApplySpamPolicyToRoom() {
        // Builds the same layout that getApplySpamPolicyToRoomFromDataHelper reads back: the three
        // defaults and one small object per map entry.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("worldTalkSpamPolicyNumber", worldTalkSpamPolicyNumber);
            jsonObject.put("talkSpamPolicyNumber", talkSpamPolicyNumber);
            jsonObject.put("channelTalkSpamPolicyNumber", channelTalkSpamPolicyNumber);

            // channelTalkRoomTagSpamPolicyMap 저장
            JSONArray jsonArray = new JSONArray();
            for (Map.Entry<String, Integer> entry : channelTalkRoomTagSpamPolicyMap.entrySet()) {
                JSONObject subJsonObject = new JSONObject();
                subJsonObject.put(entry.getKey(), entry.getValue());

                jsonArray.put(subJsonObject);
            }
            jsonObject.put("channelTalkRoomTagSpamPolicyMap", jsonArray);

            // talkRoomTagSpamPolicyMap 저장
            jsonArray = new JSONArray();
            for (Map.Entry<String, Integer> entry : talkRoomTagSpamPolicyMap.entrySet()) {
                JSONObject subJsonObject = new JSONObject();
                subJsonObject.put(entry.getKey(), entry.getValue());

                jsonArray.put(subJsonObject);
            }
            jsonObject.put("talkRoomTagSpamPolicyMap", jsonArray);

            // talkRoomTypeSpamPolicyMap 저장
            jsonArray = new JSONArray();
            for (Map.Entry<Integer, Integer> entry : talkRoomTypeSpamPolicyMap.entrySet()) {
                JSONObject subJsonObject = new JSONObject();
                // Room type keys become strings because JSON object keys are strings.
                int key = entry.getKey();
                String stringKey = String.valueOf(key);
                subJsonObject.put(stringKey, entry.getValue());
                jsonArray.put(subJsonObject);
            }
            jsonObject.put("talkRoomTypeSpamPolicyMap", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The current value is read first to choose insert for the first save and update
        // afterwards. The JSON was built before this read, so it holds the state at the time of
        // the call.
        talkDataHelper.get("spamPolicyToRoom", new TalkDataHelper.TalkDataHelperListener() {
            @Override
            public void onResult(Map<String, Object> result) {

                String spamPolicyToRoomString = null;
                Object value = result.get("value");
                if (value != null) {
                    spamPolicyToRoomString = (String)value;
                } else {
                    spamPolicyToRoomString = null;
                }

                if (spamPolicyToRoomString == null) {
                    talkDataHelper.insert("spamPolicyToRoom", jsonObject.toString(), new TalkDataHelper.TalkDataHelperListener() {
                        @Override
                        public void onResult(Map<String, Object> result) {

                        }
                    });
                } else {
                    talkDataHelper.update("spamPolicyToRoom", jsonObject.toString(), new TalkDataHelper.TalkDataHelperListener() {
                        @Override
                        public void onResult(Map<String, Object> result) {

                        }
                    });
                }
            }
        });
    }

    /**
     * 스팸정책을 로컬에 저장하기 위한 메소드
     */
    private void saveSpamPolices() {
        // Writes every policy in spamPolicySparseArray through SpamPolicy.toJSONObject as one JSON
        // array, in the form getSpamPolicesFromDataHelper reads back.
        JSONArray jsonArray = new JSONArray();

        int key;
        for(int i = 0; i < spamPolicySparseArray.size(); i++) {
            key = spamPolicySparseArray.keyAt(i);
            TalkConfiguration.SpamPolicy spamPolicy = spamPolicySparseArray.get(key);
            jsonArray.put(spamPolicy.toJSONObject());
        }

        // Same insert-or-update choice as saveApplySpamPolicyToRoom, made after reading the
        // current stored value.
        talkDataHelper.get("spamPolicies", new TalkDataHelper.TalkDataHelperListener() {
            @Override
            public void onResult(Map<String, Object> result) {

                String spamPolicesString = null;
                Object value = result.get("value");
                if (value != null) {
                    spamPolicesString = (String)value;
                } else {
                    spamPolicesString = null;
                }

                if (spamPolicesString == null) {
                    talkDataHelper.insert("spamPolicies", jsonArray.toString(), new TalkDataHelper.TalkDataHelperListener() {
                        @Override
                        public void onResult(Map<String, Object> result) {

                        }
                    });
                } else {
                    talkDataHelper.update("spamPolicies", jsonArray.toString(), new TalkDataHelper.TalkDataHelperListener() {
                        @Override
                        public void onResult(Map<String, Object> result) {

                        }
                    });
                }
            }
        });
    }

    /**
     * 스팸정책을 설정한다.
     * 설정된 스팸정책이 있다면, 유효성을 검사한뒤 통과하면 갱신하고 아닐 경우에는 갱신하지 않고 설정되지 않았다는 정보를 반환한다.
     *
     * @param spamPolicyList 스팸정책 리스트
     *
     * @return 설정에 실패한 스팸정책 리스트가 응답으로 반환된다.
     */
    private int setSpamPolices(final List<TalkConfiguration.SpamPolicy> spamPolicyList) {
        // Returns -1 for a null list and 1 once the work is queued. The outcome arrives later on
        // configuration code 1 and lists the policies that were refused.
        if (spamPolicyList == null) {
            return -1;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                List<TalkConfiguration.SpamPolicy> spamPolicyListFailed = new ArrayList<TalkConfiguration.SpamPolicy>();

                for (TalkConfiguration.SpamPolicy spamPolicy : spamPolicyList) {
                    // Null entries are reported back in the failed list rather than skipped
                    // silently.
                    if (spamPolicy == null) {
                        spamPolicyListFailed.add(spamPolicy);
                        continue;
                    }

                    // Policy number, sec and count must each be at least 1, since number 0 stands
                    // for "no policy" in the room assignments. Example: number 3, sec 10, count 5
                    // is stored, while number 0 is returned as failed.
                    if ((spamPolicy.getPolicyNumber() < 1)
                            || (spamPolicy.getSec() < 1)
                            || (spamPolicy.getCount() < 1)
                            ) {
                        spamPolicyListFailed.add(spamPolicy);
                        continue;
                    }

                    // SparseArray.append stores under the policy number and replaces any existing
                    // policy with the same number.
                    spamPolicySparseArray.append(spamPolicy.getPolicyNumber(), spamPolicy);
                }

                // The policies are saved even when every entry failed, so the store matches memory
                // after each call.
                saveSpamPolices();


                Map<String, Object> map = new HashMap<String, Object>();
                map.put("spamPolicyList", spamPolicyListFailed);

                talkResponse.responseTalkConfiguration(1, map);
            }
        };

        executorService.execute(r);

        return 1;
    }

    private List<Integer> getPolicyNumberList(Map<String, Object> argumentDict) {
        List<Integer> policyNumberList = null;

        if (argumentDict != null) {
            if (argumentDict.containsKey("policyNumberList")) {
                try {
                    Object value = argumentDict.get("policyNumberList");
                    if (value != null) {
                        policyNumberList = (List<Integer>) value;
                    } else {
                        policyNumberList = null;
                    }
                } catch (ClassCastException e) {
                    Log.w(TAG, "policyNumberList is not List<Integer>");
                    policyNumberList = null;
                }
            }
        }

        return policyNumberList;
    }

    /**
     * 전달 받은 스팸정책 번호와 매칭되는 스팸정책을 삭제한다.
     * 삭제 가능한 정책번호가 있다면 삭제하고, 아닐 경우에는 삭제하지 않고 삭제되지 않았다는 정보를 반환한다.
     *
     * @param policyNumberList 정책번호 리스트
     *
     * @return 삭제에 실패한 스팸정책번호 리스트가 응답으로 반환된다.
     */
    private int removeSpamPolices(final List<Integer> policyNumberList) {

        // Returns -1 for a null list and 1 once queued. Configuration code 2 later lists the
        // numbers that were null or below 1. Removing a number that is not present does not count
        // as a failure.
        if (policyNumberList == null) {
            return -1;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                List<Integer> policyNumberListFailed = new ArrayList<Integer>();

                for (Integer policyNumber : policyNumberList) {
                    if (policyNumber == null) {
                        policyNumberListFailed.add(policyNumber);
                        continue;
                    }

                    if (policyNumber < 1) {
                        policyNumberListFailed.add(policyNumber);
                        continue;
                    }

                    // Room assignments that point at a removed number are kept. Sends for those
                    // rooms then find no policy, log it and go out unchecked.
                    spamPolicySparseArray.remove(policyNumber);
                }

                saveSpamPolices();


                Map<String, Object> map = new HashMap<String, Object>();
                map.put("policyNumberList", policyNumberListFailed);

                talkResponse.responseTalkConfiguration(2, map);
            }
        };

        executorService.execute(r);

        return 1;
    }

    /**
     * 현재 등록되어 있는 스팸필터를 반환한다.
     *
     * @return 스팸정책 리스트가 응답으로 반환된다.
     */
    private int getSpamPolices() {
        // Runs on the executor, so the snapshot is taken after any set or remove task queued
        // before it. SparseArray keeps its keys sorted, so the list on configuration code 3 is
        // ordered by policy number.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                List<TalkConfiguration.SpamPolicy> spamPolicyList = new ArrayList<TalkConfiguration.SpamPolicy>();

                int key;
                for (int i = 0; i < spamPolicySparseArray.size(); i++) {
                    key = spamPolicySparseArray.keyAt(i);
                    TalkConfiguration.SpamPolicy spamPolicy = spamPolicySparseArray.get(key);
                    spamPolicyList.add(spamPolicy);
                }

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("spamPolicyList", spamPolicyList);
                talkResponse.responseTalkConfiguration(3, map);
            }
        };

        executorService.execute(r);

        return 1;
    }

    /**
     *
     * @param map 채널채팅에 대한 스팸정책 매핑 Map<태그그룹, 스팸정책>
     * @return 설정에 실패한 매핑 값
     */
    private Map<String, Integer> setRoomTagMapOfChannelTalk(Map<String, Integer> map) {
        // Entries are applied one at a time: a positive number assigns the tag, 0 removes its
        // assignment, and an empty tag or a null or negative number is returned unapplied.
        // Example: {"a":2, "b":0, "":1} assigns a to 2, clears b and returns {"":1}.
        Map<String, Integer> unassignedMap = new HashMap<String, Integer>();

        if (map != null) {
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                String tag = entry.getKey();
                Integer policyNumber = entry.getValue();

                if (TextUtils.isEmpty(tag)) {
                    unassignedMap.put(tag, policyNumber);
                    continue;
                }

                if (policyNumber == null) {
                    unassignedMap.put(tag, policyNumber);
                    continue;
                } else if (policyNumber < 0) {
                    unassignedMap.put(tag, policyNumber);
                    continue;
                } else if (policyNumber == 0) {
                    // Map 형태에 저장하며, 일괄 적용하는게 아니라서, 삭제하는 경우에 해당 키 값을 삭제한다.
                    channelTalkRoomTagSpamPolicyMap.remove(tag);
                } else {
                    // A positive number is stored without checking that spamPolicySparseArray
                    // holds a policy with that number.
                    channelTalkRoomTagSpamPolicyMap.put(tag, policyNumber);
                }
            }
        }

        return unassignedMap;
    }

    /**
     *
     * @param map 멀티채팅에 대한 스팸정책 매핑 Map<태그그룹, 스팸정책>
     * @return 설정에 실패한 매핑 값
     */
    private Map<String, Integer> setRoomTagMapOfTalk(Map<String, Integer> map) {
        // Same rules as setRoomTagMapOfChannelTalk, applied to the room-tag assignments for room
        // chat.
        Map<String, Integer> unassignedMap = new HashMap<String, Integer>();

        if (map != null) {
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                String tag = entry.getKey();
                Integer policyNumber = entry.getValue();

                if (TextUtils.isEmpty(tag)) {
                    unassignedMap.put(tag, policyNumber);
                    continue;
                }

                if (policyNumber == null) {
                    unassignedMap.put(tag, policyNumber);
                    continue;
                } else if (policyNumber < 0) {
                    unassignedMap.put(tag, policyNumber);
                    continue;
                } else if (policyNumber == 0) {
                    // Map 형태에 저장하며, 일괄 적용하는게 아니라서, 삭제하는 경우에 해당 키 값을 삭제한다.
                    talkRoomTagSpamPolicyMap.remove(tag);
                } else {
                    talkRoomTagSpamPolicyMap.put(tag, policyNumber);
                }

            }
        }

        return unassignedMap;
    }
    /**
     *
     * @param map 멀티채팅에 대한 스팸정책 매핑 Map<룸타입, 스팸정책>
     * @return 설정에 실패한 매핑 값
     */
    private Map<Integer, Integer> setRoomTypeMapOfTalk(Map<Integer, Integer> map) {
        // Same rules keyed by room type. A null or negative type is returned unapplied, while type
        // 0 is a valid key.
        Map<Integer, Integer> unassignedMap = new HashMap<Integer, Integer>();

        if (map != null) {
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                Integer roomType = entry.getKey();
                Integer policyNumber = entry.getValue();

                if (roomType == null) {
                    unassignedMap.put(roomType, policyNumber);
                    continue;
                } else if (roomType < 0) {
                    unassignedMap.put(roomType, policyNumber);
                    continue;
                }

                if (policyNumber == null) {
                    unassignedMap.put(roomType, policyNumber);
                    continue;
                } else if (policyNumber < 0) {
                    unassignedMap.put(roomType, policyNumber);
                    continue;
                } else if (policyNumber == 0) {
                    // Map 형태에 저장하며, 일괄 적용하는게 아니라서, 삭제하는 경우에 해당 키 값을 삭제한다.
                    talkRoomTypeSpamPolicyMap.remove(roomType);
                } else {
                    talkRoomTypeSpamPolicyMap.put(roomType, policyNumber);
                }

            }
        }

        return unassignedMap;
    }


    /**
     * 지정한 타입에 대한 스팸필터 적용을 제거한다.
     * '전체채팅', '멀티채팅', '채널채팅', '멀티채팅 태그그룹', '채널채팅 태그그룹', '멀티채팅 룸 타입' 6가지 타입에 대한 스팸필터 적용을 제거할 수 있다.
     *
     * @param argumentDict talkType = 제거할 전체채팅, 멀티채팅, 채널채팅
     *                     channelTalkRoomTag = 제거할 채널채팅 태그
     *                     talkRoomTag = 제거할 멀티채팅(일대일, 그룹, 채널) 태그
     *                     talkRoomType = 제거할 멀티채팅 룸 타입
     */
    private int releaseSpamPolicyToRoom(Map<String, Object> argumentDict) {
        // Returns -1 when none of the four lists was given as a List, and 1 once the release is
        // queued. Unlike applySpamPolicyToRoom, no result is sent to a listener afterwards.
        int ret = -1;

        List<String> talkTypeList = null;
        List<String> channelTalkRoomTagList = null;
        List<String> talkRoomTagList = null;
        List<Integer> talkRoomTypeList = null;

        if (argumentDict != null) {
            if (argumentDict.containsKey("talkTypeList")) {
                try {
                    Object value = argumentDict.get("talkTypeList");
                    if (value != null) {
                        talkTypeList = (List<String>) value;
                    } else {
                        talkTypeList = null;
                    }
                } catch (ClassCastException e) {
                    Log.w(TAG, "talkTypeList is not List<String>");
                    talkTypeList = null;
                }
            }

            if (argumentDict.containsKey("channelTalkRoomTagList")) {
                try {
                    Object value = argumentDict.get("channelTalkRoomTagList");
                    if (value != null) {
                        channelTalkRoomTagList = (List<String>) value;
                    } else {
                        channelTalkRoomTagList = null;
                    }
                } catch (ClassCastException e) {
                    Log.w(TAG, "channelTalkRoomTagList is not List<String>");
                    channelTalkRoomTagList = null;
                }
            }

            if (argumentDict.containsKey("talkRoomTagList")) {
                try {
                    Object value = argumentDict.get("talkRoomTagList");
                    if (value != null) {
                        talkRoomTagList = (List<String>) value;
                    } else {
                        talkRoomTagList = null;
                    }
                } catch (ClassCastException e) {
                    Log.w(TAG, "talkRoomTagList is not List<String>");
                    talkRoomTagList = null;
                }
            }

            if (argumentDict.containsKey("talkRoomTypeList")) {
                try {
                    Object value = argumentDict.get("talkRoomTypeList");
                    if (value != null) {
                        talkRoomTypeList = (List<Integer>) value;
                    } else {
                        talkRoomTypeList = null;
                    }
                } catch (ClassCastException e) {
                    Log.w(TAG, "talkRoomTypeList is not List<Integer>");
                    talkRoomTypeList = null;
                }
            }
        }

        // Empty lists count as given, so a call with only an empty list still queues a task and a
        // save.
        if ((talkTypeList == null)
            && (channelTalkRoomTagList == null)
            && (talkRoomTagList == null)
            && (talkRoomTypeList == null)) {
            return ret;
        } else {
            final List<String> finalTalkTypeList = talkTypeList;
            final List<String> finalChannelTalkRoomTagList = channelTalkRoomTagList;
            final List<String> finalTalkRoomTagList = talkRoomTagList;
            final List<Integer> finalTalkRoomTypeList = talkRoomTypeList;

            Runnable r = new Runnable() {
                @Override
                public void run() {

                    // Only the names "talk", "channelTalk" and "worldTalk" are recognized; any
                    // other name is ignored.
                    if ((finalTalkTypeList != null) && (finalTalkTypeList.size() > 0)) {

                        if (finalTalkTypeList.contains("talk")) {
                            talkSpamPolicyNumber = 0;
                        }

                        if (finalTalkTypeList.contains("channelTalk")) {
                            channelTalkSpamPolicyNumber = 0;
                        }

                        if (finalTalkTypeList.contains("worldTalk")) {
                            worldTalkSpamPolicyNumber = 0;
                        }
                    }

                    if (finalChannelTalkRoomTagList != null) {
                        for (String channelTalkRoomTag : finalChannelTalkRoomTagList) {
                            if (TextUtils.isEmpty(channelTalkRoomTag)) {
                                continue;
                            }

                            // Tags that have no assignment are ignored, so a release can be
                            // repeated without error.
                            if (channelTalkRoomTagSpamPolicyMap.containsKey(channelTalkRoomTag)) {
                                channelTalkRoomTagSpamPolicyMap.remove(channelTalkRoomTag);
                            }
                        }
                    }

                    if (finalTalkRoomTagList != null) {
                        for (String talkRoomTag : finalTalkRoomTagList) {
                            if(TextUtils.isEmpty(talkRoomTag)) {
                                continue;
                            }

                            if (talkRoomTagSpamPolicyMap.containsKey(talkRoomTag)) {
                                talkRoomTagSpamPolicyMap.remove(talkRoomTag);
                            }
                        }
                    }

                    if (finalTalkRoomTypeList != null) {
                        for (Integer talkRoomType : finalTalkRoomTypeList) {
                            if (talkRoomType == null) {
                                continue;
                            }

                            if (talkRoomTypeSpamPolicyMap.containsKey(talkRoomType)) {
                                talkRoomTypeSpamPolicyMap.remove(talkRoomType);
                            }
                        }
                    }

                    // The new state is saved once, after all four lists have been applied.
                    saveApplySpamPolicyToRoom();
                }
            };

            executorService.execute(r);
        }

        ret = 1;

        return ret;
    }

    /**
     * Configuration code 6 gets the three defaults and copies of the three maps. The copies are
     * new HashMaps, so the listener does not hold the live concurrent maps.
     */
    private int getRoomsWithAppliedSpamPolicy() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("worldTalk", worldTalkSpamPolicyNumber) ;
                map.put("channelTalk", channelTalkSpamPolicyNumber);
                map.put("talk", talkSpamPolicyNumber);

                Map<String, Integer> roomTagMapOfChannelTalk = new HashMap<String, Integer>();
                for (Map.Entry<String, Integer> entry : channelTalkRoomTagSpamPolicyMap.entrySet()) {
                    roomTagMapOfChannelTalk.put(entry.getKey(), entry.getValue());
                }
                map.put("roomTagMapOfChannelTalk", roomTagMapOfChannelTalk);

                Map<String, Integer> roomTagMapOfTalk = new HashMap<String, Integer>();
                for (Map.Entry<String, Integer> entry : talkRoomTagSpamPolicyMap.entrySet()) {
                    roomTagMapOfTalk.put(entry.getKey(), entry.getValue());
                }
                map.put("roomTagMapOfTalk", roomTagMapOfTalk);

                Map<Integer, Integer> roomTypeMapOfTalk = new HashMap<Integer, Integer>();
                for (Map.Entry<Integer, Integer> entry : talkRoomTypeSpamPolicyMap.entrySet()) {
                    roomTypeMapOfTalk.put(entry.getKey(), entry.getValue());
                }
                map.put("roomTypeMapOfTalk", roomTypeMapOfTalk);

                talkResponse.responseTalkConfiguration(6, map);
            }
        };

        executorService.execute(r);

        return 1;
    }

    private int applySpamPolicyToRoom(Map<String, Object> data) {
        // Reads up to six optional keys and returns -1 when none is usable. Configuration code 4
        // later gets only what was refused. Example: {worldTalk: 0, talk: 4} sets the talk default
        // to 4 and reports worldTalk 0 as refused.
        Integer worldTalk = null;
        Integer talk = null;
        Integer channelTalk = null;
        Map<String, Integer> roomTagMapOfChannelTalk = null;
        Map<String, Integer> roomTagMapOfTalk = null;
        Map<Integer, Integer> roomTypeMapOfTalk = null;
        if (null != data) {
            if (data.containsKey("worldTalk")) {
                try {
                    // A value of the wrong type leaves its variable null, so it is treated as not
                    // given.
                    worldTalk = (null != data.get("worldTalk")) ? (Integer)data.get("worldTalk") : null;
                } catch (ClassCastException e) {
                    Log.w(TAG, "worldTalk is not int");
                }
            }

            if (data.containsKey("talk")) {
                try {
                    talk = (null != data.get("talk")) ? (Integer)data.get("talk") : null;
                } catch (ClassCastException e) {
                    Log.w(TAG, "talk is not int");
                }
            }

            if (data.containsKey("channelTalk")) {
                try {
                    channelTalk = (null != data.get("channelTalk")) ? (Integer)data.get("channelTalk") : null;
                } catch (ClassCastException e) {
                    Log.w(TAG, "channelTalk is not int");
                }
            }

            if (data.containsKey("roomTagMapOfChannelTalk")) {
                try {
                    roomTagMapOfChannelTalk = (null != data.get("roomTagMapOfChannelTalk")) ? (Map<String, Integer>)data.get("roomTagMapOfChannelTalk") : null;
                } catch (ClassCastException e) {
                    Log.w(TAG, "roomTagMapOfChannelTalk is not Map<String, Integer>)");
                }
            }

            if (data.containsKey("roomTagMapOfTalk")) {
                try {
                    roomTagMapOfTalk = (null != data.get("roomTagMapOfTalk")) ? (Map<String, Integer>)data.get("roomTagMapOfTalk") : null;
                } catch (ClassCastException e) {
                    Log.w(TAG, "roomTagMapOfTalk is not Map<String, Integer>)");
                }
            }

            if (data.containsKey("roomTypeMapOfTalk")) {
                try {
                    roomTypeMapOfTalk = (null != data.get("roomTypeMapOfTalk")) ? (Map<Integer, Integer>)data.get("roomTypeMapOfTalk") : null;
                } catch (ClassCastException e) {
                    Log.w(TAG, "roomTypeMapOfTalk is not Map<Integer, Integer>)");
                }
            }
        }

        if (null == worldTalk && null == talk && null == channelTalk && null == roomTagMapOfChannelTalk &&
                null == roomTagMapOfTalk && null == roomTypeMapOfTalk) {
            return -1;
        }

        Integer finalWorldTalk = worldTalk;
        Integer finalTalk = talk;
        Integer finalChannelTalk = channelTalk;
        Map<String, Integer> finalRoomTagMapOfChannelTalk = roomTagMapOfChannelTalk;
        Map<String, Integer> finalRoomTagMapOfTalk = roomTagMapOfTalk;
        Map<Integer, Integer> finalRoomTypeMapOfTalk = roomTypeMapOfTalk;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Only positive defaults are applied; 0 here cannot clear a default, which
                // releaseSpamPolicyToRoom does instead.
                if (null != finalWorldTalk && finalWorldTalk > 0)
                    worldTalkSpamPolicyNumber = finalWorldTalk;

                if (null != finalTalk && finalTalk > 0)
                    talkSpamPolicyNumber = finalTalk;

                if (null != finalChannelTalk && finalChannelTalk > 0)
                    channelTalkSpamPolicyNumber = finalChannelTalk;

                Map<String, Integer> roomTagMapOfChannelTalk = setRoomTagMapOfChannelTalk(finalRoomTagMapOfChannelTalk);
                Map<String, Integer> roomTagMapOfTalk = setRoomTagMapOfTalk(finalRoomTagMapOfTalk);
                Map<Integer, Integer> roomTypeMapOfTalk = setRoomTypeMapOfTalk(finalRoomTypeMapOfTalk);

                Map<String, Object> data = new HashMap<>();
                if (null != finalWorldTalk && finalWorldTalk <= 0)
                    data.put("worldTalk", finalWorldTalk);
                if (null != finalChannelTalk && finalChannelTalk <= 0)
                    data.put("channelTalk", finalChannelTalk);
                if (null != finalTalk && finalTalk <= 0)
                    data.put("talk", finalTalk);
                // Each map is reported only when it had unapplied entries, so an empty result map
                // means every part was accepted.
                if (null != finalRoomTagMapOfChannelTalk && roomTagMapOfChannelTalk.size() > 0)
                    data.put("roomTagMapOfChannelTalk", roomTagMapOfChannelTalk);
                if (null != finalRoomTagMapOfTalk && roomTagMapOfTalk.size() > 0)
                    data.put("roomTagMapOfTalk", roomTagMapOfTalk);
                if (null != finalRoomTypeMapOfTalk && roomTypeMapOfTalk.size() > 0)
                    data.put("roomTypeMapOfTalk", roomTypeMapOfTalk);

                // The new state is saved before the listener is told, so a listener that reads the
                // store back sees the change.
                saveApplySpamPolicyToRoom();
                talkResponse.responseTalkConfiguration(4, data);
            }
        };
        executorService.execute(runnable);

        return 1;
    }

    /**
     * 토크 콘텐츠 전송 요청
     *
     * @param cmd 토크 명령어
     * @param data 요청 값
     * @return 요청 sequence, 음수이면 요청 실패
     */
    public int executeTalkContent(int cmd, Map<String, Object> data) {
        // Command 1, a media upload, is the only content command; any other returns -999.
        switch (cmd) {
            case 1:
                return uploadMediaFile(data);
            default:
                return -999;
        }
    }

    private int uploadMediaFile(Map<String, Object> data) {
        // Validates the request and returns its sequence on success, or -1 to -7 for the first
        // check that fails. The upload outcome arrives later on content code 1 with the same
        // sequence.
        byte[] fileBinary = null;
        Uri fileUri = null;
        String filePath = null;
        int fileType = -1;
        Talk.TalkRoomID talkRoomID = null;
        String fileName = "";
        String extraData = "";
        if (null != data) {
            if (data.containsKey("fileBinary")) {
                try {
                    // A value of the wrong type keeps the default set above, which the checks
                    // further down then reject or accept.
                    fileBinary = (null != data.get("fileBinary")) ? (byte[])data.get("fileBinary") : null;
                } catch (ClassCastException e) {
                    Log.w(TAG, "fileBinary is not byte[]");
                }
            }

            if (data.containsKey("fileUri")) {
                try {
                    fileUri = (null != data.get("fileUri")) ? (Uri)data.get("fileUri") : null;
                } catch (ClassCastException e) {
                    Log.w(TAG, "fileUri is not Uri");
                }
            }

            if (data.containsKey("filePath")) {
                try {
                    filePath = (null != data.get("filePath")) ? (String)data.get("filePath") : null;
                } catch (ClassCastException e) {
                    Log.w(TAG, "filePath is not String");
                }
            }

            if (data.containsKey("fileType")) {
                try {
                    fileType = (null != data.get("fileType")) ? (Integer)data.get("fileType") : -1;
                } catch (ClassCastException e) {
                    Log.w(TAG, "fileType is not int");
                }
            }

            if (data.containsKey("talkRoomID")) {
                try {
                    talkRoomID = (null != data.get("talkRoomID")) ? (Talk.TalkRoomID)data.get("talkRoomID") : null;
                } catch (ClassCastException e) {
                    Log.w(TAG, "talkRoomID is not String");
                }
            }

            if (data.containsKey("fileName")) {
                try {
                    fileName = (null != data.get("fileName")) ? (String)data.get("fileName") : "";
                } catch (ClassCastException e) {
                    Log.w(TAG, "fileName is not String");
                }
            }

            if (data.containsKey("extraData")) {
                try {
                    extraData = (null != data.get("extraData")) ? (String)data.get("extraData") : "";
                } catch (ClassCastException e) {
                    Log.w(TAG, "extraData is not String");
                }
            }

        }

        // Parameter Checking.
        if ((null == fileBinary || fileBinary.length <= 0) && fileUri == null && filePath == null) {
            Log.w(TAG, "fileUri is null, filePath is null and fileBinary is null or length is 0");
            return -1;
        }

        // UploadFileTask appends the extension chosen by fileType, so a name that already contains
        // a dot is refused.
        if (fileName.contains(".")) {
            Log.w(TAG, "fileName is not available value");
            return -2;
        }

        // Only types 1 to 3 are accepted; UploadFileTask turns them into png, jpeg and mp4.
        if (fileType < 1 || fileType > 3) {
            Log.w(TAG, "fileType is null or not available value");
            return -3;
        }

        if (null == talkRoomID) {
            Log.w(TAG, "talkRoomId is null");
            return -4;
        }

        if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
            Log.w(TAG, "roomTag is null or empty");
            return -5;
        }

        // The game token goes out as the AuthToken header of the upload, so a request without one
        // is refused before any file work.
        if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            Log.w(TAG, "'GameToken' not found");
            return -6;
        }

        // Max file size setting. (default 10MB)
        int maxFileSize = 10485760;
        // talkFileUploadMaxSize is read as megabytes. Example: "20" gives 20 * 1024 * 1024 =
        // 20971520 bytes.
        String talkFileUploadMaxSize = SessionImpl.getInstance().getUrl("talkFileUploadMaxSize");

        if (false == TextUtils.isEmpty(talkFileUploadMaxSize) && TextUtils.isDigitsOnly(talkFileUploadMaxSize)) {
            try {
                maxFileSize = Integer.valueOf(talkFileUploadMaxSize) * 1024 * 1024;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // A product that overflows int falls back to the default. Example: "4096" gives 4096 *
        // 1048576 = 2^32, which wraps to 0.
        maxFileSize = (maxFileSize <= 0) ? 10485760 : maxFileSize;

        // A filePath is uploaded as a file Uri when no fileUri is given.
        if (null == fileUri && null != filePath) {
            fileUri = Uri.fromFile(new File(filePath));
        }
        // Both sizes start one byte over the limit, so a source that is absent, or whose size
        // cannot be read, counts as too large.
        int fileUriSize = maxFileSize + 1;
        int fileBinarySize = maxFileSize + 1;
        // Whether or not exceed the maximum file size check.
        if (null != fileUri) { // If the file uri exists.
            if("content".equalsIgnoreCase(fileUri.getScheme())) {
                // For content URIs the size comes from the provider's OpenableColumns.SIZE column.
                // A null or empty cursor, or one without that column, leaves fileUriSize over the
                // limit.
                Cursor returnCursor = ActivityManager.getInstance().getActivity().getContentResolver().query(fileUri, null, null, null, null);
                if (null != returnCursor) {
                    int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                    if (sizeIndex >= 0 && returnCursor.moveToFirst()) {
                        fileUriSize = returnCursor.getInt(sizeIndex);
                    }
                    returnCursor.close();
                }
            } else {
                File imgFile = new File(fileUri.getPath());
                // File.length gives 0 for a file that does not exist, which passes the size check;
                // the cast to int matches the int limit.
                fileUriSize = (int) imgFile.length();
            }
        }
        if (null != fileBinary) {
            fileBinarySize = fileBinary.length;
        }

        Log.d(TAG, "fileUriSize: " + fileUriSize + ", fileBinarySize: " + fileBinarySize);

        // The request is rejected only when both the URI source and the byte source are over the
        // limit. One source within the limit is enough.
        if (fileUriSize > maxFileSize && fileBinarySize > maxFileSize) {
            Log.w(TAG, "The file size exceeds " + maxFileSize + " byte.");
            return -7;
        }

        // The sequence is taken only after every check passes, so a refused request does not use
        // one.
        long sequence = getSequence();
        return uploadFile(fileBinary, fileUri, filePath, fileType, talkRoomID.getRoomTag(), fileName, extraData, sequence);
    }

    private int uploadFile(byte[] fileBinary, Uri fileUri, String filePath, int fileType, final String roomTag, String fileName, String extraData, final long sequence) {
        // Builds the upload URL as base + /file/talk/ + gameCode + / + roomTag, with a built-in
        // base when the session has no fileServerUrl. The task is then started and the sequence is
        // returned without waiting for the result.
        String serverURLStr = "";
        String fileServerUrl = SessionImpl.getInstance().getUrl("fileServerUrl");
        if (TextUtils.isEmpty(fileServerUrl)) {
            serverURLStr = "http://file-server.example";
        } else {
            serverURLStr = fileServerUrl;
        }
        serverURLStr = serverURLStr + "/file/talk" + "/" + gameCode + "/" + roomTag;

        UploadFileTask.UploadListener uploadListener = new UploadFileTask.UploadListener() {
            @Override
            public void onReceive(Result result, String resultData, long latency) {
                Log.d(TAG, "UploadFileTask onReceive" + result + ", " + resultData);

                Map<String, Object> responseData = new HashMap<>();

                // Transport failures and cancellation are passed on with the task's own Result.
                if (!result.isSuccess()) {
                    responseData.put("result", result);
                    responseData.put("sequence", (int)sequence);
                    talkResponse.responseTalkContent(1, responseData);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(resultData);
                    // The errorCode in the body decides success. A body without the expected keys
                    // throws JSONException, which is reported as code 196613 with the parser
                    // message.
                    int errorCode = jsonObject.getInt("errorCode");
                    if (errorCode == 0) {
                        JSONObject resultDataObject = jsonObject.getJSONObject("resultData");
                        JSONArray filesArray = resultDataObject.getJSONArray("files");
                        // A success reply with an empty files array is reported as a failure
                        // rather than as a success without a URL.
                        if (filesArray.length() == 0) {
                            responseData.put("result", new Result(196613, "files length is 0"));
                            responseData.put("sequence", (int)sequence);
                            talkResponse.responseTalkContent(1, responseData);
                            return;
                        }
                        // roomTag
                        Talk.TalkRoomID talkRoomID = new Talk.TalkRoomID();
                        talkRoomID.setRoomTag(roomTag);

                        responseData.put("result", result);
                        responseData.put("sequence", (int)sequence);
                        responseData.put("talkRoomID", talkRoomID);

                        // Only the first file and its first thumbnail are reported; any later
                        // entries are ignored.
                        if (filesArray.length() > 0) {
                            JSONObject fileObject = filesArray.getJSONObject(0);
                            // download url
                            responseData.put("downloadUrl", fileObject.getString("fileDownloadUrl"));
                            // file type
                            responseData.put("type", fileObject.getString("type"));
                            // file size
                            responseData.put("fileSize", fileObject.getInt("fileSize"));

                            // When resultData carries a boolean under this key, a platform log
                            // event records game code, latency, file size, file type and that flag
                            // as 1 or 0.
                            if (resultDataObject.has("akamai")) {
                                Map<String, Object> param = new HashMap<>();
                                param.put("GameCode", gameCode);
                                param.put("Latency", latency);
                                param.put("FileSize", fileObject.getInt("fileSize"));
                                param.put("FileType", fileObject.getString("type"));

                                if (resultDataObject.getBoolean("akamai")) {
                                    param.put("FromAkamai", 1);
                                } else {
                                    param.put("FromAkamai", 0);
                                }
                                LogImpl.getInstance().sendPlatformLog(201, 7, param);
                            }

                            if (fileObject.has("thumbnails")) {
                                JSONArray thumbnailsArray = fileObject.getJSONArray("thumbnails");
                                if (thumbnailsArray.length() > 0) {
                                    JSONObject thumbnailsObject = thumbnailsArray.getJSONObject(0);
                                    // thumbnail url
                                    if (thumbnailsObject.has("thumbnailDownloadUrl"))
                                        responseData.put("thumbnailUrl", thumbnailsObject.getString("thumbnailDownloadUrl"));
                                }
                            }
                        }

                        // extraData from the request is echoed back on success so the caller can
                        // attach it to the message that follows.
                        responseData.put("extraData", extraData);
                    } else {
                        // A non-zero errorCode uses the body's message text; talkRoomID and the
                        // download fields are left out.
                        String message = jsonObject.getString("message");
                        responseData.put("result", new Result(65538, errorCode, message));
                        responseData.put("sequence", (int)sequence);
                    }
                    talkResponse.responseTalkContent(1, responseData);
                } catch (JSONException jsonException) {
                    responseData.put("result", new Result(196613, jsonException.getMessage()));
                    responseData.put("sequence", (int)sequence);
                    talkResponse.responseTalkContent(1, responseData);
                    jsonException.printStackTrace();
                }
            }
        };

        // The task runs in the background, and its listener runs on the main thread through
        // onPostExecute or onCancelled.
        new UploadFileTask(ActivityManager.getInstance().getApplicationContext(), serverURLStr, fileType, fileName, fileBinary, fileUri, extraData, sequence, uploadListener).execute();
        return (int)sequence;
    }

    /**
     * 토크 설정  요청
     *
     * @param cmd 토크 명령어
     * @param data 요청 값
     * @return 상황에 따른 결과 값
     */
    public int executeTalkConfiguration(int cmd, Map<String, Object> data) {
        // Commands 1 to 6 set, remove and list policies, then apply, release and report room
        // assignments. Each queues work on the executor and returns 1, or -1 for unusable input;
        // unknown commands return -999.
        switch (cmd) {
            case 1:
                List<TalkConfiguration.SpamPolicy> spamPolicies = getSpamPolicyList(data);
                return setSpamPolices(spamPolicies);
            case 2:
                List<Integer> policyNumberList = getPolicyNumberList(data);
                return removeSpamPolices(policyNumberList);
            case 3:
                return getSpamPolices();
            case 4:
                return applySpamPolicyToRoom(data);
            case 5:
                return releaseSpamPolicyToRoom(data);
            case 6:
                return getRoomsWithAppliedSpamPolicy();
            default:
                return -999;
        }
    }

    private String getExtraData(Map<String, Object> data) {
        // A missing key or a non-String value gives null.
        String extraData = null;
        if (null != data) {
            if (data.containsKey("extraData")) {
                try {
                    extraData = (null != data.get("extraData")) ? (String)data.get("extraData") : null;
                } catch (ClassCastException e) {
                    Log.w(TAG, "extraData is not String");
                }
            }
        }
        return extraData;
    }

    /**
     * 세션 정보 및 상태 관련 명령어 실행
     *
     * @param cmd 토크 명령어
     * @param data 요청 값
     * @return 상황에 따른 결과 값
     */
    public int executeTalkSession(int cmd, Map<String, Object> data) {
        // Commands 1 connect, 3 disconnect, 6 modify the user and 8 read the state; what the
        // return value means differs per command.
        switch (cmd) {
            case 1:
                String extraData = getExtraData(data);
                return connect(extraData);
            case 3:
                return disconnect();
            case 6:
                extraData = getExtraData(data);
                return modifyUser(extraData);
            case 8:
                return getTalkSessionState();
            default:
                return -999;
        }
    }

    private int connect(String extraData) {
        // A game token is needed first (-1), then a core session in state 3 (-2), then extraData
        // of at most 1000 characters (-3).
        if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            Log.w(TAG, "'GameToken' not found");
            return -1;
        }

        // The core session state, not talkSessionState, is checked here; only 3 lets sign-in
        // proceed.
        int sessionState = getSessionState();
        if (3 != sessionState) {
            Log.w(TAG, "TCPSession is not signIn completed : sessionState : " + sessionState);
            return -2;
        }

        if (null != extraData && extraData.length() > 1000) {
            Log.w(TAG, "extraData must be < 1000");
            return -3;
        }

        // A repeated connect while state 3 holds sends nothing and returns 2.
        if (this.talkSessionState == 3) {
            Log.v(TAG, "Already connected");
            return 2;
        }

        // Prohibited words and core info are reset on each connect, before rejectAPI can let any
        // message through.
        talkProhibitedWords.init();
        init();

        // set GameCode or PlayerId
        getCoreInfo();

        // Only extraData is filled in; an empty extraData leaves the field unset in the sign-in
        // request.
        UserInfo userInfo = new UserInfo();
        if (!TextUtils.isEmpty(extraData)) {
            userInfo.extraData = extraData;
        }

        long sequence = getSequence();
        talkSender.signInReq(userInfo, sequence);
        return 1;
    }

    private int modifyUser(String extraData) {
        // Unlike connect, a null extraData is refused (-1); an empty string is sent as it is.
        if (null == extraData) {
            Log.w(TAG, "'extraData' is null");
            return -1;
        }
        if (extraData.length() > 1000) {
            Log.w(TAG, "extraData must be < 1000");
            return -2;
        }

        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -3;
        }
        long sequence = getSequence();
        talkSender.modifyUserReq(extraData, sequence);
        return 1;
    }

    /**
     * Returns -1/-2 for a missing room or tag, -3 when roomName, extraData and maxUser are all
     * null, and -4 when not authenticated.
     */
    private int modifyTalkRoomDetails(Talk.TalkRoomID roomID, String roomName, String extraData, Integer maxUser) {
        if (null == roomID) {
            Log.w(TAG, "'talkRoomID' is null");
            return -1;
        }

        if (TextUtils.isEmpty(roomID.getRoomTag())) {
            Log.w(TAG, "'talkRoomID.roomTag' is null or empty");
            return -2;
        }

        if (null == roomName && null == extraData && null == maxUser) {
            Log.w(TAG, "One of 'roomName' or 'roomName' or 'maxUserCount' is required");
            return -3;
        }

        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -4;
        }

        // Null fields are passed through to modifyRoomInfoReq; the reply arrives on talk code 13.
        long sequence = getSequence();
        talkSender.modifyRoomInfoReq(roomID, roomName, extraData, maxUser, sequence);
        return 1;
    }

    /**
     * At least one of receivePush or lastReadMessageIndex must be given, and an index below 1
     * returns -4.
     */
    private int modifyMyInfo(Talk.TalkRoomID roomID, Boolean receivePush, Long lastReadMessageIndex) {
        if (null == roomID) {
            Log.w(TAG, "'talkRoomID' is null");
            return -1;
        }

        if (TextUtils.isEmpty(roomID.getRoomTag())) {
            Log.w(TAG, "'talkRoomID.roomTag' is null or empty");
            return -2;
        }

        if (null == receivePush && null == lastReadMessageIndex) {
            Log.w(TAG, "One of 'receivePush' or 'lastReadMessageIndex' is required");
            return -3;
        }

        if (null != lastReadMessageIndex && lastReadMessageIndex < 1) {
            Log.w(TAG, "'lastReadMessageIndex' must be > 0");
            return -4;
        }

        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -5;
        }

        // The reply arrives through modifyJoinInfoRes on talk code 15.
        long sequence = getSequence();
        talkSender.modifyJoinInfoReq(roomID, receivePush, lastReadMessageIndex, sequence);
        return 1;
    }

    private void initCoreInfo() {
        gameCode = null;
        playerID = null;
    }

    /**
     * <pre>
     * Get core information.
     * </pre>
     */
    private void getCoreInfo() {
        // Fills gameCode and playerID. gameCode scopes upload URLs, the session info built by
        // makeUserInfo and the joined-channel request.
        SessionImpl sessionImpl = SessionImpl.getInstance();
        if (sessionImpl == null) {
            Log.e(TAG, "'sessionImpl' is null");
            return;
        }

        gameCode = Configuration.getGameCode();
        Log.v(TAG, "gameCode " + gameCode);

        playerID = sessionImpl.getPlayerID();
        Log.v(TAG, "playerID " + playerID);
    }

    private UserInfo makeUserInfo(Talk.TalkUser user) {
        // Builds the request form of a user: one SessionInfo with this client's gameCode and the
        // user's pid and cid. The user's session list is not copied, and empty extraData or type 0
        // is left unset.
        UserInfo userInfo = new UserInfo();
        SessionInfo sessionInfo = new SessionInfo();
        if (user == null) {
            // A null user gives null. create, join and leave add that null to their lists as is,
            // while invite skips null users first.
            return null;
        }

        sessionInfo.gameCode = gameCode;
        if (user.getPlayerID() != null) {
            sessionInfo.pid = user.getPlayerID();
        }

        if (user.getCharacterID() != null) {
            sessionInfo.cid = user.getCharacterID();
        }

        String extraData = user.getExtraData();
        int type = user.getType();

        if (!TextUtils.isEmpty(extraData)) {
            userInfo.extraData = extraData;
        }

        if (type != 0) {
            userInfo.type = type;
        }

        userInfo.session = new SessionInfo[1];
        userInfo.session[0] = sessionInfo;

        Log.v(TAG, "userInfo " + userInfo);

        return userInfo;
    }

    // ================================================================
    // Talk Module
    // ================================================================
    public int executeWorldTalk(int action, Map<String, Object> params) {
        // Action 1, sending a world message, is the only one; any other returns -999.
        switch (action) {
            case 1:
                return sendWorldTalkMessage(params);
            default:
                return -999;
        }
    }

    private SessionProperty[] getPropertyArray(Map<String, Object> params) {
        // Returns null when the key is missing, the value is not a List, or no entry with a
        // non-empty key remains.
        List<com.zalvovan.TCPSession.Property> sessionPropertyList = null;
        if (params != null && params.containsKey("propertyList")) {
            try {
                Object obj = params.get("propertyList");
                if (obj != null) {
                    // The cast checks only that the value is a List; each element is checked by
                    // the loop below.
                    sessionPropertyList = (List<com.zalvovan.TCPSession.Property>) obj;
                }
            } catch (ClassCastException e) {
                Log.w(TAG, "propertyList is not List<TCPSession.Property>");
            }
        }
        if (sessionPropertyList == null) {
            return null;
        }

        List<SessionProperty> propertyList = new ArrayList<>();

        for (com.zalvovan.TCPSession.Property item : sessionPropertyList) {
            // Null entries and entries with an empty key are skipped rather than failing the whole
            // list.
            if (item == null)
                continue;

            String key = item.key;
            int propertyType = item.propertyType;
            int valueType = item.valueType;

            if (TextUtils.isEmpty(key))
                continue;

            SessionProperty property = new SessionProperty();
            property.key = key;
            property.propertyType = propertyType;
            property.valueType = valueType;

            // Only normal properties carry a value.
            switch (propertyType) {
                case 1:
                    switch (valueType) {
                        case 1:
                            property.intValue = item.intValue;
                            break;
                        case 2:
                            property.longValue = item.longValue;
                            break;
                        case 3:
                            property.boolenValue = item.booleanValue;
                            break;
                        // Any value type other than 1, 2 or 3 is sent as a string value.
                        default:
                            property.stringValue = item.stringValue;
                            break;
                    }
                    break;
            }
            propertyList.add(property);
        }

        if (propertyList.size() < 1) {
            Log.w(TAG, "valid propertyList not found");
            return null;
        }

        return propertyList.toArray(new SessionProperty[propertyList.size()]);
    }

    private int sendWorldTalkMessage(Map<String, Object> params) {
        // Get talk message.
        Talk.TalkMessage talkMessage = getTalkMessage(params);

        // Check talk message.
        if (talkMessage == null) {
            Log.w(TAG, "'talkMessage' is null.");
            return -1;
        }

        // Check message payload.
        String payload = talkMessage.getPayload();
        if (TextUtils.isEmpty(payload)) {
            Log.w(TAG, "'payload' is null or empty");
            return -2;
        }

        // Check message payload length.
        if (MAX_PAYLOAD_LENGTH < payload.length()) {
            // payload.length counts UTF-16 chars, so 4000 passes and 4001 is refused.
            Log.w(TAG, "MESSAGE_TOO_LONG");
            return -3;
        }

        // Authentication is checked after the input checks, so a bad message is reported as such
        // even while disconnected.
        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -4;
        }

        // Check spam policy.
        if (0 != worldTalkSpamPolicyNumber && (spamPolicySparseArray.indexOfKey(worldTalkSpamPolicyNumber) > -1)) {
            // add decides whether this send is allowed under the policy; false returns -5 before a
            // sequence is taken.
            TalkConfiguration.SpamPolicy spamPolicy = spamPolicySparseArray.get(worldTalkSpamPolicyNumber);

            if (spamPolicy != null) {
                boolean spamPolicyResult = spamPolicy.add();

                if (!spamPolicyResult) {
                    Log.w(TAG, "SpamPolicy");
                    return -5;
                }
            } else {
                Log.w(TAG, "SpamPolicy not found");
            }
        }

        // Get property array.
        SessionProperty[] propertyArray = getPropertyArray(params);

        // Make the sequence.
        long sequence = getSequence();

        // Replace prohibited words in a normal text message.
        if (talkMessage.getMessageType() == 0 &&
                talkMessage.getContentType() == 0) {
            if (!TextUtils.isEmpty(payload)) {
                String convertedPayload = talkProhibitedWords.convert(payload, talkMessage.getLang());

                // With equalsIgnoreCase, a conversion that changes only letter case leaves the
                // payload untouched. Otherwise the typed text moves to originPayload and the
                // filtered text is sent.
                if (!payload.equalsIgnoreCase(convertedPayload)) {
                    talkMessage.setOriginPayload(payload);
                    talkMessage.setPayload(convertedPayload);
                }
            }
        }

        // Send message.
        talkSender.worldChatReq(talkMessage, propertyArray, sequence);

        // The int cast matches the (int) sequence that worldChatRes puts in its reply map.
        return (int) sequence;
    }

    private ChannelTalk.ChannelTalkRoomID getChannelTalkRoomID(Map<String, Object> params) {
        // Returns null when params is null, the key is missing or null, or the value is not a
        // ChannelTalkRoomID.
        ChannelTalk.ChannelTalkRoomID channelTalkRoomID = null;

        if (params != null && params.containsKey("channelTalkRoomID")) {
            try {
                Object obj = params.get("channelTalkRoomID");
                if (obj != null) {
                    channelTalkRoomID = (ChannelTalk.ChannelTalkRoomID) obj;
                }
            } catch (ClassCastException e) {
                Log.w(TAG, " channelTalkRoomID is not ChannelTalk.ChannelTalkRoomID");
            }
        }

        return channelTalkRoomID;
    }

    private Talk.TalkMessage getTalkMessage(Map<String, Object> params) {
        // Returns null when params is null, the key is missing or null, or the value is not a
        // TalkMessage.
        Talk.TalkMessage talkMessage = null;

        if (params != null && params.containsKey("talkMessage")) {
            try {
                Object obj = params.get("talkMessage");
                if (obj != null) {
                    talkMessage = (Talk.TalkMessage) obj;
                }
            } catch (ClassCastException e) {
                Log.w(TAG, " talkMessage is not Talk.TalkMessage");
            }
        }

        return talkMessage;
    }

    private Boolean getToChannelSet(Map<String, Object> params) {
        // null means not given; channelChatReq receives it unchanged.
        Boolean toChannelSet = null;

        if (params != null && params.containsKey("toChannelSet")) {
            try {
                Object obj = params.get("toChannelSet");
                if (obj != null) {
                    toChannelSet = (Boolean) obj;
                }
            } catch (ClassCastException e) {
                Log.w(TAG, " toChannelSet is not boolean");
            }
        }

        return toChannelSet;
    }

    private int sendChannelTalkMessage(Map<String, Object> params) {
        // Get ChannelTalkRoomID message.
        ChannelTalk.ChannelTalkRoomID channelTalkRoomID = getChannelTalkRoomID(params);

        // Get talk message.
        Talk.TalkMessage talkMessage = getTalkMessage(params);

        // Get toChannelSet message.
        Boolean toChannelSet = getToChannelSet(params);

        // Check ChannelTalkRoomID message.
        if (channelTalkRoomID == null) {
            Log.w(TAG, "'channelTalkRoomID' is null.");
            return -1;
        }

        // The tag here is the channel name that makeChannelTalkRoomID stores.
        if (TextUtils.isEmpty(channelTalkRoomID.getRoomTag())) {
            Log.w(TAG, "'channelTalkRoomID.roomTag' is null or empty");
            return -2;
        }

        // Check talk message.
        if (talkMessage == null) {
            Log.w(TAG, "'talkMessage' is null.");
            return -3;
        }

        // Check message payload.
        String payload = talkMessage.getPayload();
        if (TextUtils.isEmpty(payload)) {
            Log.w(TAG, "'payload' is null or empty");
            return -4;
        }

        // Check message payload length.
        if (!TextUtils.isEmpty(payload)) {
            if (MAX_PAYLOAD_LENGTH < payload.length()) {
                Log.w(TAG, "MESSAGE_TOO_LONG");
                return -5;
            }
        }

        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -6;
        }

        // Check spam policy.
        if (channelTalkRoomTagSpamPolicyMap.containsKey(channelTalkRoomID.getRoomTag())) {
            // A policy assigned to this channel name takes priority over the channel default.
            // Example: a tag mapped to 3 uses policy 3 even when the default is 5.
            int channelTalkSpamPolicyNumber_ = channelTalkRoomTagSpamPolicyMap.get(channelTalkRoomID.getRoomTag());

            if (spamPolicySparseArray.indexOfKey(channelTalkSpamPolicyNumber_) > -1) {
                TalkConfiguration.SpamPolicy spamPolicy = spamPolicySparseArray.get(channelTalkSpamPolicyNumber_);
                boolean spamPolicyResult = spamPolicy.add();

                if (!spamPolicyResult) {
                    Log.w(TAG, "SpamPolicy");
                    return -7;
                }
            } else {
                // When the name is assigned but no policy has that number, the message goes out
                // unchecked and the channel default is not consulted.
                Log.w(TAG, "SpamPolicy not found");
            }
        } else {
            // A default of 0 means no check for channels without their own assignment.
            if (0 != channelTalkSpamPolicyNumber && (spamPolicySparseArray.indexOfKey(channelTalkSpamPolicyNumber) > -1)) {
                TalkConfiguration.SpamPolicy spamPolicy = spamPolicySparseArray.get(channelTalkSpamPolicyNumber);

                if (spamPolicy != null) {
                    boolean spamPolicyResult = spamPolicy.add();

                    if (!spamPolicyResult) {
                        Log.w(TAG, "SpamPolicy");
                        return -8;
                    }
                } else {
                    Log.w(TAG, "SpamPolicy not found");
                }
            }
        }

        // Get property array.
        SessionProperty[] propertyArray = getPropertyArray(params);

        // Make the sequence.
        long sequence = getSequence();

        // Replace prohibited words in a normal text message.
        if (talkMessage.getMessageType() == 0 &&
                talkMessage.getContentType() == 0) {
            if (!TextUtils.isEmpty(payload)) {
                String convertedPayload = talkProhibitedWords.convert(payload, talkMessage.getLang());

                if (!payload.equalsIgnoreCase(convertedPayload)) {
                    talkMessage.setOriginPayload(payload);
                    talkMessage.setPayload(convertedPayload);
                }
            }
        }

        // Send message.
        talkSender.channelChatReq(channelTalkRoomID, talkMessage, toChannelSet, propertyArray, sequence);

        // The int cast matches the (int) sequence that channelChatRes puts in its reply map.
        return (int) sequence;
    }

    private int sendTalkMessage(Map<String, Object> params) {
        // Get talk room id.
        Talk.TalkRoomID talkRoomID = getTalkRoomID(params);

        // Get talk message.
        Talk.TalkMessage talkMessage = getTalkMessage(params);

        // Get room type.
        Integer roomType = null;
        if (params != null) {
            if (params.containsKey("roomType")) {
                try {
                    Object obj = params.get("roomType");
                    if (obj != null) {
                        // Casting an Object to int unboxes an Integer; any other type throws
                        // ClassCastException and roomType stays null.
                        roomType = (int) obj;
                    }
                } catch (ClassCastException e) {
                    Log.w(TAG, "roomType is not int");
                }
            }
        }

        // Get prohibited words flag.
        boolean isProhibitedWordsFilter = true;
        if (params != null) {
            if (params.containsKey("isProhibitedWordsFilter")) {
                try {
                    Object obj = params.get("isProhibitedWordsFilter");
                    if (obj != null) {
                        // Passing false skips the prohibited-word replacement below for this one
                        // message.
                        isProhibitedWordsFilter = (boolean) obj;
                    }
                } catch (ClassCastException e) {
                    Log.w(TAG, "isProhibitedWordsFilter is not boolean");
                }
            }
        }

        // check talkRoomID
        if (talkRoomID == null) {
            Log.w(TAG, "talkRoomID' is null");
            return -1;
        }

        if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
            Log.w(TAG, "talkRoomID.roomTag' is null or empty");
            return -2;
        }

        // check talkMessage
        if (talkMessage == null) {
            Log.w(TAG, "'talkMessage' is null.");
            return -3;
        }

        String payload = talkMessage.getPayload();
        if (TextUtils.isEmpty(payload)) {
            Log.w(TAG, "'payload' is null or empty");
            return -4;
        }


        // check payload
        // 4000자 초과는 전송 안함
        if (!TextUtils.isEmpty(payload)) {
            if (payload.length() > MAX_PAYLOAD_LENGTH) {
                Log.w(TAG, "MESSAGE_TOO_LONG");
                return -5;
            }
        }

        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -6;
        }

        // Check spam policy.
        if (talkRoomTagSpamPolicyMap.containsKey(talkRoomID.getRoomTag())) {

            // The room-tag assignment comes first, then the room-type assignment when roomType is
            // given, then the talk default.
            int talkSpamPolicyNumber_ = talkRoomTagSpamPolicyMap.get(talkRoomID.getRoomTag());

            if (spamPolicySparseArray.indexOfKey(talkSpamPolicyNumber_) > -1) {
                TalkConfiguration.SpamPolicy spamPolicy = spamPolicySparseArray.get(talkSpamPolicyNumber_);
                boolean spamPolicyResult = spamPolicy.add();

                if (!spamPolicyResult) {
                    Log.w(TAG, "SpamPolicy(RoomTag): " + spamPolicy);
                    return -7;
                }
            } else {
                Log.w(TAG, "SpamPolicy not found");
            }

        } else if (roomType != null) {
            // When a roomType is given but has no assignment, the talk default is not used either.
            // Example: type 2 with no entry and default 4 sends unchecked.
            if (talkRoomTypeSpamPolicyMap.containsKey(roomType)) {
                int talkSpamPolicyNumber_ = talkRoomTypeSpamPolicyMap.get(roomType);

                if (spamPolicySparseArray.indexOfKey(talkSpamPolicyNumber_) > -1) {
                    TalkConfiguration.SpamPolicy spamPolicy = spamPolicySparseArray.get(talkSpamPolicyNumber_);
                    boolean spamPolicyResult = spamPolicy.add();

                    if (!spamPolicyResult) {
                        Log.w(TAG, "SpamPolicy(RoomType): " + spamPolicy);
                        return -8;
                    }
                } else {
                    Log.w(TAG, "SpamPolicy not found");
                }
            }
        } else {
            // The default applies only when no roomType was given and the tag has no assignment; a
            // default of 0 means no check.
            if (0 != talkSpamPolicyNumber && (spamPolicySparseArray.indexOfKey(talkSpamPolicyNumber) > -1)) {
                TalkConfiguration.SpamPolicy spamPolicy = spamPolicySparseArray.get(talkSpamPolicyNumber);

                if (spamPolicy != null) {
                    boolean spamPolicyResult = spamPolicy.add();

                    if (!spamPolicyResult) {
                        Log.w(TAG, "SpamPolicy(Talk): " + spamPolicy);
                        return -9;
                    }
                } else {
                    Log.w(TAG, "SpamPolicy not found");
                }
            }
        }

        // Get property array.
        SessionProperty[] propertyArray = getPropertyArray(params);

        // Make the sequence.
        long sequence = getSequence();

        // Replace prohibited words in a normal text message.
        if (isProhibitedWordsFilter && talkMessage.getMessageType() == 0 &&
                talkMessage.getContentType() == 0) {
            if (!TextUtils.isEmpty(payload)) {
                String convertedPayload = talkProhibitedWords.convert(payload, talkMessage.getLang());

                if (!payload.equalsIgnoreCase(convertedPayload)) {
                    talkMessage.setOriginPayload(payload);
                    talkMessage.setPayload(convertedPayload);
                }
            }
        }

        // Send message.
        talkSender.chatReq(talkRoomID, talkMessage, propertyArray, sequence);

        // The int cast matches the (int) sequence that chatRes puts in its reply map.
        return (int) sequence;
    }

    private int requestTalkMessages(Talk.TalkRoomID talkRoomID, long fromSeq, int count, Boolean toHeadSet, Boolean originMessage) {
        // check talkRoomID
        if (talkRoomID == null) {
            Log.w(TAG, "talkRoomID' is null");
            return -1;
        }

        if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
            Log.w(TAG, "'talkRoomID.roomTag' is null or empty.");
            return -2;
        }

        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -3;
        }

        // Only fromSeq 0 or less together with toHeadSet false asks the server; every other
        // combination reads the local store.
        if (fromSeq <= 0 && !toHeadSet) {
            // No paging entry is stored for this sequence, so getMessagesRes reports the server
            // list on talk code 12 directly.
            long sequence = getSequence();

            // server talk
            talkSender.getMessagesReq(talkRoomID, fromSeq, count, toHeadSet, originMessage, sequence);
            return 1;
        }

        // The local read needs fromSeq of at least 1 and a positive count, so both are clamped
        // here; the server path above sends them unchanged.
        if (fromSeq <= 0)
            fromSeq = 1;

        if (count <= 0)
            count = 10;

        // local talk
        talkDataHelper2.readMessage(talkRoomID, fromSeq, count, toHeadSet, originMessage, true);

        return 1;
    }

    private int requestTalkRoomDetails(List<Talk.TalkRoomID> talkRoomIDList, Boolean needMyInfo, Boolean needLastMessage) {
        // Check talkRoomIDList.
        if (talkRoomIDList == null || talkRoomIDList.size() == 0) {
            Log.w(TAG, "'talkRoomIDList' is null or empty.");
            return -1;
        }

        List<Talk.TalkRoomID> validTalkRoomIDList = new ArrayList<>();

        for (Talk.TalkRoomID talkRoom : talkRoomIDList) {
            if (talkRoom == null) {
                Log.w(TAG, "talkRoom is null");
                continue;
            }

            String roomTag = talkRoom.getRoomTag();
            if (TextUtils.isEmpty(roomTag)) {
                Log.w(TAG, "'roomTag' is null or empty");
                continue;
            }

            validTalkRoomIDList.add(talkRoom);
        }

        if (validTalkRoomIDList.size() <= 0) {
            Log.w(TAG, "'validTalkRoomIDList' is null or empty.");
            return -2;
        }

        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -3;
        }

        // Make sequence.
        long sequence = getSequence();

        // Send message.
        talkSender.getRoomInfoReq(validTalkRoomIDList, needMyInfo, needLastMessage, sequence);

        return 1;
    }

    private Talk.TalkRoom getTalkRoom(Map<String, Object> params) {
        Talk.TalkRoom talkRoom = null;

        if (params != null && params.containsKey("talkRoom")) {
            try {
                Object obj = params.get("talkRoom");
                if (obj != null) {
                    talkRoom = (Talk.TalkRoom) obj;
                }
            } catch (ClassCastException e) {
                Log.w(TAG, "talkRoom is not Talk.TalkRoom");
            }
        }

        return talkRoom;
    }

    private List<Talk.TalkUser> getTalkUserList(Map<String, Object> params) {
        List<Talk.TalkUser> talkUserList = null;

        if (params != null && params.containsKey("talkUserList")) {
            try {
                Object obj = params.get("talkUserList");

                if (obj != null) {
                    talkUserList = (List<Talk.TalkUser>) obj;
                }
            } catch (ClassCastException e) {
                Log.w(TAG, "talkUserList is not List<Talk.TalkUser>");
            }
        }

        return talkUserList;
    }

    private Talk.TalkRoomID getTalkRoomID(Map<String, Object> params) {
        Talk.TalkRoomID talkRoomID = null;

        if (params != null && params.containsKey("talkRoomID")) {
            try {
                Object obj = params.get("talkRoomID");
                if (obj != null) {
                    talkRoomID = (Talk.TalkRoomID) obj;
                }
            } catch (ClassCastException e) {
                Log.w(TAG, "talkRoomID is not Talk.TalkRoomID");
            }
        }

        return talkRoomID;
    }

    private List<Talk.TalkRoomID> getTalkRoomIDList(Map<String, Object> params) {
        List<Talk.TalkRoomID> talkRoomIDList = null;

        if (params != null && params.containsKey("talkRoomIDList")) {
            try {
                Object obj = params.get("talkRoomIDList");
                if (obj != null) {
                    talkRoomIDList = (List<Talk.TalkRoomID>) obj;
                }
            } catch (ClassCastException e) {
                Log.w(TAG, "talkRoomIDList is not List<Talk.TalkRoomID>");
            }
        }

        return talkRoomIDList;
    }

    //================================
    // Talk API
    //================================
    private int requestJoinedTalkRooms(int roomType, Boolean byPlayerID) {
        // roomType 0 is accepted and negative types return -1; the reply arrives on talk code 10.
        if (roomType < 0) {
            Log.w(TAG, "roomType is must be > -1");
            return -1;
        }
        if (rejectAPI()) return -2;

        long seq = getSequence();
        talkSender.getJoinedRoomIdsReq(roomType, byPlayerID, seq);
        return 1;
    }

    private int create(Talk.TalkRoom talkRoomDetails, List<Talk.TalkUser> userList) {
        // Only the room details must be present; the user list may be null or empty. Unlike join
        // and leave, no room tag is checked here.
        if (talkRoomDetails == null) {
            Log.w(TAG, "'talkRoomDetails' is null");
            return -1;
        }

        if (rejectAPI()) return -2;

        long seq = getSequence();

        List<UserInfo> userInfos = new ArrayList<>();
        if (userList != null && userList.size() > 0) {
            for (Talk.TalkUser item : userList) {
                userInfos.add(makeUserInfo(item));
            }
        }

        // The reply arrives through createRoomRes on talk code 1.
        talkSender.createRoomReq(userInfos, talkRoomDetails, seq);

        return 1;
    }

    private int join(Talk.TalkRoomID talkRoomID, List<Talk.TalkUser> userList) {
        // The reply arrives through joinRoomRes on talk code 3.
        if (talkRoomID == null) {
            Log.w(TAG, "talkRoomID\' is null");
            return -1;
        }

        if(TextUtils.isEmpty(talkRoomID.getRoomTag())) {
            Log.w(TAG, "talkRoomID.roomTag\' is null or empty");
            return -2;
        }

        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -3;
        }

        List<UserInfo> userInfos = new ArrayList<>();
        if (userList != null && userList.size() > 0) {
            for (Talk.TalkUser item : userList) {
                userInfos.add(makeUserInfo(item));
            }
        }

        long seq = getSequence();

        talkSender.joinRoomReq(userInfos, talkRoomID, seq);

        return 1;
    }

    private int leave(Talk.TalkRoomID talkRoomID, List<Talk.TalkUser> talkUserList) {
        // An empty or null user list is sent as an empty list; the reply arrives on talk code 5.
        if (talkRoomID == null) {
            Log.w(TAG, "talkRoomID\' is null");
            return -1;
        }

        if(TextUtils.isEmpty(talkRoomID.getRoomTag())) {
            Log.w(TAG, "\'talkRoomID.roomTag\' is null or empty");
            return -2;
        }

        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -3;
        }

        List<UserInfo> userInfos = new ArrayList<>();
        if (talkUserList != null && talkUserList.size() > 0) {
            for (Talk.TalkUser talkUser : talkUserList) {
                userInfos.add(makeUserInfo(talkUser));
            }
        }

        long seq = getSequence();

        talkSender.leaveRoomReq(talkRoomID, userInfos, seq);

        return 1;
    }

    private void setTalkDataListener() {
        // Local store callbacks: reads that succeed go to talk code 12, failed reads fall back to
        // a server request, and search results go to talk code 20.
        talkDataHelper2.setTalkDataListener(new TalkDataHelper2.TalkDataListener() {
            @Override
            public void onInsertMessage(long index) {
                Log.d(TAG, "onInsertMessage: " + index);
            }

            @Override
            public void onReadMessage(Map<String, Object> resultData) {
                // resultData is the map produced by TalkDataHelper2; on success it is forwarded to
                // the listener as it is.
                Result result = (Result) resultData.get("result");
                Log.d(TAG, "onReadMessage: " + result);
                if (result.isSuccess()) {
                    resultData.put("result", result);
                    talkResponse.responseTalk(12, resultData);
                } else {
                    // A failed local read turns into getMessagesReq. The read arguments come from
                    // resultData, and the map itself is stored under the new sequence.
                    Talk.TalkRoomID talkRoomID = getTalkRoomID(resultData);
                    long index = 0;
                    int count = 0;
                    long changeIndex = 0;
                    int changeCount = 0;
                    boolean forwardOrder = false;
                    boolean originMessage = false;
                    if (resultData != null) {
                        if (resultData.containsKey("index")) {
                            try {
                                Object object = resultData.get("index");
                                // The (long) cast needs a Long; an Integer value throws
                                // ClassCastException and leaves index at 0.
                                index = object != null ? (long) object : 0;
                            } catch (ClassCastException e) {
                                Log.w(TAG, "index is not long");
                            }
                        }
                        if (resultData.containsKey("count")) {
                            try {
                                Object object = resultData.get("count");
                                count = object != null ? (int) object : 0;
                            } catch (ClassCastException e) {
                                Log.w(TAG, "count is not int");
                            }
                        }
                        if (resultData.containsKey("changeIndex")) {
                            try {
                                Object object = resultData.get("changeIndex");
                                changeIndex = object != null ? (long) object : 0;
                            } catch (ClassCastException e) {
                                Log.w(TAG, "changeIndex is not long");
                            }
                        }
                        if (resultData.containsKey("changeCount")) {
                            try {
                                Object object = resultData.get("changeCount");
                                changeCount = object != null ? (int) object : 0;
                            } catch (ClassCastException e) {
                                Log.w(TAG, "changeCount is not int");
                            }
                        }
                        if (resultData.containsKey("forwardOrder")) {
                            try {
                                Object object = resultData.get("forwardOrder");
                                forwardOrder = object != null ? (boolean) object : false;
                            } catch (ClassCastException e) {
                                Log.w(TAG, "forwardOrder is not boolean");
                            }
                        }
                        if (resultData.containsKey("originMessage")) {
                            try {
                                Object object = resultData.get("originMessage");
                                originMessage = object != null ? (boolean) object : false;
                            } catch (ClassCastException e) {
                                Log.w(TAG, "originMessage is not boolean");
                            }
                        }
                    }

                    // A positive original index or count is replaced by the store's changeIndex
                    // and changeCount. Example: index 50, count 20, changeIndex 30, changeCount 10
                    // ask the server for 10 messages from 30; an index of 0 stays 0.
                    index = index > 0 ? changeIndex : index;
                    count = count > 0 ? changeCount : count;

                    long seq = getSequence();
                    // The entry is stored before the request is sent, so it is present when
                    // getMessagesRes handles the reply and repeats the read.
                    requestTalkMessages.put(seq, resultData);

                    Log.d(TAG, "changeIndex: " + index + ", changeCount: " + count);

                    talkSender.getMessagesReq(talkRoomID, index, count, forwardOrder, originMessage, seq);
                }
            }

            @Override
            public void onSearchMessage(Map<String, Object> resultData) {
                // Search results come only from the local store and go straight to talk code 20.
                talkResponse.responseTalk(20, resultData);
            }
        });


    }

    private boolean rejectAPI() {
        // Requests are allowed from a successful signInRes until signOutRes,
        // onSessionSignInCompleted or onDisconnected changes the state.
        return 3 != talkSessionState;
    }

    //================================
    // ChannelTalk API
    //================================
    private int join(ChannelTalk.ChannelTalkRoomID channelTalkRoomID) {
        // Only the session state is checked; the channel id goes to joinChannelReq as given, and
        // the reply arrives on channel code 1.
        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -1;
        }

        long seq = getSequence();
        talkSender.joinChannelReq(channelTalkRoomID, seq);
        return 1;
    }

    private int requestJoinedChannelTalkRooms() {
        // The reply arrives through getJoinedChannelsRes on channel code 7.
        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -1;
        }

        long seq = getSequence();
        // The joined-channel query is scoped to gameCode, which getCoreInfo sets at each connect.
        talkSender.getJoinedChannelsReq(gameCode, seq);

        return 1;
    }

    private int leaveChannel(ChannelTalk.ChannelTalkRoomID channelTalkRoomID) {
        // Null and tagless channels are refused before the state check; the reply arrives on
        // channel code 3.
        if (channelTalkRoomID == null) {
            Log.w(TAG, "'channelTalkRoomID' is null.");
            return -1;
        }
        if(TextUtils.isEmpty(channelTalkRoomID.getRoomTag())) {
            Log.w(TAG, "'channelTalkRoomID.roomTag' is null.");
            return -2;
        }

        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -3;
        }

        long seq = getSequence();
        talkSender.leaveChannelReq(channelTalkRoomID, seq);

        return 1;
    }

    private Talk.TalkUser getTalkUser(Map<String, Object> data) {
        // Returns null when data is null, the key is missing or null, or the value is not a
        // TalkUser.
        Talk.TalkUser talkUser = null;
        if (data != null && data.containsKey("talkUser")) {
            try {
                Object object = data.get("talkUser");
                talkUser = object != null ? (Talk.TalkUser) object : null;
            } catch (ClassCastException e) {
                Log.w(TAG, "talkUser is not Talk.TalkUser");
            }
        }

        return talkUser;
    }

    private Boolean getAccept(Map<String, Object> data) {
        // A missing, null or non-boolean value gives false, and the boxed result is not null.
        boolean accept = false;
        if (data != null && data.containsKey("accept")) {
            try {
                Object object = data.get("accept");
                accept = object != null ? (boolean) object : false;
            } catch (ClassCastException e) {
                Log.w(TAG, "accept is not boolean");
            }
        }

        return accept;
    }

    private int invite(Talk.TalkRoomID talkRoomID, List<Talk.TalkUser> talkUserList, Talk.TalkMessage talkMessage) {
        // talkMessage may be null and is passed to inviteReq unchanged. Null users are skipped,
        // and the reply arrives on talk code 16.
        if (talkRoomID == null) {
            Log.w(TAG, "\'talkRoomID\' is null");
            return -1;
        }
        if(TextUtils.isEmpty(talkRoomID.getRoomTag())) {
            Log.w(TAG, "\'talkRoomID.roomTag\' is null or empty");
            return -2;
        }
        if (talkUserList == null || talkUserList.size() < 1) {
            Log.w(TAG, "\'talkUserList\' is null or empty.");
            return -3;
        }

        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -4;
        }

        long seq = getSequence();

        List<UserInfo> userInfos = new ArrayList<>();
        for (Talk.TalkUser user : talkUserList) {
            if (user == null) continue;
            userInfos.add(makeUserInfo(user));
        }

        talkSender.inviteReq(talkRoomID, userInfos, talkMessage, seq);

        return 1;
    }

    public int executeTalk(int requestApi, Map<String, Object> data) {
        // Each request code matches the talk response code of its reply. Example: 7 sends a
        // message and the result arrives on talk code 7; unknown codes return -999.
        switch (requestApi) {
            case 10:
                // roomType defaults to 0, which requestJoinedTalkRooms accepts.
                int roomType = 0;
                Boolean byPlayerID = false;
                if (data != null) {
                    if (data.containsKey("roomType")) {
                        try {
                            Object object = data.get("roomType");
                            roomType = object != null ? (int) object : 0;
                        } catch (ClassCastException e) {
                            Log.w(TAG, "index is not int");
                        }
                    }
                    if (data.containsKey("byPlayerID")) {
                        try {
                            Object object = data.get("byPlayerID");
                            byPlayerID = object != null ? (boolean) object : byPlayerID;
                        } catch (ClassCastException e) {
                            Log.w(TAG, "byPlayerID is not boolean");
                        }
                    }
                }
                return requestJoinedTalkRooms(roomType, byPlayerID);

            case 3:
                return join(getTalkRoomID(data), getTalkUserList(data));
            case 5:
                return leave(getTalkRoomID(data), getTalkUserList(data));
            case 1:
                return create(getTalkRoom(data), getTalkUserList(data));
            case 16:
                return invite(getTalkRoomID(data), getTalkUserList(data), getTalkMessage(data));
            case 18:
                return respond(getTalkUser(data), getAccept(data), getTalkMessage(data));
            case 11:
                List<Talk.TalkRoomID> talkRoomIDs = getTalkRoomIDList(data);
                Boolean needMyInfo = null;
                Boolean needLastMessage = null;
                if (data != null) {
                    if (data.containsKey("needMyInfo")) {
                        try {
                            Object object = data.get("needMyInfo");
                            // A key that is present but null leaves needMyInfo null, the same as a
                            // missing key.
                            needMyInfo = object != null ? (boolean) object : null;
                        } catch (ClassCastException e) {
                            Log.w(TAG, "needMyInfo is not boolean");
                        }
                    }
                    if (data.containsKey("needLastMessage")) {
                        try {
                            Object object = data.get("needLastMessage");
                            needLastMessage = object != null ? (boolean) object : null;
                        } catch (ClassCastException e) {
                            Log.w(TAG, "needLastMessage is not boolean");
                        }
                    }
                }
                return requestTalkRoomDetails(talkRoomIDs, needMyInfo, needLastMessage);
            case 15:
                Talk.TalkRoomID myInfoTalkRoomID = getTalkRoomID(data);
                Boolean receivePush = null;
                Long lastReadMessageIndex = null;
                if (data != null) {
                    if (data.containsKey("receivePush")) {
                        try {
                            Object object = data.get("receivePush");
                            receivePush = object != null ? (boolean) object : null;
                        } catch (ClassCastException e) {
                            Log.w(TAG, "receivePush is not boolean");
                        }
                    }
                    if (data.containsKey("lastReadMessageIndex")) {
                        try {
                            Object object = data.get("lastReadMessageIndex");
                            // The (long) cast needs a Long; an Integer value throws
                            // ClassCastException and lastReadMessageIndex stays null.
                            lastReadMessageIndex = object != null ? (long) object : null;
                        } catch (ClassCastException e) {
                            Log.w(TAG, "lastReadMessageIndex is not long");
                        }
                    }
                }
                return modifyMyInfo(myInfoTalkRoomID, receivePush, lastReadMessageIndex);
            case 13:
                Talk.TalkRoomID modifyTalkRoomID = getTalkRoomID(data);
                String roomName = null, extraData = null;
                Integer maxUserCount = null;

                if (data != null) {
                    if (data.containsKey("roomName")) {
                        try {
                            Object object = data.get("roomName");
                            roomName = object != null ? (String) object : null;
                        } catch (ClassCastException e) {
                            Log.w(TAG, "roomName is not String");
                        }
                    }

                    if (data.containsKey("extraData")) {
                        try {
                            Object object = data.get("extraData");
                            extraData = object != null ? (String) object : null;
                        } catch (ClassCastException e) {
                            Log.w(TAG, "extraData is not String");
                        }
                    }

                    if (data.containsKey("maxUserCount")) {
                        try {
                            Object object = data.get("maxUserCount");
                            // maxUserCount stays null when missing, and modifyTalkRoomDetails then
                            // leaves that field out of the change.
                            maxUserCount = object != null ? (int) object : null;
                        } catch (ClassCastException e) {
                            Log.w(TAG, "maxUserCount is not int");
                        }
                    }
                }
                return modifyTalkRoomDetails(modifyTalkRoomID, roomName, extraData, maxUserCount);
            case 12:
                Talk.TalkRoomID talkRoomID = getTalkRoomID(data);
                long index = 0;
                int count = 0;
                boolean forwardOrder = false;
                boolean originMessage = false;
                if (data != null) {
                    if (data.containsKey("index")) {
                        try {
                            Object object = data.get("index");
                            // The (long) cast needs a Long; an Integer value throws
                            // ClassCastException and index stays 0, which selects the server or
                            // the head of the local store.
                            index = object != null ? (long) object : 0;
                        } catch (ClassCastException e) {
                            Log.w(TAG, "index is not long");
                        }
                    }

                    if (data.containsKey("count")) {
                        try {
                            Object object = data.get("count");
                            count = object != null ? (int) object : 0;
                        } catch (ClassCastException e) {
                            Log.w(TAG, "index is not int");
                        }
                    }

                    if (data.containsKey("forwardOrder")) {
                        try {
                            Object object = data.get("forwardOrder");
                            forwardOrder = object != null ? (boolean) object : false;
                        } catch (ClassCastException e) {
                            Log.w(TAG, "forwardOrder is not boolean");
                        }
                    }

                    if (data.containsKey("originMessage")) {
                        try {
                            Object object = data.get("originMessage");
                            originMessage = object != null ? (boolean) object : originMessage;
                        } catch (ClassCastException e) {
                            Log.w(TAG, "originMessage is not boolean");
                        }
                    }
                }
                return requestTalkMessages(talkRoomID, index, count, forwardOrder, originMessage);
            case 7:
                return sendTalkMessage(data);
            case 20:
                Talk.TalkRoomID searchTalkRoomID = getTalkRoomID(data);
                String keyword = null;
                // indexSearch starts at -1, so a request without an index is refused by
                // searchMessage with -4.
                long indexSearch = -1;
                // A null count is replaced with 20 in searchMessage.
                Integer countSearch = null;
                boolean likeSearch = false;
                boolean forwardOrderSearch = false;
                if (data != null) {
                    if (data.containsKey("keyword")) {
                        try {
                            Object object = data.get("keyword");
                            keyword = object != null ? (String) object : null;
                        } catch (ClassCastException e) {
                            Log.w(TAG, "keyword is not String");
                        }
                    }
                    if (data.containsKey("index")) {
                        try {
                            Object object = data.get("index");
                            indexSearch = object != null ? (long) object : -1;
                        } catch (ClassCastException e) {
                            Log.w(TAG, "index is not long");
                        }
                    }

                    if (data.containsKey("count")) {
                        try {
                            Object object = data.get("count");
                            countSearch = object != null ? (int) object : null;
                        } catch (ClassCastException e) {
                            Log.w(TAG, "count is not int");
                        }
                    }

                    if (data.containsKey("likeSearch")) {
                        try {
                            Object object = data.get("likeSearch");
                            likeSearch = object != null ? (boolean) object : false;
                        } catch (ClassCastException e) {
                            Log.w(TAG, "likeSearch is not boolean");
                        }
                    }

                    if (data.containsKey("forwardOrder")) {
                        try {
                            Object object = data.get("forwardOrder");
                            forwardOrderSearch = object != null ? (boolean) object : false;
                        } catch (ClassCastException e) {
                            Log.w(TAG, "forwardOrder is not boolean");
                        }
                    }
                }
                return searchMessage(searchTalkRoomID, keyword, indexSearch, countSearch, likeSearch, forwardOrderSearch);

            default:
                break;
        }

        return -999;
    }

    public int executeChannelTalk(int requestApi, Map<String, Object> data) {
        // Unknown request codes return -1 here, not the -999 used by the other execute methods.
        switch (requestApi) {
            case 1:
                ChannelTalk.ChannelTalkRoomID joinChannelTalkRoomID =  getChannelTalkRoomID(data);
                return join(joinChannelTalkRoomID);
            case 3:
                ChannelTalk.ChannelTalkRoomID leaveChannelTalkRoomID =  getChannelTalkRoomID(data);
                return leaveChannel(leaveChannelTalkRoomID);
            case 7:
                return requestJoinedChannelTalkRooms();
            case 5:
                return sendChannelTalkMessage(data);

            default:
                break;
        }

        return -1;
    }

    private int respond(Talk.TalkUser talkUser, Boolean accept, Talk.TalkMessage talkMessage) {
        // Only the inviting user and the accept flag are required; the reply arrives on talk code
        // 18.
        if (null == talkUser) {
            Log.w(TAG, "'talkUser' is null.");
            return -1;
        }

        if (null == accept) {
            Log.w(TAG, "'accept' is null.");
            return -2;
        }

        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -3;
        }

        long sequence = getSequence();

        // makeUserInfo copies just the ids and the game code of the inviting user into the
        // request.
        UserInfo user = makeUserInfo(talkUser);
        talkSender.respondInvitationReq(user, accept, talkMessage, sequence);

        return 1;
    }

    private int searchMessage(Talk.TalkRoomID talkRoomID, String keyword
            , long index, Integer count, boolean likeSearch, boolean forwardOrder) {

        // The search runs only against the local store and the session state is not checked. Index
        // must be positive and count 1 to 50.
        if (null == talkRoomID) {
            Log.w(TAG, "'talkRoomID' is null");
            return -1;
        }

        if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
            Log.w(TAG, "'talkRoomID.roomTag' is null or empty");
            return -2;
        }

        if (TextUtils.isEmpty(keyword)) {
            Log.w(TAG, "keyword is null or empty");
            return -3;
        }

        if (0 >= index) {
            Log.w(TAG, "index is invalid value");
            return -4;
        }

        if (null == count) {
            count = 20;
        }

        if (0 >= count || 50 < count) {
            Log.w(TAG, "count is invalid value");
            return -5;
        }

        // Results arrive through onSearchMessage on talk code 20.
        talkDataHelper2.searchMessage(talkRoomID, keyword, index, count, likeSearch, forwardOrder);
        return 1;
    }

    public boolean setWorldTalkListener(WorldTalk.WorldTalkListener worldTalkListener) {
        // Each setter and remover below delegates to TalkResponse, which holds the registered
        // listeners and decides what the boolean result means.
        return talkResponse.setWorldTalkListener(worldTalkListener);
    }

    public boolean removeWorldTalkListener() {
        return talkResponse.removeWorldTalkListener();
    }

    public boolean setTalkListener(Talk.TalkListener talkListener) {
        return talkResponse.setTalkListener(talkListener);
    }

    public boolean removeTalkListener() {
        return talkResponse.removeTalkListener();
    }

    public boolean setTalkSessionListener(TalkSession.TalkSessionListener talkSessionListener) {
        return talkResponse.setTalkSessionListener(talkSessionListener);
    }

    public boolean removeTalkSessionListener() {
        return talkResponse.removeTalkSessionListener();
    }

    public boolean setChannelTalkListener(ChannelTalk.ChannelTalkListener channelTalkListener) {
        return talkResponse.setChannelTalkListener(channelTalkListener);
    }

    public boolean removeChannelTalkListener() {
        return talkResponse.removeChannelTalkListener();
    }

    public boolean setTalkConfigurationListener(TalkConfiguration.TalkConfigurationListener talkConfigurationListener) {
        return talkResponse.setTalkConfigurationListener(talkConfigurationListener);
    }

    public boolean removeTalkConfigurationListener() {
        return talkResponse.removeTalkConfigurationListener();
    }

    public boolean setTalkContentListener(TalkContent.TalkContentListener talkContentListener) {
        return talkResponse.setTalkContentListener(talkContentListener);
    }

    public boolean removeTalkContentListener() {
        return talkResponse.removeTalkContentListener();
    }

    /**
     * Background HTTP upload. doInBackground writes a multipart/form-data POST and reads the
     * response body; the listener gets one Result, through onPostExecute on completion or through
     * onCancelled after a cancel.
     */
    private static class UploadFileTask extends AsyncTask<Void, Integer, UploadFileTask.UploadResult> {

        private final String TAG = UploadFileTask.class.getSimpleName();
        /**
         * The header and every part separator read this one field, so the boundary stays
         * consistent between the Content-Type header and the body.
         */
        private String boundary = "---BoundarygeZyfYwdYGqLKZ--";

        /**
         * The context is used only to open content URIs through its content resolver.
         */
        Context context;
        String url;
        int fileType;
        String fileName;
        byte[] fileBinary;
        Uri fileUri;
        String extraData;
        long sequence;

        UploadListener listener;

        public UploadFileTask(Context context, String url,
                              int fileType, String fileName,
                              byte[] binary, Uri fileUri, String extraData,
                              long sequence,
                              UploadListener listener) {
            this.context = context;
            this.url = url;
            this.fileName = fileName;
            this.fileType = fileType;
            this.fileBinary = binary;
            this.fileUri = fileUri;
            this.extraData = extraData;
            this.sequence = sequence;
            this.listener = listener;
        }

        @Override
        protected UploadResult doInBackground(Void... params) {

            URL connectUrl;
            HttpURLConnection http;
            UploadResult result = null;
            String response = null;

            int responseCode;

            String fullFileName = fileName;

            String contentType;
            try {
                connectUrl = new URL(url);

                http = (HttpURLConnection) connectUrl.openConnection();

                http.setDoInput(true);
                http.setDoOutput(true);
                http.setUseCaches(false);

                // Chunked mode sends the body in 1024-byte chunks instead of buffering all of it
                // to compute a Content-Length.
                http.setChunkedStreamingMode(1024);

                http.setRequestMethod("POST");
                http.setRequestProperty("Connection", "Keep-Alive");
                http.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                // Sync Req Auth
                final SessionImpl session = SessionImpl.getInstance();
                // The upload is authorized by the session's player id and game token, sent as
                // request headers.
                http.setRequestProperty("PID", session.getPlayerID());
                http.setRequestProperty("AuthToken", session.getGameToken());
                Log.d(TAG, "upload auth: "+ session.getPlayerID());

                // Without a file name, a local timestamp in yyyyMMdd_HHmmss form is used as the
                // base name.
                if (TextUtils.isEmpty(fullFileName)) {
                    fullFileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                }

                // fileType picks both the MIME type and the extension. Example: fileType 2 with
                // name "photo" uploads "photo.jpeg" as image/jpeg.
                if (fileType == 1) {
                    contentType = "image/png";
                    fullFileName = fullFileName + ".png";
                } else if (fileType == 2) {
                    contentType = "image/jpeg";
                    fullFileName = fullFileName + ".jpeg";
                } else if (fileType == 3) {
                    contentType = "video/mp4";
                    fullFileName = fullFileName + ".mp4";
                } else {
                    return new UploadResult(new Result(
                            65538, "fileType is not available"), null, -1);
                }

                // Timing starts before the body is written, so the latency covers the upload and
                // the wait for the status code.
                long uploadTime = System.nanoTime();

                DataOutputStream request = new DataOutputStream(new BufferedOutputStream(http.getOutputStream()));

                // subId is the current time in milliseconds, sent as its own form field.
                long subId = System.currentTimeMillis();
                request.writeBytes(getParamString("subId", String.valueOf(subId)));
                Log.d(TAG, "subId: " + String.valueOf(subId));

                try {
                    // The thumbnail fields are fixed JSON: one entry naming this file and one
                    // default type with width 480.
                    JSONArray thumbnailInfoArray = new JSONArray();

                    JSONObject thumbnailInfo = new JSONObject();
                    thumbnailInfo.put("fileName", fullFileName);
                    thumbnailInfo.put("thumbnailName", "thumbnailName");
                    thumbnailInfo.put("typeName", "default");

                    thumbnailInfoArray.put(thumbnailInfo);

                    request.writeBytes(getParamString("thumbnailInfo", thumbnailInfoArray.toString()));

                    JSONArray thumbnailTypeArray = new JSONArray();

                    JSONObject thumbnailType = new JSONObject();

                    thumbnailType.put("width", 480);
                    thumbnailType.put("typeName", "default");

                    thumbnailTypeArray.put(thumbnailType);

                    request.writeBytes(getParamString("thumbnailType", thumbnailTypeArray.toString()));


                } catch (JSONException e1) {
                    e1.printStackTrace();
                    return new UploadResult(new Result(196613, e1.getMessage()), response, -1);
                }

                // Part order is subId, thumbnailInfo, thumbnailType, type, then the file header
                // with the raw bytes right after it.
                request.writeBytes(getTypeString(contentType));
                request.writeBytes(getFileString(fullFileName, contentType));


                // A URI source takes priority over fileBinary when both are set. uploadMediaFile
                // accepts the pair when either one is within the size limit.
                if (fileUri != null) {
                    FileInputStream fis = null;
                    ParcelFileDescriptor descriptor = null;
                    if ("content".equalsIgnoreCase(fileUri.getScheme())) {
                        // Content URIs are read through a file descriptor from the resolver. The
                        // descriptor is closed after the stream, both at the normal end and on
                        // cancel.
                        descriptor = context.getContentResolver().openFileDescriptor(fileUri, "r");
                        FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
                        fis = new FileInputStream(fileDescriptor);
                    } else {
                        File file = new File(fileUri.getPath());
                        fis = new FileInputStream(file);
                    }

                    // 파일 전송
                    int maxBufferSize = 1024;
                    // Each read takes at most 1024 bytes, until the stream ends. Cancellation is
                    // checked between chunks, so a cancel can stop partway through the file.
                    int bufferSize = maxBufferSize;
                    byte[] buffer = new byte[bufferSize];

                    int readSize = fis.read(buffer, 0, bufferSize);

                    while (readSize > 0) {
                        if (this.isCancelled()) {
                            fis.close();
                            if (descriptor != null) {
                                descriptor.close();
                            }
                            request.close();
                            http.disconnect();

                            return new UploadResult(new Result(
                                    131073, "user canceled."), response, -1);
                        }

                        request.write(buffer, 0, readSize);
                        readSize = fis.read(buffer, 0, bufferSize);
                    }

                    fis.close();
                    if (descriptor != null) {
                        descriptor.close();
                    }

                } else if (fileBinary != null) {
                    // The byte-array source is written in one call, without cancel checks.
                    request.write(fileBinary, 0, fileBinary.length);
                } else {
                    return new UploadResult(new Result(
                            65538, "fileUri and fileBinary is null"), null, -1);
                }

                // The CRLF ends the file part, and the boundary with a trailing -- ends the
                // multipart body.
                request.writeBytes("\r\n");
                request.writeBytes("--" + boundary + "--" + "\r\n");

                request.flush();
                request.close();

                Log.d(TAG, "uploadTime request: " + System.nanoTime());
                // getResponseCode blocks until the server's status line arrives.
                responseCode = http.getResponseCode();
                Log.d(TAG, "uploadTime response: " + System.nanoTime());
                // Nanoseconds become milliseconds. Example: 1500000000 ns elapsed gives 1500 ms.
                uploadTime = (System.nanoTime() - uploadTime) / 1000 / 1000;


                // Every status of 200 or above is read and reported with code 0 and the body text,
                // whose errorCode the listener checks. Statuses below 400 read the normal input
                // stream; error statuses read the error stream.
                if (responseCode >= HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = null;
                    if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                        reader = new BufferedReader(new InputStreamReader(
                                http.getInputStream()));
                    } else {
                        reader = new BufferedReader(new InputStreamReader(
                                http.getErrorStream()));
                    }

                    String line;
                    StringBuilder builder = new StringBuilder();
                    while (true) {
                        line = reader.readLine();
                        if (line == null) {
                            break;
                        }

                        // Cancellation is also checked between lines of the response body.
                        if (this.isCancelled()) {
                            reader.close();
                            http.disconnect();

                            return new UploadResult(new Result(
                                    131073, "user canceled."), null, -1);
                        }

                        builder.append(line);
                    }

                    reader.close();
                    // The body text is passed on unparsed; the listener in uploadFile reads
                    // errorCode from it.
                    result = new UploadResult(new Result(0, "Success"), builder.toString(), uploadTime);
                } else {

                    // Statuses below 200 are reported as a failure with the status text, and no
                    // body is read.
                    result = new UploadResult(new Result(
                            65538,
                            "responseCode: " + responseCode
                                    + ", responseMessage; "
                                    + http.getResponseMessage()), null, -1);
                }

                // The connection is closed on both the read and the non-read path before
                // returning.
                http.disconnect();

            } catch (MalformedURLException e) {
                // Each caught exception becomes a failed Result with latency -1, so the listener
                // is still called once.
                result = new UploadResult(new Result(65539, "MalformedURLException"), null, -1);
                e.printStackTrace();
            } catch (IOException e) {
                result = new UploadResult(new Result(65539, "IOException"), null, -1);
                e.printStackTrace();
            } catch (IllegalStateException e) {
                result = new UploadResult(new Result(65538, "IllegalStateException"), null, -1);
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                result = new UploadResult(new Result(65538, "OutOfMemoryError"), null, -1);
            }
            return result;
        }

        @Override
        protected void onPostExecute(UploadResult result) {
            // Nothing is reported when the task has no listener.
            if (listener != null && result != null) {
                Log.d(TAG, result.toString());
                listener.onReceive(result.result, result.response, result.latency);
            }
        }

        @Override
        protected void onCancelled(UploadResult result) {
            // This variant forwards to the no-argument one, so a cancel is reported once with a
            // user-canceled Result, whatever doInBackground returned.
            Log.d(TAG, "onCancelled");
            onCancelled();
        }

        @Override
        protected void onCancelled() {
            Log.d(TAG, "onCancelled");
            if (listener != null) {
                listener.onReceive(new Result(131073, "user canceled."), null, -1);
            }
        }

        private String getTypeString(String type) {
            // A plain form field named type that carries the MIME type, without a Content-Type
            // header of its own.
            return "--" + boundary + "\r\n" +
                    "Content-Disposition: form-data; name=\"type\"" + "\r\n\r\n" +
                    type + "\r\n";
        }

        private String getParamString(String name, String param) {
            // Each JSON-valued field gets its own part with an application/json Content-Type
            // header.
            return "--" + boundary + "\r\n" +
                    "Content-Disposition: form-data; name=\"" + name + "\"" + "\r\n" +
                    "Content-Type: application/json" + "\r\n\r\n" +
                    param + "\r\n";
        }

        private String getFileString(String fileName, String contentType) {
            // Header of the file part; the caller writes the raw bytes right after the blank line
            // this returns.
            String boundaryType = "--" + boundary + "\r\n";
            String disposition = "Content-Disposition: form-data; name=\"file\";" + " filename=\"" + fileName + "\"" + "\r\n";
            String type = "Content-Type:" + contentType + "\r\n";

            return boundaryType + disposition + type + "\r\n";
        }

        public class UploadResult {
            /**
             * latency is in milliseconds on success and -1 otherwise; response holds the raw body
             * text or null.
             */
            Result result;
            String response;
            long latency;

            public UploadResult(Result result, String response, long latency) {
                this.result = result;
                this.response = response;
                this.latency = latency;
            }
        }

        public interface UploadListener {
            /**
             * Called once per task on the main thread with the Result, the raw body and the
             * latency.
             */
            void onReceive(Result result, String response, long latency);
        }
    }

    public static TalkManager getInstance() {
        // The JVM initializes TalkManagerHolder once, on first use, so every call returns the same
        // instance.
        return TalkManagerHolder.instance;
    }

    /**
     * Returns true only on the first call after the stored version differs from VERSION,
     * because the new value is stored immediately.
     */
    private boolean isNewVersion(Context context) {
        String oldVersion = TalkDataManager.getVersion(context);
        if (!oldVersion.equals(VERSION)) {
            TalkDataManager.setVersion(context, VERSION);
            return true;
        }
        return false;
    }

    @Override
    public void onCreatedSession() {
        // Both data helpers are created and the store listener is registered here. The message
        // handlers and the spam-policy saves call talkDataHelper2 and talkDataHelper without a
        // null check, so they rely on this having run.
        Log.v(TAG, "onCreatedSession");

        Context context = ActivityManager.getInstance().getApplicationContext();
        talkDataHelper = new TalkDataHelper(context);
        talkDataHelper2 = new TalkDataHelper2(context);

        setTalkDataListener();

        if (isNewVersion(context)) {
            // The new-version log goes out only when isNewVersion sees a stored version that
            // differs from VERSION.
            TalkLog.sendNewVersion("Talk", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onInitializedSession() {
        // Clears gameCode and playerID; connect refills them through getCoreInfo.
        Log.v(TAG, "onInitializedSession");
        init();
    }

    @Override
    public void onSignedSession() {
        // Restores saved spam policies and room assignments when the core session signs in; both
        // add to the in-memory state through TalkDataHelper callbacks.
        Log.v(TAG, "onSignedSession");

        getSpamPolicesFromDataHelper();
        getApplySpamPolicyToRoomFromDataHelper();
    }

    @Override
    public void onUpdatedSession(int state) {
        Log.v(TAG, "onUpdatedSession" + state);

        // States 3 and 4 clear gameCode and playerID; connect refills them through getCoreInfo.
        if (3 == state || 4 == state) {
            init();
        }
    }

    /**
     * Holds the single instance so that it is built lazily, on the first getInstance call.
     */
    private static class TalkManagerHolder {
        static final TalkManager instance = new TalkManager();
    }

    private String getErrorMessage(int code) {
        // Maps talk server error codes to constant names for the Result messages in the handlers;
        // any code not listed gives UNKNOWN.
        String message = null;
        switch (code) {
            case 1000:
                message = "SERVICE_NOT_AVAILABLE";
                break;
            case 10100:
                message = "INVALID_PARAM";
                break;
            case 10101:
                message = "INVALID_GAMECODE";
                break;
            case 10102:
                message = "INVALID_ROOMTAG";
                break;
            case 10103:
                message = "INVALID_ROOM_INFO";
                break;
            case 10104:
                message = "INVALID_CHANNEL_NAME";
                break;
            case 10105:
                message = "INVALID_CHANNEL_NO";
                break;
            case 10106:
                message = "INVALID_SESSION_INFO";
                break;
            case 10107:
                message = "INVALID_USER_ID";
                break;
            case 10108:
                message = "INVALID_PID";
                break;
            case 10109:
                message = "INVALID_ROOM_TYPE";
                break;
            case 10110:
                message = "INVALID_MAX_USER_COUNT";
                break;
            case 10111:
                message = "INVALID_WORLD_ID";
                break;
            case 10112:
                message = "INVALID_TRANSMIT_TYPE";
                break;
            case 10200:
                message = "UNAUTHORIZED_GAMECODE";
                break;
            case 10201:
                message = "UNAUTHORIZED_USER";
                break;
            case 10202:
                message = "UNAUTHORIZED_ACCESS";
                break;
            case 10207:
                message = "USER_NOT_FOUND";
                break;
            case 10208:
                message = "ROOM_NOT_FOUND";
                break;
            case 10209:
                message = "ALREADY_JOINED";
                break;
            case 10210:
                message = "NOT_JOINED";
                break;
            case 10211:
                message = "LIMIT_MAX_USERS";
                break;
            case 10212:
                message = "PERMISSION_DENIED";
                break;
            case 10213:
                message = "ROOM_ALREADY_EXISTS";
                break;
            case 10214:
                message = "LIMIT_QOS";
                break;
            case 10215:
                message = "NOT_SUPPORTED_ROOM";
                break;
            case 10216:
                message = "MESSAGE_NOT_FOUND";
                break;
            case 10217:
                message = "CHANNEL_NOT_FOUND";
                break;
            case 10300:
                message = "MESSAGE_TOO_LONG";
                break;
            case 10301:
                message = "INVALID_MESSAGE";
                break;
            case 10302:
                message = "INVALID_SESSION";
                break;
            case 10303:
                message = "INVITER_NOT_FOUND";
                break;
            case 10305:
                message = "EXTRA_DATA_TOO_LONG";
                break;
            case 10306:
                message = "MAX_USER_COUNT_TOO_SMALL";
                break;
            case 10307:
                message = "WORLD_ID_TOO_LONG";
                break;
            case 10400:
                message = "SESSION_SERVER_NOT_FOUND";
                break;
            case 19999:
                message = "UNSUPPORTED_FUNCTION";
                break;
            case 9999:
                message = "INTERNAL_SERVER_ERROR";
                break;
            case 90000:
                message = "DB_FAIL";
                break;
            case 90001:
                message = "HBASE_FAIL";
                break;
            case 90002:
                message = "REDIS_FAIL";
                break;
            case 10000:
                message = "MISSING_SESSION_INFO";
                break;
            case 10001:
                message = "MISSING_USER_INFO";
                break;
            case 10002:
                message = "MISSING_GAMECODE";
                break;
            case 10003:
                message = "MISSING_ROOM_ID";
                break;
            case 10004:
                message = "MISSING_MESSAGE";
                break;
            case 10005:
                message = "MISSING_INVITEE";
                break;
            case 10006:
                message = "MISSING_ACCEPT";
                break;
            case 10007:
                message = "MISSING_USER_ID";
                break;
            case 10008:
                message = "MISSING_ROOM_INFO";
                break;
            case 10009:
                message = "MISSING_ROOMTAG";
                break;
            case 10010:
                message = "MISSING_PID";
                break;
            case 10011:
                message = "MISSING_CID";
                break;
            case 10099:
                message = "MISSING_PARAM";
                break;

            default:
                message = "UNKNOWN";
                break;
        }
        return message;

    }

    @Override
    public String getServiceCode() {
        // The same value that onReceived accepts, compared there without regard to case.
        return "talk";
    }

    /**
     * The configuration, activity-result, permission and lifecycle callbacks below need no work in
     * this plugin and are left empty.
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }
}
