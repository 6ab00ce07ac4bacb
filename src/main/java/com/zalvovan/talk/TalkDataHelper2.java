/*
 * Stores chat messages per room in an on-device SQLite database and runs every insert, range read
 * and keyword search as a task on one background thread, reporting each outcome through
 * TalkDataListener. A TableList table records which per-room tables exist. insertMessage creates a
 * room's message table, its full-text table and a delete trigger the first time that room is
 * written. readMessage and searchMessage instead reply with an error result when the room's table
 * is not recorded. Messages are keyed by their index, which is also the docid of their full-text
 * entry, and all tasks share the two database handles and the listener.
 */
package com.zalvovan.talk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Talk.TalkMessage;
import com.zalvovan.Talk.TalkRoomID;
import com.zalvovan.Talk.TalkUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TalkDataHelper2 {
	private String TAG = TalkDataHelper2.class.getCanonicalName();

	/**
	 * Read by each task when it runs on the executor thread, both at the end and on every early
	 * return, so it is set before the first insert, read or search is queued.
	 */
	private TalkDataListener listener;
	
	/**
	 * Both handles come from dbHelper in the constructor. All writes, table creation included, go
	 * through writableDatabase and all queries go through readableDatabase.
	 */
	private SQLiteDatabase writableDatabase;
	private SQLiteDatabase readableDatabase;
	
	/**
	 * A single worker thread runs the queued tasks one at a time in submit order, so a read or
	 * search queued after an insert sees that insert's rows. The private table helpers the tasks
	 * call also run on this thread.
	 */
	private ExecutorService dataExecutor = null;
	
	DBHelper dbHelper;
	
	/**
	 * Opening the databases here runs DBHelper.onCreate or onUpgrade on the calling thread when
	 * the file is new or its version differs, before any task can be queued.
	 */
	public TalkDataHelper2(Context context) {
		dbHelper = new DBHelper(context);
		
		writableDatabase = dbHelper.getWritableDatabase();
		readableDatabase = dbHelper.getReadableDatabase();
		
		dataExecutor = Executors.newSingleThreadExecutor();
	}
	
	/**
	 * Columns of the one fixed table: each row maps a per-room table name, message or full-text,
	 * to the room tag it was made for, with the table name as primary key.
	 */
	public static class TableListEntry implements BaseColumns
	{
		public static final String TABLE_NAME = "TableList";
		public static final String COLUMN_NAME_TABLE_NAME = "myTableName";
		public static final String COLUMN_NAME_ROOMTAG = "roomTag";
	}
	
	/**
	 * Column names shared by every per-room Message_ table; no table name is kept here because
	 * each room has its own table.
	 */
	public static class MessageEntry implements BaseColumns
	{
		public static final String COLUMN_NAME_PLAYER_ID = "playerID";
		public static final String COLUMN_NAME_CHARACTER_ID = "characterID";
		public static final String COLUMN_NAME_INDEX = "messageIndex";
		public static final String COLUMN_NAME_PAYLOAD = "payload";
		public static final String COLUMN_NAME_EXTRA_DATA = "extraData";
		public static final String COLUMN_NAME_MESSAGE_TYPE = "messageType";
		public static final String COLUMN_NAME_CONTENT_TYPE = "contentType";
		public static final String COLUMN_NAME_LANG = "lang";
		public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
		public static final String COLUMN_NAME_ORIGIN_PAYLOAD = "originPayload";
	}
	
	/**
	 * Opens the database file and creates only TableList; per-room tables are made later by
	 * createMessageTable.
	 */
	public class DBHelper extends SQLiteOpenHelper {
	    public static final int DATABASE_VERSION = 1;
	    public static final String DATABASE_NAME = "Zalvovan.Talk";

	    private static final String SQL_CREATE_TABLELIST_ENTRIES =
	        "CREATE TABLE " + TableListEntry.TABLE_NAME + " (" +
	        		TableListEntry.COLUMN_NAME_TABLE_NAME + " TEXT PRIMARY KEY," +
	        		TableListEntry.COLUMN_NAME_ROOMTAG + " TEXT)";

	    public DBHelper(Context context) {
	    	// The file name carries the game code, so each game gets its own database; for example
	    	// a game code of ABC opens Zalvovan.Talk_ABC.db.
	    	super(context, DATABASE_NAME + "_" + Configuration.getGameCode() + ".db", null, DATABASE_VERSION);
	    }
	    
	    @Override
	    public void onCreate(SQLiteDatabase db) {
	        db.execSQL(SQL_CREATE_TABLELIST_ENTRIES);
	    }
	    
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    	// Any version change wipes the database. Every table in sqlite_master is collected
	    	// first and dropped after the cursor is closed, room tables included, and then only
	    	// TableList is recreated. With TableList empty, insertMessage recreates a room's
	    	// tables on its next write, and reads report the table as missing until then.
	    	Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
	    	
	    	List<String> tables = new ArrayList<String>();
	    	while (c.moveToNext()) {
	    		tables.add(c.getString(0));
	    	}
	    	c.close();
	    	
	    	// IF EXISTS matters here: dropping a full-text virtual table also removes its own
	    	// backing tables, which sqlite_master listed too, so they may already be gone when the
	    	// loop reaches them.
	    	for (String table : tables) {
	    		String sql = "DROP TABLE IF EXISTS " + quoteIdentifier(table);
	    		db.execSQL(sql);
	    	}
	    	
	        onCreate(db);
	    }
	    
	    @Override
	    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    	// A move to a lower version gets the same wipe instead of the default SQLiteOpenHelper
	    	// behaviour, which throws.
	    	onUpgrade(db, oldVersion, newVersion);
	    }
	}
	
	/**
	 * Creates a room's message table, its full-text table and its delete trigger, then records
	 * both names in TableList; a null room or empty tag does nothing. It is called from the
	 * insertMessage task when the message table name is not yet listed.
	 */
	private void createMessageTable(TalkRoomID talkRoomID) {
		if (talkRoomID == null) {
			return;
		}
		
		if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
			return;
		}
		
		String roomTag = talkRoomID.getRoomTag();
		
		String messageTableName = getMessageTableName(roomTag);
		String ftsMessageTableName = getFtsMessageTableName(roomTag);
		
		Log.d(TAG, "createMessageTable: " + messageTableName);
		
		// messageIndex is declared INTEGER and named as the primary key, so SQLite makes it the
		// row id. A second row with the same index therefore replaces or conflicts with the first
		// instead of being added beside it.
		String SQL_CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(messageTableName) +
				" (" +
				MessageEntry.COLUMN_NAME_PLAYER_ID + " TEXT, " +
				MessageEntry.COLUMN_NAME_CHARACTER_ID + " TEXT, " +
				MessageEntry.COLUMN_NAME_INDEX + " INTEGER, " +
				MessageEntry.COLUMN_NAME_PAYLOAD + " TEXT," +
				MessageEntry.COLUMN_NAME_EXTRA_DATA + " TEXT, " +
				MessageEntry.COLUMN_NAME_MESSAGE_TYPE + " INTEGER, " +
				MessageEntry.COLUMN_NAME_CONTENT_TYPE + " INTEGER, " +
				MessageEntry.COLUMN_NAME_LANG + " TEXT, " +
				MessageEntry.COLUMN_NAME_TIMESTAMP + " INTEGER," +
				MessageEntry.COLUMN_NAME_ORIGIN_PAYLOAD + " TEXT, " +
				"PRIMARY KEY(" + MessageEntry.COLUMN_NAME_INDEX + ")" +
				")";
		
		String SQL_CREATE_FTS_MESSAGE_TABLE = null;
		
		// The full-text module is chosen by platform level: fts3 on API level 15 and below, fts4
		// above it. With fts4 the content option makes an external-content index over the message
		// table. That index keeps no copy of the payload and reads column values from the row
		// whose row id equals its docid.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			SQL_CREATE_FTS_MESSAGE_TABLE = "CREATE VIRTUAL TABLE " + quoteIdentifier(ftsMessageTableName) + " USING fts3 (content=" + quoteLiteral(messageTableName) + ", " +
					MessageEntry.COLUMN_NAME_PAYLOAD + ")";
		} else {
			SQL_CREATE_FTS_MESSAGE_TABLE = "CREATE VIRTUAL TABLE IF NOT EXISTS " + quoteIdentifier(ftsMessageTableName) + " USING fts4 (content=" + quoteLiteral(messageTableName) + ", " +
					MessageEntry.COLUMN_NAME_PAYLOAD + ")";
		}
		
		// The message table is created before the full-text table that names it as content, and
		// the trigger is created after both, since it refers to both tables.
		writableDatabase.execSQL(SQL_CREATE_MESSAGE_TABLE);
		writableDatabase.execSQL(SQL_CREATE_FTS_MESSAGE_TABLE);
		
		// The trigger name is the message table name plus _bd, and IF NOT EXISTS keeps a repeated
		// call from failing.
		String SQL_CREATE_TRIGGER = "CREATE TRIGGER IF NOT EXISTS " + quoteIdentifier(messageTableName + "_bd") + " BEFORE DELETE ON " + quoteIdentifier(messageTableName) + " FOR EACH ROW BEGIN DELETE FROM " + quoteIdentifier(ftsMessageTableName) + " WHERE docid=old.messageIndex; END;";
		writableDatabase.execSQL(SQL_CREATE_TRIGGER);
		
		// Recording the names last means TableList lists the room only after all three statements
		// ran without an exception.
		insertTableList(talkRoomID);
	}
	
	/**
	 * Drops a room's message and full-text tables and removes both names from TableList, the
	 * reverse of createMessageTable; a null room or empty tag does nothing. Dropping the message
	 * table also drops its trigger.
	 */
	private void dropMessageTable(TalkRoomID talkRoomID) {
		if (talkRoomID == null) {
			return;
		}
		
		if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
			return;
		}
		
		String roomTag = talkRoomID.getRoomTag();
		
		String messageTableName = getMessageTableName(roomTag);
		String ftsMessageTableName = getFtsMessageTableName(roomTag);
		
		Log.d(TAG, "dropMessageTable: " + messageTableName);
		
		String messageTable = "DROP TABLE IF EXISTS " + quoteIdentifier(messageTableName);
		String ftsMessageTable = "DROP TABLE IF EXISTS " + quoteIdentifier(ftsMessageTableName);
		
		writableDatabase.execSQL(messageTable);
		writableDatabase.execSQL(ftsMessageTable);
		
		deleteTableList(talkRoomID);
	}
	
	/**
	 * Adds two TableList rows for the room, one per table name, both holding the room tag.
	 * SQLiteDatabase.insert returns -1 rather than throwing on a primary-key conflict, so a name
	 * that is already listed keeps its existing row.
	 */
	private void insertTableList(TalkRoomID talkRoomID) {
		if (talkRoomID == null) {
			return;
		}
		
		if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
			return;
		}
		
		String roomTag = talkRoomID.getRoomTag();
		
		String messageTableName = getMessageTableName(roomTag);
		String ftsMessageTableName = getFtsMessageTableName(roomTag);
		
		ContentValues values = new ContentValues();
		values.put(TableListEntry.COLUMN_NAME_TABLE_NAME, messageTableName);
		values.put(TableListEntry.COLUMN_NAME_ROOMTAG, roomTag);
		
		ContentValues ftsValues = new ContentValues();
		ftsValues.put(TableListEntry.COLUMN_NAME_TABLE_NAME, ftsMessageTableName);
		ftsValues.put(TableListEntry.COLUMN_NAME_ROOMTAG, roomTag);
		
		writableDatabase.insert(TableListEntry.TABLE_NAME, null, values);
		writableDatabase.insert(TableListEntry.TABLE_NAME, null, ftsValues);
	}
	
	/**
	 * Removes both of the room's TableList rows in one statement by matching either table name.
	 */
	private void deleteTableList(TalkRoomID talkRoomID) {
		if (talkRoomID == null) {
			return;
		}
		
		if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
			return;
		}
		
		String roomTag = talkRoomID.getRoomTag();
		
		String messageTableName = getMessageTableName(roomTag);
		String ftsMessageTableName = getFtsMessageTableName(roomTag);
		
		String selection = TableListEntry.COLUMN_NAME_TABLE_NAME + " = ? OR " + TableListEntry.COLUMN_NAME_TABLE_NAME + " = ?";
		String[] selectionArgs = {messageTableName, ftsMessageTableName};

		writableDatabase.delete(TableListEntry.TABLE_NAME, selection, selectionArgs);
	}
	
	/**
	 * True when TableList has a row with exactly this name. Callers pass only the message table
	 * name, so the full-text row is never checked on its own.
	 */
	private boolean isTableList(String tableName) {
		String[] projection = {TableListEntry.COLUMN_NAME_TABLE_NAME};
		String selection = TableListEntry.COLUMN_NAME_TABLE_NAME + " = ?";
		String[] selectionArgs = {tableName};
		
		Cursor cursor = readableDatabase.query(TableListEntry.TABLE_NAME, projection, selection, selectionArgs, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Replaces the listener that tasks read when they run; a task already queued uses whichever
	 * listener is set at the moment it runs.
	 */
	public void setTalkDataListener(TalkDataListener listener) {
		this.listener = listener;
	}
	
    /**
     * Queues a task that stores a batch of messages for a room and reports through
     * onInsertMessage. The result is -1 for a null room or empty tag, -2 for a null or empty list,
     * and otherwise the index of the last list element. The room's tables are created before the
     * list is checked, so an empty batch still creates them.
     */
    public void insertMessage(final TalkRoomID talkRoomID, final List<TalkMessage> talkMessageList) {
    	Runnable task = new Runnable() {
			@Override
			public void run() {
				if (talkRoomID == null) {
					listener.onInsertMessage(-1);
					return;
				}
				
				if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
					listener.onInsertMessage(-1);
					return;
				}
				
				String roomTag = talkRoomID.getRoomTag();
				
				String messageTableName = getMessageTableName(roomTag);
				String ftsMessageTableName = getFtsMessageTableName(roomTag);
				
				if (!isTableList(messageTableName)) {
					createMessageTable(talkRoomID);
				}
				
				if (talkMessageList == null || talkMessageList.size() == 0) {
					listener.onInsertMessage(-2);
					return;
				}
				
				// All rows of the batch go into one transaction, so they are committed together
				// rather than one write per row.
				writableDatabase.beginTransaction();
				
				for (TalkMessage talkMessage : talkMessageList) {
					ContentValues talkMessageValues = new ContentValues();
					
					// Null messages and messages without a user are skipped silently and change
					// neither table. The reported index can still come from such an element when
					// it is the last one.
					if (talkMessage == null) {
						continue;
					}
					
					if (talkMessage.getUser() == null) {
						continue;
					}
					
					talkMessageValues.put(MessageEntry.COLUMN_NAME_PLAYER_ID, talkMessage.getUser().getPlayerID());
					talkMessageValues.put(MessageEntry.COLUMN_NAME_CHARACTER_ID, talkMessage.getUser().getCharacterID());
					talkMessageValues.put(MessageEntry.COLUMN_NAME_INDEX, talkMessage.getIndex());
					talkMessageValues.put(MessageEntry.COLUMN_NAME_PAYLOAD, talkMessage.getPayload());
					talkMessageValues.put(MessageEntry.COLUMN_NAME_EXTRA_DATA, talkMessage.getExtraData());
					talkMessageValues.put(MessageEntry.COLUMN_NAME_MESSAGE_TYPE, talkMessage.getMessageType());
					talkMessageValues.put(MessageEntry.COLUMN_NAME_CONTENT_TYPE, talkMessage.getContentType());
					talkMessageValues.put(MessageEntry.COLUMN_NAME_LANG, talkMessage.getLang());
					talkMessageValues.put(MessageEntry.COLUMN_NAME_TIMESTAMP, talkMessage.getTimestamp());
					talkMessageValues.put(MessageEntry.COLUMN_NAME_ORIGIN_PAYLOAD, talkMessage.getOriginPayload());
					
					// An earlier row of the same index is deleted first, so the delete trigger
					// removes its full-text entry while its old payload can still be read.
					writableDatabase.delete(quoteIdentifier(messageTableName), MessageEntry.COLUMN_NAME_INDEX + " = ?",
							new String[] {String.valueOf(talkMessage.getIndex())});
					// replace returns the row id, which here is messageIndex, or -1 on failure.
					// Only a positive id adds the full-text row, so a message with index 0 or
					// below is stored but never found by a MATCH search. For example, index 7
					// stores row 7 and then docid 7 with the same payload.
					long newRowId = writableDatabase.replace(quoteIdentifier(messageTableName), null, talkMessageValues);
					
					if (newRowId > 0) {
						ContentValues ftsValues = new ContentValues();
						ftsValues.put("docid", talkMessage.getIndex());
						ftsValues.put(MessageEntry.COLUMN_NAME_PAYLOAD, talkMessage.getPayload());
						
						writableDatabase.replace(quoteIdentifier(ftsMessageTableName), null, ftsValues);
					}
				}
				
				// Marking success before endTransaction commits the batch; without it
				// endTransaction would roll every row back.
				writableDatabase.setTransactionSuccessful();
				writableDatabase.endTransaction();
				
				Log.d(TAG, "insertMessage: " + messageTableName);
				
				// This reports the index of the last element passed in, whether or not that
				// element was stored, or 0 when that element is null.
				TalkMessage lastMessage = talkMessageList.get(talkMessageList.size() - 1);
				listener.onInsertMessage(lastMessage == null ? 0 : lastMessage.getIndex());
			}
		};
		
		// Returns at once; the result arrives later on the executor thread.
		dataExecutor.execute(task);
	}
	
	/**
	 * Queues a task that reads a run of consecutive indexes from a room and passes a map to
	 * onReadMessage. Forward reads cover index to index+count-1, and backward reads cover
	 * index-count+1 to index, newest first. The missing-table and mismatch error replies carry
	 * changeIndex and changeCount, naming the range still to fetch. A success reply holds only
	 * result, talkRoomID and talkMessageList.
	 */
	public void readMessage(final TalkRoomID talkRoomID, final long index, final int count, final boolean forwardOrder, final boolean originMessage, final boolean isConditionCheck) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				// The request values go into the map first so every error reply echoes them back
				// to the listener.
				Map<String, Object> readData = new HashMap<String, Object>();
				
				readData.put("talkRoomID", talkRoomID);
				readData.put("index", index);
				readData.put("count", count);
				readData.put("forwardOrder", forwardOrder);
				readData.put("originMessage", originMessage);
				
				if (talkRoomID == null) {
					Result result = new Result(65538, "talkRoomID is null");
					readData.put("result", result);
					
					listener.onReadMessage(readData);
					
					return;
				}
				
				if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
					Result result = new Result(65538, "talkRoomID.roomTag is null or empty");
					readData.put("result", result);
					
					listener.onReadMessage(readData);
					
					return;
				}
				
				String roomTag = talkRoomID.getRoomTag();
				String messageTableName = getMessageTableName(roomTag);
				
				// A room that was never written has no table; the reply names the whole requested
				// range as still to fetch.
				if (!isTableList(messageTableName)) {
					Result result = new Result(65538, "Message table is not exist");
					readData.put("result", result);
					readData.put("changeIndex", index);
					readData.put("changeCount", count);
					
					listener.onReadMessage(readData);
					
					return;
				}
				
				String orderby = "ASC";
				long startIndex = index;
				// Example: index 10 with count 5 gives 10..14 forward, and 6..10 backward with
				// rows returned in descending order.
				long endIndex = index + count - 1;
				
				if (!forwardOrder) {
					orderby = "DESC";
					startIndex = index - count + 1;
					endIndex = index;
				}
				
				// A start below 1 becomes 1. For example, backward from 2 with count 5 gives
				// -2..2, which becomes 1..2.
				if (startIndex < 1) {
					startIndex = 1;
				}
				
				String[] sortProjection = {
		    		MessageEntry.COLUMN_NAME_PLAYER_ID,
					MessageEntry.COLUMN_NAME_CHARACTER_ID,
					MessageEntry.COLUMN_NAME_INDEX,
					MessageEntry.COLUMN_NAME_PAYLOAD,
					MessageEntry.COLUMN_NAME_EXTRA_DATA,
					MessageEntry.COLUMN_NAME_MESSAGE_TYPE,
					MessageEntry.COLUMN_NAME_CONTENT_TYPE,
					MessageEntry.COLUMN_NAME_LANG,
					MessageEntry.COLUMN_NAME_TIMESTAMP,
					MessageEntry.COLUMN_NAME_ORIGIN_PAYLOAD
					};
				
				// Both bounds are longs computed above and appended as numbers, so no selection
				// arguments are needed.
				String sortSelection = 
				        MessageEntry.COLUMN_NAME_INDEX + " >= " + startIndex +
                        " AND " + MessageEntry.COLUMN_NAME_INDEX + " <= " + endIndex;
				
			    String sortOrder = MessageEntry.COLUMN_NAME_INDEX + " " + orderby;
			    
	    		Cursor cursorMessageTable = readableDatabase.query(
	    				quoteIdentifier(messageTableName),
	    				sortProjection,
	    				sortSelection,
	    				null,
	    				null,
	    				null,
	    				sortOrder);
	    		
	    		// With the check on, the cursor's rows are compared against the requested range.
	    		// Rows are sorted in request order. For forward reads the first row holds the
	    		// lowest present index and the last row the highest; backward reads are the
	    		// reverse. firstIndex and lastIndex start at the requested bounds and keep them
	    		// when the cursor is empty.
	    		if (isConditionCheck) {
	    			// 요청값의 정합성 체크. startIndex와 endIndex에 해당하는 메시지가 모두 있는지 여부
	    			long firstIndex = startIndex;
	    			long lastIndex = endIndex;
	    			
		    		if (cursorMessageTable.moveToLast()) {
		    			if (forwardOrder) {
		    				lastIndex = cursorMessageTable.getLong(cursorMessageTable.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
		    			} else {
		    				firstIndex = cursorMessageTable.getLong(cursorMessageTable.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
		    			}
		    		}
		    		
		    		if (cursorMessageTable.moveToFirst()) {
		    			if (forwardOrder) {
		    				firstIndex = cursorMessageTable.getLong(cursorMessageTable.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
		    			} else {
		    				lastIndex = cursorMessageTable.getLong(cursorMessageTable.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
		    			}
		    		}
		    		
		    		// moveToFirst left the cursor on the first row. Stepping back one puts it
		    		// before that row, so the moveToNext loop below starts from the first row. On
		    		// an empty cursor the position stays before the start.
		    		cursorMessageTable.moveToPrevious();
		    		
		    		Log.d(TAG, "data Match Count: " + cursorMessageTable.getCount() + ", " + (lastIndex - firstIndex + 1));
		    		
		    		// Fewer rows than the span from firstIndex to lastIndex means a gap inside the
		    		// present rows, so the whole request is sent back. An empty cursor ends here
		    		// too, with 0 rows against the full requested span.
		    		if (cursorMessageTable.getCount() != (lastIndex - firstIndex + 1)) {
		    			Result result = new Result(65538, "message is not match");
						
						readData.put("result", result);
						readData.put("changeIndex", index);
						readData.put("changeCount", count);
						
						cursorMessageTable.close();
						listener.onReadMessage(readData);
						
						return;
		    		// 요청 구간과 실제 구간이 다르면 빠진 구간만 다시 요청
		    		} else if (startIndex != firstIndex || endIndex != lastIndex) {
		    			// A forward read of 10..14 holding rows 10 to 12 has firstIndex 10 and
		    			// lastIndex 12, giving changeIndex 13 and changeCount 2. A backward read
		    			// from 14 with count 5, holding rows 14 to 12, has firstIndex 12 and
		    			// lastIndex 14. That gives changeIndex 11 and changeCount 2, which covers
		    			// 10..11 going down.
		    			Result result = new Result(65538, "message is not match");
		    			readData.put("result", result);
						
		    			Log.d(TAG, "index: " + startIndex + ", " + firstIndex + ", " + endIndex + ", " + lastIndex);
		    			
		    			// 시작 위치가 같으면 실제 구간 이후를, 끝 위치가 같으면 실제 구간 이전을 요청
		    			if (startIndex == firstIndex) {
		    				if (forwardOrder) {
			    				readData.put("changeIndex", lastIndex + 1);
		    				} else {
		    					readData.put("changeIndex", endIndex);
		    				}
		    				
		    				// For a backward read whose rows sit at the low end, the request
		    				// restarts from endIndex. Rows 10 and 11 of 10..14 give changeIndex 14
		    				// and changeCount 3, which covers 12..14.
		    				readData.put("changeCount", (int) (endIndex - lastIndex));
		    			} else if (endIndex == lastIndex) {
		    				if (forwardOrder) {
		    					readData.put("changeIndex", startIndex);
		    				} else {
		    					readData.put("changeIndex", firstIndex - 1);
		    				}
		    				
			    			readData.put("changeCount", (int) (firstIndex - startIndex));
		    			} else {
			    			// Rows missing at both ends, with none missing inside, cannot be named
			    			// as one range, so the original index and count are sent back.
			    			readData.put("changeIndex", index);
			    			readData.put("changeCount", count);
		    			}
		    			
						cursorMessageTable.close();
						listener.onReadMessage(readData);
						
						return;
		    		}
	    		}
	    		
				// Rows are read in query order, so the list is ascending for forward reads and
				// descending for backward ones. Without the check, whatever rows exist in the
				// range are returned, gaps included.
				List<TalkMessage> talkMessageList = new ArrayList<TalkMessage>();
				
	    		while (cursorMessageTable.moveToNext()) {
	    			String playerID = cursorMessageTable.getString(cursorMessageTable.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_PLAYER_ID));
	    			String characterID = cursorMessageTable.getString(cursorMessageTable.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_CHARACTER_ID));
	    			long messageIndex = cursorMessageTable.getLong(cursorMessageTable.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
	    			String payload = cursorMessageTable.getString(cursorMessageTable.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_PAYLOAD));
	    			String extraData = cursorMessageTable.getString(cursorMessageTable.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_EXTRA_DATA));
	    			int messageType = cursorMessageTable.getInt(cursorMessageTable.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_MESSAGE_TYPE));
	    			int contentType = cursorMessageTable.getInt(cursorMessageTable.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_CONTENT_TYPE));
	    			String lang = cursorMessageTable.getString(cursorMessageTable.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_LANG));
	    			long timestamp = cursorMessageTable.getLong(cursorMessageTable.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_TIMESTAMP));
	    			
					TalkUser talkUser = new TalkUser();
					talkUser.setPlayerID(playerID);
					talkUser.setCharacterID(characterID);
					
					TalkMessage talkMessage = new TalkMessage();
					talkMessage.setTalkUser(talkUser);
					talkMessage.setIndex(messageIndex);
					talkMessage.setPayload(payload);
					talkMessage.setExtraData(extraData);
					talkMessage.setMessageType(messageType);
					talkMessage.setContentType(contentType);
					talkMessage.setLang(lang);
					talkMessage.setTimestamp(timestamp);
					
					// 원문메시지 포함 여부
					if (originMessage) {
						// When originMessage is false, originPayload is left unset on the message.
						String originPayload = cursorMessageTable.getString(cursorMessageTable.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_ORIGIN_PAYLOAD));
						talkMessage.setOriginPayload(originPayload);
					}
					
					talkMessageList.add(talkMessage);
	    		}

			    cursorMessageTable.close();
			    
				// The success reply is a new map, so the request values and change fields are not
				// in it, and its room object carries only the room tag.
				Map<String, Object> newReadData = new HashMap<String, Object>();
				
				TalkRoomID newTalkRoomID = new TalkRoomID();
				newTalkRoomID.setRoomTag(roomTag);
				
				Result readResult = new Result(0, "Success");
				newReadData.put("result", readResult);
				newReadData.put("talkRoomID", newTalkRoomID);
				newReadData.put("talkMessageList", talkMessageList);

				Log.d(TAG, "readMessage: " + messageTableName + ", " + talkMessageList.size());
				
				listener.onReadMessage(newReadData);
			}
		};
		
		dataExecutor.execute(task);
	}
	
	/**
	 * Queues a task that finds up to count messages in a room whose payload matches keyword,
	 * starting at index inclusive and moving up or down with forwardOrder. It passes
	 * onSearchMessage a map with result, talkRoomID and talkMessageList. Every reply has all three
	 * keys. Error replies carry the caller's room object and an empty list, while success carries
	 * a new room object holding only the tag.
	 */
	public void searchMessage(final TalkRoomID talkRoomID, final String keyword, final long index, final int count, final boolean likeSearch, final boolean forwardOrder) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (talkRoomID == null) {
					Result result = new Result(65538, "talkRoomID is null");
					Map<String, Object> readData = new HashMap<String, Object>();
					List<TalkMessage> talkMessageList = new ArrayList<TalkMessage>();
					
					readData.put("result", result);
					readData.put("talkRoomID", talkRoomID);
					readData.put("talkMessageList", talkMessageList);
					
					listener.onSearchMessage(readData);
					
					return;
				}
				
				if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
					Result result = new Result(65538, "talkRoomID.roomTag is null or empty");
					Map<String, Object> readData = new HashMap<String, Object>();
					List<TalkMessage> talkMessageList = new ArrayList<TalkMessage>();
					
					readData.put("result", result);
					readData.put("talkRoomID", talkRoomID);
					readData.put("talkMessageList", talkMessageList);
					
					listener.onSearchMessage(readData);
					
					return;
				}
				
				String roomTag = talkRoomID.getRoomTag();
				String messageTableName = getMessageTableName(roomTag);
				String ftsMessageTableName = getFtsMessageTableName(roomTag);
				
				if (!isTableList(messageTableName)) {
					Result result = new Result(65538, "Message table is not exist");
					Map<String, Object> readData = new HashMap<String, Object>();
					List<TalkMessage> talkMessageList = new ArrayList<TalkMessage>();
					
					readData.put("result", result);
					readData.put("talkRoomID", talkRoomID);
					readData.put("talkMessageList", talkMessageList);
					
					listener.onSearchMessage(readData);
					
					return;
				}
				
				// Forward searches take indexes at or above index in ascending order; backward
				// searches take indexes at or below it in descending order.
				String compareSymbol = " >= ";
				String orderbyStr = "ASC";
				
				if (!forwardOrder) {
					compareSymbol = " <= ";
					orderbyStr = "DESC";
				}
				
				StringBuilder query_sb = new StringBuilder();
				
				String query_where = keyword;
				
				// The full-text path lets the index choose up to count matching docids in order,
				// then loads the message rows whose messageIndex is among them. The keyword is
				// bound as the MATCH argument, so it is read as full-text query syntax and not as
				// SQL.
				if (!likeSearch) {
					query_sb.append("SELECT * FROM ");
					query_sb.append(quoteIdentifier(messageTableName));
					query_sb.append(" WHERE ");
					query_sb.append(MessageEntry.COLUMN_NAME_INDEX);
					query_sb.append(" IN (SELECT docid FROM ");
					query_sb.append(quoteIdentifier(ftsMessageTableName));
					query_sb.append(" WHERE ");
					query_sb.append(quoteIdentifier(ftsMessageTableName));
					query_sb.append(" MATCH ? AND docid");
					query_sb.append(compareSymbol);
					query_sb.append(index);
					query_sb.append(" ORDER BY docid ");
					query_sb.append(orderbyStr);
					query_sb.append(" LIMIT ");
					query_sb.append(count);
					query_sb.append(")");
				} else {
					// The LIKE path scans the message table itself, so it also finds rows that
					// have no full-text entry, such as a message stored with index 0.
					query_sb.append("SELECT * FROM ");
					query_sb.append(quoteIdentifier(messageTableName));
					query_sb.append(" WHERE ");
					query_sb.append(MessageEntry.COLUMN_NAME_PAYLOAD);
					query_sb.append(" LIKE ? AND ");
					query_sb.append(MessageEntry.COLUMN_NAME_INDEX);
					query_sb.append(compareSymbol);
					query_sb.append(index);
					query_sb.append(" ORDER BY ");
					query_sb.append(MessageEntry.COLUMN_NAME_INDEX);
					query_sb.append(" ");
					query_sb.append(orderbyStr);
					query_sb.append(" LIMIT ");
					query_sb.append(count);
					
					// Wrapping the keyword in percent signs matches it anywhere in the payload.
					// With SQLite's default LIKE, that match ignores ASCII letter case.
					query_where = "%" + keyword + "%";
				}
				
				String sql = query_sb.toString();
				// Only the keyword is bound; index and count are numbers appended to the SQL text
				// above.
				String[] selectionArgs = {query_where};

				Cursor cursorMessageTable = null;
				try {
					cursorMessageTable = readableDatabase.rawQuery(sql, selectionArgs);
					// Runs the query here, so a keyword that is not valid MATCH syntax fails now.
					cursorMessageTable.getCount();
				} catch (SQLiteException e) {
					// A failed query becomes an error reply that carries SQLite's message and an
					// empty list.
					Map<String, Object> readData = new HashMap<String, Object>();
					readData.put("result", new Result(65538, e.getMessage()));
					readData.put("talkRoomID", talkRoomID);
					readData.put("talkMessageList", new ArrayList<TalkMessage>());
					
					listener.onSearchMessage(readData);
					
					return;
				}
				
				// Unlike readMessage, every row here includes originPayload.
				List<TalkMessage> talkMessageList = new ArrayList<TalkMessage>();
				
				if (cursorMessageTable != null) {
		    		while (cursorMessageTable.moveToNext()) {
		    			String playerID = cursorMessageTable.getString(cursorMessageTable.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_PLAYER_ID));
		    			String characterID = cursorMessageTable.getString(cursorMessageTable.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_CHARACTER_ID));
		    			long messageIndex = cursorMessageTable.getLong(cursorMessageTable.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
		    			String payload = cursorMessageTable.getString(cursorMessageTable.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_PAYLOAD));
		    			String extraData = cursorMessageTable.getString(cursorMessageTable.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_EXTRA_DATA));
		    			int messageType = cursorMessageTable.getInt(cursorMessageTable.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_MESSAGE_TYPE));
		    			int contentType = cursorMessageTable.getInt(cursorMessageTable.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_CONTENT_TYPE));
		    			String lang = cursorMessageTable.getString(cursorMessageTable.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_LANG));
		    			long timestamp = cursorMessageTable.getLong(cursorMessageTable.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_TIMESTAMP));
		    			String originPayload = cursorMessageTable.getString(cursorMessageTable.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_ORIGIN_PAYLOAD));
		    			
						TalkUser talkUser = new TalkUser();
						talkUser.setPlayerID(playerID);
						talkUser.setCharacterID(characterID);
						
						TalkMessage talkMessage = new TalkMessage();
						talkMessage.setTalkUser(talkUser);
						talkMessage.setIndex(messageIndex);
						talkMessage.setPayload(payload);
						talkMessage.setExtraData(extraData);
						talkMessage.setMessageType(messageType);
						talkMessage.setContentType(contentType);
						talkMessage.setLang(lang);
						talkMessage.setTimestamp(timestamp);
						talkMessage.setOriginPayload(originPayload);
						
						talkMessageList.add(talkMessage);
		    		}
		    		
		    		cursorMessageTable.close();
				}
			    
				Result result = new Result(0, "Success");
				Map<String, Object> readData = new HashMap<String, Object>();
				
				TalkRoomID newTalkRoomID = new TalkRoomID();
				newTalkRoomID.setRoomTag(roomTag);
				
				readData.put("result", result);
				readData.put("talkRoomID", newTalkRoomID);
				readData.put("talkMessageList", talkMessageList);

				Log.d(TAG, "searchMessage: " + messageTableName);
				
				listener.onSearchMessage(readData);
			}
		};
		
		dataExecutor.execute(task);
	}
	
	/**
	 * Callbacks run on the executor thread, one at a time in the order the tasks were submitted.
	 */
	public interface TalkDataListener {
		void onInsertMessage(long index);
		void onReadMessage(Map<String, Object> readData);
		void onSearchMessage(Map<String, Object> readData);
	}
	
	/**
	 * Room tags go into table names unchanged, so the tag room1 gives Message_room1 and
	 * FTSMessage_room1. Inside SQL text these names pass through quoteIdentifier, or through
	 * quoteLiteral for the content option.
	 */
	private String getMessageTableName(String roomTag) {
		return "Message_" + roomTag;
	}
	
	private String getFtsMessageTableName(String roomTag) {
		return "FTSMessage_" + roomTag;
	}
	
	/**
	 * Wraps a name in double quotes and doubles each double quote inside, so a tag a"b yields
	 * "Message_a""b", which still reads as one identifier.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
	
	/**
	 * Uses the same scheme with single quotes to make a string literal, for the content option,
	 * which takes the table name as text.
	 */
	private static String quoteLiteral(String value) {
		return "'" + value.replace("'", "''") + "'";
	}
}
