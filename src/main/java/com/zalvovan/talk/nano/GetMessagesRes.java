/*
 * Reply with an error code, the room and a repeated list of Message entries, converted by the nano
 * protobuf runtime. Fields are written in order 1 to 3, with the list sent as one length-delimited
 * field-3 record per non-null entry. computeSerializedSize must follow the same rules. mergeFrom
 * appends each run of consecutive field-3 records to the messages array in one step.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Reply to GetMessagesReq (msgType 4011).
 */
public final class GetMessagesRes extends MessageNano {

	public int error;
	public RoomID roomId;
	public Message[] messages;
	
	public GetMessagesRes() {
		clear();
	}
	public GetMessagesRes clear() {
		error = 0;
		roomId = null;
		// The shared empty array from Message.emptyArray is never written into; mergeFrom always
		// allocates a fresh array before adding entries.
		messages = Message.emptyArray();
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (this.error != 0) {
			output.writeInt32(1, this.error);
		}
		if (this.roomId != null) {
			output.writeMessage(2, this.roomId);
		}
		if (this.messages != null && this.messages.length > 0) {
			for (int i = 0; i < this.messages.length; i++) {
				Message element = this.messages[i];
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
		if (this.error != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
		}
		if (this.roomId != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(2, this.roomId);
		}
		if (this.messages != null && this.messages.length > 0) {
			for (int i = 0; i < this.messages.length; i++) {
				Message element = this.messages[i];
				if (element != null) {
					size += CodedOutputByteBufferNano.computeMessageSize(3, element);
				}
			}
		}
		return size;
	}
	
	@Override
	public GetMessagesRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
				case 8: {
					this.error = input.readInt32();
					break;
				}
				case 18: {
					if (this.roomId == null) {
						this.roomId = new RoomID();
					}
					input.readMessage(this.roomId);
					break;
				}
				case 26: {
					// Counts the run of back-to-back tag-26 records starting here, then restores
					// the read position. Example: an empty array and a run of 4 give a new array
					// of length 4. Indices 0 to 2 are each read with a readTag after them to
					// consume the next tag 26. Index 3 is read last, so the next turn of the loop
					// reads the following tag.
					int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
					int i = this.messages == null ? 0 : this.messages.length;
					Message[] newArray = new Message[i + arrayLength];
					// The copy runs only when entries already exist, and it keeps earlier runs in
					// front.
					if (i != 0) {
						System.arraycopy(this.messages, 0, newArray, 0, i);
					}
					for (; i < newArray.length - 1; i++) {
						newArray[i] = new Message();
						input.readMessage(newArray[i]);
						input.readTag();
					}
					newArray[i] = new Message();
					input.readMessage(newArray[i]);
					this.messages = newArray;
					break;
				}
			}
		}
	}
	
	public static GetMessagesRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new GetMessagesRes(), data);
	}
}
