package com.zalvovan.talk;
import android.text.TextUtils;
import com.zalvovan.ChannelTalk;
import com.zalvovan.Log;
import com.zalvovan.Talk;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.TCPSession;
import com.zalvovan.talk.nano.UserInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class TalkManager extends TCPSession implements ITCPSession {
    private String TAG = TalkManager.class.getCanonicalName();

    private final TalkSender talkSender = new TalkSender();
    private final TalkResponse talkResponse = new TalkResponse();

    /**
     * Read by rejectAPI before every request; 3 is the only value that lets requests through.
     */
    private volatile int talkSessionState = 1;
    private String gameCode;

    private TalkDataHelper2 talkDataHelper2;

    // pending message requests, keyed by request sequence
    private Map<Long, Map<String, Object>> requestTalkMessages = new HashMap<>();

    //================================
    // Talk API
    //================================
    private int requestJoinedTalkRooms(int roomType, Boolean byPlayerID) {
        // The room type is checked before authentication, so a negative type returns -1 even when
        // the session is not ready.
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
        if (talkRoomDetails == null) {
            Log.w(TAG, "'talkRoomDetails' is null");
            return -1;
        }

        // Create checks authentication right after the null check, so it returns -2 where join and
        // leave return -3.
        if (rejectAPI()) return -2;

        long seq = getSequence();

        List<UserInfo> userInfos = new ArrayList<>();
        // A null or empty user list still sends the request with an empty list.
        if (userList != null && userList.size() > 0) {
            for (Talk.TalkUser item : userList) {
                userInfos.add(makeUserInfo(item));
            }
        }

        talkSender.createRoomReq(userInfos, talkRoomDetails, seq);

        return 1;
    }

    private int join(Talk.TalkRoomID talkRoomID, List<Talk.TalkUser> userList) {
        if (talkRoomID == null) {
            Log.w(TAG, "talkRoomID\' is null");
            return -1;
        }

        // An empty or null room tag is rejected before the authentication check, so callers see -2
        // for a bad tag whatever the session state.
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

    /**
     * talkDataHelper2 has no initializer in this class, so it must be assigned before this is
     * called.
     */
    private void setTalkDataListener() {
        talkDataHelper2.setTalkDataListener(new TalkDataHelper2.TalkDataListener() {
            @Override
            public void onInsertMessage(long index) {
                Log.d(TAG, "onInsertMessage: " + index);
            }

            @Override
            public void onReadMessage(Map<String, Object> resultData) {
                // The helper reports the outcome under "result". On success the data goes straight
                // back to the caller as response 12, the same code executeTalk uses to request
                // messages. On failure the same range is requested again from the server.
                com.zalvovan.Result result = (com.zalvovan.Result) resultData.get("result");
                Log.d(TAG, "onReadMessage: " + result);
                if (result.isSuccess()) {
                    resultData.put("result", result);
                    talkResponse.responseTalk(12, resultData);
                } else {
                    // The room for the retry comes from the same result map as the read
                    // parameters.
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
                                // The value must be a boxed Long: a cast from Object to long fails
                                // on an Integer, and then the default of 0 is kept. The int fields
                                // below likewise need an Integer.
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

                    // If the read asked for a positive index, the retry uses changeIndex from the
                    // helper instead; an index of 0 or below is sent unchanged. For example, index
                    // 50 with changeIndex 42 sends 42, while index 0 with changeIndex 42 still
                    // sends 0. Count follows the same rule with changeCount.
                    index = index > 0 ? changeIndex : index;
                    count = count > 0 ? changeCount : count;

                    // A fresh sequence is taken for every retry, so two failed reads of one room
                    // are tracked as separate pending requests.
                    long seq = getSequence();
                    // The original read parameters are stored under a new sequence, so the server
                    // reply to this retry can be matched back to what the caller asked for.
                    requestTalkMessages.put(seq, resultData);

                    Log.d(TAG, "changeIndex: " + index + ", changeCount: " + count);

                    talkSender.getMessagesReq(talkRoomID, index, count, forwardOrder, originMessage, seq);
                }
            }

            @Override
            public void onSearchMessage(Map<String, Object> resultData) {
                // Search results are passed through unchanged as response 20, matching the search
                // request code in executeTalk.
                talkResponse.responseTalk(20, resultData);
            }
        });


    }

    private boolean rejectAPI() {
        // Only state 3 accepts API calls. The state starts at 1, so every call is rejected until
        // it changes. It is volatile so a change made on another thread is seen here.
        return 3 != talkSessionState;
    }

    //================================
    // ChannelTalk API
    //================================
    private int join(ChannelTalk.ChannelTalkRoomID channelTalkRoomID) {
        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -1;
        }

        long seq = getSequence();
        talkSender.joinChannelReq(channelTalkRoomID, seq);
        return 1;
    }

    private int requestJoinedChannelTalkRooms() {
        if (rejectAPI()) {
            Log.w(TAG, "Not authenticated");
            return -1;
        }

        long seq = getSequence();
        // The joined-channel query is scoped to gameCode; this class never assigns that field, so
        // it must be set before the call.
        talkSender.getJoinedChannelsReq(gameCode, seq);

        return 1;
    }

    private int leaveChannel(ChannelTalk.ChannelTalkRoomID channelTalkRoomID) {
        if (channelTalkRoomID == null) {
            Log.w(TAG, "'channelTalkRoomID' is null.");
            return -1;
        }
        // The leave request needs a non-empty room tag. Joining a channel checks neither a null ID
        // nor its tag before sending.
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
        Talk.TalkUser talkUser = null;
        if (data != null && data.containsKey("talkUser")) {
            try {
                Object object = data.get("talkUser");
                // Returns null when the key is absent, its value is null, or it is not a
                // Talk.TalkUser.
                talkUser = object != null ? (Talk.TalkUser) object : null;
            } catch (ClassCastException e) {
                Log.w(TAG, "talkUser is not Talk.TalkUser");
            }
        }

        return talkUser;
    }

    private Boolean getAccept(Map<String, Object> data) {
        // A missing, null or non-boolean accept counts as false, never null.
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
        if (talkRoomID == null) {
            Log.w(TAG, "\'talkRoomID\' is null");
            return -1;
        }
        if(TextUtils.isEmpty(talkRoomID.getRoomTag())) {
            Log.w(TAG, "\'talkRoomID.roomTag\' is null or empty");
            return -2;
        }
        // Invite needs at least one user, while join, leave and create accept a null or empty list
        // and send an empty user list.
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
            // Only invite skips null entries. Join, leave and create pass every element to
            // makeUserInfo.
            if (user == null) continue;
            userInfos.add(makeUserInfo(user));
        }

        talkSender.inviteReq(talkRoomID, userInfos, talkMessage, seq);

        return 1;
    }

    /**
     * Dispatches a Talk request code to its API and returns that API's result: 1 when the request
     * was sent, or a negative code for the first check that failed. Unknown codes return -999.
     * Values are read from the map by key; a wrong type is logged and the default is used.
     */
    public int executeTalk(int requestApi, Map<String, Object> data) {
        switch (requestApi) {
            case 10:
                int roomType = 0;
                Boolean byPlayerID = false;
                if (data != null) {
                    if (data.containsKey("roomType")) {
                        try {
                            Object object = data.get("roomType");
                            // A missing, null or non-Integer roomType becomes 0, which passes the
                            // non-negative check in requestJoinedTalkRooms.
                            roomType = object != null ? (int) object : 0;
                        } catch (ClassCastException e) {
                            Log.w(TAG, "index is not int");
                        }
                    }
                    if (data.containsKey("byPlayerID")) {
                        try {
                            Object object = data.get("byPlayerID");
                            // A null byPlayerID keeps the default false.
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
                // The response is built from the user, the accept flag and an optional message,
                // each read from the same map.
                return respond(getTalkUser(data), getAccept(data), getTalkMessage(data));
            case 11:
                List<Talk.TalkRoomID> talkRoomIDs = getTalkRoomIDList(data);
                Boolean needMyInfo = null;
                Boolean needLastMessage = null;
                if (data != null) {
                    if (data.containsKey("needMyInfo")) {
                        try {
                            Object object = data.get("needMyInfo");
                            // These stay null when absent or null, so the request can tell "not
                            // given" apart from false.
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
                            // A missing lastReadMessageIndex stays null rather than 0; it needs a
                            // boxed Long.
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
                            // Each field left null here is passed on as not given, so a partial
                            // update can name only the fields it changes.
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
                            // A null originMessage keeps the default false.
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
                // For search, a missing index defaults to -1 rather than the 0 used by the message
                // request.
                long indexSearch = -1;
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

    /**
     * Dispatches a ChannelTalk request code. Unknown codes return -1, the same value join and
     * requestJoinedChannelTalkRooms return when the session rejects API calls.
     */
    public int executeChannelTalk(int requestApi, Map<String, Object> data) {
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

        // The unknown-code result here differs from executeTalk, which returns -999.
        return -1;
    }
}
