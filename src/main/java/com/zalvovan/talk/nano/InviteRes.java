/*
 * Carries an int32 error code and a repeated list of users, and encodes and decodes them in the
 * protocol buffer wire format via the nano runtime. writeTo and computeSerializedSize visit the
 * same fields under the same conditions, which must stay true for the runtime's cached size to
 * match the bytes written. mergeFrom appends to unsent instead of replacing it, so it should run
 * on a new or cleared instance.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Reply to InviteReq (msgType 7001); unsent lists the users the invitation did not reach.
 */
public final class InviteRes extends MessageNano {

	public int error;
	public UserInfo[] unsent;
	
	public InviteRes() {
		clear();
	}
	public InviteRes clear() {
		error = 0;
		// Never null after clear(); an empty array writes no field-2 entries.
		unsent = UserInfo.emptyArray();
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		// Zero is the default and is not written, so a decoder cannot tell an explicit 0 from an
		// absent error.
		if (this.error != 0) {
			output.writeInt32(1, this.error);
		}
		if (this.unsent != null && this.unsent.length > 0) {
			for (int i = 0; i < this.unsent.length; i++) {
				UserInfo element = this.unsent[i];
				if (element != null) {
					output.writeMessage(2, element);
				}
			}
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.error != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
		}
		if (this.unsent != null && this.unsent.length > 0) {
			for (int i = 0; i < this.unsent.length; i++) {
				UserInfo element = this.unsent[i];
				if (element != null) {
					size += CodedOutputByteBufferNano.computeMessageSize(2, element);
				}
			}
		}
		return size;
	}
	
	@Override
	public InviteRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
				// Tag 8 is field 1 with wire type 0 (1 << 3 | 0), an int32 varint; a repeated
				// entry overwrites the earlier value.
				case 8: {
					this.error = input.readInt32();
					break;
				}
				case 18: {
					// Reads the whole run of consecutive field-2 entries in one pass. Each loop
					// step reads one UserInfo and then the next tag. The last element is read
					// after the loop, so its following tag is left for the outer readTag.
					int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
					int i = this.unsent == null ? 0 : this.unsent.length;
					UserInfo[] newArray = new UserInfo[i + arrayLength];
					if (i != 0) {
						System.arraycopy(this.unsent, 0, newArray, 0, i);
					}
					for (; i < newArray.length - 1; i++) {
						newArray[i] = new UserInfo();
						input.readMessage(newArray[i]);
						input.readTag();
					}
					newArray[i] = new UserInfo();
					input.readMessage(newArray[i]);
					this.unsent = newArray;
					break;
				}
			}
		}
	}
	
	public static InviteRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new InviteRes(), data);
	}
}
