package com.zalvovan;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalvovan.talk.TalkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points delegate to the TalkManager singleton and log each call and its result. The
 * nested classes convert to and from JSON objects whose keys use names such as "RoomTag",
 * "TalkUser" and "JoinedMemberList".
 */
public class Talk {
	private static final String TAG = "com.zalvovan.Talk";

	/*==============================================================================================
	 * Talk interfaces
	 *============================================================================================*/

	/**
	 * Talk을 사용하기 위한 event 리스너.
	 *
	 * 해당 리스너는 {@link #setTalkListener(TalkListener)}를 호출하여 리스너를 등록하면
	 * 호출된다.
	 * 각종 이벤트가 발생할 때 호출되며, onReceived()에서 eventType에 따라 해당 event를 분기하여
	 * 처리하면 된다.
	 */
	public interface TalkListener {
		/** 대화방 생성이벤트 */
		int CREATED = 1;
		/** 대화방 생성 수신이벤트 */
		int RECEIVED_CREATED = 2;
		/** 대화방 입장이벤트 */
		int JOINED = 3;
		/** 대화방 입장 수신이벤트 */
		int RECEIVED_JOINED = 4;
		/** 대화방 퇴장이벤트 */
		int LEAVED = 5;
		/** 대화방 퇴장 수신이벤트 */
		int RECEIVED_LEAVED = 6;
		/** 메시지 송신이벤트 */
		int SENT = 7;
		/** 메시지 수신이벤트 */
		int RECEIVED_TALK_MESSAGE = 8;
		/** 공지 메시지 수신이벤트 */
		int RECEIVED_NOTICE_MESSAGE = 9;
		/** 참여 중인 대화방 아이디 목록 응답이벤트 */
		int RESPONSE_JOINED_TALK_ROOM_IDS = 10;
		/** 대화방목록 이벤트 */
		int RESPONSE_TALK_ROOMS = 11;
		/** 대화방 메시지 목록 이벤트 */
		int RESPONSE_TALK_MESSAGES = 12;
		/** 대화방 수정이벤트 */
		int MODIFIED_TALK_ROOM = 13;
		/** 대화방 수신 수정이벤트 */
		int RECEIVED_MODIFIED_TALK_ROOM = 14;
		/** 대화방 내정보 수정이벤트 */
		int MODIFIED_TALK_ROOM_MY_INFO = 15;
		/** 대화방 맴버 초대이벤트 */
		int INVITED = 16;
		/** 대화방 수신 맴버 초대이벤트 */
		int RECEIVED_INVITE = 17;
		/** 대화방 맴버초대응답이벤트 */
		int INVITE_RESPONDED = 18;
		/** 대화방 수신 맴버초대응답이벤트 */
		int RECEIVED_INVITE_RESPOND = 19;
		/** 대화내용 검색 이벤트 */
		int SEARCHED_MESSAGES = 20;

		/**
		 * talk listener.
		 * @param event event type
		 * @param params event에 따라 전달되는 parameter map.
		 */
		void onReceived(int event, Map<String, Object> params);
	}


	/**
	 * Registers the listener with TalkManager and returns its boolean result unchanged. Events
	 * then arrive through onReceived with the TalkListener codes.
	 */
	public static boolean setTalkListener(TalkListener listener) {
		Log.APICalled("boolean Talk.setChannelTalkListener()",
				"Parameters\n" +
						"listener : " + listener);
		boolean result = TalkManager.getInstance().setTalkListener(listener);
		Log.d(TAG, "result : " + result);
		Log.APIReturn("boolean Talk.setChannelTalkListener()", "result : " + result);
		return result;
	}

	/**
	 * Talk 이벤트 리스너를 해제합니다.
	 *
	 * @return 리스너 해제 성공 여부
	 */
	public static boolean removeTalkListener() {
		Log.APICalled("boolean Talk.removeTalkListener()", null);
		// Returns TalkManager's result unchanged.
		boolean result = TalkManager.getInstance().removeTalkListener();
		Log.d(TAG, "result : " + result);
		Log.APIReturn("boolean Talk.removeTalkListener()", "result : " + result);
		return result;
	}

	/**
	 * execute 요청 타입.
	 */
	public interface Action {
		/** 대화방 생성 */
		int CREATE = 1;
		/** 대화방 입장 */
		int JOIN = 3;
		/** 대화방 퇴장 */
		int LEAVE = 5;
		/** 메시지 전송 */
		int SEND_MESSAGE = 7;
		/** 참여 중인 대화방 아이디 목록 */
		int REQUEST_JOINED_TALK_ROOM_IDS = 10;
		/** 대화방 목록 */
		int REQUEST_TALK_ROOMS = 11;
		/** 대화방의 메시지 목록 */
		int REQUEST_TALK_MESSAGES = 12;
		/** 대화방 정보 수정 */
		int MODIFY_TALK_ROOM = 13;
		/** 대화방 내 정보 수정 */
		int MODIFY_TALK_ROOM_MY_INFO = 15;
		/** 맴버 초대 */
		int INVITE = 16;
		/** 맴버 초대 응답 */
		int INVITE_RESPOND = 18;
		/** 대화 내용 검색 */
		int SEARCH_MESSAGES = 20;
	}

