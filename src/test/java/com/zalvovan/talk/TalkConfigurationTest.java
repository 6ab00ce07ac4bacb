/*
 * Drives TalkConfiguration's spam-policy actions on a Robolectric activity and reads the results
 * both from its listener and from the TalkDataHelper store. It then checks that a response still
 * queued when its listener is removed is not delivered, and tests SpamPolicy's count-per-window
 * rule on its own. Listener payloads are kept by action number, so each wait names the action
 * whose answer it expects.
 */
package com.zalvovan.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalvovan.TalkConfiguration;
import com.zalvovan.TalkConfiguration.SpamPolicy;
import com.zalvovan.TestSupport;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.stub.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class TalkConfigurationTest {
    /**
     * Set, get, apply, release and get applied, then what the next start reads from the store.
     */
    @Test
    public void spamPoliciesAreSetAppliedReleasedAndKept() throws Exception {
        // Server, activity and session come up in this order before the talk store opens, as at an
        // app start.
        GameServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.getInstance().setActivity(activity);
        SessionImpl.getInstance();
        // The talk store opened on this test's context, as at a start.
        TalkManager.getInstance().onCreatedSession();

        // Keyed by action number; a repeated action overwrites its earlier payload.
        Map<Integer, Map<String, Object>> events = new ConcurrentHashMap<>();
        TalkConfiguration.setTalkConfigurationListener((action, data) -> events.put(action, data));

        // Two policies, numbered 7 and 8; the SET event's list then holds only the second, while
        // GET still lists the first.
        List<SpamPolicy> policies = Arrays.asList(new SpamPolicy(7, 10, 3), new SpamPolicy(8, 0, 3));
        assertEquals(1, TalkConfiguration.execute(TalkConfiguration.Action.SET_SPAM_POLICIES,
                Collections.singletonMap("spamPolicyList", policies)));
        TestSupport.await(() -> events.containsKey(1));
        assertEquals(Collections.singletonList(policies.get(1)), events.get(1).get("spamPolicyList"));

        TalkConfiguration.execute(TalkConfiguration.Action.GET_SPAM_POLICIES, null);
        TestSupport.await(() -> events.containsKey(3));
        assertTrue(((List<?>) events.get(3).get("spamPolicyList")).contains(policies.get(0)));

        // Policy 7 is applied to world talk and to the room tagged guild.
        Map<String, Object> apply = new HashMap<>();
        apply.put("worldTalk", 7);
        apply.put("roomTagMapOfTalk", Collections.singletonMap("guild", 7));
        assertEquals(1, TalkConfiguration.execute(TalkConfiguration.Action.APPLY_SPAM_POLICY_TO_ROOM, apply));
        TestSupport.await(() -> events.containsKey(4));
        // The APPLY answer carries an empty payload.
        assertTrue(events.get(4).isEmpty());

        // Only world talk is released: GET then reports world talk as 0 while the guild room keeps
        // 7.
        assertEquals(1, TalkConfiguration.execute(TalkConfiguration.Action.RELEASE_SPAM_POLICY_TO_ROOM,
                Collections.singletonMap("talkTypeList", Collections.singletonList("worldTalk"))));
        TalkConfiguration.execute(TalkConfiguration.Action.GET_SPAM_POLICY_TO_ROOM, null);
        TestSupport.await(() -> events.containsKey(6));
        assertEquals(0, events.get(6).get("worldTalk"));
        assertEquals(7, ((Map<?, ?>) events.get(6).get("roomTagMapOfTalk")).get("guild"));

        // A second helper on the same activity reads what was written; the writes finish in the
        // background, so the test waits until both room entries show.
        TalkDataHelper store = new TalkDataHelper(activity);
        TestSupport.await(() -> stored(store, "spamPolicyToRoom").contains("{\"guild\":7}")
                && stored(store, "spamPolicyToRoom").contains("\"worldTalkSpamPolicyNumber\":0"));
        assertTrue(stored(store, "spamPolicies").contains(policies.get(0).toJSONObject().toString()));
    }

    /**
     * A response still waiting on the main looper when its listener is removed reaches no one.
     */
    @Test
    public void responseQueuedWhenTheListenerIsRemovedIsDropped() throws InterruptedException {
        ActivityManager.getInstance().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        TalkManager.getInstance().onCreatedSession();
        TalkConfiguration.setTalkConfigurationListener((action, data) -> {
            throw new AssertionError("called after its removal");
        });
        // Runs whatever is already queued, so the loop below waits only for this execute's
        // response.
        ShadowLooper.idleMainLooper();

        TalkConfiguration.execute(TalkConfiguration.Action.GET_SPAM_POLICIES, null);
        long end = System.currentTimeMillis() + 10000;
        // Sleeps in 10 ms steps, for at most 10 s, until the response is posted to the main looper
        // but not yet run.
        while (ShadowLooper.shadowMainLooper().isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The listener is removed while the response is still queued; running the looper
        // afterwards must not reach the throwing listener.
        assertTrue(TalkConfiguration.removeTalkConfigurationListener());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads one stored value as a string; the blocking queue waits for the store's callback on
     * whichever thread it runs.
     */
    private static String stored(TalkDataHelper store, String key) {
        BlockingQueue<Object> value = new LinkedBlockingQueue<>();
        store.get(key, result -> value.offer(String.valueOf(result.get("value"))));
        try {
            return (String) value.take();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void spamPolicyRejectsOverCountUntilTheWindowEnds() throws InterruptedException {
        // Built as (1, 1, 2): two adds pass and the third is refused; after 1100 ms the earlier
        // adds no longer count, so two pass again before the next refusal.
        SpamPolicy policy = new SpamPolicy(1, 1, 2);
        assertTrue(policy.add());
        assertTrue(policy.add());
        assertFalse(policy.add());

        Thread.sleep(1100);
        assertTrue(policy.add());
        assertTrue(policy.add());
        assertFalse(policy.add());
    }
}
