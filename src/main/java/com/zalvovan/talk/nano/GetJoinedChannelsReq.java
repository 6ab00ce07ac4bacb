/*
 * Request with a single string field, gameCode, sent as field 1 when it is non-empty and read back
 * from tag 10.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Request for the channels the user has joined (msgType 5030).
 */
public final class GetJoinedChannelsReq extends MessageNano {

	public String gameCode;
	
	public GetJoinedChannelsReq() {
		clear();
	}
	public GetJoinedChannelsReq clear() {
		gameCode = "";
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		// The default empty value is never written. The size method must use the same test, or an
		// enclosing length prefix would be off.
		if (!this.gameCode.equals("")) {
			output.writeString(1, this.gameCode);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (!this.gameCode.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(1, this.gameCode);
		}
		return size;
	}
	
	@Override
	public GetJoinedChannelsReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
				// Tag 10 is field 1 with wire type 2 (length-delimited); if field 1 appears more
				// than once, the last value stays.
				case 10: {
					this.gameCode = input.readString();
					break;
				}
			}
		}
	}
	
	/**
	 * Wraps the bytes and runs mergeFrom on a fresh instance, so fields missing from the data keep
	 * their defaults.
	 */
	public static GetJoinedChannelsReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new GetJoinedChannelsReq(), data);
	}
}