	/**
	 * Talk에 대해 요청을 실행.
	 * 비동기로 동작하며 talk 동작에 대한 결과를 확인하려면
	 * {@link #setTalkListener(TalkListener)}로 리스너를 등록하고, 다양한 결과는
	 * 리스너의 {@link TalkListener#onReceived(int, Map)}를 통해 전달된다.
	 *
	 * @param action       동작 타입 {@link Action}의 값이 전달된다.
	 * @param params	    요청에 대한 파라미터이며, talk 동작에 대한 요청 변수가 전달된다.
	 * @return action result
	 */
	public static int execute(int action, Map<String, Object> params) {
		// The whole params map, through its toString, goes into both the API log and the debug
		// log.
		String parameters = "Parameters\n" +
				"action : " + action + ", map : " + params;
		Log.APICalled("int Talk.execute", parameters);
		Log.d(TAG, parameters);
		// Each Action value equals the TalkListener event code that reports the same operation.
		// For example, CREATE and CREATED are both 1, and SEARCH_MESSAGES and SEARCHED_MESSAGES
		// are both 20. The returned int comes from TalkManager unchanged, and outcomes arrive
		// later through the listener.
		int result = TalkManager.getInstance().executeTalk(action, params);
		Log.d(TAG, "result : " + result);
		Log.APIReturn("int Talk.execute", "result : " + result);
		return result;
	}


	/**
	 * 앱의 언어코드를 리턴한다.
	 * 중국의 경우 zh-Hans, zh-Hant 를 구분해 리턴되도록 처리함.
	 *
	 * @return ISO639-1 를 따르는 언어코드값
	 */
	public static String getISO2LanguageCode() {
		// The default locale is read on every call, so a change of device language affects every
		// TalkMessage created afterwards.
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();

		// Chinese is split by script. Locale.TRADITIONAL_CHINESE has the country "TW", so a
		// default locale with country TW, HK or MO (any case) yields "zh-Hant". Every other
		// Chinese locale yields "zh-Hans", including one with no country.
		if (Locale.CHINESE.getLanguage().equalsIgnoreCase(language)) {
			String country = locale.getCountry();
			@SuppressWarnings("deprecation")
			String taiwan = Locale.TRADITIONAL_CHINESE.getCountry();
			if (taiwan.equalsIgnoreCase(country) || "HK".equalsIgnoreCase(country)
					|| "MO".equalsIgnoreCase(country)) {
				language = "zh-Hant";    // 중국번체 = ZH-Hant
			} else {
				language = "zh-Hans";    // 중국간체 = ZH-Hans
			}
		} else {
			// Java's Locale reports Indonesian with the legacy code "in", so it is turned back
			// into "id". Other languages are returned as the bare language code without a country,
			// for example "ko" or "en".
			if(language.equals("in"))
				language = "id";
		}
		return language;
	}


	/**
	 * 대화방의 종류(All(Global), Guild, Party, Private) 입니다.
	 */
	public interface RoomType {
		/**
		 * 게임에 접속 중인 모든 유저가 참여할 수 있는 대화방
		 */
		int ALL = 0;
		/**
		 * 길드 대화방
		 */
		int GUILD = 1;
		/**
		 * 파티 대화방
		 */
		int PARTY = 2;
		/**
		 * 사설방
		 */
		int PRIVATE = 3;
	}


	/**
	 * 초대한 맴버들의 식별자 타입(CharacterID, PlayerID) 입니다.
	 */
	public interface TransmitType {
		/**
		 * 캐릭터 아이디를 기준으로 초대합니다.
		 */
		int CHARACTER_ID = 0;
		/**
		 * 플레이어 아이디를 기준으로 초대합니다.
		 */
		int PLAYER_ID = 1;
	}

	/**
	 * 대화방의 식별 아이디를 저장하는 데이터 객체입니다.
	 *
	 */
	public static class TalkRoomID {
		private String roomTag;

		public TalkRoomID() {
			this.roomTag = "";
		}

		public TalkRoomID(JSONObject talkRoomIdJson) {
			this.roomTag = "";
			// roomTag falls back to "" when the argument is null or "RoomTag" is missing.
			if(talkRoomIdJson != null) {
				this.roomTag = talkRoomIdJson.optString("RoomTag");
			}
		}

		/**
		 * 대화방의 식별 태그를 리턴합니다.
		 *
		 * @return 대화방의 식별 태그
		 */
		public String getRoomTag() {
			return roomTag;
		}

		/**
		 * 대화방의 식별 태그를 설정합니다.
		 *
		 * @param roomTag 대화방의 식별 태그
		 */
		public void setRoomTag(String roomTag) {
			this.roomTag = roomTag;
		}

		public JSONObject toJSONObject() {
			JSONObject json = new JSONObject();
			try {
				json.put("RoomTag", this.roomTag);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return json;
		}

		@Override
		public String toString() {
			return "TalkRoomID{" +
					"roomTag='" + roomTag + '\'' +
					'}';
		}
	}


	/**
	 * 채팅에 참여할 수 있는 서로 다른 공간.<br>
	 */
	public static class TalkRoom {
		/**
		 * 대화방의 식별 아이디 정보를 가집니다.
		 */
		private TalkRoomID talkRoomID = null;
		/**
		 * 대화방의 종류 타입{@link RoomType 참조}을 가집니다.
		 */
		private int roomType;
		/**
		 * 대화방의 이름입니다.
		 */
		private String roomName;
		/**
		 * 대화방에 참여 중인 맴버 리스트를 가집니다.
		 */
		private List<TalkUser> joinedMemberList;
		/**
		 * 해당 대화방에서 최대 참여가능한 맴버의 수입니다.
		 */
		private int maxUserCount;
		/**
		 * 해당 대화방의 월드 아이디입니다.
		 */
		private String worldID;
		/**
		 * 맴버 초대 시 식별 타입{@link TransmitType 참조}을 가집니다.
		 */
		private int transmitType;
		/**
		 * 대화방의 사용자 임의 정보를 가집니다.
		 */
		private String extraData;
		/**
		 * 대화방의 마지막 메시지 정보를 가집니다.
		 */
		private TalkMessage lastTalkMessage;
		/**
		 * 대화방의 환경 설정 정보를 가집니다.
		 */
		private TalkRoomOption talkRoomOption;
		/**
		 * 나의 대화방 상세 정보를 가집니다.
		 */
		private MyInfo myInfo;

