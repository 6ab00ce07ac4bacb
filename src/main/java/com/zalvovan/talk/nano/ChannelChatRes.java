/*
 * Holds the server's reply to a channel chat send and converts it to and from protobuf wire bytes
 * through the nano runtime. clear() resets every field to its default. writeTo and
 * computeSerializedSize emit only the fields that differ from those defaults, in field order 1 to
 * 4, and mergeFrom reads the tags back into the same fields. The write and size methods must test
 * the same conditions, or a length computed for an enclosing message will not match the bytes
 * written.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Reply to ChannelChatReq (msgType 5021).
 */
public final class ChannelChatRes extends MessageNano {

	public int error;
	public ChannelID channelId;
	public Message message;
	public boolean toChannelSet;
	
	public ChannelChatRes() {
		clear();
	}
	public ChannelChatRes clear() {
		error = 0;
		channelId = null;
		message = null;
		toChannelSet = false;
		// -1 marks the serialized size as not yet computed, so the next size query recomputes it
		// instead of reusing a stale value.
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (this.error != 0) {
			output.writeInt32(1, this.error);
		}
		if (this.channelId != null) {
			output.writeMessage(2, this.channelId);
		}
		if (this.message != null) {
			output.writeMessage(3, this.message);
		}
		if (this.toChannelSet != false) {
			output.writeBool(4, this.toChannelSet);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.error != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
		}
		if (this.channelId != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(2, this.channelId);
		}
		if (this.message != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(3, this.message);
		}
		if (this.toChannelSet != false) {
			size += CodedOutputByteBufferNano.computeBoolSize(4, this.toChannelSet);
		}
		return size;
	}
	
	@Override
	public ChannelChatRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
		while (true) {
			// Each tag packs the field number and wire type as number*8+type. So 8 is field 1 as a
			// varint, 18 and 26 are fields 2 and 3 as length-delimited, and 32 is field 4 as a
			// varint.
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
				case 8: {
					this.error = input.readInt32();
					break;
				}
				case 18: {
					// A repeated field-2 record merges into the existing ChannelID rather than
					// replacing it.
					if (this.channelId == null) {
						this.channelId = new ChannelID();
					}
					input.readMessage(this.channelId);
					break;
				}
				case 26: {
					if (this.message == null) {
						this.message = new Message();
					}
					input.readMessage(this.message);
					break;
				}
				case 32: {
					this.toChannelSet = input.readBool();
					break;
				}
			}
		}
	}
	
	public static ChannelChatRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new ChannelChatRes(), data);
	}
}
