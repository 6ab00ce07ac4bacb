/*
 * Bundles a notice message with an optional room, an optional channel and a numeric type, encoded
 * as protocol buffer fields 1 to 4. Each embedded message is written only when it is non-null, and
 * on read it is merged into any existing instance. The type is skipped when it is zero. writeTo
 * and computeSerializedSize follow the same field order and conditions.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * An operator notice (msgType 8002), optionally about a room or a channel.
 */
public final class NotificationNtf extends MessageNano {

	/**
	 * roomId and channelId are independent: both, either or neither may be set.
	 */
	public RoomID roomId;
	public ChannelID channelId;
	public Message message;
	/**
	 * Zero is left out on write, and it is what a reader sees when field 4 is absent.
	 */
	public int notificationType;
	
	public NotificationNtf() {
		clear();
	}
	public NotificationNtf clear() {
		roomId = null;
		channelId = null;
		message = null;
		notificationType = 0;
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (this.roomId != null) {
			output.writeMessage(1, this.roomId);
		}
		if (this.channelId != null) {
			output.writeMessage(2, this.channelId);
		}
		if (this.message != null) {
			output.writeMessage(3, this.message);
		}
		if (this.notificationType != 0) {
			output.writeInt32(4, this.notificationType);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.roomId != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(1, this.roomId);
		}
		if (this.channelId != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(2, this.channelId);
		}
		if (this.message != null) {
			// Message's own computeSerializedSize supplies the nested length, so the string fields
			// of the Message must be non-null for this to succeed.
			size += CodedOutputByteBufferNano.computeMessageSize(3, this.message);
		}
		if (this.notificationType != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(4, this.notificationType);
		}
		return size;
	}
	
	@Override
	public NotificationNtf mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
					if (this.roomId == null) {
						this.roomId = new RoomID();
					}
					input.readMessage(this.roomId);
					break;
				}
				case 18: {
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
				// Tag 32 is field 4 as a varint.
				case 32: {
					this.notificationType = input.readInt32();
					break;
				}
			}
		}
	}
	
	public static NotificationNtf parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new NotificationNtf(), data);
	}
}