		/**
		 * talkRoomID, lastTalkMessage, talkRoomOption and myInfo start null and stay null until
		 * set.
		 */
		public TalkRoom() {
			this.roomType = RoomType.ALL;
			this.roomName = "";
			this.joinedMemberList = new ArrayList<TalkUser>();
			this.maxUserCount = 0;
			this.worldID = "";
			this.transmitType = TransmitType.CHARACTER_ID;
			this.extraData = "";
			this.lastTalkMessage = null;
			this.talkRoomOption = null;
			this.myInfo = null;
		}

		public TalkRoom(JSONObject talkRoomJson) {
			this.roomType = RoomType.ALL;
			this.roomName = "";
			this.joinedMemberList = new ArrayList<TalkUser>();
			this.maxUserCount = 0;
			this.worldID = "";
			this.transmitType = TransmitType.CHARACTER_ID;
			this.extraData = "";
			this.lastTalkMessage = null;
			this.talkRoomOption = null;
			this.myInfo = null;

			// Every field gets its default first, so a null argument or a missing key still leaves
			// a usable room. Missing ints read as 0, which matches RoomType.ALL and
			// TransmitType.CHARACTER_ID, and missing strings read as "".
			if(talkRoomJson != null) {
				JSONObject talkRoomIdJson = talkRoomJson.optJSONObject("TalkRoomID");
				// talkRoomID stays null when "TalkRoomID" is absent or is not an object, so
				// callers of getTalkRoomID must handle null.
				if(talkRoomIdJson != null) {
					this.talkRoomID = new TalkRoomID(talkRoomIdJson);
				}

				this.roomType = talkRoomJson.optInt("RoomType");
				this.roomName = talkRoomJson.optString("RoomName");

				JSONArray usersJson = talkRoomJson.optJSONArray("JoinedMemberList");
				// Entries of "JoinedMemberList" that are not JSON objects are skipped, so the list
				// can be shorter than the array. Without the key, the empty list set above is
				// kept, never null.
				if(usersJson != null) {
					List<TalkUser> members = new ArrayList<TalkUser>();
					for(int i=0; i<usersJson.length(); i++) {
						JSONObject userJson = usersJson.optJSONObject(i);
						if(userJson != null) {
							members.add(new TalkUser(userJson));
						}
					}
					this.joinedMemberList = members;
				}

				this.maxUserCount = talkRoomJson.optInt("MaxUserCount");
				this.worldID = talkRoomJson.optString("WorldID");
				this.transmitType = talkRoomJson.optInt("TransmitType");
				this.extraData = talkRoomJson.optString("ExtraData");

				JSONObject lastTalkMessageJson = talkRoomJson.optJSONObject("LastTalkMessage");
				if(lastTalkMessageJson != null) {
					this.lastTalkMessage = new TalkMessage(lastTalkMessageJson);
				}

				JSONObject talkRoomOptJson = talkRoomJson.optJSONObject("Option");
				if(talkRoomOptJson != null) {
					this.talkRoomOption = new TalkRoomOption(talkRoomOptJson);
				}

				JSONObject myInfoJson = talkRoomJson.optJSONObject("MyInfo");
				if(myInfoJson != null) {
					this.myInfo = new MyInfo(myInfoJson);
				}

			}
		}

		public JSONObject toJSONObject() {
			JSONObject json = new JSONObject();
			try {
				json.put("RoomType", this.roomType);
				json.put("RoomName", this.roomName);

				// The member list is left out only after setJoinedMemberList(null); an empty list
				// is written as an empty array. toJSONObject is called on each entry, so entries
				// must be non-null.
				if(this.joinedMemberList != null) {
					JSONArray joinedMemberListJson = new JSONArray();
					for(TalkUser talkUser: this.joinedMemberList) {
						joinedMemberListJson.put(talkUser.toJSONObject());
					}
					json.put("JoinedMemberList", joinedMemberListJson);
				}

				json.put("MaxUserCount", this.maxUserCount);
				json.put("WorldID", this.worldID);
				json.put("TransmitType", this.transmitType);
				json.put("ExtraData", this.extraData);
				if(this.lastTalkMessage != null) {
					json.put("LastTalkMessage", this.lastTalkMessage.toJSONObject());
				}
				// Optional parts are written only when set. JSON from the no-arg constructor
				// therefore has no "TalkRoomID", "LastTalkMessage", "Option" or "MyInfo" keys.
				if(this.talkRoomID != null) {
					json.put("TalkRoomID", this.talkRoomID.toJSONObject());
				}

				if(this.talkRoomOption != null) {
					json.put("Option", this.talkRoomOption.toJSONObject());
				}

				if(this.myInfo != null) {
					json.put("MyInfo", this.myInfo.toJSONObject());
				}
			} catch (JSONException e) {
				// On JSONException the stack trace is printed and the partly filled object is
				// still returned, so callers never see the exception.
				e.printStackTrace();
			}

			return json;
		}

		/**
		 * 대화방의 식별 아이디 정보를 리턴합니다.
		 *
		 * @return 대화방의 식별 아이디 정보
		 */
		public TalkRoomID getTalkRoomID() {
			return talkRoomID;
		}

		/**
		 * 대화방의 식별 아이디 정보를 설정합니다.
		 *
		 * @param talkRoomID 대화방의 식별 아이디 정보
		 */
		public void setTalkRoomID(TalkRoomID talkRoomID) {
			this.talkRoomID = talkRoomID;
		}

		/**
		 * 대화방의 종류(All(Global), Guild, Party, Private)를 리턴합니다.
		 *
		 * {@link RoomType} 참조
		 *
		 * @return 대화방의 종류
		 */
		public int getRoomType() {
			return roomType;
		}

		/**
		 * 대화방의 종류(All(Global), Guild, Party, Private)를 설정합니다.
		 *
		 * {@link RoomType} 참조
		 *
		 * @param roomType 대화방의 종류
		 */
		public void setRoomType(int roomType) {
			this.roomType = roomType;
		}

