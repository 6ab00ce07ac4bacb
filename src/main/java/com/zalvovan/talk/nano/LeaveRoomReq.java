/*
 * Carries a RoomID in field 1 and a list of users in field 2, and converts the request to and from
 * protocol buffer bytes through the nano runtime. writeTo writes one field-2 entry per non-null
 * user, and computeSerializedSize sums the same entries. mergeFrom appends users to the array
 * already held and merges repeated RoomID entries, so it expects a fresh or cleared instance.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Room leave request (msgType 2020). With no user, the sender leaves.
 */
public final class LeaveRoomReq extends MessageNano {

	public RoomID roomId;
	/**
	 * Never null after clear(); empty means no user entries on the wire.
	 */
	public UserInfo[] user;
	
	public LeaveRoomReq() {
		clear();
	}
	public LeaveRoomReq clear() {
		roomId = null;
		user = UserInfo.emptyArray();
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (this.roomId != null) {
			output.writeMessage(1, this.roomId);
		}
		// Null elements are skipped without error.
		if (this.user != null && this.user.length > 0) {
			for (int i = 0; i < this.user.length; i++) {
				UserInfo element = this.user[i];
				if (element != null) {
					output.writeMessage(2, element);
				}
			}
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.roomId != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(1, this.roomId);
		}
		if (this.user != null && this.user.length > 0) {
			for (int i = 0; i < this.user.length; i++) {
				UserInfo element = this.user[i];
				if (element != null) {
					size += CodedOutputByteBufferNano.computeMessageSize(2, element);
				}
			}
		}
		return size;
	}
	
	@Override
	public LeaveRoomReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
				case 10: {
					if (this.roomId == null) {
						this.roomId = new RoomID();
					}
					input.readMessage(this.roomId);
					break;
				}
				case 18: {
					// Grows the array by the number of consecutive field-2 entries ahead. Example:
					// with 1 user held and 2 entries, the array has 3 slots. Slot 1 is read in the
					// loop and followed by readTag. Slot 2 is read after the loop, so the outer
					// loop sees the next tag.
					int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
					int i = this.user == null ? 0 : this.user.length;
					UserInfo[] newArray = new UserInfo[i + arrayLength];
					if (i != 0) {
						System.arraycopy(this.user, 0, newArray, 0, i);
					}
					for (; i < newArray.length - 1; i++) {
						newArray[i] = new UserInfo();
						input.readMessage(newArray[i]);
						input.readTag();
					}
					newArray[i] = new UserInfo();
					input.readMessage(newArray[i]);
					this.user = newArray;
					break;
				}
			}
		}
	}
	
	/**
	 * Starts from a new instance, so the arrays begin empty and only parsed users appear.
	 */
	public static LeaveRoomReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new LeaveRoomReq(), data);
	}
}
