/*
 * Wraps one RoomInfo for a change of join settings and converts it to and from the protocol buffer
 * wire format. A null roomInfo is simply not written, and reading merges field 1 into any RoomInfo
 * already present.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Request to change the sender's settings in a room (msgType 3030): roomInfo holds the room
 * id and myInfo.
 */
public final class ModifyJoinInfoReq extends MessageNano {

	/**
	 * Null after clear. It must be set before writing for the request to carry any room at all.
	 */
	public RoomInfo roomInfo;
	
	public ModifyJoinInfoReq() {
		clear();
	}
	public ModifyJoinInfoReq clear() {
		roomInfo = null;
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (this.roomInfo != null) {
			output.writeMessage(1, this.roomInfo);
		}
		// A null roomInfo leaves the message zero bytes long.
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.roomInfo != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(1, this.roomInfo);
		}
		return size;
	}
	
	@Override
	public ModifyJoinInfoReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
				// Tag 10 is field 1, length-delimited. Repeated occurrences merge into the same
				// RoomInfo.
				case 10: {
					if (this.roomInfo == null) {
						this.roomInfo = new RoomInfo();
					}
					input.readMessage(this.roomInfo);
					break;
				}
			}
		}
	}
	
	public static ModifyJoinInfoReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new ModifyJoinInfoReq(), data);
	}
}
