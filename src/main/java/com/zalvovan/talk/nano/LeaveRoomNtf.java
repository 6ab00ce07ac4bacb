/*
 * Holds a RoomID, a Message, an int32 reason and the acting UserInfo in fields 1 to 4, and
 * converts them to and from protocol buffer bytes via the nano runtime. writeTo emits only the set
 * fields, in field-number order, and computeSerializedSize checks the same conditions so the
 * cached size matches. mergeFrom accepts the fields in any order, merges repeated nested messages
 * into one object and keeps the last reason.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Sent to the members of a room when a user leaves it (msgType 2022).
 */
public final class LeaveRoomNtf extends MessageNano {

	public RoomID roomId;
	public Message message;
	/**
	 * 0 means no reason and is not encoded.
	 */
	public int reason;
	public UserInfo actor;
	
	public LeaveRoomNtf() {
		clear();
	}
	public LeaveRoomNtf clear() {
		roomId = null;
		message = null;
		reason = 0;
		actor = null;
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (this.roomId != null) {
			output.writeMessage(1, this.roomId);
		}
		if (this.message != null) {
			output.writeMessage(2, this.message);
		}
		// A zero reason is omitted, so readers see 0 whether it was sent or not.
		if (this.reason != 0) {
			output.writeInt32(3, this.reason);
		}
		if (this.actor != null) {
			output.writeMessage(4, this.actor);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.roomId != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(1, this.roomId);
		}
		if (this.message != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(2, this.message);
		}
		if (this.reason != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(3, this.reason);
		}
		if (this.actor != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(4, this.actor);
		}
		return size;
	}
	
	@Override
	public LeaveRoomNtf mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
					if (this.message == null) {
						this.message = new Message();
					}
					input.readMessage(this.message);
					break;
				}
				// Tag 24 is field 3, wire type 0 (3 << 3 | 0).
				case 24: {
					this.reason = input.readInt32();
					break;
				}
				// Tag 34 is field 4, length-delimited.
				case 34: {
					if (this.actor == null) {
						this.actor = new UserInfo();
					}
					input.readMessage(this.actor);
					break;
				}
			}
		}
	}
	
	public static LeaveRoomNtf parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new LeaveRoomNtf(), data);
	}
}
