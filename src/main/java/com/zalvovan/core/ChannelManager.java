package com.zalvovan.core;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The values sign-in gives for each channel linked to the player (e.g. "twitter"), by channel
 * name.
 */
public class ChannelManager {
    private static final ChannelManager instance = new ChannelManager();

    private volatile Map<String, Map<String, Object>> channels = new HashMap<>();

    public static ChannelManager getInstance() {
        return instance;
    }

    /**
     * The values of one channel, or null when the player has not linked it.
     */
    public Map<String, Object> getChannel(String name) {
        return channels.get(name);
    }

    /**
     * Replaces every channel with those of the sign-in reply's "channels" object (null: none).
     */
    void setChannels(JSONObject json) {
        Map<String, Map<String, Object>> map = new HashMap<>();
        if (json != null) {
            for (Iterator<String> names = json.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONObject values = json.optJSONObject(name);
                if (values == null) {
                    continue;
                }
                Map<String, Object> channel = new HashMap<>();
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    channel.put(key, values.opt(key));
                }
                map.put(name, channel);
            }
        }
        channels = map;
    }

    public void resetChannel() {
        channels = new HashMap<>();
    }
}
