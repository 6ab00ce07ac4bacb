/*
 * Carries an error code and the resulting room state for a change of join settings, encoded as
 * protocol buffer fields 1 and 2. clear sets the values that a missing field leaves, and mergeFrom
 * layers the wire data on top of them.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Reply to ModifyJoinInfoReq (msgType 3031).
 */
public final class ModifyJoinInfoRes extends MessageNano {

	/**
	 * Zero is not written, so a reply with error 0 has no field 1 on the wire. For example, error
	 * 5 costs two bytes: tag 8 and the value 5.
	 */
	public int error;
	public RoomInfo roomInfo;
	
	public ModifyJoinInfoRes() {
		clear();
	}
	public ModifyJoinInfoRes clear() {
		error = 0;
		roomInfo = null;
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (this.error != 0) {
			output.writeInt32(1, this.error);
		}
		if (this.roomInfo != null) {
			output.writeMessage(2, this.roomInfo);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		// Must mirror the checks in writeTo, or length prefixes written from this value would not
		// match the bytes.
		if (this.error != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
		}
		if (this.roomInfo != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(2, this.roomInfo);
		}
		return size;
	}
	
	@Override
	public ModifyJoinInfoRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
		while (true) {
			int tag = input.readTag();
			switch (tag) {
				case 0: {
					return this;
				}
				default: {
					// Unrecognized fields are skipped and not stored in this object.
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
			}
		}
	}
	
	public static ModifyJoinInfoRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new ModifyJoinInfoRes(), data);
	}
}
