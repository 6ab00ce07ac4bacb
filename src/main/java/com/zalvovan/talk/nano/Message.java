/*
 * Holds one talk message with its sender and converts it to and from the protocol buffer wire
 * format. Fields equal to their default (null, zero or the empty string) are left out on write,
 * and clear restores those same defaults, so a round trip gives them back. writeTo and
 * computeSerializedSize must check the same fields under the same conditions. mergeFrom overwrites
 * scalars and strings and merges into an existing user object.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * A talk message. The server sets user, index (per room, increasing) and timestamp.
 */
public final class Message extends MessageNano {

	/**
	 * Shared zero-length array created lazily. The volatile field plus the second check under the
	 * library's lock give all concurrent callers one instance.
	 */
	private static volatile Message[] _emptyArray;
	public static Message[] emptyArray() {
		if (_emptyArray == null) {
			synchronized (InternalNano.LAZY_INIT_LOCK) {
				if (_emptyArray == null) {
					_emptyArray = new Message[0];
				}
			}
		}
		return _emptyArray;
	}
	
	public UserInfo user;
	public int messageType;
	public int contentType;
	/**
	 * The string fields must not be null: writeTo and computeSerializedSize call equals on them,
	 * so a null throws NullPointerException.
	 */
	public String extraData;
	public String lang;
	public String payload;
	public String originPayload;
	/**
	 * Written as a varint int64, so a negative value costs ten bytes.
	 */
	public long timestamp;
	public long index;
	
	public Message() {
		clear();
	}
	public Message clear() {
		user = null;
		messageType = 0;
		contentType = 0;
		extraData = "";
		lang = "";
		payload = "";
		originPayload = "";
		timestamp = 0L;
		index = 0L;
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (this.user != null) {
			output.writeMessage(1, this.user);
		}
		if (this.messageType != 0) {
			output.writeInt32(2, this.messageType);
		}
		if (this.contentType != 0) {
			output.writeInt32(3, this.contentType);
		}
		// Empty strings are skipped, so an empty string and an absent field read back the same.
		if (!this.extraData.equals("")) {
			output.writeString(4, this.extraData);
		}
		if (!this.lang.equals("")) {
			output.writeString(5, this.lang);
		}
		if (!this.payload.equals("")) {
			output.writeString(6, this.payload);
		}
		if (!this.originPayload.equals("")) {
			output.writeString(7, this.originPayload);
		}
		if (this.timestamp != 0L) {
			output.writeInt64(8, this.timestamp);
		}
		if (this.index != 0L) {
			output.writeInt64(9, this.index);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.user != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(1, this.user);
		}
		if (this.messageType != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(2, this.messageType);
		}
		if (this.contentType != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(3, this.contentType);
		}
		if (!this.extraData.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(4, this.extraData);
		}
		if (!this.lang.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(5, this.lang);
		}
		if (!this.payload.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(6, this.payload);
		}
		if (!this.originPayload.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(7, this.originPayload);
		}
		if (this.timestamp != 0L) {
			size += CodedOutputByteBufferNano.computeInt64Size(8, this.timestamp);
		}
		if (this.index != 0L) {
			size += CodedOutputByteBufferNano.computeInt64Size(9, this.index);
		}
		return size;
	}
	
	@Override
	public Message mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
				// Tag 10 is field 1 with wire type 2. An existing user object receives the merge
				// rather than being replaced by a new one.
				case 10: {
					if (this.user == null) {
						this.user = new UserInfo();
					}
					input.readMessage(this.user);
					break;
				}
				case 16: {
					this.messageType = input.readInt32();
					break;
				}
				case 24: {
					this.contentType = input.readInt32();
					break;
				}
				case 34: {
					this.extraData = input.readString();
					break;
				}
				case 42: {
					this.lang = input.readString();
					break;
				}
				case 50: {
					this.payload = input.readString();
					break;
				}
				case 58: {
					this.originPayload = input.readString();
					break;
				}
				case 64: {
					this.timestamp = input.readInt64();
					break;
				}
				// When a scalar tag appears more than once, later values overwrite earlier ones,
				// so only the last index read is kept.
				case 72: {
					this.index = input.readInt64();
					break;
				}
			}
		}
	}
}