		/**
		 * 대화방의 이름을 리턴합니다.
		 *
		 * @return 대화방의 이름
		 */
		public String getRoomName() {
			return roomName;
		}

		/**
		 * 대화방의 이름을 설정합니다.
		 *
		 * @param roomName 대화방의 이름
		 */
		public void setRoomName(String roomName) {
			this.roomName = roomName;
		}

		/**
		 * 대화방에 참여 중인 유저 리스트를 리턴합니다.
		 *
		 * @return 대화방에 참여 중인 유저 리스트
		 */
		public List<TalkUser> getJoinedMemberList() {
			return joinedMemberList;
		}

		/**
		 * 대화방에 참여 중인 유저 리스트를 설정합니다.
		 *
		 * @param joinedMemberList 대화방에 참여 중인 유저 리스트
		 */
		public void setJoinedMemberList(List<TalkUser> joinedMemberList) {
			this.joinedMemberList = joinedMemberList;
		}

		/**
		 * 해당 대화방에서 최대 참여가능한 유저의 수를 리턴합니다.
		 *
		 * @return 해당 대화방에서 최대 참여가능한 유저의 수
		 */
		public int getMaxUserCount() {
			return maxUserCount;
		}

		/**
		 * 해당 대화방에서 최대 참여가능한 유저의 수를 설정합니다.
		 *
		 * @param maxUserCount 해당 대화방에서 최대 참여가능한 유저의 수
		 */
		public void setMaxUserCount(int maxUserCount) {
			this.maxUserCount = maxUserCount;
		}

		/**
		 * 해당 대화방의 월드 아이디를 리턴합니다.
		 *
		 * @return 해당 대화방의 월드 아이디
		 */
		public String getWorldID() {
			return worldID;
		}

		/**
		 * 해당 대화방의 월드 아이디를 설정합니다.
		 *
		 * @param worldID 해당 대화방의 월드 아이디
		 */
		public void setWorldID(String worldID) {
			this.worldID = worldID;
		}

		/**
		 * 초대한 유저들의 식별 타입(CharacterID, PlayerID)를 리턴합니다.
		 *
		 * {@link TransmitType} 참조
		 *
		 * @return 초대한 유저들의 식별 타입(CharacterID, PlayerID)
		 */
		public int getTransmitType() {
			return transmitType;
		}

		/**
		 * 초대한 유저들의 식별 타입(CharacterID, PlayerID)을 설정합니다.
		 *
		 * {@link TransmitType} 참조
		 *
		 * @param transmitType 초대한 유저들의 식별 타입(CharacterID, PlayerID)
		 */
		public void setTransmitType(int transmitType) {
			this.transmitType = transmitType;
		}

		/**
		 * 대화방의 사용자 임의 정보를 리턴합니다.
		 *
		 * @return 대화방의 사용자 임의 정보
		 */
		public String getExtraData() {
			return extraData;
		}

		/**
		 * 대화방의 사용자 임의 정보를 설정합니다.
		 *
		 * @param extraData 대화방의 사용자 임의 정보
		 */
		public void setExtraData(String extraData) {
			this.extraData = extraData;
		}

		/**
		 * 대화방의 마지막 메시지 정보를 리턴합니다.
		 *
		 * @return 대화방의 마지막 메시지 정보
		 */
		public TalkMessage getLastTalkMessage() {
			return lastTalkMessage;
		}

		/**
		 * 대화방의 마지막 메시지 정보를 설정합니다.
		 *
		 * @param lastTalkMessage 대화방의 마지막 메시지 정보
		 */
		public void setLastTalkMessage(TalkMessage lastTalkMessage) {
			this.lastTalkMessage = lastTalkMessage;
		}

		/**
		 * 대화방의 환경설정 정보를 리턴합니다.
		 *
		 * @return 대화방의 환경설정 정보
		 */
		public TalkRoomOption getTalkRoomOption() {
			return talkRoomOption;
		}

		/**
		 * 대화방의 환경설정 정보를 설정합니다.
		 *
		 * @param talkRoomOption 대화방의 환경설정 정보
		 */
		public void setTalkRoomOption(TalkRoomOption talkRoomOption) {
			this.talkRoomOption = talkRoomOption;
		}

		/**
		 * 참여 중인 대화방의 상세 정보를 리턴합니다.
		 *
		 * @return 참여 중인 대화방의 상세 정보
		 */
		public MyInfo getMyInfo() {
			return myInfo;
		}

		/**
		 * 참여 중인 대화방의 상세 정보를 설정합니다.
		 *
		 * @param myInfo 참여 중인 대화방의 상세 정보
		 */
		public void setMyInfo(MyInfo myInfo) {
			this.myInfo = myInfo;
		}

		@Override
		public String toString() {
			return "TalkRoom{" +
					"talkRoomID='" + talkRoomID + '\'' +
					", roomType=" + roomType +
					", roomName='" + roomName + '\'' +
					", joinedMemberList=" + joinedMemberList +
					", maxUserCount=" + maxUserCount +
					", worldID='" + worldID + '\'' +
					", transmitType=" + transmitType +
					", extraData='" + extraData + '\'' +
					", lastTalkMessage=" + lastTalkMessage +
					", talkRoomOption=" + talkRoomOption +
					", myInfo=" + myInfo +
					'}';
		}

		/**
		 * Per-room state of the current user, read from the room's "MyInfo" object.
		 */
		public static class MyInfo {
			private long lastReadMessageIndex;
			private boolean receivePush;

			public MyInfo() {
			}

			public MyInfo(JSONObject myInfoJson) {
				// With a null argument, lastReadMessageIndex stays 0 and receivePush stays false,
				// the same as the no-arg constructor.
				if(myInfoJson != null) {
					this.lastReadMessageIndex = myInfoJson.optLong("LastReadMessageIndex");
					this.receivePush = myInfoJson.optBoolean("ReceivePush");
				}
			}

