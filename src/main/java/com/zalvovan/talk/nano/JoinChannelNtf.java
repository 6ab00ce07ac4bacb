/*
 * Wraps a single optional ChannelID as field 1 and converts it to and from protocol buffer bytes
 * with the nano runtime; writeTo, computeSerializedSize and mergeFrom each handle only that field
 * and treat null as absent.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Sent to a user's other sessions when it joins a channel (msgType 5002).
 */
public final class JoinChannelNtf extends MessageNano {

	public ChannelID channelId;
	
	public JoinChannelNtf() {
		clear();
	}
	public JoinChannelNtf clear() {
		channelId = null;
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		// When channelId is null nothing is written, so the encoded message is empty.
		if (this.channelId != null) {
			output.writeMessage(1, this.channelId);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.channelId != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(1, this.channelId);
		}
		return size;
	}
	
	@Override
	public JoinChannelNtf mergeFrom(CodedInputByteBufferNano input) throws IOException {
		while (true) {
			// Tag 0 means the input is exhausted; tag 10 is field 1 with wire type 2, a
			// length-delimited message.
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
					// Repeated field-1 entries merge into one ChannelID instead of the last one
					// replacing it.
					if (this.channelId == null) {
						this.channelId = new ChannelID();
					}
					input.readMessage(this.channelId);
					break;
				}
			}
		}
	}
	
	public static JoinChannelNtf parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new JoinChannelNtf(), data);
	}
}
