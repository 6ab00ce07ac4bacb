/*
 * Carries a channel chat notification as a nano protobuf message with four fields: channel ID (1),
 * message (2), toChannelSet (3) and the repeated target filter (4). The constructor runs clear to
 * set the defaults. writeTo and computeSerializedSize walk the same fields under the same
 * conditions, so the computed size matches the bytes written. mergeFrom reads tags until the input
 * ends, and parseFrom runs it on a new instance.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.zalvovan.core.nano.SessionProperty;

import java.io.IOException;

/**
 * A channel chat message for the other channel members (msgType 5022).
 */
public final class ChannelChatNtf extends MessageNano {

	public ChannelID channelId;
	public Message message;
	public boolean toChannelSet;
	public SessionProperty[] targetFilter;
	
	public ChannelChatNtf() {
		clear();
	}
	/**
	 * Setting cachedSize to -1 marks the serialized size as not yet computed.
	 */
	public ChannelChatNtf clear() {
		channelId = null;
		message = null;
		toChannelSet = false;
		// An empty array rather than null, so its length can be read right after construction.
		targetFilter = SessionProperty.emptyArray();
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (this.channelId != null) {
			output.writeMessage(1, this.channelId);
		}
		if (this.message != null) {
			output.writeMessage(2, this.message);
		}
		// false is the default and is not written.
		if (this.toChannelSet != false) {
			output.writeBool(3, this.toChannelSet);
		}
		if (this.targetFilter != null && this.targetFilter.length > 0) {
			for (int i = 0; i < this.targetFilter.length; i++) {
				SessionProperty element = this.targetFilter[i];
				// Null elements are skipped, so they are neither written nor counted in the size.
				if (element != null) {
					output.writeMessage(4, element);
				}
			}
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.channelId != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(1, this.channelId);
		}
		if (this.message != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(2, this.message);
		}
		if (this.toChannelSet != false) {
			size += CodedOutputByteBufferNano.computeBoolSize(3, this.toChannelSet);
		}
		if (this.targetFilter != null && this.targetFilter.length > 0) {
			for (int i = 0; i < this.targetFilter.length; i++) {
				SessionProperty element = this.targetFilter[i];
				if (element != null) {
					size += CodedOutputByteBufferNano.computeMessageSize(4, element);
				}
			}
		}
		return size;
	}
	
	@Override
	public ChannelChatNtf mergeFrom(CodedInputByteBufferNano input) throws IOException {
		while (true) {
			// Each tag is field number × 8 + wire type. So 10 is field 1 and 18 is field 2 (both
			// length-delimited), 24 is field 3 (varint) and 34 is field 4 (length-delimited).
			int tag = input.readTag();
			switch (tag) {
				// Tag 0 means the input is exhausted.
				case 0: {
					return this;
				}
				default: {
					// Unknown fields are skipped; a false result ends parsing.
					if (!WireFormatNano.parseUnknownField(input, tag)) {
						return this;
					}
					break;
				}
				case 10: {
					// A repeated field 1 merges into the existing ChannelID instead of replacing
					// it.
					if (this.channelId == null) {
						this.channelId = new ChannelID();
					}
					input.readMessage(this.channelId);
					break;
				}
				case 18: {
					if (this.message == null) {
						this.message = new Message();
					}
					input.readMessage(this.message);
					break;
				}
				case 24: {
					this.toChannelSet = input.readBool();
					break;
				}
				case 34: {
					// Counts the consecutive field-4 entries ahead without consuming them.
					int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
					// New entries are appended after the existing ones; e.g. 2 held plus 3 read
					// gives 5, with the new ones at indexes 2 to 4.
					int i = this.targetFilter == null ? 0 : this.targetFilter.length;
					SessionProperty[] newArray = new SessionProperty[i + arrayLength];
					if (i != 0) {
						System.arraycopy(this.targetFilter, 0, newArray, 0, i);
					}
					// Each entry except the last is followed by a readTag that consumes the next
					// tag 34; the last entry's following tag is left for the outer loop.
					for (; i < newArray.length - 1; i++) {
						newArray[i] = new SessionProperty();
						input.readMessage(newArray[i]);
						input.readTag();
					}
					newArray[i] = new SessionProperty();
					input.readMessage(newArray[i]);
					this.targetFilter = newArray;
					break;
				}
			}
		}
	}
	
	public static ChannelChatNtf parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new ChannelChatNtf(), data);
	}
}
