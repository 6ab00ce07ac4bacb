package com.zalvovan.talk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import com.zalvovan.ChannelTalk;
import com.zalvovan.Talk;
import com.zalvovan.TalkConfiguration;
import com.zalvovan.TalkContent;
import com.zalvovan.TalkSession;
import com.zalvovan.WorldTalk;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.plugin.TCPSession;
import com.zalvovan.talk.nano.UserInfo;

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
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkManager
        extends TCPSession
        implements ITCPSession {

    private String TAG = TalkManager.class.getCanonicalName();

    private TalkDataHelper talkDataHelper;
    private TalkDataHelper2 talkDataHelper2;

    private final TalkSender talkSender = new TalkSender();
    private final TalkResponse talkResponse = new TalkResponse();

    /**
     * Returns -1, -2 or -3 for the first failed check, in that order. A return of 1 means the
     * request was handed to talkSender, not that the invitation was answered. The sequence is
     * fetched only after every check has passed.
     */
    private int respond(Talk.TalkUser talkUser, Boolean accept, Talk.TalkMessage talkMessage) {
        if (null == talkUser) {
            com.zalvovan.Log.w(TAG, "'talkUser' is null.");
            return -1;
        }

        if (null == accept) {
            com.zalvovan.Log.w(TAG, "'accept' is null.");
            return -2;
        }

        if (rejectAPI()) {
            com.zalvovan.Log.w(TAG, "Not authenticated");
            return -3;
        }

        long sequence = getSequence();

        UserInfo user = makeUserInfo(talkUser);
        talkSender.respondInvitationReq(user, accept, talkMessage, sequence);

        return 1;
    }

    /**
     * Return codes: -1 null room id, -2 empty room tag, -3 empty keyword, -4 index not positive,
     * -5 count outside 1..50. A return of 1 means the search was passed to talkDataHelper2.
     */
    private int searchMessage(Talk.TalkRoomID talkRoomID, String keyword
            , long index, Integer count, boolean prev, boolean uidOnly) {

        if (null == talkRoomID) {
            com.zalvovan.Log.w(TAG, "'talkRoomID' is null");
            return -1;
        }

        if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
            com.zalvovan.Log.w(TAG, "'talkRoomID.roomTag' is null or empty");
            return -2;
        }

        if (TextUtils.isEmpty(keyword)) {
            com.zalvovan.Log.w(TAG, "keyword is null or empty");
            return -3;
        }

        if (0 >= index) {
            com.zalvovan.Log.w(TAG, "index is invalid value");
            return -4;
        }

        // A null count defaults to 20. An explicit 0 or 51 fails the range check and returns -5.
        if (null == count) {
            count = 20;
        }

        if (0 >= count || 50 < count) {
            com.zalvovan.Log.w(TAG, "count is invalid value");
            return -5;
        }

        // talkDataHelper2 is assigned only in onCreatedSession, so this must not run before that
        // callback.
        talkDataHelper2.searchMessage(talkRoomID, keyword, index, count, prev, uidOnly);
        return 1;
    }

    public boolean setWorldTalkListener(WorldTalk.WorldTalkListener worldTalkListener) {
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
        // Clears the listener by setting it to null, unlike the other remove methods.
        return talkResponse.setTalkSessionListener(null);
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
     * Uploads one file as a multipart/form-data POST and reports the result, the response body and
     * the latency in milliseconds (-1 on failure) to the listener.
     */
    private static class UploadFileTask extends AsyncTask<Void, Integer, UploadFileTask.UploadResult> {

        private final String TAG = UploadFileTask.class.getSimpleName();
        private String boundary = "---BoundarygeZyfYwdYGqLKZ--";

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

                // Chunked streaming sends the body without a known Content-Length, in 1024-byte
                // chunks. It must be set before getOutputStream connects, otherwise
                // HttpURLConnection throws IllegalStateException, which is caught below.
                http.setChunkedStreamingMode(1024);

                http.setRequestMethod("POST");
                http.setRequestProperty("Connection", "Keep-Alive");
                // This boundary must match the separators written by getTypeString, getParamString
                // and getFileString, and the closing "--" + boundary + "--" line. If they differ,
                // the server cannot split the parts.
                http.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                // Sync Req Auth
                final SessionImpl session = SessionImpl.getInstance();
                http.setRequestProperty("PID", session.getPlayerID());
                http.setRequestProperty("AuthToken", session.getGameToken());
                com.zalvovan.Log.d(TAG, "upload auth: "+ session.getPlayerID());

                if (TextUtils.isEmpty(fullFileName)) {
                    // An empty or null name becomes a local timestamp in yyyyMMdd_HHmmss form (15
                    // characters) before the extension is added.
                    fullFileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                }

                // fileType chooses both the MIME type and the appended extension: 1 gives png, 2
                // gives jpeg, 3 gives mp4. The extension is appended even if fileName already has
                // one. Any other value returns before anything is written.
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
                    return new UploadResult(new com.zalvovan.Result(
                            65538, "fileType is not available"), null, -1);
                }

                // The timer starts before the body is written. The measured latency therefore
                // covers writing the body and waiting for the response code.
                long uploadTime = System.nanoTime();

                DataOutputStream request = new DataOutputStream(new BufferedOutputStream(http.getOutputStream()));

                // subId is the current epoch milliseconds and is sent as the first form part.
                // Parts follow in this order: subId, thumbnailInfo, thumbnailType, type, then
                // file.
                long subId = System.currentTimeMillis();
                request.writeBytes(getParamString("subId", String.valueOf(subId)));
                com.zalvovan.Log.d(TAG, "subId: " + String.valueOf(subId));

                try {
                    JSONArray thumbnailInfoArray = new JSONArray();

                    JSONObject param = new JSONObject();
                    param.put("fileName", fullFileName);
                    // typeName "default" links this entry to the thumbnailType entry below, which
                    // sets the width to 480.
                    param.put("thumbnailName", "thumbnailName");
                    param.put("typeName", "default");

                    thumbnailInfoArray.put(param);

                    request.writeBytes(getParamString("thumbnailInfo", thumbnailInfoArray.toString()));

                    JSONArray thumbnailTypeArray = new JSONArray();

                    JSONObject param2 = new JSONObject();

                    param2.put("width", 480);
                    param2.put("typeName", "default");

                    thumbnailTypeArray.put(param2);

                    request.writeBytes(getParamString("thumbnailType", thumbnailTypeArray.toString()));


                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // response is still null at this point, so the listener receives a null
                    // response.
                    return new UploadResult(new com.zalvovan.Result(196613, e1.getMessage()), response, -1);
                }

                request.writeBytes(getTypeString(contentType));
                request.writeBytes(getFileString(fullFileName, contentType));


                // fileUri wins when both fileUri and fileBinary are set. A "content" URI is opened
                // through the ContentResolver; any other scheme is treated as a local file path.
                if (fileUri != null) {
                    FileInputStream fis = null;
                    ParcelFileDescriptor descriptor = null;
                    if ((fileUri.getScheme().equalsIgnoreCase("content"))) {
                        descriptor = context.getContentResolver().openFileDescriptor(fileUri, "r");
                        FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
                        fis = new FileInputStream(fileDescriptor);
                    } else {
                        File file = new File(fileUri.getPath());
                        fis = new FileInputStream(file);
                    }

                    // 파일 전송
                    int maxBufferSize = 1024;
                    // Each read takes at most 1024 bytes. Cancellation is checked between chunks,
                    // so a cancel can stop partway through the file.
                    int bufferSize = Math.min(fis.available(), maxBufferSize);
                    byte[] buffer = new byte[bufferSize];

                    int readSize = fis.read(buffer, 0, bufferSize);

                    while (readSize > 0) {
                        // Once the task is cancelled, AsyncTask calls onCancelled(result) instead
                        // of onPostExecute. So this returned result never reaches the listener,
                        // which gets the fixed cancel result from onCancelled().
                        if (this.isCancelled()) {
                            fis.close();
                            request.close();

                            return new UploadResult(new com.zalvovan.Result(
                                    131073, "user canceled."), response, -1);
                        }

                        request.write(buffer, 0, readSize);
                        bufferSize = Math.min(fis.available(), maxBufferSize);
                        readSize = fis.read(buffer, 0, bufferSize);
                    }

                    fis.close();
                    if (descriptor != null) {
                        descriptor.close();
                    }

                } else if (fileBinary != null) {
                    // The byte array is written in a single call, so no cancel check happens
                    // during it.
                    request.write(fileBinary, 0, fileBinary.length);
                } else {
                    return new UploadResult(new com.zalvovan.Result(
                            65538, "fileUri and fileBinary is null"), null, -1);
                }

                // The CRLF ends the raw file bytes before the closing boundary line.
                request.writeBytes("\r\n");
                request.writeBytes("--" + boundary + "--" + "\r\n");

                request.flush();
                request.close();

                com.zalvovan.Log.d(TAG, "uploadTime request: " + System.nanoTime());
                responseCode = http.getResponseCode();
                com.zalvovan.Log.d(TAG, "uploadTime response: " + System.nanoTime());
                // Nanoseconds to milliseconds: 1,500,000,000 ns / 1000 / 1000 = 1500 ms.
                uploadTime = (System.nanoTime() - uploadTime) / 1000 / 1000;


                // Every status of 200 or above is read and reported with code 0 and the body text.
                // Only exactly 200 reads the normal input stream; higher codes read the error
                // stream.
                if (responseCode >= HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = null;
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        reader = new BufferedReader(new InputStreamReader(
                                http.getInputStream()));
                    } else {
                        reader = new BufferedReader(new InputStreamReader(
                                http.getErrorStream()));
                    }

                    String line;
                    StringBuilder builder = new StringBuilder();
                    // Lines are concatenated with no separator, so line breaks in the body are
                    // dropped.
                    while (true) {
                        line = reader.readLine();
                        if (line == null) {
                            break;
                        }

                        if (this.isCancelled()) {
                            reader.close();
                            http.disconnect();

                            return new UploadResult(new com.zalvovan.Result(
                                    131073, "user canceled."), null, -1);
                        }

                        builder.append(line);
                    }

                    reader.close();
                    result = new UploadResult(new com.zalvovan.Result(0, "Success"), builder.toString(), uploadTime);
                } else {

                    result = new UploadResult(new com.zalvovan.Result(
                            65538,
                            "responseCode: " + responseCode
                                    + ", responseMessage; "
                                    + http.getResponseMessage()), null, -1);
                }

                http.disconnect();

            } catch (MalformedURLException e) {
                result = new UploadResult(new com.zalvovan.Result(65539, "MalformedURLException"), null, -1);
                e.printStackTrace();
            } catch (IOException e) {
                result = new UploadResult(new com.zalvovan.Result(65539, "IOException"), null, -1);
                e.printStackTrace();
            } catch (IllegalStateException e) {
                result = new UploadResult(new com.zalvovan.Result(65538, "IllegalStateException"), null, -1);
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                result = new UploadResult(new com.zalvovan.Result(65538, "OutOfMemoryError"), null, -1);
            }
            return result;
        }

        @Override
        protected void onPostExecute(UploadResult result) {
            // This runs on the main thread. A null result is never passed to the listener.
            if (listener != null && result != null) {
                com.zalvovan.Log.d(TAG, result.toString());
                listener.onReceive(result.result, result.response, result.latency);
            }
        }

        @Override
        protected void onCancelled(UploadResult result) {
            com.zalvovan.Log.d(TAG, "onCancelled");
            onCancelled();
        }

        @Override
        protected void onCancelled() {
            com.zalvovan.Log.d(TAG, "onCancelled");
            if (listener != null) {
                listener.onReceive(new com.zalvovan.Result(131073, "user canceled."), null, -1);
            }
        }

        /**
         * This is the "type" part carrying the MIME type of the file part that follows.
         */
        private String getTypeString(String type) {
            return "--" + boundary + "\r\n" +
                    "Content-Disposition: form-data; name=\"type\"" + "\r\n\r\n" +
                    type + "\r\n";
        }

        /**
         * Every parameter part is labelled application/json, including the numeric subId.
         */
        private String getParamString(String name, String param) {
            return "--" + boundary + "\r\n" +
                    "Content-Disposition: form-data; name=\"" + name + "\"" + "\r\n" +
                    "Content-Type: application/json" + "\r\n\r\n" +
                    param + "\r\n";
        }

        private String getFileString(String fileName, String contentType) {
            String boundaryType = "--" + boundary + "\r\n";
            String disposition = "Content-Disposition: form-data; name=\"file\";" + " filename=\"" + fileName + "\"" + "\r\n";
            String type = "Content-Type:" + contentType + "\r\n";

            // The blank line ends the file part's headers; the raw file bytes follow directly.
            return boundaryType + disposition + type + "\r\n";
        }

        /**
         * latency is in milliseconds and is -1 for every non-success result.
         */
        public class UploadResult {
            com.zalvovan.Result result;
            String response;
            long latency;

            public UploadResult(com.zalvovan.Result result, String response, long latency) {
                this.result = result;
                this.response = response;
                this.latency = latency;
            }
        }

        public interface UploadListener {
            void onReceive(com.zalvovan.Result result, String response, long latency);
        }
    }

    /**
     * The holder class is loaded on first use, so the single instance is created lazily and only
     * once, by the JVM's class initialization guarantee.
     */
    public static TalkManager getInstance() {
        return TalkManagerHolder.instance;
    }

    /**
     * Returns true only on the first call after the stored version differs from this literal,
     * because the new value is stored immediately. The same literal is sent in onCreatedSession,
     * so both must change together.
     */
    private boolean isNewVersion(Context context) {
        String version = "2.0.0.4400.32";
        String oldVersion = TalkDataManager.getVersion(context);
        if (!oldVersion.equals(version)) {
            TalkDataManager.setVersion(context, version);
            return true;
        }
        return false;
    }

    @Override
    public void onCreatedSession() {
        com.zalvovan.Log.v(TAG, "onCreatedSession");

        Context context = ActivityManager.getInstance().getApplicationContext();
        // Both helpers must exist before setTalkDataListener and before any search or spam-policy
        // call uses them.
        talkDataHelper = new TalkDataHelper(context);
        talkDataHelper2 = new TalkDataHelper2(context);

        setTalkDataListener();

        if (isNewVersion(context)) {
            TalkLog.sendNewVersion("Talk", "2.0.0.4400.32", ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onInitializedSession() {
        com.zalvovan.Log.v(TAG, "onInitializedSession");
        init();
    }

    @Override
    public void onSignedSession() {
        com.zalvovan.Log.v(TAG, "onSignedSession");

        // Spam policies are fetched only once the session is signed.
        getSpamPolicesFromDataHelper();
        getApplySpamPolicyToRoomFromDataHelper();
    }

    @Override
    public void onUpdatedSession(int state) {
        com.zalvovan.Log.v(TAG, "onUpdatedSession" + state);

        // States 3 and 4 re-run init, the same as onInitializedSession. All other states are
        // ignored.
        if (3 == state || 4 == state) {
            init();
        }
    }

    private static class TalkManagerHolder {
        static final TalkManager instance = new TalkManager();
    }

    /**
     * Maps server error codes to names. Any unlisted code gives "UNKNOWN", so this never returns
     * null.
     */
    private String getErrorMessage(int code) {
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
        return "talk";
    }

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
