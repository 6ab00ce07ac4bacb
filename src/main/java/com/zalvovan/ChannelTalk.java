/*
 * Forwards channel talk calls from static methods to the TalkManager singleton, fetched afresh on
 * each call, so this class keeps no state of its own. A listener is handed over through
 * setChannelTalkListener, and execute passes an Action code with a parameter map.
 * ChannelTalkRoomID names a room by world ID, tag and channel number and writes itself to JSON
 * with capitalised keys.
 */
package com.zalvovan;

import com.zalvovan.talk.TalkManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static front for TalkManager channel talk calls. Each call is logged before and after.
 */
public class ChannelTalk {

    /**
     * The canonical name, com.zalvovan.ChannelTalk, tags only the Log.d lines; the APICalled and
     * APIReturn lines go under the tag "API".
     */
    private static final String TAG = ChannelTalk.class.getCanonicalName();

    /**
     * Each event code that answers a request equals that request's Action code. The RECEIVED_
     * codes report what other sessions did.
     */
    public interface ChannelTalkListener {
        int JOINED = 1;
        /**
         * Request codes are odd (1, 3, 5). Each RECEIVED_ code is one more than the request whose
         * effect on other sessions it reports; for example, SENT 5 pairs with
         * RECEIVED_TALK_MESSAGE 6. Code 7 has no RECEIVED_ partner.
         */
        int RECEIVED_JOINED = 2;
        int LEAVED = 3;
        int RECEIVED_LEAVED = 4;
        int SENT = 5;
        int RECEIVED_TALK_MESSAGE = 6;
        int RESPONSE_JOINED_CHANNEL_TALK_ROOMS = 7;

        void onReceived(int event, Map<String, Object> params);
    }

    /**
     * Only the odd codes appear here; the even RECEIVED_ codes are never requested and only arrive
     * at the listener.
     */
    public interface Action {
        int JOIN = 1;
        int LEAVE = 3;
        int SEND_MESSAGE = 5;
        int REQUEST_JOINED_CHANNEL_TALK_ROOMS = 7;
    }

    /**
     * The listener is joined into the log text by string concatenation, so a null logs as "null"
     * and is then passed on to TalkManager unchecked.
     */
    public static boolean setChannelTalkListener(ChannelTalkListener listener) {
        Log.APICalled("boolean ChannelTalk.setChannelTalkListener()", "Parameters\n" +
                "listener : " + listener);

        boolean result = TalkManager.getInstance().setChannelTalkListener(listener);

        String strResult = "result : " + result;
        Log.d(TAG, strResult);
        Log.APIReturn("boolean ChannelTalk.setChannelTalkListener()", strResult);
        return result;
    }

    /**
     * APICalled gets null, so its log line has no Parameters part.
     */
    public static boolean removeChannelTalkListener() {
        Log.APICalled("boolean ChannelTalk.removeChannelTalkListener()", null);

        boolean result = TalkManager.getInstance().removeChannelTalkListener();

        String strResult = "result : " + result;
        Log.d(TAG, strResult);
        Log.APIReturn("boolean ChannelTalk.removeChannelTalkListener()", strResult);
        return result;
    }

    /**
     * Returns TalkManager's int result unchanged; an unknown action gives -1.
     */
    public static int execute(int action, Map<String, Object> params) {
        // This text goes to the "API" line and to the class tag, so with useLog on it is logged
        // twice.
        String parameters = "Parameters\naction : " + action + ", map : " + params;
        Log.APICalled("int ChannelTalk.execute", parameters);
        Log.d(TAG, parameters);

        // Neither the action nor the map is checked here; both go to TalkManager as given.
        int result = TalkManager.getInstance().executeChannelTalk(action, params);

        String strResult = "result : " + result;
        Log.d(TAG, strResult);
        Log.APIReturn("int ChannelTalk.execute", strResult);
        return result;
    }

    /**
     * Identifies a channel: the world, the channel's tag and its number within that tag.
     */
    public static class ChannelTalkRoomID {
        /**
         * The strings start as "" rather than null, so an unset room still writes both keys in
         * toJSONObject, and an unset channelNumber writes 0.
         */
        private String worldID = "";
        private String roomTag = "";
        private int channelNumber;

        public String getWorldID() {
            return worldID;
        }

        public void setWorldID(String worldID) {
            this.worldID = worldID;
        }

        public String getRoomTag() {
            return roomTag;
        }

        public void setRoomTag(String roomTag) {
            this.roomTag = roomTag;
        }

        public int getChannelNumber() {
            return channelNumber;
        }

        public void setChannelNumber(int channelNumber) {
            this.channelNumber = channelNumber;
        }

        /**
         * On a JSONException the stack trace is printed, and the object is returned with whatever
         * keys were put before the failure.
         */
        public JSONObject toJSONObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("WorldID", worldID);
                json.put("RoomTag", roomTag);
                json.put("ChannelNumber", channelNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }

        @Override
        public String toString() {
            return "ChannelTalkRoomID{" +
                    "worldID='" + worldID + '\'' +
                    ", roomTag='" + roomTag + '\'' +
                    ", channelNumber=" + channelNumber +
                    '}';
        }
    }
}