			public long getLastReadMessageIndex() {
				return lastReadMessageIndex;
			}

			public void setLastReadMessageIndex(long lastReadMessageIndex) {
				this.lastReadMessageIndex = lastReadMessageIndex;
			}

			public boolean isReceivePush() {
				return receivePush;
			}

			public void setReceivePush(boolean receivePush) {
				this.receivePush = receivePush;
			}

			@Override
			public String toString() {
				return "MyInfo{" +
						"lastReadMessageIndex=" + lastReadMessageIndex +
						", receivePush=" + receivePush +
						'}';
			}

			public JSONObject toJSONObject() {
				JSONObject json = new JSONObject();
				try {
					json.put("LastReadMessageIndex", this.lastReadMessageIndex);
					json.put("ReceivePush", this.receivePush);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return json;
			}
		}
		/**
		 * Room settings read from the room's "Option" object. Every flag defaults to false except
		 * canJoin, which defaults to true.
		 */
		public static class TalkRoomOption {
			private boolean saveJoinInfo;
			private boolean saveMessage;
			private boolean useNotification;
			private boolean canJoin;
			private boolean usePush;

			public TalkRoomOption() {
				this.saveJoinInfo = false;
				this.saveMessage = false;
				this.useNotification = false;
				this.canJoin = true;
				this.usePush = false;
			}

			/**
			 * canJoin keeps its true default only when optionJson is null. For a non-null object
			 * optBoolean falls back to false, so an "Option" object without a "CanJoin" key gives
			 * canJoin false, unlike the no-arg constructor.
			 */
			public TalkRoomOption(JSONObject optionJson) {
				this.saveJoinInfo = false;
				this.saveMessage = false;
				this.useNotification = false;
				this.canJoin = true;
				this.usePush = false;
				if(optionJson != null) {
					this.saveJoinInfo = optionJson.optBoolean("SaveJoinInfo");
					this.saveMessage = optionJson.optBoolean("SaveMessage");
					this.useNotification = optionJson.optBoolean("UseNotification");
					this.canJoin = optionJson.optBoolean("CanJoin", true);
					this.usePush = optionJson.optBoolean("UsePush");
				}
			}

			public boolean isSaveJoinInfo() {
				return saveJoinInfo;
			}

			public void setSaveJoinInfo(boolean saveJoinInfo) {
				this.saveJoinInfo = saveJoinInfo;
			}

			public boolean isSaveMessage() {
				return saveMessage;
			}

			public void setSaveMessage(boolean saveMessage) {
				this.saveMessage = saveMessage;
			}

			public boolean isUseNotification() {
				return useNotification;
			}

			public void setUseNotification(boolean useNotification) {
				this.useNotification = useNotification;
			}

			public boolean isCanJoin() {
				return canJoin;
			}

			public void setCanJoin(boolean canJoin) {
				this.canJoin = canJoin;
			}

			public boolean isUsePush() {
				return usePush;
			}

			public void setUsePush(boolean usePush) {
				this.usePush = usePush;
			}

			@Override
			public String toString() {
				return "TalkRoomOption{" +
						"saveJoinInfo=" + saveJoinInfo +
						", saveMessage=" + saveMessage +
						", useNotification=" + useNotification +
						", canJoin=" + canJoin +
						", usePush=" + usePush +
						'}';
			}

			public JSONObject toJSONObject() {
				JSONObject json = new JSONObject();
				try {
					json.put("SaveJoinInfo", this.saveJoinInfo);
					json.put("SaveMessage", this.saveMessage);
					json.put("UseNotification", this.useNotification);
					json.put("CanJoin", this.canJoin);
					json.put("UsePush", this.usePush);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return json;
			}
		}

	}


	/**
	 * 대화방 유저의 식별정보를 저장하는 데이터 객체입니다.
	 *
	 */
	public static class TalkUser {
		/**
		 * 해당 게임의 유저의 플레이어 아이디를 가집니다.
		 */
		private String playerID;
		/**
		 * 유저의 캐릭터 아이디를 가집니다.
		 */
		private String characterID;
		/**
		 * 해당 게임의 유저의 세션 아이디 리스트를 가집니다.
		 */
		private List<String> sessionIDList;
		/**
		 * 유저의 타입{@link UserType 참조}을 가집니다.
		 */
		private int type;
		/**
		 * 유저의 사용자 임의 정보를 가집니다.
		 */
		private String extraData;

		public TalkUser() {
			this.playerID = "";
			this.characterID = "";
			this.sessionIDList = new ArrayList<String>();
			this.type = UserType.NORMAL;
			this.extraData = "";
		}

		public TalkUser(JSONObject userJson) {
			this.playerID = "";
			this.characterID = "";
			this.sessionIDList = new ArrayList<String>();
			this.type = UserType.NORMAL;
			this.extraData = "";

			if(userJson != null) {
				this.playerID = userJson.optString("PlayerID");
				this.characterID = userJson.optString("CharacterID");

				// Session ids that are missing or empty strings are dropped. The field is replaced
				// with a fresh list even when "SessionIDList" is absent, so it is never null after
				// this constructor.
				JSONArray sessionIdListJson = userJson.optJSONArray("SessionIDList");
				List<String> sessionIdList = new ArrayList<String>();
				if(sessionIdListJson != null) {
					for(int i=0; i<sessionIdListJson.length(); i++) {
						String sessionId = sessionIdListJson.optString(i);
						if(!TextUtils.isEmpty(sessionId)) {
							sessionIdList.add(sessionId);
						}
					}
				}
				this.sessionIDList = sessionIdList;

				// A missing "Type" reads as 0, which is UserType.NORMAL.
				this.type = userJson.optInt("Type");
				this.extraData = userJson.optString("ExtraData");
			}
		}


