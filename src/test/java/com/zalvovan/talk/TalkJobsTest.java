/*
 * Runs the talk fronts, Talk, ChannelTalk, WorldTalk, TalkSession, TalkConfiguration and
 * TalkContent, against the local GameServer and TalkServer, while a SecondDevice plays the other
 * side over its own socket by message-type number. connect() signs the app in, waits for the TCP
 * session, connects talk, then installs listeners that append each event to one list. take() waits
 * for the first event with a given key and removes it, so tests match events by key rather than by
 * arrival order; second.take does the same by message type. Each test gets its own instance, so
 * its events list starts empty.
 */
package com.zalvovan.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.zalvovan.ChannelTalk;
import com.zalvovan.Configuration;
import com.zalvovan.ChannelTalk.ChannelTalkListener;
import com.zalvovan.ChannelTalk.ChannelTalkRoomID;
import com.zalvovan.Result;
import com.zalvovan.Talk;
import com.zalvovan.Talk.Action;
import com.zalvovan.Talk.TalkListener;
import com.zalvovan.Talk.TalkMessage;
import com.zalvovan.Talk.TalkRoom;
import com.zalvovan.Talk.TalkRoomID;
import com.zalvovan.Talk.TalkUser;
import com.zalvovan.TalkConfiguration;
import com.zalvovan.TalkConfiguration.SpamPolicy;
import com.zalvovan.TalkContent;
import com.zalvovan.TalkSession;
import com.zalvovan.TestSupport;
import com.zalvovan.WorldTalk;
import com.zalvovan.WorldTalk.WorldTalkListener;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.TCPSessionManager;
import com.zalvovan.stub.GameServer;
import com.zalvovan.stub.TalkServer;
import com.zalvovan.talk.nano.ChannelChatNtf;
import com.zalvovan.talk.nano.ChannelChatReq;
import com.zalvovan.talk.nano.ChannelID;
import com.zalvovan.talk.nano.ChatNtf;
import com.zalvovan.talk.nano.ChatReq;
import com.zalvovan.talk.nano.CreateRoomNtf;
import com.zalvovan.talk.nano.CreateRoomReq;
import com.zalvovan.talk.nano.CreateRoomRes;
import com.zalvovan.talk.nano.InviteNtf;
import com.zalvovan.talk.nano.InviteReq;
import com.zalvovan.talk.nano.JoinChannelReq;
import com.zalvovan.talk.nano.JoinRoomReq;
import com.zalvovan.talk.nano.LeaveChannelReq;
import com.zalvovan.talk.nano.LeaveRoomReq;
import com.zalvovan.talk.nano.Message;
import com.zalvovan.talk.nano.ModifyRoomInfoReq;
import com.zalvovan.talk.nano.ModifyUserReq;
import com.zalvovan.talk.nano.RespondInvitationNtf;
import com.zalvovan.talk.nano.RespondInvitationReq;
import com.zalvovan.talk.nano.RoomID;
import com.zalvovan.talk.nano.RoomInfo;
import com.zalvovan.talk.nano.SignOutReq;
import com.zalvovan.talk.nano.UserInfo;
import com.zalvovan.talk.nano.WorldChatNtf;
import com.zalvovan.talk.nano.WorldChatReq;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The talk jobs through the public fronts, against the talk server stand-in, with a second
 * player's device on the other side. Listener events arrive on the main looper, which the test
 * runs; channel events are kept as 100 + event, world events as 200 + event, the session's
 * CONNECTED as -1.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkJobsTest {
    /**
     * Added to ChannelTalk and WorldTalk event numbers so all three fronts share the events list
     * without key clashes; session events use negative keys.
     */
    private static final int CHANNEL = 100;
    private static final int WORLD = 200;

    /**
     * Appended to by listeners while TestSupport.await runs the main looper, and searched and
     * trimmed by take().
     */
    private final List<Map.Entry<Integer, Map<String, Object>>> events = new ArrayList<>();
    private SecondDevice second;
    private String playerID;

    @Before
    public void connect() throws Exception {
        GameServer.start();
        TalkServer.start();
        ActivityManager.getInstance().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        SessionImpl session = SessionImpl.getInstance();
        // The talk store opened on this test's context, as at a start.
        TalkManager.getInstance().onCreatedSession();
        TestSupport.await(() -> session.getGameToken() != null);
        // Waits until the TCP session settles in state 3, which the tests need, or in state 0,
        // handled below.
        TCPSessionManager tcp = TCPSessionManager.getInstance();
        TestSupport.await(() -> tcp.getSessionState() == 3 || tcp.getSessionState() == 0);
        if (tcp.getSessionState() == 0) {
            // It failed while no talk server ran (an earlier test's start): sign in again.
            session.onInitialized();
            TestSupport.await(() -> tcp.getSessionState() == 3);
        }
        // The app's own player ID, used to put the app into rooms the second player creates.
        playerID = session.getPlayerID();
        TalkSession.setTalkSessionListener((event, params) -> {
            if (event == TalkSession.TalkSessionListener.CONNECTED) {
                // Negated so a session event never shares a key with a room event.
                events.add(new SimpleEntry<>(-event, params));
            }
        });
        // Only a return of 1 is followed by a CONNECTED event to wait for; any other return waits
        // for nothing.
        if (TalkSession.execute(TalkSession.Action.CONNECT, null) == 1) {
            ok(take(-TalkSession.TalkSessionListener.CONNECTED));
        }
        // Installed after CONNECTED is taken, so the list holds nothing from connecting when a
        // test begins.
        Talk.setTalkListener((event, params) -> events.add(new SimpleEntry<>(event, params)));
        ChannelTalk.setChannelTalkListener((event, params) -> events.add(new SimpleEntry<>(CHANNEL + event, params)));
        WorldTalk.setWorldTalkListener((event, params) -> events.add(new SimpleEntry<>(WORLD + event, params)));
        // Created last, once every listener is set, so the events its sign-in causes are kept.
        second = new SecondDevice();
    }

    @After
    public void close() throws Exception {
        // Null when connect failed before reaching it.
        if (second != null) {
            second.close();
        }
    }

    /**
     * Room A is the app's: created with the second player, modified, listed; the second player
     * leaves and comes back by the app's invitation. Room B is the second player's, with the app
     * put in it: the app leaves, declines an invitation back, then joins.
     */
    @Test
    public void roomsAreCreatedModifiedListedLeftJoinedAndInvitedTo() throws Exception {
        TalkRoom room = new TalkRoom();
        room.setRoomName("party");
        room.setRoomType(Talk.RoomType.PARTY);
        // execute returns 1 here, and the room itself arrives later with the CREATED event.
        assertEquals(1, Talk.execute(Action.CREATE, map("talkRoom", room, "talkUserList", users(second.playerID))));
        // ok() asserts success before the room is read from the payload.
        TalkRoom created = (TalkRoom) ok(take(TalkListener.CREATED)).get("talkRoom");
        TalkRoomID a = created.getTalkRoomID();
        // Two members: the app and the invited second player, who hears of the room as message
        // 2002 with the same tag.
        assertEquals(2, created.getJoinedMemberList().size());
        assertEquals(a.getRoomTag(), CreateRoomNtf.parseFrom(second.take(2002).payload).roomInfo.roomId.roomTag);

        assertEquals(1, Talk.execute(Action.MODIFY_TALK_ROOM, map("talkRoomID", a, "roomName", "party 2")));
        assertEquals("party 2", ((TalkRoom) ok(take(TalkListener.MODIFIED_TALK_ROOM)).get("talkRoom")).getRoomName());
        // The second device's notice of the change is taken so it does not linger in its list.
        second.take(3022);
        assertEquals(1, Talk.execute(Action.MODIFY_TALK_ROOM_MY_INFO, map("talkRoomID", a, "receivePush", true)));
        // The room answered for MY_INFO carries the app's own receivePush as set.
        assertTrue(((TalkRoom) ok(take(TalkListener.MODIFIED_TALK_ROOM_MY_INFO)).get("talkRoom")).getMyInfo().isReceivePush());

        assertEquals(1, Talk.execute(Action.REQUEST_JOINED_TALK_ROOM_IDS, map("roomType", Talk.RoomType.PARTY)));
        // The joined PARTY room IDs must include room A.
        assertTrue(tags(ok(take(TalkListener.RESPONSE_JOINED_TALK_ROOM_IDS)).get("talkRoomIDList")).contains(a.getRoomTag()));
        // needMyInfo asks for the app's own settings along with the room, so receivePush can be
        // checked on the details.
        assertEquals(1, Talk.execute(Action.REQUEST_TALK_ROOMS, map("talkRoomIDList", Collections.singletonList(a), "needMyInfo", true)));
        TalkRoom details = ((List<TalkRoom>) ok(take(TalkListener.RESPONSE_TALK_ROOMS)).get("talkRoomList")).get(0);
        assertEquals("party 2", details.getRoomName());
        assertTrue(details.getMyInfo().isReceivePush());

        LeaveRoomReq leave = new LeaveRoomReq();
        leave.roomId = roomId(a.getRoomTag());
        // The second player leaves room A by message 2020; the app hears it with reason 0 and that
        // player's ID.
        second.send(2020, leave);
        Map<String, Object> left = take(TalkListener.RECEIVED_LEAVED);
        assertEquals(0, left.get("reason"));
        assertEquals(second.playerID, ((TalkUser) left.get("talkUser")).getPlayerID());

        assertEquals(1, Talk.execute(Action.INVITE, map("talkRoomID", a, "talkUserList", users(second.playerID),
                "talkMessage", message("come back"))));
        // The INVITED answer must succeed with an empty talkUserList.
        assertTrue(((List<?>) ok(take(TalkListener.INVITED)).get("talkUserList")).isEmpty());
        // The second device's copy of the invitation carries the payload come back.
        InviteNtf invited = InviteNtf.parseFrom(second.take(7002).payload);
        assertEquals("come back", invited.message.payload);
        // The second player accepts by naming the inviter as the user carried in the invitation,
        // sent as 7010.
        RespondInvitationReq accept = new RespondInvitationReq();
        accept.inviter = invited.message.user;
        accept.accept = true;
        second.send(7010, accept);
        // Accepting puts the second player back, giving two members, and the app also hears the
        // acceptance.
        assertEquals(2, ((TalkRoom) take(TalkListener.RECEIVED_JOINED).get("talkRoom")).getJoinedMemberList().size());
        assertEquals(true, take(TalkListener.RECEIVED_INVITE_RESPOND).get("accept"));

        // Room B: the second player creates it with the app as its only listed user, so the app
        // hears RECEIVED_CREATED.
        CreateRoomReq create = new CreateRoomReq();
        create.roomInfo = new RoomInfo();
        create.user = new UserInfo[] {SecondDevice.user(playerID)};
        second.send(2000, create);
        TalkRoomID b = ((TalkRoom) take(TalkListener.RECEIVED_CREATED).get("talkRoom")).getTalkRoomID();
        // Only roomId and extraData are set; the app must hear the new extraData.
        ModifyRoomInfoReq modify = new ModifyRoomInfoReq();
        modify.roomInfo = new RoomInfo();
        modify.roomInfo.roomId = roomId(b.getRoomTag());
        modify.roomInfo.extraData = "lv 10+";
        second.send(3020, modify);
        assertEquals("lv 10+", ((TalkRoom) take(TalkListener.RECEIVED_MODIFIED_TALK_ROOM).get("talkRoom")).getExtraData());

        // The app leaves room B, and the second device hears that as 2022.
        assertEquals(1, Talk.execute(Action.LEAVE, map("talkRoomID", b)));
        assertEquals(b.getRoomTag(), ((TalkRoomID) ok(take(TalkListener.LEAVED)).get("talkRoomID")).getRoomTag());
        second.take(2022);
        InviteReq invite = new InviteReq();
        invite.roomId = roomId(b.getRoomTag());
        invite.user = new UserInfo[] {SecondDevice.user(playerID)};
        invite.message = new Message();
        // An invitation with an empty message reaches the app as a TalkMessage of type INVITATION.
        second.send(7000, invite);
        TalkMessage invitation = (TalkMessage) take(TalkListener.RECEIVED_INVITE).get("talkMessage");
        assertEquals(Talk.TalkMessage.MessageType.INVITATION, invitation.getMessageType());
        // The app declines by returning the inviting user; the second device sees accept false in
        // 7012.
        assertEquals(1, Talk.execute(Action.INVITE_RESPOND, map("talkUser", invitation.getUser(), "accept", false)));
        ok(take(TalkListener.INVITE_RESPONDED));
        assertFalse(RespondInvitationNtf.parseFrom(second.take(7012).payload).accept);

        // After declining, the app can still join room B directly, making two members again.
        assertEquals(1, Talk.execute(Action.JOIN, map("talkRoomID", b)));
        assertEquals(2, ((TalkRoom) ok(take(TalkListener.JOINED)).get("talkRoom")).getJoinedMemberList().size());
        second.take(2012);
    }

    /**
     * Sent and received room messages, read back from the server and then from the local store
     * both ways (local reads carry no session ids), searched, an operator notice, and a spam
     * policy whose window is full.
     */
    @Test
    public void messagesAreSentReceivedReadSearchedAndLimited() throws Exception {
        TalkRoomID room = createRoomWithSecond();
        // The returned sequence must come back in the SENT event, and the first message in the
        // room gets index 1.
        int sequence = Talk.execute(Action.SEND_MESSAGE, map("talkRoomID", room, "talkMessage", message("hello")));
        Map<String, Object> sent = ok(take(TalkListener.SENT));
        assertEquals(sequence, sent.get("sequence"));
        assertEquals(1, ((TalkMessage) sent.get("talkMessage")).getIndex());
        assertEquals("hello", ChatNtf.parseFrom(second.take(4002).payload).message.payload);
        // A chat from the second player reaches the app with its payload and sender.
        second.send(4000, chat(room.getRoomTag(), "hi"));
        TalkMessage received = (TalkMessage) take(TalkListener.RECEIVED_TALK_MESSAGE).get("talkMessage");
        assertEquals("hi", received.getPayload());
        assertEquals(second.playerID, received.getUser().getPlayerID());

        // With no index given the page comes from the server, newest first, and its users carry
        // session IDs.
        assertEquals(1, Talk.execute(Action.REQUEST_TALK_MESSAGES, map("talkRoomID", room)));
        List<TalkMessage> fromServer = messages(take(TalkListener.RESPONSE_TALK_MESSAGES));
        assertEquals("[hi, hello]", payloads(fromServer));
        assertFalse(fromServer.get(0).getUser().getSessionIDList().isEmpty());
        // Backward from index 2 for two messages is answered from the local store, so the users
        // have no session IDs.
        Talk.execute(Action.REQUEST_TALK_MESSAGES, map("talkRoomID", room, "index", 2L, "count", 2));
        List<TalkMessage> backward = messages(take(TalkListener.RESPONSE_TALK_MESSAGES));
        assertEquals("[hi, hello]", payloads(backward));
        assertTrue(backward.get(0).getUser().getSessionIDList().isEmpty());
        // forwardOrder reverses the page: from index 1 upward.
        Talk.execute(Action.REQUEST_TALK_MESSAGES, map("talkRoomID", room, "index", 1L, "count", 2, "forwardOrder", true));
        assertEquals("[hello, hi]", payloads(messages(take(TalkListener.RESPONSE_TALK_MESSAGES))));

        // Searching from index 2 for hello finds only the app's message.
        assertEquals(1, Talk.execute(Action.SEARCH_MESSAGES, map("talkRoomID", room, "keyword", "hello", "index", 2L)));
        assertEquals("[hello]", payloads(messages(take(TalkListener.SEARCHED_MESSAGES))));
        // Not valid full-text syntax: answered as an error.
        Talk.execute(Action.SEARCH_MESSAGES, map("talkRoomID", room, "keyword", "\"hello", "index", 2L));
        assertEquals(65538, ((Result) take(TalkListener.SEARCHED_MESSAGES).get("result")).getCode());

        // A notice pushed by the server reaches the app as a GAME notice.
        TalkServer.start().pushNotice("maintenance at 10");
        Map<String, Object> notice = take(TalkListener.RECEIVED_NOTICE_MESSAGE);
        assertEquals("maintenance at 10", ((TalkMessage) notice.get("talkMessage")).getPayload());
        assertEquals(Talk.NoticeType.GAME, notice.get("noticeType"));

        // Policy 91 is built as (91, 60, 1) and applied to this room by its tag.
        Map<Integer, Map<String, Object>> configured = new HashMap<>();
        TalkConfiguration.setTalkConfigurationListener((event, params) -> configured.put(event, params));
        TalkConfiguration.execute(TalkConfiguration.Action.SET_SPAM_POLICIES,
                map("spamPolicyList", Collections.singletonList(new SpamPolicy(91, 60, 1))));
        TalkConfiguration.execute(TalkConfiguration.Action.APPLY_SPAM_POLICY_TO_ROOM,
                map("roomTagMapOfTalk", Collections.singletonMap(room.getRoomTag(), 91)));
        // Waits for the APPLY answer, kept under action 4, before sending.
        TestSupport.await(() -> configured.containsKey(4));
        // The first message fits the policy and returns a positive sequence; the second, inside
        // the same window, is refused with -7.
        assertTrue(Talk.execute(Action.SEND_MESSAGE, map("talkRoomID", room, "talkMessage", message("one"))) > 0);
        assertEquals(-7, Talk.execute(Action.SEND_MESSAGE, map("talkRoomID", room, "talkMessage", message("two"))));
        // Only the first message yields a SENT event.
        ok(take(TalkListener.SENT));
    }

    /**
     * A page read from the local store with its start missing (the messages sent before the app
     * joined) fetches only the missing part from the server, then answers the whole page from the
     * store, in both directions.
     */
    @Test
    public void localPageWithAGapFetchesTheGapFromTheServer() throws Exception {
        // m1 and m2 reach the room before the app joins, so the local store lacks them; the app's
        // join becomes message 3 with an empty payload.
        TalkRoomID room = joinSecondsRoomAfter("m1", "m2");
        String tag = room.getRoomTag();
        second.send(4000, chat(tag, "m4"));
        second.send(4000, chat(tag, "m5"));
        // Both notifications are taken so m4 and m5 have reached the app before any page is asked
        // for.
        take(TalkListener.RECEIVED_TALK_MESSAGE);
        take(TalkListener.RECEIVED_TALK_MESSAGE);

        // Forward from 2 for four: m2 must be fetched from the server, the join shows as an empty
        // payload, then m4 and m5.
        Talk.execute(Action.REQUEST_TALK_MESSAGES, map("talkRoomID", room, "index", 2L, "count", 4, "forwardOrder", true));
        assertEquals("[m2, , m4, m5]", payloads(messages(take(TalkListener.RESPONSE_TALK_MESSAGES))));
        // Backward from 5 for five needs m1 and m2, both sent before the join.
        Talk.execute(Action.REQUEST_TALK_MESSAGES, map("talkRoomID", room, "index", 5L, "count", 5));
        List<TalkMessage> page = messages(take(TalkListener.RESPONSE_TALK_MESSAGES));
        assertEquals("[m5, m4, , m2, m1]", payloads(page));
        assertEquals(Talk.TalkMessage.MessageType.JOIN, page.get(2).getMessageType());
    }

    /**
     * A page of a room whose messages were all sent before the app joined (no local table yet)
     * comes from the server as asked.
     */
    @Test
    public void pageOfARoomNotStoredLocallyComesFromTheServer() throws Exception {
        // More than the server's default page of 10, so a page asked for as 0, 0 would miss m2.
        TalkRoomID room = joinSecondsRoomAfter("m1", "m2", "m3", "m4", "m5", "m6", "m7", "m8", "m9", "m10", "m11", "m12");

        // Index 2 backward for two must give exactly m2 then m1, not a default page of the newest
        // messages.
        Talk.execute(Action.REQUEST_TALK_MESSAGES, map("talkRoomID", room, "index", 2L, "count", 2));
        assertEquals("[m2, m1]", payloads(messages(take(TalkListener.RESPONSE_TALK_MESSAGES))));
    }

    /**
     * A store left at another version (an older app installed over it) is emptied at the next
     * start, and pages then come from the server.
     */
    @Test
    public void storeOfAnotherVersionIsRebuiltAtTheNextStart() throws Exception {
        TalkRoomID room = createRoomWithSecond();
        Talk.execute(Action.SEND_MESSAGE, map("talkRoomID", room, "talkMessage", message("hello")));
        ok(take(TalkListener.SENT));
        // Read from the store once the message is in it.
        Talk.execute(Action.REQUEST_TALK_MESSAGES, map("talkRoomID", room, "index", 1L, "count", 1));
        assertEquals("[hello]", payloads(messages(take(TalkListener.RESPONSE_TALK_MESSAGES))));
        // The talk store's file is named from the game code; setting its user version to 2 marks
        // it as another version.
        File file = ActivityManager.getInstance().getApplicationContext()
                .getDatabasePath("Zalvovan.Talk_" + Configuration.getGameCode() + ".db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.setVersion(2);
        db.close();

        // Opening the store again, as at a start, must rebuild it, and the same page must still
        // come back with the same payload.
        TalkManager.getInstance().onCreatedSession();
        Talk.execute(Action.REQUEST_TALK_MESSAGES, map("talkRoomID", room, "index", 1L, "count", 1));
        assertEquals("[hello]", payloads(messages(take(TalkListener.RESPONSE_TALK_MESSAGES))));
    }

    /**
     * Join, send to the channel and to the channel set, receive from the set, list, leave.
     */
    @Test
    public void channelTalkJoinsSendsReceivesListsAndLeaves() throws Exception {
        ChannelTalkRoomID lobby1 = new ChannelTalkRoomID();
        lobby1.setWorldID("w1");
        lobby1.setRoomTag("lobby");
        lobby1.setChannelNumber(1);
        // The second player joins lobby channel 1 of world w1 first, so it receives what the app
        // sends there.
        second.send(5000, joinChannel(1));
        second.take(5001);
        assertEquals(1, ChannelTalk.execute(ChannelTalk.Action.JOIN, map("channelTalkRoomID", lobby1)));
        // The JOINED event echoes channel number 1.
        assertEquals(1, ((ChannelTalkRoomID) ok(take(CHANNEL + ChannelTalkListener.JOINED)).get("channelTalkRoomID")).getChannelNumber());

        int sequence = ChannelTalk.execute(ChannelTalk.Action.SEND_MESSAGE, map("channelTalkRoomID", lobby1, "talkMessage", message("to lobby 1")));
        assertEquals(sequence, ok(take(CHANNEL + ChannelTalkListener.SENT)).get("sequence"));
        assertEquals("to lobby 1", ChannelChatNtf.parseFrom(second.take(5022).payload).message.payload);

        // The second player moves from channel 1 to channel 2 by leaving, then joining.
        LeaveChannelReq leave = new LeaveChannelReq();
        leave.channelId = joinChannel(1).channelId;
        second.send(5010, leave);
        second.send(5000, joinChannel(2));
        second.take(5001);
        // toChannelSet sends to the lobby's whole channel set; the second player in channel 2 gets
        // it marked as such, naming channel 1.
        ChannelTalk.execute(ChannelTalk.Action.SEND_MESSAGE, map("channelTalkRoomID", lobby1,
                "talkMessage", message("to every lobby"), "toChannelSet", true));
        assertEquals(true, ok(take(CHANNEL + ChannelTalkListener.SENT)).get("toChannelSet"));
        ChannelChatNtf toSet = ChannelChatNtf.parseFrom(second.take(5022).payload);
        assertTrue(toSet.toChannelSet);
        assertEquals(1, toSet.channelId.channelNo);

        ChannelChatReq fromLobby2 = new ChannelChatReq();
        fromLobby2.channelId = joinChannel(2).channelId;
        fromLobby2.message = new Message();
        fromLobby2.message.payload = "from lobby 2";
        fromLobby2.toChannelSet = true;
        // In reverse, a set message from channel 2 reaches the app in channel 1, and the event
        // reports channel 2.
        second.send(5020, fromLobby2);
        Map<String, Object> received = take(CHANNEL + ChannelTalkListener.RECEIVED_TALK_MESSAGE);
        assertEquals("from lobby 2", ((TalkMessage) received.get("talkMessage")).getPayload());
        assertEquals(2, ((ChannelTalkRoomID) received.get("channelTalkRoomID")).getChannelNumber());

        assertEquals(1, ChannelTalk.execute(ChannelTalk.Action.REQUEST_JOINED_CHANNEL_TALK_ROOMS, null));
        // The lobby is listed as joined before the app leaves it; the LEAVED event names world w1.
        List<ChannelTalkRoomID> joined = (List<ChannelTalkRoomID>) ok(take(CHANNEL + ChannelTalkListener.RESPONSE_JOINED_CHANNEL_TALK_ROOMS)).get("channelTalkRoomIDList");
        assertEquals("lobby", joined.get(0).getRoomTag());
        assertEquals(1, ChannelTalk.execute(ChannelTalk.Action.LEAVE, map("channelTalkRoomID", lobby1)));
        assertEquals("w1", ((ChannelTalkRoomID) ok(take(CHANNEL + ChannelTalkListener.LEAVED)).get("channelTalkRoomID")).getWorldID());
    }

    /**
     * The world message reaches the second player; the server sends the app its own copy too,
     * which the app drops, so the only message the app receives is the second player's.
     */
    @Test
    public void worldTalkReachesOthersButNotTheSender() throws Exception {
        // WorldTalk needs no room: the second player gets the message as 8012.
        int sequence = WorldTalk.execute(WorldTalk.Action.SEND_MESSAGE, map("talkMessage", message("hello world")));
        assertEquals(sequence, ok(take(WORLD + WorldTalkListener.SENT)).get("sequence"));
        assertEquals("hello world", WorldChatNtf.parseFrom(second.take(8012).payload).message.payload);

        WorldChatReq chat = new WorldChatReq();
        chat.message = new Message();
        chat.message.payload = "hi all";
        second.send(8010, chat);
        assertEquals("hi all", ((TalkMessage) take(WORLD + WorldTalkListener.RECEIVED_TALK_MESSAGE).get("talkMessage")).getPayload());
        // With SENT and the second player's message taken, nothing else may remain, so the app's
        // own copy produced no event.
        assertTrue(events.isEmpty());
    }

    /**
     * An empty roomTag, a message over 4000 characters and a missing talkRoomID are refused before
     * anything is sent: the next message sent is the first thing either side hears.
     */
    @Test
    public void wrongInputsReturnTheirCodeAndSendNothing() throws Exception {
        // Each refusal is its own negative code returned by execute, with no listener event.
        assertEquals(-2, Talk.execute(Action.JOIN, map("talkRoomID", new TalkRoomID())));
        assertEquals(-3, WorldTalk.execute(WorldTalk.Action.SEND_MESSAGE,
                map("talkMessage", message(String.join("", Collections.nCopies(4001, "a"))))));
        assertEquals(-1, Talk.execute(Action.SEND_MESSAGE, map("talkMessage", message("no room"))));

        // A valid message sent afterwards must be the first and only 8012 the second device
        // receives, and the app's list must stay empty.
        WorldTalk.execute(WorldTalk.Action.SEND_MESSAGE, map("talkMessage", message("after")));
        ok(take(WORLD + WorldTalkListener.SENT));
        assertEquals("after", WorldChatNtf.parseFrom(second.take(8012).payload).message.payload);
        assertFalse(second.has(8012));
        assertTrue(events.isEmpty());
    }

    /**
     * Another device of the app's own player signs in to talk, modifies its user and signs out;
     * the app hears each. Afterwards the app signs in again, as that sign-in issued a new token.
     */
    @Test
    public void samePlayersOtherDeviceIsHeardSigningInModifyingAndSigningOut() throws Exception {
        TalkSession.removeTalkSessionListener();
        // Replaces the CONNECTED-only listener with one that keeps every session event under its
        // negated number.
        TalkSession.setTalkSessionListener((event, params) -> events.add(new SimpleEntry<>(-event, params)));
        try (SecondDevice own = new SecondDevice(playerID)) {
            // The other device's sign-in reaches the app as RECEIVED_CONNECTED carrying that
            // device's session ID.
            assertEquals(own.sid, take(-TalkSession.TalkSessionListener.RECEIVED_CONNECTED).get("sessionID"));
            ModifyUserReq modify = new ModifyUserReq();
            modify.userInfo = SecondDevice.user(playerID);
            modify.userInfo.extraData = "lv 9";
            // 1020 modifies the player's user; the app must hear the new extraData.
            own.send(1020, modify);
            TalkUser modified = (TalkUser) take(-TalkSession.TalkSessionListener.RECEIVED_MODIFIED_USER).get("talkUser");
            assertEquals("lv 9", modified.getExtraData());
            // 1011 signs the other device out, reported to the app with its session ID.
            own.send(1011, new SignOutReq());
            assertEquals(own.sid, take(-TalkSession.TalkSessionListener.RECEIVED_DISCONNECTED).get("sessionID"));
        }
        SessionImpl session = SessionImpl.getInstance();
        String gameToken = session.getGameToken();
        // Waits for a new game token, which shows the app's own sign-in has completed.
        session.onInitialized();
        TestSupport.await(() -> !gameToken.equals(session.getGameToken()));
    }

    /**
     * A listed word in a sent message comes back masked with the filter on (the default) and as
     * it was with the filter off.
     */
    @Test
    public void prohibitedWordsAreMaskedOnlyWithTheFilterOn() throws Exception {
        TalkRoomID room = createRoomWithSecond();
        Talk.execute(Action.SEND_MESSAGE, map("talkRoomID", room, "talkMessage", message("what the hell")));
        // With the filter at its default, the listed word comes back as four asterisks in the SENT
        // message.
        assertEquals("what the ****", ((TalkMessage) ok(take(TalkListener.SENT)).get("talkMessage")).getPayload());
        Talk.execute(Action.SEND_MESSAGE, map("talkRoomID", room, "talkMessage", message("what the hell"),
                "isProhibitedWordsFilter", false));
        // Turning isProhibitedWordsFilter off returns the word unmasked.
        assertEquals("what the hell", ((TalkMessage) ok(take(TalkListener.SENT)).get("talkMessage")).getPayload());
    }

    /**
     * Each front's listener is removed once: a second remove answers false, and removing one
     * front's listener leaves the others'.
     */
    @Test
    public void everyFrontRemovesItsOwnListenerOnce() {
        // Setting a null listener returns false, while setting real listeners returns true.
        assertFalse(Talk.setTalkListener(null));
        assertTrue(TalkConfiguration.setTalkConfigurationListener((event, params) -> { }));
        assertTrue(TalkContent.setTalkContentListener((event, params) -> { }));
        // Each remove answers true once and false after, front by front, so removing one front's
        // listener leaves the others.
        assertTrue(TalkContent.removeTalkContentListener());
        assertFalse(TalkContent.removeTalkContentListener());
        assertTrue(TalkConfiguration.removeTalkConfigurationListener());
        assertFalse(TalkConfiguration.removeTalkConfigurationListener());
        assertTrue(Talk.removeTalkListener());
        assertFalse(Talk.removeTalkListener());
        assertTrue(ChannelTalk.removeChannelTalkListener());
        assertFalse(ChannelTalk.removeChannelTalkListener());
        assertTrue(WorldTalk.removeWorldTalkListener());
        assertFalse(WorldTalk.removeWorldTalkListener());
        assertTrue(TalkSession.removeTalkSessionListener());
        assertFalse(TalkSession.removeTalkSessionListener());
    }

    /**
     * Creates an unnamed room with the second player and takes the second device's 2002 notice so
     * its list stays clean.
     */
    private TalkRoomID createRoomWithSecond() throws Exception {
        Talk.execute(Action.CREATE, map("talkRoom", new TalkRoom(), "talkUserList", users(second.playerID)));
        second.take(2002);
        return ((TalkRoom) ok(take(TalkListener.CREATED)).get("talkRoom")).getTalkRoomID();
    }

    /**
     * The second player creates a room alone and sends payloads to it; then the app joins.
     */
    private TalkRoomID joinSecondsRoomAfter(String... payloads) throws Exception {
        CreateRoomReq create = new CreateRoomReq();
        create.roomInfo = new RoomInfo();
        second.send(2000, create);
        TalkRoomID room = new TalkRoomID();
        room.setRoomTag(CreateRoomRes.parseFrom(second.take(2001).payload).roomInfo.roomId.roomTag);
        for (String payload : payloads) {
            // Each chat waits for its 4001 reply, so the messages are stored in order before the
            // next is sent.
            second.send(4000, chat(room.getRoomTag(), payload));
            second.take(4001);
        }
        // The app joins only once every payload has been answered.
        Talk.execute(Action.JOIN, map("talkRoomID", room));
        ok(take(TalkListener.JOINED));
        return room;
    }

    /**
     * Waits for the first kept event of that number and takes it.
     */
    private Map<String, Object> take(int event) {
        // TestSupport.await keeps the main looper running, so listener events arrive while it
        // waits; the earliest matching entry is returned.
        TestSupport.await(() -> find(event) != null);
        Map.Entry<Integer, Map<String, Object>> entry = find(event);
        // Removing the taken entry lets a later take of the same key find the next event.
        events.remove(entry);
        return entry.getValue();
    }

    private Map.Entry<Integer, Map<String, Object>> find(int event) {
        for (Map.Entry<Integer, Map<String, Object>> entry : events) {
            // getKey() is an Integer compared with an int, so it unboxes and compares values.
            if (entry.getKey() == event) {
                return entry;
            }
        }
        return null;
    }

    private static Map<String, Object> ok(Map<String, Object> params) {
        // The Result's string is the assertion message, so a failed request prints its Result.
        assertTrue(String.valueOf(params.get("result")), ((Result) params.get("result")).isSuccess());
        return params;
    }

    /**
     * Takes alternating String keys and values; an odd count fails with an index error, and a
     * non-String key with a class cast.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * A one-user list naming only the player ID.
     */
    private static List<TalkUser> users(String playerID) {
        TalkUser user = new TalkUser();
        user.setPlayerID(playerID);
        return Collections.singletonList(user);
    }

    private static TalkMessage message(String payload) {
        TalkMessage message = new TalkMessage();
        message.setPayload(payload);
        return message;
    }

    /**
     * Checks success first, then returns the page's messages.
     */
    private static List<TalkMessage> messages(Map<String, Object> params) {
        return (List<TalkMessage>) ok(params).get("talkMessageList");
    }

    /**
     * Payloads in list form, such as [m2, , m4, m5]: an empty payload leaves nothing between its
     * commas.
     */
    private static String payloads(List<TalkMessage> messages) {
        List<String> payloads = new ArrayList<>();
        for (TalkMessage message : messages) {
            payloads.add(message.getPayload());
        }
        return payloads.toString();
    }

    private static List<String> tags(Object talkRoomIDList) {
        List<String> tags = new ArrayList<>();
        for (TalkRoomID id : (List<TalkRoomID>) talkRoomIDList) {
            tags.add(id.getRoomTag());
        }
        return tags;
    }

    /**
     * A nano RoomID naming a room by tag alone, as the second device's requests use.
     */
    private static RoomID roomId(String tag) {
        RoomID roomId = new RoomID();
        roomId.roomTag = tag;
        return roomId;
    }

    /**
     * A room chat request, sent by the second device as message 4000.
     */
    private static ChatReq chat(String tag, String payload) {
        ChatReq chat = new ChatReq();
        chat.roomId = roomId(tag);
        chat.message = new Message();
        chat.message.payload = payload;
        return chat;
    }

    /**
     * A channel number in world w1's lobby, addressed the same way the app's ChannelTalkRoomID
     * names it.
     */
    private static JoinChannelReq joinChannel(int number) {
        JoinChannelReq join = new JoinChannelReq();
        join.channelId = new ChannelID();
        join.channelId.worldId = "w1";
        join.channelId.channelName = "lobby";
        join.channelId.channelNo = number;
        return join;
    }
}
