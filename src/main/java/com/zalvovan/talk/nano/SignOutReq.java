/*
 * Message with no fields: writeTo and computeSerializedSize add nothing beyond the base class, and
 * mergeFrom skips every tag until input ends, so any well-formed bytes are accepted and discarded.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Talk sign-out request (msgType 1011). It has no fields.
 */
public final class SignOutReq extends MessageNano {

	public SignOutReq() {
		clear();
	}
	public SignOutReq clear() {
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		return size;
	}
	
	@Override
	public SignOutReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
		// Every nonzero tag goes to the default branch and is skipped; tag 0 marks the end of
		// input.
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
			}
		}
	}
	
	/**
	 * An empty array parses to a valid instance; malformed bytes raise
	 * InvalidProtocolBufferNanoException.
	 */
	public static SignOutReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new SignOutReq(), data);
	}
}
