/*
 * Reads the game code from the ConfigurationImpl singleton on every call.
 */
package com.zalvovan;

import com.zalvovan.core.ConfigurationImpl;

public class Configuration {
    /**
     * The game code from res/xml/nmconfiguration.xml.
     */
    public static String getGameCode() {
        return ConfigurationImpl.getInstance().getGameCode();
    }
}
