package com.zalvovan.talk;

import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import com.zalvovan.Talk;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.LogImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.TCPSession;
import com.zalvovan.talk.nano.UserInfo;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 토크 Implementation 클래스
 *
 */
public class TalkManager extends TCPSession implements ITCPSession {
    private String TAG = TalkManager.class.getCanonicalName();

    private String gameCode;
    private String playerID;

    private final TalkSender talkSender = new TalkSender();
    private final TalkResponse talkResponse = new TalkResponse();
    private final TalkProhibitedWords talkProhibitedWords = new TalkProhibitedWords();

    //State
    private volatile int talkSessionState = 1;

    private int worldTalkSpamPolicyNumber = 0;
    private int talkSpamPolicyNumber = 0;
    private int channelTalkSpamPolicyNumber = 0;

    private ExecutorService executorService;

    /**
     * Queues a room spam-policy update on executorService and returns 1 once it is queued, or -1
     * when none of the six keys gives a usable value. The update itself runs later, and its
     * outcome is reported through responseTalkConfiguration(4, ...).
     */
    private int applySpamPolicyToRoom(Map<String, Object> data) {
        Integer worldTalk = null;
        Integer talk = null;
        Integer channelTalk = null;
        Map<String, Integer> roomTagMapOfChannelTalk = null;
        Map<String, Integer> roomTagMapOfTalk = null;
        Map<Integer, Integer> roomTypeMapOfTalk = null;
        if (null != data) {
            if (data.containsKey("worldTalk")) {
                try {
                    // A value of the wrong type is logged and left null, so it counts as absent
                    // rather than failing the whole call.
                    worldTalk = (null != data.get("worldTalk")) ? (Integer)data.get("worldTalk") : null;
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "worldTalk is not int");
                }
            }

            if (data.containsKey("talk")) {
                try {
                    talk = (null != data.get("talk")) ? (Integer)data.get("talk") : null;
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "talk is not int");
                }
            }