		/**
		 * 해당 게임의 유저의 플레이어 아이디를 리턴합니다.
		 *
		 * @return 해당 게임의 유저의 플레이어 아이디
		 */
		public String getPlayerID() {
			return playerID;
		}

		/**
		 * 해당 게임의 유저의 플레이어 아이디를 설정합니다.
		 *
		 * @param playerID 해당 게임의 유저의 플레이어 아이디
		 */
		public void setPlayerID(String playerID) {
			this.playerID = playerID;
		}

		/**
		 * 유저의 캐릭터 아이디를 리턴합니다.
		 *
		 * @return 유저의 캐릭터 아이디
		 */
		public String getCharacterID() {
			return characterID;
		}

		/**
		 * 유저의 캐릭터 아이디를 설정합니다.
		 *
		 * @param characterID 유저의 캐릭터 아이디
		 */
		public void setCharacterID(String characterID) {
			this.characterID = characterID;
		}

		/**
		 * 해당 게임의 유저의 세션 아이디 리스트를 리턴합니다.
		 *
		 * @return 해당 게임의 유저의 세션 아이디 리스트
		 */
		public List<String> getSessionIDList() {
			return sessionIDList;
		}

		/**
		 * 해당 게임의 유저의 세션 아이디 리스트를 설정합니다.
		 *
		 * @param sessionIDList 해당 게임의 유저의 세션 아이디 리스트
		 */
		public void setSessionIDList(List<String> sessionIDList) {
			this.sessionIDList = sessionIDList;
		}

		/**
		 * 유저의 타입{@link UserType 참조}을 리턴합니다.
		 *
		 * @return 유저의 타입
		 */
		public int getType() {
			return type;
		}

		/**
		 * 유저의 타입{@link UserType 참조}을 설정합니다.
		 *
		 * @param type 유저의 타입
		 */
		public void setType(int type) {
			this.type = type;
		}

		/**
		 * 유저의 사용자 임의 정보를 리턴합니다.
		 *
		 * @return 유저의 사용자 임의 정보
		 */
		public String getExtraData() {
			return extraData;
		}

		/**
		 * 유저의 사용자 임의 정보를 설정합니다.
		 *
		 * @param extraData 유저의 사용자 임의 정보
		 */
		public void setExtraData(String extraData) {
			this.extraData = extraData;
		}

		@Override
		public String toString() {
			return "User{" +
					"playerID='" + playerID + '\'' +
					", characterID='" + characterID + '\'' +
					", sessionIDList=" + sessionIDList +
					", type=" + type +
					", extraData='" + extraData + '\'' +
					'}';
		}

		@Override
		public boolean equals(Object object) {
			if (object == null) return false;

			if (object instanceof TalkUser) {
				TalkUser user = (TalkUser)object;
				// Equality depends only on playerID and characterID, each compared on its own.
				// Type, session ids and extraData are ignored.
				if (TextUtils.equals(this.getPlayerID(), user.getPlayerID())
						&& TextUtils.equals(this.getCharacterID(), user.getCharacterID())) {
					return true;
				}
			}

			return false;
		}

		@Override
		public int hashCode() {
			return (this.getPlayerID() + "\n" + this.getCharacterID()).hashCode();
		}

		public JSONObject toJSONObject() {
			JSONObject json = new JSONObject();
			try {
				json.put("PlayerID", this.playerID);
				json.put("CharacterID", this.characterID);

				JSONArray sessionIdListJson = new JSONArray();
				// "SessionIDList" is always written; a null or empty list becomes an empty array.
				if(this.sessionIDList != null && this.sessionIDList.size() > 0) {
					for (String sessionId : this.sessionIDList) {
						sessionIdListJson.put(sessionId);
					}
				}
				json.put("SessionIDList", sessionIdListJson);

				json.put("Type", this.type);
				json.put("ExtraData", this.extraData);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return json;
		}

		/**
		 * 유저의 타입(Normal, Admin)입니다.
		 */
		public interface UserType {
			/**
			 * 일반 사용자
			 */
			int NORMAL = 0;
			/**
			 * 관리자
			 */
			int ADMIN = 1;
		}
	}


	/**
	 * 대화방 메시지를 주고 받을 수 있는 메시지 데이터 객체입니다.
	 *
	 */
	public static class TalkMessage {
		/**
		 * 메시지 타입을 가집니다.
		 */
		private int messageType;
		/**
		 * 메시지 콘텐츠 타입을 가집니다.
		 */
		private int contentType;
		/**
		 * 메시지 본문을 전달합니다.
		 * contentType 별로 payload 데이터
		 */
		private String payload;
		/**
		 * 원본 메시지 본문을 전달합니다.
		 */
		private String originPayload;
		private String extraData;
		/**
		 * 메시지의 언어를 가집니다.
		 */
		private String lang;
		private long index;
		/**
		 * 메시지를 생성한 서버의 시간 정보를 가집니다.
		 */
		private long timestamp;
		/**
		 * 메시지 송신자의 식별 정보({@link TalkUser} 참조)를 가집니다.
		 */
		private TalkUser talkUser;


		/**
		 * lang starts as the device language from getISO2LanguageCode. The other strings start as
		 * "" and the numbers as 0.
		 */
		public TalkMessage() {
			this.talkUser = null;
			this.index = 0;
			this.payload = "";
			this.extraData = "";
			this.messageType = MessageType.CHATTING;
			this.contentType = ContentType.TEXT;
			this.lang = Talk.getISO2LanguageCode();
			this.timestamp = 0;
			this.originPayload = "";
		}

