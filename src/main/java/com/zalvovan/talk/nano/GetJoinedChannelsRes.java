/*
 * Reply listing the joined channels: an error code plus a repeated ChannelID field, converted with
 * the nano protobuf runtime. Each array entry becomes its own field-2 record on the wire and null
 * entries are skipped. mergeFrom appends parsed entries to whatever the array already holds.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Reply to GetJoinedChannelsReq (msgType 5031).
 */
public final class GetJoinedChannelsRes extends MessageNano {

	public int error;
	public ChannelID[] channels;
	
	public GetJoinedChannelsRes() {
		clear();
	}
	public GetJoinedChannelsRes clear() {
		error = 0;
		// The shared empty array saves an allocation on each clear and is never written into,
		// because mergeFrom builds a new array before adding entries.
		channels = ChannelID.emptyArray();
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (this.error != 0) {
			output.writeInt32(1, this.error);
		}
		if (this.channels != null && this.channels.length > 0) {
			for (int i = 0; i < this.channels.length; i++) {
				ChannelID element = this.channels[i];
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
		if (this.error != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
		}
		if (this.channels != null && this.channels.length > 0) {
			for (int i = 0; i < this.channels.length; i++) {
				ChannelID element = this.channels[i];
				if (element != null) {
					size += CodedOutputByteBufferNano.computeMessageSize(2, element);
				}
			}
		}
		return size;
	}
	
	@Override
	public GetJoinedChannelsRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
					// Counts how many field-2 records follow back to back, starting with the
					// current one, so the array grows once per run. Example: with 2 held entries
					// and a run of 3, the new array has 5 slots. Indices 2 and 3 are each read and
					// followed by readTag to consume the next field-2 tag. Index 4 is read without
					// it, so the outer loop reads the following tag itself.
					int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
					int i = this.channels == null ? 0 : this.channels.length;
					ChannelID[] newArray = new ChannelID[i + arrayLength];
					if (i != 0) {
						System.arraycopy(this.channels, 0, newArray, 0, i);
					}
					for (; i < newArray.length - 1; i++) {
						newArray[i] = new ChannelID();
						input.readMessage(newArray[i]);
						input.readTag();
					}
					newArray[i] = new ChannelID();
					input.readMessage(newArray[i]);
					this.channels = newArray;
					break;
				}
			}
		}
	}
	
	public static GetJoinedChannelsRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new GetJoinedChannelsRes(), data);
	}
}
