package com.zalvovan.talk;
import android.text.TextUtils;
import android.util.SparseArray;
import com.zalvovan.TalkConfiguration;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.TCPSession;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkManager extends TCPSession implements ITCPSession {
    private String TAG = TalkManager.class.getCanonicalName();

    private final TalkResponse talkResponse = new TalkResponse();

    private SparseArray<TalkConfiguration.SpamPolicy> spamPolicySparseArray = new SparseArray<>();

    /** 전체채팅을 위한 스팸 필터 번호 */
    private int worldTalkSpamPolicyNumber = 0;
    /** 멀티채팅을 위한 스팸 필터 번호 */
    private int talkSpamPolicyNumber = 0;
    /** 채널채팅을 위한 스팸 필터 번호 */
    private int channelTalkSpamPolicyNumber = 0;
    /** 채널채팅 태그그룹에 대한 스팸 필터 번호 Map <채팅태그그룹, 스팸정책>*/
    private Map<String, Integer> channelTalkRoomTagSpamPolicyMap = new ConcurrentHashMap<>();
    /** 멀티채팅 태그그룹에 대한 스팸 필터 번호 Map <채팅태그그룹, 스팸정책>*/
    private Map<String, Integer> talkRoomTagSpamPolicyMap = new ConcurrentHashMap<>();
    /** 멀티채팅 타입에 대한 스팸 필터 번호 Map <채팅타입, 스팸정책>*/
    private Map<Integer, Integer> talkRoomTypeSpamPolicyMap = new ConcurrentHashMap<>();

    private TalkDataHelper talkDataHelper;

    private ExecutorService executorService;

    private void getSpamPolicesFromDataHelper() {
        if (talkDataHelper == null) {
            com.zalvovan.Log.e(TAG, "talkDataHelper is null");
            return;
        }

        talkDataHelper.get("spamPolicies", new TalkDataHelper.TalkDataHelperListener() {
            @Override
            public void onResult(Map<String, Object> arg0) {

                String spamPolicesString = null;
                Object value = arg0.get("value");
                if (value != null) {
                    spamPolicesString = (String)value;
                } else {
                    spamPolicesString = null;
                }

                // A null value means nothing has been stored under this key, so the defaults stay
                // unchanged.
                if (spamPolicesString == null) {
                    return;
                }

                try {
                    JSONArray jsonArray = new JSONArray(spamPolicesString);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Elements that are not objects are skipped. A later policy with the same
                        // number replaces an earlier one, and a parse error keeps whatever was put
                        // before it.
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject != null) {
                            TalkConfiguration.SpamPolicy spamPolicy = new TalkConfiguration.SpamPolicy(jsonObject);
                            spamPolicySparseArray.put(spamPolicy.getPolicyNumber(), spamPolicy);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void getApplySpamPolicyToRoomFromDataHelper() {
        if (talkDataHelper == null) {
            com.zalvovan.Log.e(TAG, "talkDataHelper is null");
            return;
        }

        talkDataHelper.get("spamPolicyToRoom", new TalkDataHelper.TalkDataHelperListener() {
            @Override
            public void onResult(Map<String, Object> arg0) {

                String spamPolicyToRoomString = null;
                Object value = arg0.get("value");
                if (value != null) {
                    spamPolicyToRoomString = (String)value;
                } else {
                    spamPolicyToRoomString = null;
                }

                // Nothing stored yet: the three numbers stay 0 and the maps stay empty.
                if (spamPolicyToRoomString == null) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(spamPolicyToRoomString);

                    // optInt yields 0 when a key is missing, and 0 is the value the release path
                    // uses for "no policy applied".
                    worldTalkSpamPolicyNumber = jsonObject.optInt("worldTalkSpamPolicyNumber");
                    talkSpamPolicyNumber = jsonObject.optInt("talkSpamPolicyNumber");
                    channelTalkSpamPolicyNumber = jsonObject.optInt("channelTalkSpamPolicyNumber");


                    // channelTalkRoomTagSpamPolicyMap 복구
                    JSONArray jsonArray = jsonObject.getJSONArray("channelTalkRoomTagSpamPolicyMap");
                    String key;
                    int policyNumber;
                    // Each stored element is a one-key object such as {"guild":4}. All keys of
                    // every element are merged into the map, so a tag that appears twice keeps the
                    // later number.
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
                            // JSON keys are always strings, so room types were written as text
                            // (type 2 becomes {"2":5}). A key that does not parse as an integer is
                            // logged and skipped, and the remaining keys are still read.
                            policyNumber = subJsonObject.getInt(stringType);
                            try {
                                Integer type = Integer.valueOf(stringType);
                                talkRoomTypeSpamPolicyMap.put(type, policyNumber);
                            } catch (NumberFormatException e) {
                                com.zalvovan.Log.w(TAG, "typeString is not Integer");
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
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("worldTalkSpamPolicyNumber", worldTalkSpamPolicyNumber);
            jsonObject.put("talkSpamPolicyNumber", talkSpamPolicyNumber);
            jsonObject.put("channelTalkSpamPolicyNumber", channelTalkSpamPolicyNumber);

            // channelTalkRoomTagSpamPolicyMap 저장
            JSONArray jsonArray = new JSONArray();
            for (Map.Entry<String, Integer> entry : channelTalkRoomTagSpamPolicyMap.entrySet()) {
                JSONObject subJsonObject = new JSONObject();
                // Each entry becomes its own one-key object, which is the shape the loader above
                // expects. For example, {"a":3,"b":7} is stored as [{"a":3},{"b":7}].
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
                int key = entry.getKey();
                String stringKey = String.valueOf(key);
                // The room type is turned into a string because JSON object keys must be strings.
                // The loader parses it back with Integer.valueOf.
                subJsonObject.put(stringKey, entry.getValue());
                jsonArray.put(subJsonObject);
            }
            jsonObject.put("talkRoomTypeSpamPolicyMap", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reads the key first only to choose between insert (nothing stored yet) and update (a
        // value already exists). The JSON built above is written in either case.
        talkDataHelper.get("spamPolicyToRoom", new TalkDataHelper.TalkDataHelperListener() {
            @Override
            public void onResult(Map<String, Object> arg0) {

                String spamPolicyToRoomString = null;
                Object value = arg0.get("value");
                if (value != null) {
                    spamPolicyToRoomString = (String)value;
                } else {
                    spamPolicyToRoomString = null;
                }

                if (spamPolicyToRoomString == null) {
                    talkDataHelper.insert("spamPolicyToRoom", jsonObject.toString(), new TalkDataHelper.TalkDataHelperListener() {
                        @Override
                        public void onResult(Map<String, Object> arg0) {

                        }
                    });
                } else {
                    talkDataHelper.update("spamPolicyToRoom", jsonObject.toString(), new TalkDataHelper.TalkDataHelperListener() {
                        @Override
                        public void onResult(Map<String, Object> arg0) {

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
        JSONArray jsonArray = new JSONArray();

        int key;
        // keyAt walks the array in ascending key order, so the stored array is sorted by policy
        // number.
        for(int i = 0; i < spamPolicySparseArray.size(); i++) {
            key = spamPolicySparseArray.keyAt(i);
            TalkConfiguration.SpamPolicy spamPolicy = spamPolicySparseArray.get(key);
            jsonArray.put(spamPolicy.toJSONObject());
        }

        // Same existence check as saveApplySpamPolicyToRoom, choosing insert or update for
        // "spamPolicies".
        talkDataHelper.get("spamPolicies", new TalkDataHelper.TalkDataHelperListener() {
            @Override
            public void onResult(Map<String, Object> arg0) {

                String spamPolicesString = null;
                Object value = arg0.get("value");
                if (value != null) {
                    spamPolicesString = (String)value;
                } else {
                    spamPolicesString = null;
                }

                if (spamPolicesString == null) {
                    talkDataHelper.insert("spamPolicies", jsonArray.toString(), new TalkDataHelper.TalkDataHelperListener() {
                        @Override
                        public void onResult(Map<String, Object> arg0) {

                        }
                    });
                } else {
                    talkDataHelper.update("spamPolicies", jsonArray.toString(), new TalkDataHelper.TalkDataHelperListener() {
                        @Override
                        public void onResult(Map<String, Object> arg0) {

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
        if (spamPolicyList == null) {
            return -1;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                List<TalkConfiguration.SpamPolicy> spamPolicyListFailed = new ArrayList<TalkConfiguration.SpamPolicy>();

                for (TalkConfiguration.SpamPolicy spamPolicy : spamPolicyList) {
                    if (spamPolicy == null) {
                        // A null entry is still added, so the failed list passed to the response
                        // can contain null.
                        spamPolicyListFailed.add(spamPolicy);
                        continue;
                    }

                    // A policy is kept only if its number, sec and count are each at least 1. For
                    // example, number 3 with sec 0 and count 5 is reported as failed and not
                    // stored.
                    if ((spamPolicy.getPolicyNumber() < 1)
                            || (spamPolicy.getSec() < 1)
                            || (spamPolicy.getCount() < 1)
                            ) {
                        spamPolicyListFailed.add(spamPolicy);
                        continue;
                    }

                    // append keeps the array sorted by policy number; SparseArray falls back to
                    // put when the key is not above the current last key. A policy whose number is
                    // already present replaces the stored one, so among duplicates in one list the
                    // last one wins.
                    spamPolicySparseArray.append(spamPolicy.getPolicyNumber(), spamPolicy);
                }

                // Runs after the loop, so every accepted policy from this call is written in one
                // pass. The list also includes policies loaded or set earlier.
                saveSpamPolices();


                Map<String, Object> map = new HashMap<String, Object>();
                map.put("spamPolicyList", spamPolicyListFailed);

                talkResponse.responseTalkConfiguration(1, map);
            }
        };

        // The method returns before the work runs. Its result comes later through
        // responseTalkConfiguration with code 1, while the return value only tells a null list
        // (-1) apart from a queued task (1).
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
                        // This cast checks only that the value is a List; its element types are
                        // not checked. The catch therefore handles only values that are not lists
                        // at all.
                        policyNumberList = (List<Integer>) value;
                    } else {
                        policyNumberList = null;
                    }
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "policyNumberList is not List<Integer>");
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

                    // Removing a number that is not stored does nothing and is not reported as a
                    // failure. Only null and numbers below 1 end up in the failed list.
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
        Runnable r = new Runnable() {
            @Override
            public void run() {
                List<TalkConfiguration.SpamPolicy> spamPolicyList = new ArrayList<TalkConfiguration.SpamPolicy>();

                int key;
                // The list comes out in ascending policy-number order, because SparseArray keeps
                // its keys sorted.
                for (int i = 0; i < spamPolicySparseArray.size(); i++) {
                    key = spamPolicySparseArray.keyAt(i);
                    TalkConfiguration.SpamPolicy spamPolicy = spamPolicySparseArray.get(key);
                    spamPolicyList.add(spamPolicy);
                }

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("spamPolicyList", spamPolicyList);
                // The response arrives on the executor thread with code 3. The method itself
                // always returns 1.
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
        Map<String, Integer> unassignedMap = new HashMap<String, Integer>();

        if (map != null) {
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                String tag = entry.getKey();
                Integer policyNumber = entry.getValue();

                // Empty or null tags, null numbers and negative numbers are returned in the
                // unassigned map and leave the stored mapping untouched. 0 removes the tag and a
                // positive number sets it. This method does not save the maps.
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
        Map<String, Integer> unassignedMap = new HashMap<String, Integer>();

        if (map != null) {
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                String tag = entry.getKey();
                Integer policyNumber = entry.getValue();

                // Same rules as setRoomTagMapOfChannelTalk: empty tag, null or negative number are
                // unassigned, 0 removes, positive sets.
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
        Map<Integer, Integer> unassignedMap = new HashMap<Integer, Integer>();

        if (map != null) {
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                Integer roomType = entry.getKey();
                Integer policyNumber = entry.getValue();

                // A null or negative room type is rejected before the policy number is checked.
                // The number then follows the same rule: 0 removes and a positive value sets.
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
                    com.zalvovan.Log.w(TAG, "talkTypeList is not List<String>");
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
                    com.zalvovan.Log.w(TAG, "channelTalkRoomTagList is not List<String>");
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
                    com.zalvovan.Log.w(TAG, "talkRoomTagList is not List<String>");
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
                    com.zalvovan.Log.w(TAG, "talkRoomTypeList is not List<Integer>");
                    talkRoomTypeList = null;
                }
            }
        }

        // -1 is returned only when none of the four lists is present. An empty list still counts
        // as present, so it queues the task and triggers a save.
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

                    // Only the values "talk", "channelTalk" and "worldTalk" take effect; any other
                    // string is ignored. Setting a number to 0 matches the default that means no
                    // policy is applied.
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
                            // Empty tags and null room types in the release lists are skipped
                            // rather than reported. Unknown keys are ignored.
                            if (TextUtils.isEmpty(channelTalkRoomTag)) {
                                continue;
                            }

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

                    // Saves after every release so the stored mapping matches memory. A release
                    // does not report anything back through talkResponse.
                    saveApplySpamPolicyToRoom();
                }
            };

            executorService.execute(r);
        }

        ret = 1;

        return ret;
    }

    private int getRoomsWithAppliedSpamPolicy() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>();
                // A value of 0 here means no policy is applied to that talk type.
                map.put("worldTalk", worldTalkSpamPolicyNumber) ;
                map.put("channelTalk", channelTalkSpamPolicyNumber);
                map.put("talk", talkSpamPolicyNumber);

                // The response gets copies of the three maps, so the caller does not hold the live
                // maps that later set or release calls change.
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

}
