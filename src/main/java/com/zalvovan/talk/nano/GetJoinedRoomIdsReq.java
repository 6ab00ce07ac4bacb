/*
 * Request carrying a room type filter and a byPlayerId flag, encoded with the nano protobuf
 * runtime as int32 field 1 and bool field 2. Both are left off the wire at their defaults, so an
 * empty message reads back as type 0 with the flag off.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Request for the ids of the rooms the user has joined (msgType 3000). roomType 0 means
 * every type.
 */
public final class GetJoinedRoomIdsReq extends MessageNano {

	public int roomType;
	public boolean byPlayerId;
	
	public GetJoinedRoomIdsReq() {
		clear();
	}
	public GetJoinedRoomIdsReq clear() {
		roomType = 0;
		byPlayerId = false;
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (this.roomType != 0) {
			output.writeInt32(1, this.roomType);
		}
		// A bool is written only when true; false is the default and costs no bytes.
		if (this.byPlayerId != false) {
			output.writeBool(2, this.byPlayerId);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.roomType != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(1, this.roomType);
		}
		if (this.byPlayerId != false) {
			size += CodedOutputByteBufferNano.computeBoolSize(2, this.byPlayerId);
		}
		return size;
	}
	
	@Override
	public GetJoinedRoomIdsReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
				// Tag 8 is field 1 and tag 16 is field 2, both varints; a field that appears twice
				// keeps its last value.
				case 8: {
					this.roomType = input.readInt32();
					break;
				}
				case 16: {
					this.byPlayerId = input.readBool();
					break;
				}
			}
		}
	}
	
	/**
	 * Malformed input raises InvalidProtocolBufferNanoException rather than returning a partial
	 * object.
	 */
	public static GetJoinedRoomIdsReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new GetJoinedRoomIdsReq(), data);
	}
}
