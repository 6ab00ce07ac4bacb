package com.zalvovan.core;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.ITCPSession;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The player's session with the game server. The first getInstance() creates it and starts it:
 * the plugins of res/xml/nmplugin.xml are loaded, then onInitialized() signs in. The activity must
 * be set in ActivityManager before that first call.
 */
public class SessionImpl {
    private static final String TAG = SessionImpl.class.getSimpleName();
    private static SessionImpl instance;

    private volatile String playerID;
    private volatile String gameToken;
    private volatile String region;
    private volatile Map<String, String> urls = new HashMap<>();
    private List<String> cipherKeyList;
    private Map<String, Object> player;
    private String world;

    public static synchronized SessionImpl getInstance() {
        if (instance == null) {
            instance = new SessionImpl();
            instance.loadPlugins();
            instance.onInitialized();
        }
        return instance;
    }

    /**
     * Each <plugin> element names a class; its static getInstance() gives the plugin, which is
     * registered under its service code and then told the session is created. A class that cannot
     * be loaded is logged and skipped.
     */
    private void loadPlugins() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        try {
            XmlResourceParser parser = context.getResources().getXml(
                    Utils.getResourceId(context, "xml", "nmplugin"));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"plugin".equals(parser.getName())) {
                    continue;
                }
                String className = parser.nextText().trim();
                try {
                    ITCPSession plugin = (ITCPSession) Class.forName(className).getMethod("getInstance").invoke(null);
                    TCPSessionManager.getInstance().addPlugin(plugin);
                    plugin.onCreatedSession();
                } catch (Exception | LinkageError e) {
                    Log.e(TAG, "plugin " + className + " skipped: " + e);
                }
            }
            parser.close();
        } catch (Exception e) {
            Log.e(TAG, "nmplugin: " + e);
        }
    }

    /**
     * Tells every plugin the session is initialised, then signs in to the game server with the
     * game code, the device key and the stored player ID (none on a first start).
     */
    public void onInitialized() {
        for (ITCPSession plugin : TCPSessionManager.getInstance().getPlugins()) {
            plugin.onInitializedSession();
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        Map<String, String> params = new HashMap<>();
        params.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        params.put("deviceKey", SessionDataManager.getDeviceKey(context));
        params.put("playerId", SessionDataManager.getPlayerID(context));

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(ConfigurationImpl.getInstance().getGatewayUrl() + "/signin", "POST");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                onSignIn(result, response);
            }
        });
    }

    /**
     * A reply with errorCode 0 fills the session, the stored data and the channels, sends the
     * platform logs kept before it, tells every plugin the session is signed, then connects the
     * TCP session to tcpSessionUrl. Anything else is only logged.
     */
    private void onSignIn(Result result, String response) {
        if (!result.isSuccess()) {
            Log.e(TAG, "signin: " + result);
            return;
        }

        try {
            JSONObject json = new JSONObject(response);
            if (json.optInt("errorCode") != 0) {
                Log.e(TAG, "signin: " + json.optInt("errorCode") + " " + json.optString("message"));
                return;
            }

            Map<String, String> newUrls = new HashMap<>();
            JSONObject urlsJson = json.optJSONObject("urls");
            if (urlsJson != null) {
                for (Iterator<String> keys = urlsJson.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    newUrls.put(key, urlsJson.optString(key));
                }
            }

            playerID = json.optString("playerId");
            gameToken = json.optString("gameToken");
            region = json.optString("region");
            urls = newUrls;

            Context context = ActivityManager.getInstance().getApplicationContext();
            SessionDataManager.setPlayerID(context, playerID);
            SessionDataManager.setRegion(context, region);
            ChannelManager.getInstance().setChannels(json.optJSONObject("channels"));
        } catch (JSONException e) {
            Log.e(TAG, "signin: " + e);
            return;
        }

        LogImpl.getInstance().onSignedIn();
        for (ITCPSession plugin : TCPSessionManager.getInstance().getPlugins()) {
            plugin.onSignedSession();
        }
        TCPSessionManager.getInstance().connect(getUrl("tcpSessionUrl"));
    }

    public String getPlayerID() {
        return playerID;
    }

    public String getGameToken() {
        return gameToken;
    }

    public String getRegion() {
        return region;
    }

    /**
     * A setting the sign-in reply gave under key (most are URLs); null when it gave none.
     */
    public String getUrl(String key) {
        return urls.get(key);
    }

    void setPlayerID(String playerID) {
        this.playerID = playerID;
    }

    void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    void setCipherKeyList(List<String> cipherKeyList) {
        this.cipherKeyList = cipherKeyList;
    }

    void setPlayer(Map<String, Object> player) {
        this.player = player;
    }

    void setRegion(String region) {
        this.region = region;
    }

    void setWorld(String world) {
        this.world = world;
    }
}
