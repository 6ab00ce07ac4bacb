/*
 * Holds one talk room as a protobuf message of eleven fields and converts it to and from the nano
 * wire format. writeTo emits fields in field-number order and omits each value equal to its
 * default (null, 0, empty string, empty array). computeSerializedSize counts exactly those fields
 * under the same conditions, so the two must always be changed together. mergeFrom reads tags
 * until input ends: scalars overwrite, single nested messages merge into an existing instance, and
 * members entries are appended. The nested Option and MyInfo classes follow the same pattern.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * A talk room: its id, options, members, last message, limits and names, and the asking
 * user's own settings in myInfo.
 */
public final class RoomInfo extends MessageNano {

	private static volatile RoomInfo[] _emptyArray;
	/**
	 * Lazily creates one shared zero-length array under the library lock; the volatile field and
	 * the second null check keep concurrent first callers from storing separate arrays.
	 */
	public static RoomInfo[] emptyArray() {
		if (_emptyArray == null) {
			synchronized (InternalNano.LAZY_INIT_LOCK) {
				if (_emptyArray == null) {
					_emptyArray = new RoomInfo[0];
				}
			}
		}
		return _emptyArray;
	}
	
	public RoomID roomId;
	public RoomInfo.Option option;
	public UserInfo[] members;
	public Message lastMessage;
	public int maxUserCount;
	public int roomType;
	public String roomName;
	public String worldId;
	public int transmitType;
	public String extraData;
	public RoomInfo.MyInfo myInfo;
	
