/*
 * Holds an error code, a room record and two parallel-looking lists of failed user records and
 * integer reasons, and converts them to and from the protocol buffer wire format through the nano
 * runtime. Output writes reasons unpacked, one record each, while mergeFrom accepts them both
 * unpacked (tag 32) and packed (tag 34), appending to one array. computeSerializedSize follows
 * writeTo's order and skip rules.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class CreateRoomRes extends MessageNano {

	/**
	 * Shared zero-length array, built once under the runtime lock; volatile supports the unlocked
	 * fast-path check.
	 */
	private static volatile CreateRoomRes[] _emptyArray;
	public static CreateRoomRes[] emptyArray() {
		if (_emptyArray == null) {
			synchronized (InternalNano.LAZY_INIT_LOCK) {
				if (_emptyArray == null) {
					_emptyArray = new CreateRoomRes[0];
				}
			}
		}
		return _emptyArray;
	}
	
	public int error;
	public RoomInfo roomInfo;
	public UserInfo[] failedUser;
	public int[] failedReason;
	
	public CreateRoomRes() {
		clear();
	}
	public CreateRoomRes clear() {
		error = 0;
		roomInfo = null;
		failedUser = UserInfo.emptyArray();
		// Empty arrays come from shared instances, and cachedSize -1 forces the size to be
		// recomputed.
		failedReason = WireFormatNano.EMPTY_INT_ARRAY;
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		// error 0 is omitted on output and reads back as the cleared default.
		if (this.error != 0) {
			output.writeInt32(1, this.error);
		}
		if (this.roomInfo != null) {
			output.writeMessage(2, this.roomInfo);
		}
		if (this.failedUser != null && this.failedUser.length > 0) {
			for (int i = 0; i < this.failedUser.length; i++) {
				UserInfo element = this.failedUser[i];
				if (element != null) {
					output.writeMessage(3, element);
				}
			}
		}
		// Reasons are written unpacked, one field 4 varint record per value, with no null check
		// needed for ints.
		if (this.failedReason != null && this.failedReason.length > 0) {
			for (int i = 0; i < this.failedReason.length; i++) {
				output.writeInt32(4, this.failedReason[i]);
			}
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.error != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
		}
		if (this.roomInfo != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(2, this.roomInfo);
		}
		if (this.failedUser != null && this.failedUser.length > 0) {
			for (int i = 0; i < this.failedUser.length; i++) {
				UserInfo element = this.failedUser[i];
				if (element != null) {
					size += CodedOutputByteBufferNano.computeMessageSize(3, element);
				}
			}
		}
		// The tag for field 4 varint is 32, one byte, hence 1 per element; for reasons {5, -1}
		// dataSize is 1 + 10 = 11 and the total added is 11 + 2 = 13.
		if (this.failedReason != null && this.failedReason.length > 0) {
			int dataSize = 0;
			for (int i = 0; i < this.failedReason.length; i++) {
				dataSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(this.failedReason[i]);
			}
			size += dataSize;
			size += 1 * this.failedReason.length;
		}
		return size;
	}
	
	@Override
	public CreateRoomRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
					this.error = input.readInt32();
					break;
				}
				case 18: {
					if (this.roomInfo == null) {
						this.roomInfo = new RoomInfo();
					}
					input.readMessage(this.roomInfo);
					break;
				}
				// Tag 26 is repeated field 3: the consecutive run is counted, appended after
				// existing entries, and readTag consumes the tag between elements but not after
				// the last.
				case 26: {
					int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
					int i = this.failedUser == null ? 0 : this.failedUser.length;
					UserInfo[] newArray = new UserInfo[i + arrayLength];
					if (i != 0) {
						System.arraycopy(this.failedUser, 0, newArray, 0, i);
					}
					for (; i < newArray.length - 1; i++) {
						newArray[i] = new UserInfo();
						input.readMessage(newArray[i]);
						input.readTag();
					}
					newArray[i] = new UserInfo();
					input.readMessage(newArray[i]);
					this.failedUser = newArray;
					break;
				}
				// Tag 32 is field 4 unpacked; values are appended the same way as the message
				// lists above.
				case 32: {
					int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 32);
					int i = this.failedReason == null ? 0 : this.failedReason.length;
					int[] newArray = new int[i + arrayLength];
					if (i != 0) {
						System.arraycopy(this.failedReason, 0, newArray, 0, i);
					}
					for (; i < newArray.length - 1; i++) {
						newArray[i] = input.readInt32();
						input.readTag();
					}
					newArray[i] = input.readInt32();
					this.failedReason = newArray;
					break;
				}
				// Tag 34 is field 4 packed: a byte length bounds a limit, values are read once
				// only to count them, the position is rewound, and they are read again into the
				// grown array before the limit is popped.
				case 34: {
					int length = input.readRawVarint32();
					int limit = input.pushLimit(length);
					int arrayLength = 0;
					int position = input.getPosition();
					while (input.getBytesUntilLimit() > 0) {
						input.readInt32();
						arrayLength++;
					}
					input.rewindToPosition(position);
					int i = this.failedReason == null ? 0 : this.failedReason.length;
					int[] newArray = new int[i + arrayLength];
					if (i != 0) {
						System.arraycopy(this.failedReason, 0, newArray, 0, i);
					}
					for (; i < newArray.length; i++) {
						newArray[i] = input.readInt32();
					}
					this.failedReason = newArray;
					input.popLimit(limit);
					break;
				}
			}
		}
	}
	
	/**
	 * Parsing begins from a cleared instance, so both array fields start empty before appending.
	 */
	public static CreateRoomRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new CreateRoomRes(), data);
	}
	
	public static CreateRoomRes parseFrom(CodedInputByteBufferNano input) throws IOException {
		return new CreateRoomRes().mergeFrom(input);
	}
}
