/*
 * Holds the outcome of leaving a room and converts it to and from the protocol buffer wire format.
 * writeTo and computeSerializedSize walk the fields in the same order under the same skip rules,
 * so a size computed for a nested or length-framed copy matches the bytes actually written.
 * mergeFrom reads tags until the input ends and fills the same four fields. clear sets the
 * defaults that a field missing from the wire keeps, and parseFrom runs mergeFrom on a fresh
 * instance.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Reply to LeaveRoomReq (msgType 2021). failedUser and failedReason pair by index.
 */
public final class LeaveRoomRes extends MessageNano {

	/**
	 * Zero is the default and is not written, so a reader cannot tell an error of zero from an
	 * absent field.
	 */
	public int error;
	public RoomID roomId;
	/**
	 * Never null after clear. Callers must keep failedUser and failedReason the same length for
	 * the pairing to hold, because the codec writes and reads each array on its own.
	 */
	public UserInfo[] failedUser;
	public int[] failedReason;
	
	public LeaveRoomRes() {
		clear();
	}
	public LeaveRoomRes clear() {
		error = 0;
		roomId = null;
		failedUser = UserInfo.emptyArray();
		failedReason = WireFormatNano.EMPTY_INT_ARRAY;
		// -1 marks the cached size as stale, so the next size query recomputes it.
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (this.error != 0) {
			output.writeInt32(1, this.error);
		}
		if (this.roomId != null) {
			output.writeMessage(2, this.roomId);
		}
		// Null entries are skipped, so the count on the wire can be smaller than the array length.
		if (this.failedUser != null && this.failedUser.length > 0) {
			for (int i = 0; i < this.failedUser.length; i++) {
				UserInfo element = this.failedUser[i];
				if (element != null) {
					output.writeMessage(3, element);
				}
			}
		}
		// Each reason goes out with its own tag 32 rather than packed, though mergeFrom accepts
		// both forms.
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
		if (this.roomId != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(2, this.roomId);
		}
		if (this.failedUser != null && this.failedUser.length > 0) {
			for (int i = 0; i < this.failedUser.length; i++) {
				UserInfo element = this.failedUser[i];
				if (element != null) {
					size += CodedOutputByteBufferNano.computeMessageSize(3, element);
				}
			}
		}
		if (this.failedReason != null && this.failedReason.length > 0) {
			int dataSize = 0;
			for (int i = 0; i < this.failedReason.length; i++) {
				dataSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(this.failedReason[i]);
			}
			size += dataSize;
			// Tag 32 (field 4, varint) fits in one byte, so each unpacked element costs one tag
			// byte plus its varint. For example, reasons {1, 300} take 1+1 and 1+2 bytes, which is
			// 5 in all.
			size += 1 * this.failedReason.length;
		}
		return size;
	}
	
	@Override
	public LeaveRoomRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
		while (true) {
			int tag = input.readTag();
			switch (tag) {
				case 0: {
					return this;
				}
				default: {
					// Fields with an unknown number are skipped. A false return, as for an
					// end-group tag, ends the parse.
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
					// Reuses an existing RoomID, so a second field 2 merges into the first instead
					// of replacing it.
					if (this.roomId == null) {
						this.roomId = new RoomID();
					}
					input.readMessage(this.roomId);
					break;
				}
				case 26: {
					// Counts this and the directly following tag-26 fields without moving the read
					// position. The new array is appended to whatever failedUser already holds.
					int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
					int i = this.failedUser == null ? 0 : this.failedUser.length;
					UserInfo[] newArray = new UserInfo[i + arrayLength];
					if (i != 0) {
						System.arraycopy(this.failedUser, 0, newArray, 0, i);
					}
					for (; i < newArray.length - 1; i++) {
						newArray[i] = new UserInfo();
						input.readMessage(newArray[i]);
						// Consumes the tag of the next element in the run. The last element skips
						// this, so the outer loop reads whatever tag follows the run.
						input.readTag();
					}
					newArray[i] = new UserInfo();
					input.readMessage(newArray[i]);
					this.failedUser = newArray;
					break;
				}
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
				// Tag 34 is field 4 in packed form: a byte length, then untagged varints.
				case 34: {
					int length = input.readRawVarint32();
					int limit = input.pushLimit(length);
					int arrayLength = 0;
					int position = input.getPosition();
					// The first pass only counts the values inside the limit so the array can be
					// sized. Rewinding lets the second pass store them.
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
					// Restores the outer limit. Without it, later fields would be cut off at the
					// end of the packed block.
					input.popLimit(limit);
					break;
				}
			}
		}
	}
	
	public static LeaveRoomRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new LeaveRoomRes(), data);
	}
}