	public RoomInfo() {
		clear();
	}
	public RoomInfo clear() {
		roomId = null;
		option = null;
		// members starts as the shared empty array rather than null, so the write loops and the
		// mergeFrom append see length 0.
		members = UserInfo.emptyArray();
		lastMessage = null;
		maxUserCount = 0;
		roomType = 0;
		// Strings reset to "" rather than null because writeTo and computeSerializedSize call
		// equals on them; a null string there throws NullPointerException.
		roomName = "";
		worldId = "";
		transmitType = 0;
		extraData = "";
		myInfo = null;
		// -1 marks the cached serialized size as unknown, so the next getSerializedSize call
		// recomputes it through computeSerializedSize.
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (this.roomId != null) {
			output.writeMessage(1, this.roomId);
		}
		if (this.option != null) {
			output.writeMessage(2, this.option);
		}
		// Each non-null element is written as its own field-3 entry; null slots are skipped, so an
		// array holding nulls reads back shorter.
		if (this.members != null && this.members.length > 0) {
			for (int i = 0; i < this.members.length; i++) {
				UserInfo element = this.members[i];
				if (element != null) {
					output.writeMessage(3, element);
				}
			}
		}
		if (this.lastMessage != null) {
			output.writeMessage(4, this.lastMessage);
		}
		// Zero is never written, so a reader cannot tell an explicit 0 from an absent field; the
		// same holds for the other int and string fields.
		if (this.maxUserCount != 0) {
			output.writeInt32(5, this.maxUserCount);
		}
		if (this.roomType != 0) {
			output.writeInt32(6, this.roomType);
		}
		if (!this.roomName.equals("")) {
			output.writeString(7, this.roomName);
		}
		if (!this.worldId.equals("")) {
			output.writeString(8, this.worldId);
		}
		if (this.transmitType != 0) {
			output.writeInt32(9, this.transmitType);
		}
		if (!this.extraData.equals("")) {
			output.writeString(10, this.extraData);
		}
		if (this.myInfo != null) {
			output.writeMessage(11, this.myInfo);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		// Must count exactly the fields writeTo writes, under the same conditions, or the cached
		// size disagrees with the bytes produced.
		int size = super.computeSerializedSize();
		if (this.roomId != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(1, this.roomId);
		}
		if (this.option != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(2, this.option);
		}
		if (this.members != null && this.members.length > 0) {
			for (int i = 0; i < this.members.length; i++) {
				UserInfo element = this.members[i];
				if (element != null) {
					size += CodedOutputByteBufferNano.computeMessageSize(3, element);
				}
			}
		}
		if (this.lastMessage != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(4, this.lastMessage);
		}
		if (this.maxUserCount != 0) {
			// Example: maxUserCount 100 costs one key byte and one varint byte, 2 in all; 300
			// needs two varint bytes, 3 in all; a negative int32 is sign-extended to ten varint
			// bytes, 11 in all.
			size += CodedOutputByteBufferNano.computeInt32Size(5, this.maxUserCount);
		}
		if (this.roomType != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(6, this.roomType);
		}
		if (!this.roomName.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(7, this.roomName);
		}
		if (!this.worldId.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(8, this.worldId);
		}
		if (this.transmitType != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(9, this.transmitType);
		}
		if (!this.extraData.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(10, this.extraData);
		}
		if (this.myInfo != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(11, this.myInfo);
		}
		return size;
	}
	
	@Override
	public RoomInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
		while (true) {
			int tag = input.readTag();
			switch (tag) {
				case 0: {
					return this;
				}
				// Unknown tags, and known field numbers arriving with another wire type, are
				// skipped by the library; it returns false only at an end-group tag, which ends
				// this message.
				default: {
					if (!WireFormatNano.parseUnknownField(input, tag)) {
						return this;
					}
					break;
				}
				// Tags are (field number << 3) | wire type: 10, 18, 26, 34, 58, 66, 82 and 90 are
				// length-delimited fields 1, 2, 3, 4, 7, 8, 10 and 11; 40, 48 and 72 are varint
				// fields 5, 6 and 9.
				case 10: {
					// A repeated field-1 entry merges into the existing RoomID instead of
					// replacing it; lastMessage, option and myInfo behave the same way.
					if (this.roomId == null) {
						this.roomId = new RoomID();
					}
					input.readMessage(this.roomId);
					break;
				}
				case 18: {
					if (this.option == null) {
						this.option = new RoomInfo.Option();
					}
					input.readMessage(this.option);
					break;
				}
				case 26: {
					// Counts how many field-3 entries follow back to back, including the current
					// one, then rewinds, so the array grows once per run instead of once per
					// entry.
					int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
					int i = this.members == null ? 0 : this.members.length;
					UserInfo[] newArray = new UserInfo[i + arrayLength];
					if (i != 0) {
						System.arraycopy(this.members, 0, newArray, 0, i);
					}
					// Reads all but the last element and consumes the tag 26 that is known to
					// follow each; the last element is read after the loop so the tag after the
					// run is left for the outer readTag. Example: 2 existing members and a run of
					// 3 give a length-5 array; the loop fills slots 2 and 3, the final read fills
					// slot 4.
					for (; i < newArray.length - 1; i++) {
						newArray[i] = new UserInfo();
						input.readMessage(newArray[i]);
						input.readTag();
					}
					newArray[i] = new UserInfo();
					input.readMessage(newArray[i]);
					this.members = newArray;
					break;
				}
				case 34: {
					if (this.lastMessage == null) {
						this.lastMessage = new Message();
					}
					input.readMessage(this.lastMessage);
					break;
				}
				case 40: {
					// A later occurrence of a scalar field overwrites the earlier value.
					this.maxUserCount = input.readInt32();
					break;
				}
				case 48: {
					this.roomType = input.readInt32();
					break;
				}
				case 58: {
					this.roomName = input.readString();
					break;
				}
				case 66: {
					this.worldId = input.readString();
					break;
				}
				case 72: {
					this.transmitType = input.readInt32();
					break;
				}
				case 82: {
					this.extraData = input.readString();
					break;
				}
				case 90: {
					if (this.myInfo == null) {
						this.myInfo = new RoomInfo.MyInfo();
					}
					input.readMessage(this.myInfo);
					break;
				}
			}
		}
	}
	
