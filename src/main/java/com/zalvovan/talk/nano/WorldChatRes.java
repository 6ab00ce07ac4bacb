/*
 * A protobuf nano message with two fields: error, an int32 in field 1, and message, an embedded
 * Message in field 2. writeTo and computeSerializedSize both skip a field that holds its default
 * (0 or null), so the computed size always matches the bytes written. mergeFrom reads tags until
 * the input ends and keeps the values it reads, and parseFrom runs it on a new, cleared instance.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Reply to WorldChatReq (msgType 8011).
 */
public final class WorldChatRes extends MessageNano {

	public int error;
	public Message message;
	
	public WorldChatRes() {
		clear();
	}
	public WorldChatRes clear() {
		error = 0;
		message = null;
		// -1 marks the cached serialized size as unknown, so it is computed again after clear.
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (this.error != 0) {
			output.writeInt32(1, this.error);
		}
		if (this.message != null) {
			output.writeMessage(2, this.message);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.error != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
		}
		if (this.message != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(2, this.message);
		}
		return size;
	}
	
	@Override
	public WorldChatRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
		while (true) {
			int tag = input.readTag();
			switch (tag) {
				// Tag 0 means the input has ended.
				case 0: {
					return this;
				}
				default: {
					// Unknown fields are skipped and not kept; a false return, which comes on an
					// end-group tag, ends this message.
					if (!WireFormatNano.parseUnknownField(input, tag)) {
						return this;
					}
					break;
				}
				// Tag 8 is field 1 with wire type 0 (varint): 1 << 3 | 0.
				case 8: {
					this.error = input.readInt32();
					break;
				}
				// Tag 18 is field 2 with wire type 2 (length-delimited): 2 << 3 | 2.
				case 18: {
					// A repeated field 2 merges into the Message already read instead of replacing
					// it.
					if (this.message == null) {
						this.message = new Message();
					}
					input.readMessage(this.message);
					break;
				}
			}
		}
	}
	
	public static WorldChatRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new WorldChatRes(), data);
	}
}
