/*
 * Request naming any number of rooms plus two bool options, encoded with the nano protobuf
 * runtime. Each non-null RoomID goes out as its own field-1 record ahead of the flags, and the
 * flags are sent only when true. computeSerializedSize mirrors these rules exactly. mergeFrom
 * appends runs of tag-10 records to roomIds and reads the flags from tags 16 and 24.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Request for the details of rooms (msgType 3010).
 */
public final class GetRoomInfoReq extends MessageNano {

	public RoomID[] roomIds;
	public boolean needMyInfo;
	public boolean needLastMessage;
	
	public GetRoomInfoReq() {
		clear();
	}
	public GetRoomInfoReq clear() {
		roomIds = RoomID.emptyArray();
		needMyInfo = false;
		needLastMessage = false;
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		// A null array and an empty one both write nothing for field 1.
		if (this.roomIds != null && this.roomIds.length > 0) {
			for (int i = 0; i < this.roomIds.length; i++) {
				RoomID element = this.roomIds[i];
				if (element != null) {
					output.writeMessage(1, element);
				}
			}
		}
		if (this.needMyInfo != false) {
			output.writeBool(2, this.needMyInfo);
		}
		if (this.needLastMessage != false) {
			output.writeBool(3, this.needLastMessage);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.roomIds != null && this.roomIds.length > 0) {
			for (int i = 0; i < this.roomIds.length; i++) {
				RoomID element = this.roomIds[i];
				if (element != null) {
					size += CodedOutputByteBufferNano.computeMessageSize(1, element);
				}
			}
		}
		if (this.needMyInfo != false) {
			size += CodedOutputByteBufferNano.computeBoolSize(2, this.needMyInfo);
		}
		if (this.needLastMessage != false) {
			size += CodedOutputByteBufferNano.computeBoolSize(3, this.needLastMessage);
		}
		return size;
	}
	
	@Override
	public GetRoomInfoReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
					// Here the list is field 1, so the run is counted on tag 10. Example: roomIds
					// holds 1 entry and 2 records follow, so the new array has 3 slots. Slot 1 is
					// read and followed by readTag, and slot 2 is read last.
					int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
					// A null roomIds, possible if a caller set it, is treated as empty.
					int i = this.roomIds == null ? 0 : this.roomIds.length;
					RoomID[] newArray = new RoomID[i + arrayLength];
					if (i != 0) {
						System.arraycopy(this.roomIds, 0, newArray, 0, i);
					}
					for (; i < newArray.length - 1; i++) {
						newArray[i] = new RoomID();
						input.readMessage(newArray[i]);
						input.readTag();
					}
					newArray[i] = new RoomID();
					input.readMessage(newArray[i]);
					this.roomIds = newArray;
					break;
				}
				// Flags set to false are never written, so they arrive only as true; a false that
				// is present still reads correctly.
				case 16: {
					this.needMyInfo = input.readBool();
					break;
				}
				case 24: {
					this.needLastMessage = input.readBool();
					break;
				}
			}
		}
	}
	
	public static GetRoomInfoReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new GetRoomInfoReq(), data);
	}
}
