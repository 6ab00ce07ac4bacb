package com.zalvovan.talk;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

class TalkLog {

    /**
     * Reports to the platform log that this kit runs a version the device has not reported
     * before: type 201 (talk, as the upload log), code 1, with Kit, Version and GameCode.
     */
    static void sendNewVersion(String kit, String version, String gameCode) {
        Map<String, Object> param = new HashMap<>();
        param.put("Kit", kit);
        param.put("Version", version);
        param.put("GameCode", gameCode);
        LogImpl.getInstance().sendPlatformLog(201, 1, param);
    }
}
