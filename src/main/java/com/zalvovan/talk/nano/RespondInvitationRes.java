/*
 * Returns only an error code for an invitation answer, as field 1 encoded as a varint, and
 * converts it to and from the protocol buffer wire format.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Reply to RespondInvitationReq (msgType 7011).
 */
public final class RespondInvitationRes extends MessageNano {

	/**
	 * Zero is not written, so a zero-error reply encodes to zero bytes.
	 */
	public int error;
	
	public RespondInvitationRes() {
		clear();
	}
	public RespondInvitationRes clear() {
		error = 0;
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (this.error != 0) {
			output.writeInt32(1, this.error);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.error != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
		}
		return size;
	}
	
	@Override
	public RespondInvitationRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
				// Tag 8 is field 1. A later value overwrites an earlier one.
				case 8: {
					this.error = input.readInt32();
					break;
				}
			}
		}
	}
	
	public static RespondInvitationRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new RespondInvitationRes(), data);
	}
}
