package com.zalvovan.plugin;

import com.zalvovan.core.TCPSessionManager;

/**
 * Base of the TCP session plugins.
 */
public abstract class TCPSession implements ITCPSession {
    /**
     * TCPSessionManager's state: 0 not connected, 1 connecting, 2 connected, 3 signed in.
     */
    public int getSessionState() {
        return TCPSessionManager.getInstance().getSessionState();
    }
}
