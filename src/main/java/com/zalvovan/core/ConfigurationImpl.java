package com.zalvovan.core;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.zalvovan.util.Utils;

import org.xmlpull.v1.XmlPullParser;

/**
 * The SDK settings of res/xml/nmconfiguration.xml: gameCode, gatewayUrl and useLog, each an
 * element holding its value as text. The file is read on the first call that finds an activity
 * set; until then gameCode and gatewayUrl are null and useLog is true.
 */
public class ConfigurationImpl {
    private static ConfigurationImpl instance;

    private boolean loaded;
    private String gameCode;
    private String gatewayUrl;
    private boolean useLog = true;

    public static synchronized ConfigurationImpl getInstance() {
        if (instance == null) {
            instance = new ConfigurationImpl();
        }
        if (!instance.loaded) {
            Context context = ActivityManager.getInstance().getApplicationContext();
            if (context != null) {
                instance.load(context);
            }
        }
        return instance;
    }

    /**
     * Marked loaded first, so the Log calls below (which ask getUseLog) do not read it again.
     */
    private void load(Context context) {
        loaded = true;
        try {
            XmlResourceParser parser = context.getResources().getXml(
                    Utils.getResourceId(context, "xml", "nmconfiguration"));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("gameCode".equals(parser.getName())) {
                    gameCode = parser.nextText().trim();
                } else if ("gatewayUrl".equals(parser.getName())) {
                    gatewayUrl = parser.nextText().trim();
                } else if ("useLog".equals(parser.getName())) {
                    useLog = Boolean.parseBoolean(parser.nextText().trim());
                }
            }
            parser.close();
        } catch (Exception e) {
            com.zalvovan.Log.e(ConfigurationImpl.class.getSimpleName(), "nmconfiguration: " + e);
        }
    }

    public String getGameCode() {
        return gameCode;
    }

    public String getGatewayUrl() {
        return gatewayUrl;
    }

    public boolean getUseLog() {
        return useLog;
    }
}
