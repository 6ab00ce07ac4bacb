/*
 * Invitation payload pairing a RoomID with a Message, both nested messages, encoded and decoded
 * with the nano protobuf runtime. They are written as length-delimited fields 1 and 2 only when
 * non-null, and read back from tags 10 and 18.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * An invitation to a room (msgType 7002).
 */
public final class InviteNtf extends MessageNano {

	public RoomID roomId;
	public Message message;
	
	public InviteNtf() {
		clear();
	}
	public InviteNtf clear() {
		// Starting null keeps both fields off the wire until they are set, and a parsed notice
		// leaves a field null when its record is absent.
		roomId = null;
		message = null;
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
		return size;
	}
	
	@Override
	public InviteNtf mergeFrom(CodedInputByteBufferNano input) throws IOException {
		while (true) {
			int tag = input.readTag();
			switch (tag) {
				case 0: {
					return this;
				}
				default: {
					// Unknown fields are skipped and dropped; they are not kept for
					// re-serialization.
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
					// Allocation happens only on the first field-2 record; later records merge
					// into it.
					if (this.message == null) {
						this.message = new Message();
					}
					input.readMessage(this.message);
					break;
				}
			}
		}
	}
	
	public static InviteNtf parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new InviteNtf(), data);
	}
}
