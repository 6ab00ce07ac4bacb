/*
 * Wraps the requested room changes in a single embedded RoomInfo, field 1, and converts it to and
 * from the protocol buffer wire format.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Request to change a room (msgType 3020): roomInfo holds the room id and the new name,
 * extra data and maximum user count; empty values are left unchanged.
 */
public final class ModifyRoomInfoReq extends MessageNano {

	/**
	 * Null means no room is sent, and the whole request then encodes to zero bytes.
	 */
	public RoomInfo roomInfo;
	
	public ModifyRoomInfoReq() {
		clear();
	}
	public ModifyRoomInfoReq clear() {
		roomInfo = null;
		// Invalidates any size cached by an earlier serialization.
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (this.roomInfo != null) {
			output.writeMessage(1, this.roomInfo);
		}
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
	public ModifyRoomInfoReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
					// readMessage reads a length prefix and parses exactly that many bytes into
					// roomInfo.
					input.readMessage(this.roomInfo);
					break;
				}
			}
		}
	}
	
	public static ModifyRoomInfoReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new ModifyRoomInfoReq(), data);
	}
}
