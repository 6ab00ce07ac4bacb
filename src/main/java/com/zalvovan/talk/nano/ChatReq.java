/*
 * Holds a chat request of room identifier, message, ttl and session-property filter, and converts
 * it to and from the protocol buffer wire format through the nano runtime. writeTo and
 * computeSerializedSize visit the fields in the same order and skip the same defaults, keeping the
 * computed size equal to the written length. mergeFrom consumes tags until end of input and fills
 * or appends to these fields.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.zalvovan.core.nano.SessionProperty;

import java.io.IOException;

public final class ChatReq extends MessageNano {

	/**
	 * Single shared zero-length array, created lazily with double-checked locking on the runtime's
	 * lock; volatile makes the unlocked read safe.
	 */
	private static volatile ChatReq[] _emptyArray;
	public static ChatReq[] emptyArray() {
		if (_emptyArray == null) {
			synchronized (InternalNano.LAZY_INIT_LOCK) {
				if (_emptyArray == null) {
					_emptyArray = new ChatReq[0];
				}
			}
		}
		return _emptyArray;
	}
	
	public RoomID roomId;
	public Message message;
	public int ttl;
	public SessionProperty[] targetFilter;
	
	public ChatReq() {
		clear();
	}
	public ChatReq clear() {
		roomId = null;
		message = null;
		ttl = 0;
		// Clearing resets ttl to 0 and the filter to the shared empty array; cachedSize -1 forces
		// the next size request to recompute.
		targetFilter = SessionProperty.emptyArray();
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (this.roomId != null) {
			output.writeMessage(1, this.roomId);
		}
		if (this.message != null) {
			output.writeMessage(2, this.message);
		}
		// ttl 0 is not written, so it reads back as the cleared default 0 and cannot be told apart
		// from an absent value.
		if (this.ttl != 0) {
			output.writeInt32(3, this.ttl);
		}
		if (this.targetFilter != null && this.targetFilter.length > 0) {
			for (int i = 0; i < this.targetFilter.length; i++) {
				SessionProperty element = this.targetFilter[i];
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
		if (this.roomId != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(1, this.roomId);
		}
		if (this.message != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(2, this.message);
		}
		// computeInt32Size counts the tag byte plus the varint: ttl 300 gives 1 + 2 = 3 bytes,
		// while a negative ttl is sign-extended and gives 1 + 10 = 11.
		if (this.ttl != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(3, this.ttl);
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
	public ChatReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
				// Tag 10 is field 1, length-delimited; an existing roomId is merged into, so
				// repeated field 1 records accumulate into one object.
				case 10: {
					if (this.roomId == null) {
						this.roomId = new RoomID();
					}
					input.readMessage(this.roomId);
					break;
				}
				case 18: {
					if (this.message == null) {
						this.message = new Message();
					}
					input.readMessage(this.message);
					break;
				}
				// Tag 24 is field 3 as a varint; a later occurrence overwrites an earlier one.
				case 24: {
					this.ttl = input.readInt32();
					break;
				}
				// Tag 34 is repeated field 4: the consecutive run is counted first, then appended
				// after existing entries, with readTag skipping the tag between elements but not
				// after the last.
				case 34: {
					int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
					int i = this.targetFilter == null ? 0 : this.targetFilter.length;
					SessionProperty[] newArray = new SessionProperty[i + arrayLength];
					if (i != 0) {
						System.arraycopy(this.targetFilter, 0, newArray, 0, i);
					}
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
	
	public static ChatReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new ChatReq(), data);
	}
	
	public static ChatReq parseFrom(CodedInputByteBufferNano input) throws IOException {
		return new ChatReq().mergeFrom(input);
	}
}