	/**
	 * Room settings.
	 */
	public static final class Option extends MessageNano {

		public boolean canJoin;
		public boolean saveMessages;
		public boolean saveJoinInfo;
		public boolean useNotification;
		public boolean usePush;
		
		public Option() {
			clear();
		}
		public Option clear() {
			canJoin = false;
			saveMessages = false;
			saveJoinInfo = false;
			useNotification = false;
			usePush = false;
			cachedSize = -1;
			return this;
		}
		
		@Override
		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			// Only true flags are written, each as one key byte and one value byte, so an
			// all-false Option serializes to zero bytes.
			if (this.canJoin != false) {
				output.writeBool(1, this.canJoin);
			}
			if (this.saveMessages != false) {
				output.writeBool(2, this.saveMessages);
			}
			if (this.saveJoinInfo != false) {
				output.writeBool(3, this.saveJoinInfo);
			}
			if (this.useNotification != false) {
				output.writeBool(4, this.useNotification);
			}
			if (this.usePush != false) {
				output.writeBool(5, this.usePush);
			}
			super.writeTo(output);
		}
		
		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (this.canJoin != false) {
				size += CodedOutputByteBufferNano.computeBoolSize(1, this.canJoin);
			}
			if (this.saveMessages != false) {
				size += CodedOutputByteBufferNano.computeBoolSize(2, this.saveMessages);
			}
			if (this.saveJoinInfo != false) {
				size += CodedOutputByteBufferNano.computeBoolSize(3, this.saveJoinInfo);
			}
			if (this.useNotification != false) {
				size += CodedOutputByteBufferNano.computeBoolSize(4, this.useNotification);
			}
			if (this.usePush != false) {
				size += CodedOutputByteBufferNano.computeBoolSize(5, this.usePush);
			}
			return size;
		}
		
		@Override
		public Option mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					case 0: {
						return this;
					}
					default: {
						if (!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					// Tags 8, 16, 24, 32 and 40 are varint fields 1 to 5.
					case 8: {
						this.canJoin = input.readBool();
						break;
					}
					case 16: {
						this.saveMessages = input.readBool();
						break;
					}
					case 24: {
						this.saveJoinInfo = input.readBool();
						break;
					}
					case 32: {
						this.useNotification = input.readBool();
						break;
					}
					case 40: {
						this.usePush = input.readBool();
						break;
					}
				}
			}
		}
	}
	
	/**
	 * The asking member's push setting and last read message index in the room.
	 */
	public static final class MyInfo extends MessageNano {

		public boolean recvPush;
		public long lastReadMessageIndex;
		
		public MyInfo() {
			clear();
		}
		public MyInfo clear() {
			recvPush = false;
			lastReadMessageIndex = 0L;
			cachedSize = -1;
			return this;
		}
		
		@Override
		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if (this.recvPush != false) {
				output.writeBool(1, this.recvPush);
			}
			if (this.lastReadMessageIndex != 0L) {
				// Written as an int64 varint: 300 takes one key byte plus two value bytes; a
				// negative value takes ten value bytes.
				output.writeInt64(2, this.lastReadMessageIndex);
			}
			super.writeTo(output);
		}
		
		@Override
		protected int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (this.recvPush != false) {
				size += CodedOutputByteBufferNano.computeBoolSize(1, this.recvPush);
			}
			if (this.lastReadMessageIndex != 0L) {
				size += CodedOutputByteBufferNano.computeInt64Size(2, this.lastReadMessageIndex);
			}
			return size;
		}
		
		@Override
		public MyInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					case 0: {
						return this;
					}
					default: {
						if (!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					case 8: {
						this.recvPush = input.readBool();
						break;
					}
					// Tag 16 is field 2 as a varint; tag 8 above is field 1.
					case 16: {
						this.lastReadMessageIndex = input.readInt64();
						break;
					}
				}
			}
		}
	}
}
