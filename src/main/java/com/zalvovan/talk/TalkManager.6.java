package com.zalvovan.talk;
import android.text.TextUtils;
import android.util.SparseArray;
import com.zalvovan.ChannelTalk;
import com.zalvovan.Configuration;
import com.zalvovan.Talk;
import com.zalvovan.TalkConfiguration;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.nano.SessionInfo;
import com.zalvovan.core.nano.SessionProperty;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.TCPSession;
import com.zalvovan.talk.nano.UserInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds talk requests from parameter maps. Each entry point validates input, checks
 * authentication and spam policy, then takes a sequence and hands the request to TalkSender.
 * Failures return negative codes specific to each method.
 */
public class TalkManager extends TCPSession implements ITCPSession {
    private String TAG = TalkManager.class.getCanonicalName();
    private String gameCode;
    private String playerID;

    private final TalkSender talkSender = new TalkSender();
    private final TalkProhibitedWords talkProhibitedWords = new TalkProhibitedWords();

    /**
     * Spam policies keyed by policy number. For the world, channel and talk defaults, number 0
     * means no policy.
     */
    private SparseArray<TalkConfiguration.SpamPolicy> spamPolicySparseArray = new SparseArray<>();
    private int worldTalkSpamPolicyNumber = 0;
    private int talkSpamPolicyNumber = 0;
    private int channelTalkSpamPolicyNumber = 0;
    private Map<String, Integer> channelTalkRoomTagSpamPolicyMap = new ConcurrentHashMap<>(); // Map<roomTag, spamPolicyNumber>
    /**
     * Per-room overrides map a room tag or room type to a policy number in spamPolicySparseArray.
     */
    private Map<String, Integer> talkRoomTagSpamPolicyMap = new ConcurrentHashMap<>();
    private Map<Integer, Integer> talkRoomTypeSpamPolicyMap = new ConcurrentHashMap<>();

    private Map<Long, Map<String, Object>> requestTalkMessages = new HashMap<>();

    private TalkDataHelper2 talkDataHelper2;

    /**
     * <pre>
     * Get core information.
     * </pre>
     */
    private void getCoreInfo() {
        // Without a session, gameCode and playerID keep their previous values.
        SessionImpl sessionImpl = SessionImpl.getInstance();
        if (sessionImpl == null) {
            com.zalvovan.Log.e(TAG, "'sessionImpl' is null");
            return;
        }

        gameCode = Configuration.getGameCode();
        com.zalvovan.Log.v(TAG, "gameCode " + gameCode);

        playerID = sessionImpl.getPlayerID();
        com.zalvovan.Log.v(TAG, "playerID " + playerID);
    }

    /**
     * Returns null for a null user. gameCode is taken from the field that getCoreInfo sets. The
     * session array always holds exactly one SessionInfo.
     */
    private UserInfo makeUserInfo(Talk.TalkUser user) {
        UserInfo userInfo = new UserInfo();
        SessionInfo sessionInfo = new SessionInfo();
        if (user == null) {
            return null;
        }

        sessionInfo.gameCode = gameCode;
        // Null player or character IDs are skipped, leaving the SessionInfo defaults in place.
        if (user.getPlayerID() != null) {
            sessionInfo.pid = user.getPlayerID();
        }

        if (user.getCharacterID() != null) {
            sessionInfo.cid = user.getCharacterID();
        }

        String extraData = user.getExtraData();
        int type = user.getType();

        // Empty extraData and a type of 0 are left unset on the UserInfo.
        if (!TextUtils.isEmpty(extraData)) {
            userInfo.extraData = extraData;
        }

        if (type != 0) {
            userInfo.type = type;
        }

        userInfo.session = new SessionInfo[1];
        userInfo.session[0] = sessionInfo;

        com.zalvovan.Log.v(TAG, "userInfo " + userInfo);

        return userInfo;
    }

    // ================================================================
    // Talk Module
    // ================================================================
    public int executeWorldTalk(int action, Map<String, Object> params) {
        // Only action 1, which sends a world message, is handled. Any other action returns -999.
        switch (action) {
            case 1:
                return sendWorldTalkMessage(params);
            default:
                return -999;
        }
    }

