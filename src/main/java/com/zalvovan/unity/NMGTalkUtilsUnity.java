/*
 * Converts the talk SDK's model objects, lists and maps to org.json values and back. List and map
 * helpers come in overload pairs: one direction walks a Java collection and puts each element's
 * JSON form, the other walks a JSONArray or JSONObject and rebuilds typed values. Every collection
 * helper returns null for null input. The reading direction skips any entry that throws
 * JSONException after printing its stack trace, so its result can be shorter than its input. All
 * members are static and no state is kept between calls.
 */
package com.zalvovan.unity;

import com.zalvovan.ChannelTalk;
import com.zalvovan.Result;
import com.zalvovan.TCPSession;
import com.zalvovan.Talk;
import com.zalvovan.TalkConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NMGTalkUtilsUnity {
    public static final String RESPONSE_TYPE = "ResponseType";

    /**
     * Uses lower-case keys, unlike the capitalized keys of the other helpers. With org.json,
     * putting a null value removes the key, so a null message leaves no "message" entry. If a put
     * throws, the object is returned with only the keys put before it.
     */
    public static JSONObject makeResult(Result result) {
        JSONObject resultObj = new JSONObject();

        try {
            resultObj.put("domain", result.getDomain());
            resultObj.put("code", result.getCode());
            resultObj.put("detailCode", result.getDetailCode());
            resultObj.put("message", result.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultObj;
    }

    /**
     * Order is kept, and an empty list gives an empty array rather than null.
     */
    public static JSONArray makeSessionIDList(List<String> sessionIDList) {
        if (sessionIDList == null)
            return null;

        JSONArray arrayObj = new JSONArray();
        for (String value : sessionIDList) {
            arrayObj.put(value);
        }
        return arrayObj;
    }

    public static JSONArray makeTalkRoomIDList(List<Talk.TalkRoomID> talkRoomIDList) {
        if (talkRoomIDList == null)
            return null;

        JSONArray arrayObj = new JSONArray();
        for (Talk.TalkRoomID value : talkRoomIDList) {
            arrayObj.put(value.toJSONObject());
        }
        return arrayObj;
    }

    /**
     * Each room goes through the local toJSONObject(Talk.TalkRoom) instead of a method on the
     * room, so a null room in the list becomes an empty object.
     */
    public static JSONArray makeTalkRoomList(List<Talk.TalkRoom> talkRoomList) {
        if (talkRoomList == null)
            return null;

        JSONArray arrayObj = new JSONArray();
        for (Talk.TalkRoom talkRoom : talkRoomList) {
            arrayObj.put(toJSONObject(talkRoom));
        }
        return arrayObj;
    }

    public static JSONArray makeTalkMessageList(List<Talk.TalkMessage> talkMessageList) {
        if (talkMessageList == null)
            return null;

        JSONArray arrayObj = new JSONArray();
        for (Talk.TalkMessage value : talkMessageList) {
            arrayObj.put(value.toJSONObject());
        }
        return arrayObj;
    }

    /**
     * Reading overload of makeTalkUserList. An entry that is not a JSON object, such as a number,
     * makes getJSONObject throw JSONException and is dropped; for example [{...}, 5, {...}] yields
     * a list of two users.
     */
    public static List<Talk.TalkUser> makeTalkUserList(JSONArray talkUserList) {
        if (talkUserList == null)
            return null;

        List<Talk.TalkUser> list = new ArrayList<Talk.TalkUser>();
        for (int i = 0; i < talkUserList.length(); ++i) {
            try {
                Talk.TalkUser talkUser = new Talk.TalkUser(talkUserList.getJSONObject(i));
                list.add(talkUser);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static JSONArray makeTalkUserList(List<Talk.TalkUser> talkUserList) {
        if (talkUserList == null)
            return null;

        JSONArray arrayObj = new JSONArray();
        for (Talk.TalkUser value : talkUserList) {
            arrayObj.put(value.toJSONObject());
        }
        return arrayObj;
    }

    public static JSONArray makeFailedTalkUserList(List<Talk.FailedTalkUser> failedTalkUserList) {
        if (failedTalkUserList == null)
            return null;

        JSONArray arrayObj = new JSONArray();
        for (Talk.FailedTalkUser value : failedTalkUserList) {
            arrayObj.put(value.toJSONObject());
        }
        return arrayObj;
    }

    public static JSONArray makeChannelTalkRoomIDList(List<ChannelTalk.ChannelTalkRoomID> channelTalkRoomIDList) {
        if (channelTalkRoomIDList == null)
            return null;

        JSONArray arrayObj = new JSONArray();
        for (ChannelTalk.ChannelTalkRoomID value : channelTalkRoomIDList) {
            arrayObj.put(value.toJSONObject());
        }
        return arrayObj;
    }

    public static JSONArray makePropertyList(List<TCPSession.Property> userPropertiesForCert) {
        if (userPropertiesForCert == null)
            return null;

        JSONArray arrayObj = new JSONArray();
        for (TCPSession.Property value : userPropertiesForCert) {
            arrayObj.put(value.toJSONObject());
        }
        return arrayObj;
    }

    /**
     * Reading counterpart of the overload above; entries that are not JSON objects are dropped in
     * the same way as in makeTalkUserList(JSONArray).
     */
    public static List<TCPSession.Property> makePropertyList(JSONArray userPropertiesForCert) {
        if (userPropertiesForCert == null)
            return null;

        List<TCPSession.Property> list = new ArrayList<TCPSession.Property>();
        for (int i = 0; i < userPropertiesForCert.length(); ++i) {
            try {
                TCPSession.Property property = new TCPSession.Property(userPropertiesForCert.getJSONObject(i));
                list.add(property);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Reads the same three keys that toJSONObject(TalkConfiguration.SpamPolicy) writes, so the two
     * overloads round-trip.
     */
    public static List<TalkConfiguration.SpamPolicy> makeSpamPolicyList(JSONArray spamPolicies) {
        if (spamPolicies == null)
            return null;

        List<TalkConfiguration.SpamPolicy> list = new ArrayList<TalkConfiguration.SpamPolicy>();
        for (int i = 0; i < spamPolicies.length(); ++i) {
            try {
                JSONObject jObj = spamPolicies.getJSONObject(i);
                if (jObj != null) {
                    // optInt falls back to 0 for a missing or non-numeric key, so {"Sec":10}
                    // becomes SpamPolicy(0, 10, 0) rather than being skipped; only a non-object
                    // entry is dropped.
                    int policyNumber = jObj.optInt("PolicyNumber");
                    int sec = jObj.optInt("Sec");
                    int count = jObj.optInt("Count");
                    list.add(new TalkConfiguration.SpamPolicy(policyNumber, sec, count));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static JSONArray makeSpamPolicyList(List<TalkConfiguration.SpamPolicy> spamPolicies) {
        if (spamPolicies == null)
            return null;

        JSONArray arrayObj = new JSONArray();
        for (TalkConfiguration.SpamPolicy value : spamPolicies) {
            arrayObj.put(toJSONObject(value));
        }
        return arrayObj;
    }

    public static JSONArray makePolicyNumberList(List<Integer> policyNumbers) {
        if (policyNumbers == null)
            return null;

        JSONArray arrayObj = new JSONArray();
        for (Integer value : policyNumbers) {
            arrayObj.put(value);
        }
        return arrayObj;
    }

    /**
     * Entries that getInt cannot read as an int are dropped, so the list may be shorter than the
     * array.
     */
    public static List<Integer> makePolicyNumberList(JSONArray policyNumbers) {
        if (policyNumbers == null)
            return null;

        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < policyNumbers.length(); ++i) {
            try {
                list.add(policyNumbers.getInt(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Copies each name with its int value, leaving out any name whose value getInt rejects. The
     * result is a HashMap, so the JSON key order is not kept.
     */
    public static Map<String, Integer> makeRoomTagMapOfChannelTalk(JSONObject unreadMessageRoom) {
        if (unreadMessageRoom == null)
            return null;

        Map<String, Integer> map = new HashMap<String, Integer>();
        Iterator<String> keys = unreadMessageRoom.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                map.put(key, unreadMessageRoom.getInt(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Every map value must be non-null: intValue() is called on it directly and only JSONException
     * is caught.
     */
    public static JSONObject makeRoomTagMapOfChannelTalk(Map<String, Integer> unreadMessageRoom) {
        if (unreadMessageRoom == null)
            return null;

        JSONObject object = new JSONObject();
        for (String key : unreadMessageRoom.keySet()) {
            try {
                object.put(key, unreadMessageRoom.get(key).intValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * Same conversion as makeRoomTagMapOfChannelTalk(Map), with the same non-null requirement on
     * values.
     */
    public static JSONObject makeRoomTagMapOfTalk(Map<String, Integer> unreadMessageRoom) {
        if (unreadMessageRoom == null)
            return null;

        JSONObject object = new JSONObject();
        for (String key : unreadMessageRoom.keySet()) {
            try {
                object.put(key, unreadMessageRoom.get(key).intValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * JSON object names are strings, so each Integer key is written through String.valueOf; a map
     * {1=3, 2=0} becomes {"1":3,"2":0}, which makeRoomTypeMapOfTalk(JSONObject) reads back.
     */
    public static JSONObject makeRoomTypeMapOfTalk(Map<Integer, Integer> unreadMessageRoom) {
        if (unreadMessageRoom == null)
            return null;

        JSONObject object = new JSONObject();
        for (Integer key : unreadMessageRoom.keySet()) {
            try {
                object.put(String.valueOf(key), unreadMessageRoom.get(key).intValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    public static Map<String, Integer> makeRoomTagMapOfTalk(JSONObject unreadMessageRoom) {
        if (unreadMessageRoom == null)
            return null;

        Map<String, Integer> map = new HashMap<String, Integer>();
        Iterator<String> keys = unreadMessageRoom.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                map.put(key, unreadMessageRoom.getInt(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Reverse of the Integer-keyed overload: each name must parse as a decimal int to be kept.
     */
    public static Map<Integer, Integer> makeRoomTypeMapOfTalk(JSONObject unreadMessageRoom) {
        if (unreadMessageRoom == null)
            return null;

        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        Iterator<String> keys = unreadMessageRoom.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // A name such as "abc" throws NumberFormatException here and the entry is skipped.
                // The inner try separately skips a numeric name whose value is not an int, so
                // {"1":3,"x":2,"2":"y"} yields {1=3}.
                int typeKey = Integer.valueOf(key);
                try {
                    int typeValue = unreadMessageRoom.getInt(key);
                    map.put(typeKey, typeValue);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Entries that getString rejects are dropped; the two tag-list helpers below read strings the
     * same way.
     */
    public static List<String> makeTalkTypeList(JSONArray talkTypes) {
        if (talkTypes == null)
            return null;

        List<String> list = new ArrayList<String>();
        for (int i = 0; i < talkTypes.length(); ++i) {
            try {
                String value = talkTypes.getString(i);
                list.add(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static List<String> makeChannelTalkRoomTagList(JSONArray roomTags) {
        if (roomTags == null)
            return null;

        List<String> list = new ArrayList<String>();
        for (int i = 0; i < roomTags.length(); ++i) {
            try {
                String value = roomTags.getString(i);
                list.add(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static List<String> makeTalkRoomTagList(JSONArray roomTags) {
        if (roomTags == null)
            return null;

        List<String> list = new ArrayList<String>();
        for (int i = 0; i < roomTags.length(); ++i) {
            try {
                String value = roomTags.getString(i);
                list.add(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Room types are read with getInt, and entries it rejects are dropped.
     */
    public static List<Integer> makeTalkRoomTypeList(JSONArray roomTypes) {
        if (roomTypes == null)
            return null;

        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < roomTypes.length(); ++i) {
            try {
                int value = roomTypes.getInt(i);
                list.add(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Each entry must be a JSON object to reach the Talk.TalkRoomID constructor; other entries are
     * dropped.
     */
    public static List<Talk.TalkRoomID> makeTalkRoomIDList(JSONArray talkRoomIDList) {
        if (talkRoomIDList == null)
            return null;

        List<Talk.TalkRoomID> list = new ArrayList<Talk.TalkRoomID>();
        for (int i = 0; i < talkRoomIDList.length(); ++i) {
            try {
                Talk.TalkRoomID talkRoomID = new Talk.TalkRoomID(talkRoomIDList.getJSONObject(i));
                list.add(talkRoomID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Unlike the list helpers, a null room gives an empty object rather than null.
     */
    public static JSONObject toJSONObject(Talk.TalkRoom talkRoom) {
        JSONObject jObject = new JSONObject();

        if (talkRoom == null)
            return jObject;

        try {
            jObject.put("RoomType", talkRoom.getRoomType());
            jObject.put("RoomName", talkRoom.getRoomName());

            // The member array is built inline with the same per-user toJSONObject as
            // makeTalkUserList(List). The key is absent when the room has no list.
            if (talkRoom.getJoinedMemberList() != null) {
                List<Talk.TalkUser> talkUserList = talkRoom.getJoinedMemberList();
                JSONArray arrayObj = new JSONArray();
                for (Talk.TalkUser value : talkUserList) {
                    arrayObj.put(value.toJSONObject());
                }
                jObject.put("JoinedMemberList", arrayObj);
            }

            jObject.put("MaxUserCount", talkRoom.getMaxUserCount());
            jObject.put("WorldID", talkRoom.getWorldID());
            jObject.put("TransmitType", talkRoom.getTransmitType());
            jObject.put("ExtraData", talkRoom.getExtraData());

            // LastTalkMessage, TalkRoomID, Option and MyInfo are each written only when present,
            // so readers must treat these keys as optional.
            Talk.TalkMessage talkMessage = talkRoom.getLastTalkMessage();
            if (talkMessage != null) {
                jObject.put("LastTalkMessage", talkMessage.toJSONObject());
            }

            Talk.TalkRoomID talkRoomID = talkRoom.getTalkRoomID();
            if (talkRoomID != null) {
                jObject.put("TalkRoomID", talkRoomID.toJSONObject());
            }

            Talk.TalkRoom.TalkRoomOption talkRoomOption = talkRoom.getTalkRoomOption();
            if (talkRoomOption != null) {
                jObject.put("Option", talkRoomOption.toJSONObject());
            }

            Talk.TalkRoom.MyInfo myInfo = talkRoom.getMyInfo();
            if (myInfo != null) {
                jObject.put("MyInfo", myInfo.toJSONObject());
            }
        }
        catch (JSONException e) {
            // A JSONException stops at the failing key, and the object is returned with the keys
            // put so far.
            e.printStackTrace();
        }
        return jObject;
    }

    /**
     * Writes the keys that makeSpamPolicyList(JSONArray) reads back. The policy must be non-null:
     * unlike the TalkRoom overload, there is no null check.
     */
    public static JSONObject toJSONObject(TalkConfiguration.SpamPolicy spamPolicy) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("PolicyNumber", spamPolicy.getPolicyNumber());
            jObject.put("Sec", spamPolicy.getSec());
            jObject.put("Count", spamPolicy.getCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject;
    }
}
