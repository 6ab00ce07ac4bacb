/*
 * Paged history request: a room, a 64-bit start index, a count and two flags, encoded with the
 * nano protobuf runtime. writeTo emits fields 1 to 5 in order, but only when they differ from the
 * defaults set in clear. computeSerializedSize adds up the same fields under the same tests, and
 * mergeFrom maps tags 10, 16, 24, 32 and 40 back onto them.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Request for a page of a room's messages (msgType 4010), count messages from index, forward
 * or backward.
 */
public final class GetMessagesReq extends MessageNano {

	public RoomID roomId;
	public long index;
	public int count;
	public boolean forwardOrder;
	public boolean originMessage;
	
	public GetMessagesReq() {
		clear();
	}
	public GetMessagesReq clear() {
		roomId = null;
		// index is a long written with writeInt64, so values beyond the int range survive the
		// round trip.
		index = 0L;
		count = 0;
		forwardOrder = false;
		originMessage = false;
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (this.roomId != null) {
			output.writeMessage(1, this.roomId);
		}
		// An index or count of 0 is omitted and reads back as 0, so the receiver cannot tell 0
		// from unset.
		if (this.index != 0L) {
			output.writeInt64(2, this.index);
		}
		if (this.count != 0) {
			output.writeInt32(3, this.count);
		}
		if (this.forwardOrder != false) {
			output.writeBool(4, this.forwardOrder);
		}
		if (this.originMessage != false) {
			output.writeBool(5, this.originMessage);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.roomId != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(1, this.roomId);
		}
		if (this.index != 0L) {
			size += CodedOutputByteBufferNano.computeInt64Size(2, this.index);
		}
		if (this.count != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(3, this.count);
		}
		if (this.forwardOrder != false) {
			size += CodedOutputByteBufferNano.computeBoolSize(4, this.forwardOrder);
		}
		if (this.originMessage != false) {
			size += CodedOutputByteBufferNano.computeBoolSize(5, this.originMessage);
		}
		return size;
	}
	
	@Override
	public GetMessagesReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
					// A second field-1 record merges into the RoomID already present instead of
					// replacing it.
					if (this.roomId == null) {
						this.roomId = new RoomID();
					}
					input.readMessage(this.roomId);
					break;
				}
				case 16: {
					this.index = input.readInt64();
					break;
				}
				case 24: {
					this.count = input.readInt32();
					break;
				}
				case 32: {
					this.forwardOrder = input.readBool();
					break;
				}
				// Tag 40 is field 5 as a varint, read as a bool.
				case 40: {
					this.originMessage = input.readBool();
					break;
				}
			}
		}
	}
	
	/**
	 * Any field absent from the data keeps the value that clear set.
	 */
	public static GetMessagesReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new GetMessagesReq(), data);
	}
}
