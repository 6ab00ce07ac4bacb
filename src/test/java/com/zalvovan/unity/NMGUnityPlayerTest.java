package com.zalvovan.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.Result;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NMGUnityPlayerTest {
    @Test
    public void sendMessageKeepsNullAsJsonNullAndNestsMaps() throws Exception {
        Map<String, Object> agreementMap = new HashMap<>();
        agreementMap.put("push", true);
        NMGMessage message = new NMGMessage(7, new Result(65538, 3, "denied"));
        message.put("twitterProfile", null);
        message.put("agreementMap", agreementMap);
        NMGUnityPlayer.sendMessage(message);

        UnityPlayer.Message sent = UnityPlayer.MESSAGES.get(UnityPlayer.MESSAGES.size() - 1);
        assertEquals("NMGPlugin.nmgCallback", sent.object() + "." + sent.method());
        JSONObject json = new JSONObject(sent.message());
        assertEquals(7, json.getInt("handlerNum"));
        assertEquals("{\"domain\":1,\"code\":65538,\"detailCode\":3,\"message\":\"denied\"}",
                json.getJSONObject("result").toString());
        assertTrue(json.has("twitterProfile") && json.isNull("twitterProfile"));
        assertTrue(json.getJSONObject("agreementMap").getBoolean("push"));
    }
}
