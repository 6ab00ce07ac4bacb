package com.zalvovan;

import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Twitter as a channel linked to the player: the linked profile, asked of the game server, and
 * the values sign-in gave for the channel.
 */
public class Twitter {
    private static final String TAG = Twitter.class.getSimpleName();

    public interface RequestMyProfileListener {
        /**
         * @param twitterProfile the linked profile; null when the player has none or on failure
         */
        void onReceived(Result result, TwitterProfile twitterProfile);
    }

    /**
     * The Twitter account linked to a player, as the game server's "profile" object gives it.
     */
    public static class TwitterProfile {
        private final String playerID;
        private final String twitterID;
        private final String screenName;
        private final String nickname;
        private final String profileImageURL;

        TwitterProfile(JSONObject json) {
            playerID = json.optString("playerId");
            twitterID = json.optString("twitterId");
            screenName = json.optString("screenName");
            nickname = json.optString("nickname");
            profileImageURL = json.optString("profileImageURL");
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getTwitterID() {
            return twitterID;
        }

        public String getNickname() {
            return nickname;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        /**
         * The screen name as Twitter shows it, "@" first.
         */
        public String getFormattedScreenName() {
            return "@" + screenName;
        }
    }

    /**
     * Asks the game server (GET {twitterUrl}/profile with the session's gameToken and playerId)
     * for the player's linked profile. The reply {errorCode, message, profile?} gives the profile,
     * or null when none is linked; errorCode other than 0 gives Result(65538, errorCode, message).
     * A null listener still sends the request.
     */
    public static void requestMyProfile(final RequestMyProfileListener listener) {
        Log.APICalled("void Twitter.requestMyProfile()", "Parameters\nlistener : " + listener);
        SessionImpl session = SessionImpl.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("gameToken", session.getGameToken());
        params.put("playerId", session.getPlayerID());

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(session.getUrl("twitterUrl") + "/profile", "GET");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                TwitterProfile twitterProfile = null;
                if (result.isSuccess()) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int errorCode = json.optInt("errorCode");
                        if (errorCode != 0) {
                            result = new Result(65538, errorCode, json.optString("message"));
                        } else if (json.optJSONObject("profile") != null) {
                            twitterProfile = new TwitterProfile(json.optJSONObject("profile"));
                        }
                    } catch (JSONException e) {
                        result = new Result(65538, e.toString());
                    }
                }
                Log.d(TAG, "requestMyProfile: " + result);
                if (listener != null) {
                    listener.onReceived(result, twitterProfile);
                }
            }
        });
    }

    /**
     * The requested keys among the values sign-in gave for the twitter channel (e.g. "authToken",
     * "authTokenSecret", "userId"); keys it gave no value for are left out. Null when the player
     * has no linked Twitter account.
     */
    public static Map<String, Object> getValues(Set<String> keys) {
        Log.APICalled("Map Twitter.getValues()", "Parameters\nkeys : " + keys);
        Map<String, Object> channel = ChannelManager.getInstance().getChannel("twitter");
        if (channel == null) {
            Log.APIReturn("Map Twitter.getValues()", "result : null");
            return null;
        }
        Map<String, Object> values = new HashMap<>(channel);
        values.keySet().retainAll(keys);
        Log.APIReturn("Map Twitter.getValues()", "result : " + values);
        return values;
    }
}
