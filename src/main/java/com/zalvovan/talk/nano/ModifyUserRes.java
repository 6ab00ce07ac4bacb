/*
 * Reports the result of a user change, an error code and the user's details, as protocol buffer
 * fields 1 and 2, and converts it to and from the wire format.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Reply to ModifyUserReq (msgType 1021).
 */
public final class ModifyUserRes extends MessageNano {

	/**
	 * Zero is omitted. A negative code written through writeInt32 costs ten varint bytes.
	 */
	public int error;
	public UserInfo userInfo;
	
	public ModifyUserRes() {
		clear();
	}
	public ModifyUserRes clear() {
		error = 0;
		userInfo = null;
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		// Checks the same conditions as computeSerializedSize so the computed and written sizes
		// agree.
		if (this.error != 0) {
			output.writeInt32(1, this.error);
		}
		if (this.userInfo != null) {
			output.writeMessage(2, this.userInfo);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.error != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
		}
		if (this.userInfo != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(2, this.userInfo);
		}
		return size;
	}
	
	@Override
	public ModifyUserRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
				// Tag 8 is field 1 as a varint. A repeated field keeps only its last value.
				case 8: {
					this.error = input.readInt32();
					break;
				}
				case 18: {
					if (this.userInfo == null) {
						this.userInfo = new UserInfo();
					}
					input.readMessage(this.userInfo);
					break;
				}
			}
		}
	}
	
	public static ModifyUserRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new ModifyUserRes(), data);
	}
}
