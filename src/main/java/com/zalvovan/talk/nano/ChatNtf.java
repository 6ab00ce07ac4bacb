/*
 * Holds a chat notification made of a room identifier, a message and a list of session properties,
 * and converts it to and from the protocol buffer wire format through the nano runtime. writeTo
 * and computeSerializedSize walk the fields in the same order with the same skip rules, so the
 * reported size matches the bytes written. mergeFrom reads tags until end of input and fills or
 * extends the same public fields.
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

public final class ChatNtf extends MessageNano {

	/**
	 * Shared zero-length array, built once on first call under the runtime's lazy-init lock;
	 * volatile lets the unlocked first check see a fully built array.
	 */
	private static volatile ChatNtf[] _emptyArray;
	public static ChatNtf[] emptyArray() {
		if (_emptyArray == null) {
			synchronized (InternalNano.LAZY_INIT_LOCK) {
				if (_emptyArray == null) {
					_emptyArray = new ChatNtf[0];
				}
			}
		}
		return _emptyArray;
	}
	
	public RoomID roomId;
	public Message message;
	public SessionProperty[] targetFilter;
	
	public ChatNtf() {
		clear();
	}
	public ChatNtf clear() {
		roomId = null;
		message = null;
		// An empty array instead of null lets callers read length without a null check; cachedSize
		// -1 marks the serialized size as not yet computed.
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
		// Null elements are skipped here and in computeSerializedSize alike; each non-null entry
		// becomes its own field 3 record.
		if (this.targetFilter != null && this.targetFilter.length > 0) {
			for (int i = 0; i < this.targetFilter.length; i++) {
				SessionProperty element = this.targetFilter[i];
				if (element != null) {
					output.writeMessage(3, element);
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
		if (this.targetFilter != null && this.targetFilter.length > 0) {
			for (int i = 0; i < this.targetFilter.length; i++) {
				SessionProperty element = this.targetFilter[i];
				if (element != null) {
					size += CodedOutputByteBufferNano.computeMessageSize(3, element);
				}
			}
		}
		return size;
	}
	
	@Override
	public ChatNtf mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
				// Tag 10 is field 1 with length-delimited wire type; an existing roomId is merged
				// into rather than replaced, so two field 1 records combine.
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
				// getRepeatedFieldArrayLength counts the consecutive field 3 records starting at
				// this one; new entries go after any existing ones, and readTag between elements
				// consumes the next record's tag, which the last element does not need.
				case 26: {
					int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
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
	
	public static ChatNtf parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new ChatNtf(), data);
	}
	
	public static ChatNtf parseFrom(CodedInputByteBufferNano input) throws IOException {
		return new ChatNtf().mergeFrom(input);
	}
}
