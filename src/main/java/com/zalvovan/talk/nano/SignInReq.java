/*
 * Wraps one UserInfo in field 1 and converts it to and from the nano wire format; parseFrom fills
 * a fresh instance from a complete byte array. When userInfo is null, writeTo adds nothing and the
 * size is zero, and mergeFrom creates the UserInfo only when field 1 arrives.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Talk sign-in request (msgType 1000). userInfo carries only the extra data.
 */
public final class SignInReq extends MessageNano {

	public UserInfo userInfo;
	
	public SignInReq() {
		clear();
	}
	public SignInReq clear() {
		userInfo = null;
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (this.userInfo != null) {
			output.writeMessage(1, this.userInfo);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.userInfo != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(1, this.userInfo);
		}
		return size;
	}
	
	@Override
	public SignInReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
					if (this.userInfo == null) {
						this.userInfo = new UserInfo();
					}
					// A second field-1 entry merges into the same UserInfo, so its sessions are
					// appended rather than replaced.
					input.readMessage(this.userInfo);
					break;
				}
			}
		}
	}
	
	/**
	 * Malformed or truncated input raises InvalidProtocolBufferNanoException instead of yielding a
	 * partial request.
	 */
	public static SignInReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new SignInReq(), data);
	}
}