		public TalkMessage(JSONObject talkMessageJson) {
			this.talkUser = null;
			this.index = 0;
			this.payload = "";
			this.extraData = "";
			this.messageType = MessageType.CHATTING;
			this.contentType = ContentType.TEXT;
			this.lang = Talk.getISO2LanguageCode();
			this.timestamp = 0;
			this.originPayload = "";

			// The device language set above survives only a null argument. Once an object is
			// given, optString("Lang") replaces it, so a message without "Lang" ends up with an
			// empty lang. Missing "Index" and "Timestamp" read as 0. Missing "MessageType" and
			// "ContentType" also read as 0, which is CHATTING and TEXT.
			if(talkMessageJson != null) {
				this.index = talkMessageJson.optLong("Index");
				this.payload = talkMessageJson.optString("Payload");
				this.originPayload = talkMessageJson.optString("OriginPayload");
				this.extraData = talkMessageJson.optString("ExtraData");
				this.messageType = talkMessageJson.optInt("MessageType");
				this.contentType = talkMessageJson.optInt("ContentType");
				this.lang = talkMessageJson.optString("Lang");
				this.timestamp = talkMessageJson.optLong("Timestamp");

				JSONObject talkUserJson = talkMessageJson.optJSONObject("TalkUser");
				if(talkUserJson != null) {
					this.talkUser = new TalkUser(talkUserJson);
				}
			}
		}

		/**
		 * 메시지 송신자의 식별 정보를 리턴합니다.
		 *
		 * @return 메시지 송신자의 식별 정보
		 */
		@Nullable
		public TalkUser getUser() {
			// Null when the message was built without a "TalkUser" object or by the no-arg
			// constructor.
			return talkUser;
		}


		/**
		 * 메시지 송신자의 식별 정보를 설정합니다.
		 *
		 * @param talkUser 메시지 송신자의 식별 정보
		 */
		public void setTalkUser(TalkUser talkUser) {
			this.talkUser = talkUser;
		}

		/**
		 * 대화방에 저장되는 메시지의 인덱스를 리턴합니다.
		 *
		 * @return 대화방에 저장되는 메시지의 인덱스
		 */
		public long getIndex() {
			return index;
		}

		/**
		 * 대화방에 저장되는 메시지의 인덱스를 설정합니다.
		 *
		 * @param index 대화방에 저장되는 메시지의 인덱스
		 */
		public void setIndex(long index) {
			this.index = index;
		}

		/**
		 * 메시지 본문을 리턴합니다.
		 *
		 * @return 메시지 본문
		 */
		@NonNull
		public String getPayload() {
			return payload;
		}

		/**
		 * 메시지 본문을 설정합니다.
		 *
		 * @param payload 메시지 본문
		 */
		public void setPayload(@NonNull String payload) {
			this.payload = payload;
		}

		/**
		 * 메시지의 사용자 임의 정보를 리턴합니다.
		 *
		 * @return 메시지의 사용자 임의 정보
		 */
		@NonNull
		public String getExtraData() {
			return extraData;
		}

		/**
		 * 메시지의 사용자 임의 정보를 설정합니다.
		 *
		 * @param extraData 메시지의 사용자 임의 정보
		 */
		public void setExtraData(@NonNull String extraData) {
			this.extraData = extraData;
		}

		/**
		 * 메시지 타입{@link MessageType 참조}을 리턴합니다.
		 *
		 * @return 메시지 타입
		 */
		public int getMessageType() {
			return messageType;
		}

		/**
		 * 메시지 타입{@link MessageType 참조}을 설정합니다.
		 *
		 * @param messageType 메시지 타입
		 */
		public void setMessageType(int messageType) {
			this.messageType = messageType;
		}

		/**
		 * 메시지 콘텐츠 타입{@link ContentType 참조}을 리턴합니다.
		 *
		 * @return 메시지 콘텐츠 타입
		 */
		public int getContentType() {
			return contentType;
		}

		/**
		 * 메시지 콘텐츠 타입{@link ContentType 참조}을 설정합니다.
		 *
		 * @param contentType 메시지 콘텐츠 타입
		 */
		public void setContentType(int contentType) {
			this.contentType = contentType;
		}

		/**
		 * 메시지의 언어를 리턴합니다.
		 *
		 * @return 메시지의 언어({@link Talk#getISO2LanguageCode()} 참조)
		 */
		@NonNull
		public String getLang() {
			return lang;
		}

		public void setLang(@NonNull String lang) {
			this.lang = lang;
		}

		/**
		 * 메시지를 생성한 서버의 시간 정보를 리턴합니다.
		 *
		 * @return 메시지를 생성한 서버의 시간 정보
		 */
		public long getTimestamp() {
			return timestamp;
		}

		/**
		 * 메시지를 생성한 서버의 시간 정보를 설정합니다.
		 *
		 * @param timestamp 메시지를 생성한 서버의 시간 정보
		 */
		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		/**
		 * 원본 메시지 본문을 리턴합니다.
		 *
		 * @return 원본 메시지 본문
		 */
		@NonNull
		public String getOriginPayload() {
			return originPayload;
		}

		/**
		 * 원본 메시지 본문을 설정합니다.
		 *
		 * @param originPayload 원본 메시지 본문
		 */
		public void setOriginPayload(@NonNull String originPayload) {
			this.originPayload = originPayload;
		}

		@Override
		public String toString() {
			return "TalkMessage{" +
					"messageType=" + messageType +
					", contentType=" + contentType +
					", payload='" + payload + '\'' +
					", originPayload='" + originPayload + '\'' +
					", extraData='" + extraData + '\'' +
					", lang='" + lang + '\'' +
					", index=" + index +
					", timestamp=" + timestamp +
					", talkUser=" + talkUser +
					'}';
		}

