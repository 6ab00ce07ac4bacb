/*
 * Wraps one SessionInfo in field 1 and converts it to and from the nano wire format, with
 * parseFrom as the entry point for a complete byte array. A null field writes nothing, and
 * mergeFrom creates the SessionInfo only when field 1 arrives, merging into it if field 1 appears
 * again.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.zalvovan.core.nano.SessionInfo;

import java.io.IOException;

/**
 * Sent to a user's other sessions when one more session signs in (msgType 1002).
 */
public final class SignInNtf extends MessageNano {

	public SessionInfo others;
	
	public SignInNtf() {
		clear();
	}
	public SignInNtf clear() {
		others = null;
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (this.others != null) {
			output.writeMessage(1, this.others);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.others != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(1, this.others);
		}
		return size;
	}
	
	@Override
	public SignInNtf mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
				// Tag 10 is field 1, length-delimited; the nested bytes are parsed into the
				// SessionInfo.
				case 10: {
					if (this.others == null) {
						this.others = new SessionInfo();
					}
					input.readMessage(this.others);
					break;
				}
			}
		}
	}
	
	/**
	 * Parses the whole array into a fresh instance; malformed or truncated input raises
	 * InvalidProtocolBufferNanoException rather than returning partial data.
	 */
	public static SignInNtf parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new SignInNtf(), data);
	}
}