    private SessionProperty[] getPropertyArray(Map<String, Object> params) {
        List<com.zalvovan.TCPSession.Property> sessionPropertyList = null;
        if (params != null && params.containsKey("propertyList")) {
            try {
                Object obj = params.get("propertyList");
                if (obj != null) {
                    sessionPropertyList = (List<com.zalvovan.TCPSession.Property>) obj;
                }
            } catch (ClassCastException e) {
                com.zalvovan.Log.w(TAG, "propertyList is not List<TCPSession.Property>");
            }
        }
        if (sessionPropertyList == null) {
            return null;
        }

        List<SessionProperty> propertyList = new ArrayList<>();

        for (com.zalvovan.TCPSession.Property item : sessionPropertyList) {
            if (item == null)
                continue;

            String key = item.key;
            int propertyType = item.propertyType;
            int valueType = item.valueType;

            // Entries with a null or empty key are dropped without a warning.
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
                        // Any other valueType, including 0, carries its value as a string.
                        default:
                            property.stringValue = item.stringValue;
                            break;
                    }
                    break;
            }
            propertyList.add(property);
        }

        // If no entry survives, null is returned, the same as when no list was given. The sender
        // never receives an empty array.
        if (propertyList.size() < 1) {
            com.zalvovan.Log.w(TAG, "valid propertyList not found");
            return null;
        }

        SessionProperty[] propertyArray = propertyList.toArray(new SessionProperty[propertyList.size()]);
        return propertyArray;
    }

    private int sendWorldTalkMessage(Map<String, Object> params) {
        // Get talk message.
        Talk.TalkMessage talkMessage = getTalkMessage(params);

        // Check talk message.
        if (talkMessage == null) {
            com.zalvovan.Log.w(TAG, "'talkMessage' is null.");
            return -1;
        }

        // Check message payload.
        String payload = talkMessage.getPayload();
        if (TextUtils.isEmpty(payload)) {
            com.zalvovan.Log.w(TAG, "'payload' is null or empty");
            return -2;
        }

        // Check message payload length.
        if (4000 < payload.length()) {
            com.zalvovan.Log.w(TAG, "MESSAGE_TOO_LONG");
            return -3;
        }

        if (rejectAPI()) {
            com.zalvovan.Log.w(TAG, "Not authenticated");
            return -4;
        }

        // Check spam policy.
        if (0 != worldTalkSpamPolicyNumber && (spamPolicySparseArray.indexOfKey(worldTalkSpamPolicyNumber) > -1)) {
            TalkConfiguration.SpamPolicy spamPolicy = spamPolicySparseArray.get(worldTalkSpamPolicyNumber);

            if (spamPolicy != null) {
                boolean spamPolicyResult = spamPolicy.add();

                if (!spamPolicyResult) {
                    com.zalvovan.Log.w(TAG, "SpamPolicy");
                    return -5;
                }
            } else {
                com.zalvovan.Log.w(TAG, "SpamPolicy not found");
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
                String _payload = talkProhibitedWords.convert(payload, talkMessage.getLang());

                // The payload is replaced only when the filter changed more than letter case. A
                // case-only change is dropped and the original text is sent. When replaced, the
                // original is kept in originPayload.
                if (!payload.equalsIgnoreCase(_payload)) {
                    talkMessage.setOriginPayload(payload);
                    talkMessage.setPayload(_payload);
                }
            }
        }

        // Send message.
        talkSender.worldChatReq(talkMessage, propertyArray, sequence);

        // Negative values are validation failures. Otherwise the sequence used for the request is
        // returned, narrowed to int.
        return (int) sequence;
    }

    private ChannelTalk.ChannelTalkRoomID getChannelTalkRoomID(Map<String, Object> params) {
        ChannelTalk.ChannelTalkRoomID channelTalkRoomID = null;

        if (params != null && params.containsKey("channelTalkRoomID")) {
            try {
                Object obj = params.get("channelTalkRoomID");
                if (obj != null) {
                    channelTalkRoomID = (ChannelTalk.ChannelTalkRoomID) obj;
                }
            } catch (ClassCastException e) {
                com.zalvovan.Log.w(TAG, " channelTalkRoomID is not ChannelTalk.ChannelTalkRoomID");
            }
        }

        return channelTalkRoomID;
    }

    /**
     * Like the other parameter getters, a missing key, null value or wrong type yields null. A
     * wrong type is only logged.
     */
    private Talk.TalkMessage getTalkMessage(Map<String, Object> params) {
        Talk.TalkMessage talkMessage = null;

        if (params != null && params.containsKey("talkMessage")) {
            try {
                Object obj = params.get("talkMessage");
                if (obj != null) {
                    talkMessage = (Talk.TalkMessage) obj;
                }
            } catch (ClassCastException e) {
                com.zalvovan.Log.w(TAG, " talkMessage is not Talk.TalkMessage");
            }
        }

        return talkMessage;
    }

    private Boolean getToChannelSet(Map<String, Object> params) {
        Boolean toChannelSet = null;

        if (params != null && params.containsKey("toChannelSet")) {
            try {
                Object obj = params.get("toChannelSet");
                if (obj != null) {
                    toChannelSet = (Boolean) obj;
                }
            } catch (ClassCastException e) {
                com.zalvovan.Log.w(TAG, " toChannelSet is not boolean");
            }
        }

        return toChannelSet;
    }

    /**
     * All parameters are read before any check. Codes follow check order: -1/-2 for the room, -3
     * to -5 for the message, -6 when not authenticated, -7/-8 for spam by tag or default.
     */
    private int sendChannelTalkMessage(Map<String, Object> params) {
        // Get ChannelTalkRoomID message.
        ChannelTalk.ChannelTalkRoomID channelTalkRoomID = getChannelTalkRoomID(params);

        // Get talk message.
        Talk.TalkMessage talkMessage = getTalkMessage(params);

        // Get toChannelSet message.
        Boolean toChannelSet = getToChannelSet(params);

        // Check ChannelTalkRoomID message.
        if (channelTalkRoomID == null) {
            com.zalvovan.Log.w(TAG, "'channelTalkRoomID' is null.");
            return -1;
        }

        if (TextUtils.isEmpty(channelTalkRoomID.getRoomTag())) {
            com.zalvovan.Log.w(TAG, "'channelTalkRoomID.roomTag' is null or empty");
            return -2;
        }

        // Check talk message.
        if (talkMessage == null) {
            com.zalvovan.Log.w(TAG, "'talkMessage' is null.");
            return -3;
        }

        // Check message payload.
        String payload = talkMessage.getPayload();
        if (TextUtils.isEmpty(payload)) {
            com.zalvovan.Log.w(TAG, "'payload' is null or empty");
            return -4;
        }

        // Check message payload length.
        if (!TextUtils.isEmpty(payload)) {
            if (4000 < payload.length()) {
                com.zalvovan.Log.w(TAG, "MESSAGE_TOO_LONG");
                return -5;
            }
        }

        if (rejectAPI()) {
            com.zalvovan.Log.w(TAG, "Not authenticated");
            return -6;
        }

        // Check spam policy.
        if (channelTalkRoomTagSpamPolicyMap.containsKey(channelTalkRoomID.getRoomTag())) {
            int channelTalkSpamPolicyNumber_ = channelTalkRoomTagSpamPolicyMap.get(channelTalkRoomID.getRoomTag());

            if (spamPolicySparseArray.indexOfKey(channelTalkSpamPolicyNumber_) > -1) {
                TalkConfiguration.SpamPolicy spamPolicy = spamPolicySparseArray.get(channelTalkSpamPolicyNumber_);
                boolean spamPolicyResult = spamPolicy.add();

                if (!spamPolicyResult) {
                    com.zalvovan.Log.w(TAG, "SpamPolicy");
                    return -7;
                }
            } else {
                com.zalvovan.Log.w(TAG, "SpamPolicy not found");
            }
        } else {
            if (0 != channelTalkSpamPolicyNumber && (spamPolicySparseArray.indexOfKey(channelTalkSpamPolicyNumber) > -1)) {
                TalkConfiguration.SpamPolicy spamPolicy = spamPolicySparseArray.get(channelTalkSpamPolicyNumber);

                if (spamPolicy != null) {
                    boolean spamPolicyResult = spamPolicy.add();

                    if (!spamPolicyResult) {
                        com.zalvovan.Log.w(TAG, "SpamPolicy");
                        return -8;
                    }
                } else {
                    com.zalvovan.Log.w(TAG, "SpamPolicy not found");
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
                String _payload = talkProhibitedWords.convert(payload, talkMessage.getLang());

                if (!payload.equalsIgnoreCase(_payload)) {
                    talkMessage.setOriginPayload(payload);
                    talkMessage.setPayload(_payload);
                }
            }
        }

        // Send message.
        talkSender.channelChatReq(channelTalkRoomID, talkMessage, toChannelSet, propertyArray, sequence);

        return (int) sequence;
    }

    /**
     * Codes follow check order: -1 to -5 for input, -6 when not authenticated, -7 to -9 for spam
     * by tag, room type or default.
     */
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
                        // The value must be an Integer. Anything else, such as a Long, is caught
                        // and leaves roomType null, so the default talk policy applies.
                        roomType = (int) obj;
                    }
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "roomType is not int");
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
                        // A missing or non-boolean value keeps filtering on.
                        isProhibitedWordsFilter = (boolean) obj;
                    }
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "isProhibitedWordsFilter is not boolean");
                }
            }
        }

        // check talkRoomID
        if (talkRoomID == null) {
            com.zalvovan.Log.w(TAG, "talkRoomID' is null");
            return -1;
        }

        if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
            com.zalvovan.Log.w(TAG, "talkRoomID.roomTag' is null or empty");
            return -2;
        }

        // check talkMessage
        if (talkMessage == null) {
            com.zalvovan.Log.w(TAG, "'talkMessage' is null.");
            return -3;
        }

        String payload = talkMessage.getPayload();
        if (TextUtils.isEmpty(payload)) {
            com.zalvovan.Log.w(TAG, "'payload' is null or empty");
            return -4;
        }


        // check payload
        // 4000자 초과는 전송 안함
        if (!TextUtils.isEmpty(payload)) {
            if (payload.length() > 4000) {
                com.zalvovan.Log.w(TAG, "MESSAGE_TOO_LONG");
                return -5;
            }
        }

        if (rejectAPI()) {
            com.zalvovan.Log.w(TAG, "Not authenticated");
            return -6;
        }

        // Check spam policy.
        if (talkRoomTagSpamPolicyMap.containsKey(talkRoomID.getRoomTag())) {

            int talkSpamPolicyNumber_ = talkRoomTagSpamPolicyMap.get(talkRoomID.getRoomTag());

            // If the tag's policy number is missing from spamPolicySparseArray, the message goes
            // out unchecked. It does not fall back to the room type or default policy.
            if (spamPolicySparseArray.indexOfKey(talkSpamPolicyNumber_) > -1) {
                TalkConfiguration.SpamPolicy spamPolicy = spamPolicySparseArray.get(talkSpamPolicyNumber_);
                boolean spamPolicyResult = spamPolicy.add();

                if (!spamPolicyResult) {
                    com.zalvovan.Log.w(TAG, "SpamPolicy(RoomTag): " + spamPolicy);
                    return -7;
                }
            } else {
                com.zalvovan.Log.w(TAG, "SpamPolicy not found");
            }

        } else if (roomType != null) {
            if (talkRoomTypeSpamPolicyMap.containsKey(roomType)) {
                int talkSpamPolicyNumber_ = talkRoomTypeSpamPolicyMap.get(roomType);

                if (spamPolicySparseArray.indexOfKey(talkSpamPolicyNumber_) > -1) {
                    TalkConfiguration.SpamPolicy spamPolicy = spamPolicySparseArray.get(talkSpamPolicyNumber_);
                    boolean spamPolicyResult = spamPolicy.add();

                    if (!spamPolicyResult) {
                        com.zalvovan.Log.w(TAG, "SpamPolicy(RoomType): " + spamPolicy);
                        return -8;
                    }
                } else {
                    com.zalvovan.Log.w(TAG, "SpamPolicy not found");
                }
            }
        } else {
            if (0 != talkSpamPolicyNumber && (spamPolicySparseArray.indexOfKey(talkSpamPolicyNumber) > -1)) {
                TalkConfiguration.SpamPolicy spamPolicy = spamPolicySparseArray.get(talkSpamPolicyNumber);

                if (spamPolicy != null) {
                    boolean spamPolicyResult = spamPolicy.add();

                    if (!spamPolicyResult) {
                        com.zalvovan.Log.w(TAG, "SpamPolicy(Talk): " + spamPolicy);
                        return -9;
                    }
                } else {
                    com.zalvovan.Log.w(TAG, "SpamPolicy not found");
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
                String _payload = talkProhibitedWords.convert(payload, talkMessage.getLang());

                if (!payload.equalsIgnoreCase(_payload)) {
                    talkMessage.setOriginPayload(payload);
                    talkMessage.setPayload(_payload);
                }
            }
        }

        // Send message.
        talkSender.chatReq(talkRoomID, talkMessage, propertyArray, sequence);

        return (int) sequence;
    }

    /**
     * Returns -1/-2 for a missing room or tag and -3 when not authenticated. It returns 1 once a
     * server request is sent or a local read is started.
     */
    private int requestTalkMessages(Talk.TalkRoomID talkRoomID, long fromSeq, int count, Boolean toHeadSet, Boolean isUnread) {
        // check talkRoomID
        if (talkRoomID == null) {
            com.zalvovan.Log.w(TAG, "talkRoomID' is null");
            return -1;
        }

        if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
            com.zalvovan.Log.w(TAG, "'talkRoomID.roomTag' is null or empty.");
            return -2;
        }

        if (rejectAPI()) {
            com.zalvovan.Log.w(TAG, "Not authenticated");
            return -3;
        }

        // toHeadSet is unboxed here, so it must not be null. A non-positive fromSeq without
        // toHeadSet asks the server. Every other combination reads the local store.
        if (fromSeq <= 0 && !toHeadSet) {
            // The server request passes fromSeq and count exactly as given. The defaults below
            // apply only to local reads.
            long sequence = getSequence();

            // server talk
            talkSender.getMessagesReq(talkRoomID, fromSeq, count, toHeadSet, isUnread, sequence);
            return 1;
        }

        // Local reads start at sequence 1 at the earliest and default to 10 messages. For example,
        // fromSeq 0 and count 0 with toHeadSet true reads 10 messages from sequence 1.
        if (fromSeq <= 0)
            fromSeq = 1;

        if (count <= 0)
            count = 10;

        // local talk
        talkDataHelper2.readMessage(talkRoomID, fromSeq, count, toHeadSet, isUnread, true);

        return 1;
    }

    /**
     * Returns 1 rather than the sequence, unlike the send methods. Null or tag-less entries are
     * dropped with a warning. -1 means the list itself is null or empty; -2 means it had entries
     * but none remained.
     */
    private int requestTalkRoomDetails(List<Talk.TalkRoomID> talkRoomIDList, Boolean includeMember, Boolean getNotice) {
        // Check talkRoomIDList.
        if (talkRoomIDList == null || talkRoomIDList.size() == 0) {
            com.zalvovan.Log.w(TAG, "'talkRoomIDList' is null or empty.");
            return -1;
        }

        List<Talk.TalkRoomID> validTalkRoomIDList = new ArrayList<>();

        for (Talk.TalkRoomID talkRoom : talkRoomIDList) {
            if (talkRoom == null) {
                com.zalvovan.Log.w(TAG, "talkRoom is null");
                continue;
            }

            String roomTag = talkRoom.getRoomTag();
            if (TextUtils.isEmpty(roomTag)) {
                com.zalvovan.Log.w(TAG, "'roomTag' is null or empty");
                continue;
            }

            validTalkRoomIDList.add(talkRoom);
        }

        if (validTalkRoomIDList.size() <= 0) {
            com.zalvovan.Log.w(TAG, "'validTalkRoomIDList' is null or empty.");
            return -2;
        }

        if (rejectAPI()) {
            com.zalvovan.Log.w(TAG, "Not authenticated");
            return -3;
        }

        // Make sequence.
        long sequence = getSequence();

        // Send message.
        talkSender.getRoomInfoReq(validTalkRoomIDList, includeMember, getNotice, sequence);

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
                com.zalvovan.Log.w(TAG, "talkRoom is not Talk.TalkRoom");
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
                    // The cast checks only that the value is a List. Element types are not
                    // verified here.
                    talkUserList = (List<Talk.TalkUser>) obj;
                }
            } catch (ClassCastException e) {
                com.zalvovan.Log.w(TAG, "talkUserList is not List<Talk.TalkUser>");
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
                com.zalvovan.Log.w(TAG, "talkRoomID is not Talk.TalkRoomID");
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
                com.zalvovan.Log.w(TAG, "talkRoomIDList is not List<Talk.TalkRoomID>");
            }
        }

        return talkRoomIDList;
    }

}