		public JSONObject toJSONObject() {
			JSONObject json = new JSONObject();
			try {
				json.put("Index", this.index);
				json.put("MessageType", this.messageType);
				json.put("ContentType", this.contentType);

				// Empty strings are left out of the JSON. Parsing that JSON back gives "" for
				// these fields again, and lang also comes back as "" rather than the device
				// language. Index, MessageType, ContentType and Timestamp are always written, even
				// when 0.
				if(!TextUtils.isEmpty(this.payload)) {
					json.put("Payload", this.payload);
				}

				if(!TextUtils.isEmpty(this.originPayload)) {
					json.put("OriginPayload", this.originPayload);
				}

				if(!TextUtils.isEmpty(this.extraData)) {
					json.put("ExtraData", this.extraData);
				}

				if(!TextUtils.isEmpty(this.lang)) {
					json.put("Lang", this.lang);
				}

				json.put("Timestamp", this.timestamp);

				if(this.talkUser != null) {
					json.put("TalkUser", this.talkUser.toJSONObject());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return json;
		}

		/**
		 * 메시지 콘텐츠 타입(Text, Photo, Video, Audio, File, DeepLink, Emoji, Link)입니다.
		 */
		public interface ContentType {
			/**
			 * 문자열 메시지
			 */
			int TEXT = 0;
			/**
			 * 이미지 메시지
			 */
			int PHOTO = 1;
			/**
			 * 동영상 메시지
			 */
			int VIDEO = 2;
			/**
			 * 음성 메시지
			 */
			int AUDIO = 3;
			/**
			 * 기타 파일 메시지
			 */
			int FILE = 4;
			/**
			 * 딥링크 메시지
			 */
			int DEEP_LINK = 5;
			/**
			 * 이모지 정보 메시지
			 */
			int EMOJI = 6;

			/**
			 * 웹링크 메시지
			 */
			int WEB_LINK = 7;
		}


		/**
		 * 메시지 타입(Chatting, Join, Leave, Invitation, Notice)입니다.
		 */
		public interface MessageType {
			/**
			 * 일반 메시지
			 */
			int CHATTING = 0;
			/**
			 * 대화방 입장 메시지
			 */
			int JOIN = 1;
			/**
			 * 대화방 퇴장 메시지
			 */
			int LEAVE = 2;
			/**
			 * 대화방 초대 메시지
			 */
			int INVITATION = 3;
			/**
			 * 공지사항 메시지
			 */
			int NOTICE = 4;
		}


	}


	/**
	 * 공지 메시지의 종류(Game, World, Room, Channel, ChannelSet, PlayerIDs, CharacterIDs)입니다.
	 *
	 */
	public interface NoticeType {
		/**
		 * 게임에 연결된 모든 유저에게 공지 메시지 전송
		 */
		int GAME = 0;
		/**
		 * 월드에 연결된 모든 유저에게 공지 메시지 전송
		 */
		int WORLD = 1;
		/**
		 * 대화방에 참여 중인 모든 유저에게 공지 메시지 전송
		 */
		int ROOM = 2;
		/**
		 * 게임 채널에 참여 중인 모든 유저에게 공지 메시지 전송
		 */
		int CHANNEL_SET = 3;
		/**
		 * 특정 게임 월드 채널에 참여 중인 모든 유저에게 공지 메시지 전송
		 */
		int CHANNEL = 4;
		/**
		 * 메시지를 전달하려는 다수 유저의 플레이어 아이디 리스트에 메시지 전송
		 */
		int PLAYER_IDS = 5;
		/**
		 * 메시지를 전달하려는 다수 유저의 캐릭터 아이디 리스트에 메시지 전송
		 */
		int CHARACTER_IDS = 6;
	}


	/**
	 * 메시지 전송에 실패한 유저의 식별정보를 저장하는 데이터 객체입니다.
	 *
	 */
	public static class FailedTalkUser {

		/**
		 * 메시지 전송에 실패한 유저의 식별 정보를 가집니다. {@link TalkUser} 참조
		 */
		private TalkUser talkUser;
		/**
		 * 메시지 전송에 실패한 이유를 가집니다.
		 */
		private int reason;

		public FailedTalkUser() {
		}

		public FailedTalkUser(JSONObject failedTalkUserJson) {
			// With a null argument or no "TalkUser" object, talkUser stays null. A missing
			// "Reason" reads as 0.
			if(failedTalkUserJson != null) {
				JSONObject talkUserJson = failedTalkUserJson.optJSONObject("TalkUser");
				if(talkUserJson != null) {
					this.talkUser = new TalkUser(talkUserJson);
				}

				this.reason = failedTalkUserJson.optInt("Reason");
			}
		}

		/**
		 * 메시지 전송에 실패한 유저의 식별 정보를 리턴합니다.
		 *
		 * @return 메시지 전송에 실패한 유저의 식별 정보
		 */
		public TalkUser getTalkUser() {
			return talkUser;
		}

		/**
		 * 메시지 전송에 실패한 유저의 식별 정보를 설정합니다.
		 *
		 * @param talkUser 메시지 전송에 실패한 유저의 식별 정보
		 */
		public void setTalkUser(TalkUser talkUser) {
			this.talkUser = talkUser;
		}

		/**
		 * 메시지 전송에 실패한 이유를 리턴합니다.
		 *
		 * @return 메시지 전송에 실패한 이유
		 */
		public int getReason() {
			return reason;
		}

		/**
		 * 메시지 전송에 실패한 이유를 설정합니다.
		 *
		 * @param reason 메시지 전송에 실패한 이유
		 */
		public void setReason(int reason) {
			this.reason = reason;
		}

		@Override
		public String toString() {
			return "FailedTalkUser{" +
					"talkUser=" + talkUser +
					", reason=" + reason +
					'}';
		}

		public JSONObject toJSONObject() {
			JSONObject json = new JSONObject();
			try {
				// The "TalkUser" key is omitted when talkUser is null, while "Reason" is always
				// written.
				if(this.talkUser != null) {
					json.put("TalkUser", this.talkUser.toJSONObject());
				}

				json.put("Reason", this.reason);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return json;
		}
	}
}
