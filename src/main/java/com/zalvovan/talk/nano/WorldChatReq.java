/*
 * Carries one Message and a repeated list of SessionProperty entries, fields 1 and 2, and converts
 * them to and from the nano wire format. Size and write follow the same skip rules for a null
 * message and null list slots, so the cached size matches the bytes written. mergeFrom merges
 * field-1 entries into one Message and appends each run of field-2 entries; parseFrom fills a
 * fresh instance from a byte array.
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
 * World chat request (msgType 8010).
 */
public final class WorldChatReq extends MessageNano {

	public Message message;
	public SessionProperty[] targetFilter;
	
	public WorldChatReq() {
		clear();
	}
	public WorldChatReq clear() {
		message = null;
		// Reset to the shared empty array, not null, so an unfilled request writes no field-2
		// entries.
		targetFilter = SessionProperty.emptyArray();
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (this.message != null) {
			output.writeMessage(1, this.message);
		}
		// Each non-null SessionProperty goes out as a separate field-2 entry; null slots are
		// skipped.
		if (this.targetFilter != null && this.targetFilter.length > 0) {
			for (int i = 0; i < this.targetFilter.length; i++) {
				SessionProperty element = this.targetFilter[i];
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
		if (this.message != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(1, this.message);
		}
		if (this.targetFilter != null && this.targetFilter.length > 0) {
			for (int i = 0; i < this.targetFilter.length; i++) {
				SessionProperty element = this.targetFilter[i];
				if (element != null) {
					size += CodedOutputByteBufferNano.computeMessageSize(2, element);
				}
			}
		}
		return size;
	}
	
	@Override
	public WorldChatReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
					// The Message is created on the first field-1 entry; later entries merge into
					// it.
					if (this.message == null) {
						this.message = new Message();
					}
					input.readMessage(this.message);
					break;
				}
				case 18: {
					// Counts back-to-back field-2 entries starting here, then rewinds. Example: 2
					// existing entries and a run of 1 give a length-3 array; the loop body does
					// not run, and the single read after it fills slot 2.
					int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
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
	
	/**
	 * Malformed or truncated bytes raise InvalidProtocolBufferNanoException.
	 */
	public static WorldChatReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new WorldChatReq(), data);
	}
}