            if (data.containsKey("channelTalk")) {
                try {
                    channelTalk = (null != data.get("channelTalk")) ? (Integer)data.get("channelTalk") : null;
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "channelTalk is not int");
                }
            }

            if (data.containsKey("roomTagMapOfChannelTalk")) {
                try {
                    roomTagMapOfChannelTalk = (null != data.get("roomTagMapOfChannelTalk")) ? (Map<String, Integer>)data.get("roomTagMapOfChannelTalk") : null;
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "roomTagMapOfChannelTalk is not Map<String, Integer>)");
                }
            }

            if (data.containsKey("roomTagMapOfTalk")) {
                try {
                    roomTagMapOfTalk = (null != data.get("roomTagMapOfTalk")) ? (Map<String, Integer>)data.get("roomTagMapOfTalk") : null;
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "roomTagMapOfTalk is not Map<String, Integer>)");
                }
            }

            if (data.containsKey("roomTypeMapOfTalk")) {
                try {
                    roomTypeMapOfTalk = (null != data.get("roomTypeMapOfTalk")) ? (Map<Integer, Integer>)data.get("roomTypeMapOfTalk") : null;
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "roomTypeMapOfTalk is not Map<Integer, Integer>)");
                }
            }
        }

        // Returns -1 only when all six values are null, whether missing, null in the map or of the
        // wrong type. One valid value is enough to queue the update.
        if (null == worldTalk && null == talk && null == channelTalk && null == roomTagMapOfChannelTalk &&
                null == roomTagMapOfTalk && null == roomTypeMapOfTalk) {
            return -1;
        }

        // Copies into effectively final locals so the anonymous Runnable below can capture them.
        Integer finalWorldTalk = worldTalk;
        Integer finalTalk = talk;
        Integer finalChannelTalk = channelTalk;
        Map<String, Integer> finalRoomTagMapOfChannelTalk = roomTagMapOfChannelTalk;
        Map<String, Integer> finalRoomTagMapOfTalk = roomTagMapOfTalk;
        Map<Integer, Integer> finalRoomTypeMapOfTalk = roomTypeMapOfTalk;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Only positive numbers replace a stored policy number. A zero or negative value
                // leaves the stored number unchanged and is echoed back in the response data
                // below.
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
                // A map key is reported only when the caller supplied that map and the setter's
                // returned map is non-empty. An empty result omits the key even though the map was
                // given.
                if (null != finalRoomTagMapOfChannelTalk && roomTagMapOfChannelTalk.size() > 0)
                    data.put("roomTagMapOfChannelTalk", roomTagMapOfChannelTalk);
                if (null != finalRoomTagMapOfTalk && roomTagMapOfTalk.size() > 0)
                    data.put("roomTagMapOfTalk", roomTagMapOfTalk);
                if (null != finalRoomTypeMapOfTalk && roomTypeMapOfTalk.size() > 0)
                    data.put("roomTypeMapOfTalk", roomTypeMapOfTalk);

                // The state is saved before the response is sent, so a listener that reads it back
                // sees the new values.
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
        // Command 1 is the only content command. Any other value returns -999.
        switch (cmd) {
            case 1:
                return uploadMediaFile(data);
            default:
                return -999;
        }
    }

    /**
     * Validates an upload request and returns the request sequence, or a negative code: -1 no
     * source, -2 bad fileName, -3 bad fileType, -4/-5 missing room, -6 no game token, -7 too
     * large.
     */
    private int uploadMediaFile(Map<String, Object> data) {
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
                    fileBinary = (null != data.get("fileBinary")) ? (byte[])data.get("fileBinary") : null;
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "fileBinary is not byte[]");
                }
            }

            if (data.containsKey("fileUri")) {
                try {
                    fileUri = (null != data.get("fileUri")) ? (Uri)data.get("fileUri") : null;
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "fileUri is not Uri");
                }
            }

            if (data.containsKey("filePath")) {
                try {
                    filePath = (null != data.get("filePath")) ? (String)data.get("filePath") : null;
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "filePath is not String");
                }
            }

            if (data.containsKey("fileType")) {
                try {
                    // A non-Integer fileType keeps -1, so it is rejected below with -3.
                    fileType = (null != data.get("fileType")) ? (Integer)data.get("fileType") : -1;
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "fileType is not int");
                }
            }

            if (data.containsKey("talkRoomID")) {
                try {
                    talkRoomID = (null != data.get("talkRoomID")) ? (Talk.TalkRoomID)data.get("talkRoomID") : null;
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "talkRoomID is not String");
                }
            }

            if (data.containsKey("fileName")) {
                try {
                    fileName = (null != data.get("fileName")) ? (String)data.get("fileName") : "";
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "fileName is not String");
                }
            }

            if (data.containsKey("extraData")) {
                try {
                    extraData = (null != data.get("extraData")) ? (String)data.get("extraData") : "";
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "extraData is not String");
                }
            }

        }

        // Parameter Checking.
        if ((null == fileBinary || fileBinary.length <= 0) && fileUri == null && filePath == null) {
            com.zalvovan.Log.w(TAG, "fileUri is null, filePath is null and fileBinary is null or length is 0");
            return -1;
        }

        // The name must carry no dot, so "photo" passes and "photo.png" returns -2.
        if (fileName.contains(".")) {
            com.zalvovan.Log.w(TAG, "fileName is not available value");
            return -2;
        }

        // Only file types 1 to 3 are accepted.
        if (fileType < 1 || fileType > 3) {
            com.zalvovan.Log.w(TAG, "fileType is null or not available value");
            return -3;
        }

        if (null == talkRoomID) {
            com.zalvovan.Log.w(TAG, "talkRoomId is null");
            return -4;
        }

        if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
            com.zalvovan.Log.w(TAG, "roomTag is null or empty");
            return -5;
        }

        if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            com.zalvovan.Log.w(TAG, "'GameToken' not found");
            return -6;
        }

        // Max file size setting. (default 10MB)
        int maxFileSize = 10485760;
        // talkFileUploadMaxSize is read in megabytes. For example, "5" gives 5 * 1024 * 1024 =
        // 5242880 bytes. A non-numeric value keeps the 10485760 default, and a digit string too
        // long for an int is caught by NumberFormatException.
        String talkFileUploadMaxSize = SessionImpl.getInstance().getUrl("talkFileUploadMaxSize");

        if (false == TextUtils.isEmpty(talkFileUploadMaxSize) && TextUtils.isDigitsOnly(talkFileUploadMaxSize)) {
            try {
                maxFileSize = Integer.valueOf(talkFileUploadMaxSize) * 1024 * 1024;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // A product that is zero or negative, including one that overflowed int, falls back to
        // 10485760.
        maxFileSize = (maxFileSize <= 0) ? 10485760 : maxFileSize;

        // Both sizes start one byte over the limit, so a source that is not given, or whose size
        // cannot be read, counts as too large.
        int fileUriSize = maxFileSize + 1;
        int fileBinarySize = maxFileSize + 1;
        // Whether or not exceed the maximum file size check.
        if (null != fileUri) { // If the file uri exists.
            if("content".equalsIgnoreCase(fileUri.getScheme())) {
                // For content URIs the size comes from the provider's OpenableColumns.SIZE column.
                // A null cursor leaves fileUriSize over the limit.
                Cursor returnCursor = ActivityManager.getInstance().getActivity().getContentResolver().query(fileUri, null, null, null, null);
                if (null != returnCursor) {
                    int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                    returnCursor.moveToFirst();
                    fileUriSize = returnCursor.getInt(sizeIndex);
                    returnCursor.close();
                }
            } else {
                File imgFile = new File(fileUri.getPath());
                fileUriSize = (int) imgFile.length();
            }
        }
        if (null != fileBinary) {
            fileBinarySize = fileBinary.length;
        }

        com.zalvovan.Log.d(TAG, "fileUriSize: " + fileUriSize + ", fileBinarySize: " + fileBinarySize);

        // The request is rejected only when both the URI source and the byte source are over the
        // limit. One source within the limit is enough, and filePath alone is never size-checked.
        if (fileUriSize > maxFileSize && fileBinarySize > maxFileSize) {
            com.zalvovan.Log.w(TAG, "The file size exceeds " + maxFileSize + " byte.");
            return -7;
        }

        long sequence = getSequence();
        return uploadFile(fileBinary, fileUri, filePath, fileType, talkRoomID.getRoomTag(), fileName, extraData, sequence);
    }

    /**
     * Starts the upload asynchronously and returns the sequence cast to int. The listener reports
     * under the same int sequence so callers can match the result to the request.
     */
    private int uploadFile(byte[] fileBinary, Uri fileUri, String filePath, int fileType, final String roomTag, String fileName, String extraData, final long sequence) {
        String serverURLStr = "";
        String fileServerUrl = SessionImpl.getInstance().getUrl("fileServerUrl");
        if (TextUtils.isEmpty(fileServerUrl)) {
            serverURLStr = "http://file-server.example";
        } else {
            serverURLStr = fileServerUrl;
        }
        // Example path: <server>/file/talk/<gameCode>/<roomTag>. gameCode is the value held by
        // this manager when the upload starts.
        serverURLStr = serverURLStr + "/file/talk" + "/" + gameCode + "/" + roomTag;

        UploadFileTask.UploadListener uploadListener = new UploadFileTask.UploadListener() {
            @Override
            public void onReceive(com.zalvovan.Result result, String resultData, long latency) {
                com.zalvovan.Log.d(TAG, "UploadFileTask onReceive" + result + ", " + resultData);

                Map<String, Object> responseData = new HashMap<>();

                // A transport failure reports only the result and the sequence, with no room, URL
                // or extraData.
                if (!result.isSuccess()) {
                    responseData.put("result", result);
                    responseData.put("sequence", (int)sequence);
                    talkResponse.responseTalkContent(1, responseData);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(resultData);
                    int errorCode = jsonObject.getInt("errorCode");
                    if (errorCode == 0) {
                        JSONObject resultDataObject = jsonObject.getJSONObject("resultData");
                        JSONArray filesArray = resultDataObject.getJSONArray("files");
                        // The server said success but sent no file, which is reported as error
                        // 196613.
                        if (filesArray.length() == 0) {
                            responseData.put("result", new com.zalvovan.Result(196613, "files length is 0"));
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

                        // Always true at this point because the empty case returned above. Only
                        // the first file entry is used.
                        if (filesArray.length() > 0) {
                            JSONObject fileObject = filesArray.getJSONObject(0);
                            // download url
                            responseData.put("downloadUrl", fileObject.getString("fileDownloadUrl"));
                            // file type
                            responseData.put("type", fileObject.getString("type"));
                            // file size
                            responseData.put("fileSize", fileObject.getInt("fileSize"));

                            // The platform log (201, 7) is sent only when the server includes the
                            // "akamai" flag, with FromAkamai set to 1 or 0 from that flag.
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

                            // Only the first thumbnail is read, and thumbnailUrl is set only if it
                            // carries thumbnailDownloadUrl.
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

                        responseData.put("extraData", extraData);
                    } else {
                        // A non-zero server errorCode becomes a 65538 result carrying that code
                        // and the server message, without talkRoomID or extraData.
                        String message = jsonObject.getString("message");
                        responseData.put("result", new com.zalvovan.Result(65538, errorCode, message));
                        responseData.put("sequence", (int)sequence);
                    }
                    talkResponse.responseTalkContent(1, responseData);
                } catch (JSONException jsonException) {
                    // Any missing or mistyped JSON field, including a missing "message" in the
                    // error branch, ends here as 196613.
                    responseData.put("result", new com.zalvovan.Result(196613, jsonException.getMessage()));
                    responseData.put("sequence", (int)sequence);
                    talkResponse.responseTalkContent(1, responseData);
                    jsonException.printStackTrace();
                }
            }
        };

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
        // Commands 1 to 6 map to spam-policy set, remove, get, apply to room, release from room
        // and list rooms. Any other value returns -999.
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

    /**
     * Returns null when data is null, the key is missing or the value is not a String.
     */
    private String getExtraData(Map<String, Object> data) {
        String extraData = null;
        if (null != data) {
            if (data.containsKey("extraData")) {
                try {
                    extraData = (null != data.get("extraData")) ? (String)data.get("extraData") : null;
                } catch (ClassCastException e) {
                    com.zalvovan.Log.w(TAG, "extraData is not String");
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
        switch (cmd) {
            case 1:
                // This extraData is declared in the switch block, so case 6 reuses the variable by
                // plain assignment.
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

    /**
     * Returns 2 if the talk session is already connected and 1 when the sign-in request is sent.
     * Negative values mean a failed precondition, checked in order: game token, TCP sign-in state
     * 3, then extraData length.
     */
    private int connect(String extraData) {
        if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            com.zalvovan.Log.w(TAG, "'GameToken' not found");
            return -1;
        }

        int sessionState = getSessionState();
        if (3 != sessionState) {
            com.zalvovan.Log.w(TAG, "TCPSession is not signIn completed : sessionState : " + sessionState);
            return -2;
        }

        // Up to 1000 characters are accepted. Only a longer value is rejected.
        if (null != extraData && extraData.length() > 1000) {
            com.zalvovan.Log.w(TAG, "extraData must be < 1000");
            return -3;
        }

        if (this.talkSessionState == 3) {
            com.zalvovan.Log.v(TAG, "Already connected");
            return 2;
        }

        // The prohibited words and the session are initialised before core info is read and the
        // sign-in request goes out, so the request always follows the reset.
        talkProhibitedWords.init();
        init();

        // set GameCode or PlayerId
        getCoreInfo();

        UserInfo userInfo = new UserInfo();
        if (!TextUtils.isEmpty(extraData)) {
            userInfo.extraData = extraData;
        }

        long sequence = getSequence();
        talkSender.signInReq(userInfo, sequence);
        return 1;
    }

    /**
     * Unlike connect, null extraData is rejected here, while an empty string is sent as is.
     */
    private int modifyUser(String extraData) {
        if (null == extraData) {
            com.zalvovan.Log.w(TAG, "'extraData' is null");
            return -1;
        }
        if (extraData.length() > 1000) {
            com.zalvovan.Log.w(TAG, "extraData must be < 1000");
            return -2;
        }

        // The length checks run before authentication, so a bad value returns -1 or -2 even when
        // not signed in.
        if (rejectAPI()) {
            com.zalvovan.Log.w(TAG, "Not authenticated");
            return -3;
        }
        long sequence = getSequence();
        talkSender.modifyUserReq(extraData, sequence);
        return 1;
    }

    /**
     * Returns -1/-2 for a missing room or tag, -3 when roomName, roomType and maxUser are all
     * null, and -4 when not authenticated.
     */
    private int modifyTalkRoomDetails(Talk.TalkRoomID roomID, String roomName, String roomType, Integer maxUser) {
        if (null == roomID) {
            com.zalvovan.Log.w(TAG, "'talkRoomID' is null");
            return -1;
        }

        if (TextUtils.isEmpty(roomID.getRoomTag())) {
            com.zalvovan.Log.w(TAG, "'talkRoomID.roomTag' is null or empty");
            return -2;
        }

        if (null == roomName && null == roomType && null == maxUser) {
            com.zalvovan.Log.w(TAG, "One of 'roomName' or 'roomName' or 'maxUserCount' is required");
            return -3;
        }

        if (rejectAPI()) {
            com.zalvovan.Log.w(TAG, "Not authenticated");
            return -4;
        }

        long sequence = getSequence();
        talkSender.modifyRoomInfoReq(roomID, roomName, roomType, maxUser, sequence);
        return 1;
    }

    /**
     * At least one of userNotification or lastReadMessageIndex must be given, and an index below 1
     * returns -4.
     */
    private int modifyMyInfo(Talk.TalkRoomID roomID, Boolean userNotification, Long lastReadMessageIndex) {
        if (null == roomID) {
            com.zalvovan.Log.w(TAG, "'talkRoomID' is null");
            return -1;
        }

        if (TextUtils.isEmpty(roomID.getRoomTag())) {
            com.zalvovan.Log.w(TAG, "'talkRoomID.roomTag' is null or empty");
            return -2;
        }

        if (null == userNotification && null == lastReadMessageIndex) {
            com.zalvovan.Log.w(TAG, "One of 'receivePush' or 'lastReadMessageIndex' is required");
            return -3;
        }

        if (null != lastReadMessageIndex && lastReadMessageIndex < 1) {
            com.zalvovan.Log.w(TAG, "'lastReadMessageIndex' must be > 0");
            return -4;
        }

        if (rejectAPI()) {
            com.zalvovan.Log.w(TAG, "Not authenticated");
            return -5;
        }

        long sequence = getSequence();
        talkSender.modifyJoinInfoReq(roomID, userNotification, lastReadMessageIndex, sequence);
        return 1;
    }

    /**
     * Clears the game code and player ID, which the upload path and the platform log read later.
     */
    private void initCoreInfo() {
        gameCode = null;
        playerID = null;
    }
}
