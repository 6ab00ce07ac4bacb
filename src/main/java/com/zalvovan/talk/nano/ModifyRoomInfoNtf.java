/*
 * Pairs the changed room state with the user who made the change, encoded as two embedded
 * messages. Both are optional on the wire: a null one is left out when writing, and it stays null
 * after reading unless its tag appears. mergeFrom reads until the input ends, merging each
 * embedded message into any instance already present.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Sent to the members of a room when it changes (msgType 3022).
 */
public final class ModifyRoomInfoNtf extends MessageNano {

	public RoomInfo roomInfo;
	/**
	 * The acting user. It stays null when the sender left field 2 out.
	 */
	public UserInfo actor;
	
	public ModifyRoomInfoNtf() {
		clear();
	}
	public ModifyRoomInfoNtf clear() {
		roomInfo = null;
		actor = null;
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (this.roomInfo != null) {
			output.writeMessage(1, this.roomInfo);
		}
		if (this.actor != null) {
			output.writeMessage(2, this.actor);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.roomInfo != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(1, this.roomInfo);
		}
		// Uses the same null check as writeTo so the two agree byte for byte.
		if (this.actor != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(2, this.actor);
		}
		return size;
	}
	
	@Override
	public ModifyRoomInfoNtf mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
					if (this.roomInfo == null) {
						this.roomInfo = new RoomInfo();
					}
					input.readMessage(this.roomInfo);
					break;
				}
				// Tag 18 is field 2 with wire type 2.
				case 18: {
					if (this.actor == null) {
						this.actor = new UserInfo();
					}
					input.readMessage(this.actor);
					break;
				}
			}
		}
	}
	
	public static ModifyRoomInfoNtf parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new ModifyRoomInfoNtf(), data);
	}
}
