/*
 * Pairs an int32 error code (field 1) with an optional ChannelID (field 2) and converts both to
 * and from protocol buffer bytes through the nano runtime. A zero error and a null channel are
 * left out of the encoding, so computeSerializedSize must apply the same two checks as writeTo.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Reply to JoinChannelReq (msgType 5001).
 */
public final class JoinChannelRes extends MessageNano {

	public int error;
	public ChannelID channelId;
	
	public JoinChannelRes() {
		clear();
	}
	public JoinChannelRes clear() {
		error = 0;
		channelId = null;
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		// A zero error is omitted and reads back as the 0 set by clear().
		if (this.error != 0) {
			output.writeInt32(1, this.error);
		}
		if (this.channelId != null) {
			output.writeMessage(2, this.channelId);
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
		return size;
	}
	
	@Override
	public JoinChannelRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
				// Tag 8 is field 1, a varint; a repeated entry overwrites the earlier value.
				case 8: {
					this.error = input.readInt32();
					break;
				}
				case 18: {
					// Tag 18 is field 2, length-delimited; an existing ChannelID is merged into,
					// not replaced.
					if (this.channelId == null) {
						this.channelId = new ChannelID();
					}
					input.readMessage(this.channelId);
					break;
				}
			}
		}
	}
	
	public static JoinChannelRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new JoinChannelRes(), data);
	}
}
