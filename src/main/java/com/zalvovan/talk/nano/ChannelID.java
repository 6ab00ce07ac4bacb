/*
 * Wire form of a channel identifier: two strings and an int, each written only when it is not at
 * its default, and read back by tag in mergeFrom. Reply messages embed it, singly or as repeated
 * entries, and build repeated lists from the shared array returned by emptyArray.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Identifies a channel: world, channel name (the SDK's room tag) and channel number.
 */
public final class ChannelID extends MessageNano {

	/**
	 * Marked volatile so that a thread which sees the non-null reference also sees the fully built
	 * array published under the lock.
	 */
	private static volatile ChannelID[] _emptyArray;
	public static ChannelID[] emptyArray() {
		// Double-checked lazy creation. The unlocked check avoids taking the shared nano lock on
		// every call, and the locked recheck keeps two racing threads from creating separate
		// arrays.
		if (_emptyArray == null) {
			synchronized (InternalNano.LAZY_INIT_LOCK) {
				if (_emptyArray == null) {
					_emptyArray = new ChannelID[0];
				}
			}
		}
		return _emptyArray;
	}
	
	public String worldId;
	public String channelName;
	public int channelNo;
	
	public ChannelID() {
		clear();
	}
	public ChannelID clear() {
		worldId = "";
		channelName = "";
		channelNo = 0;
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (!this.worldId.equals("")) {
			output.writeString(1, this.worldId);
		}
		if (!this.channelName.equals("")) {
			output.writeString(2, this.channelName);
		}
		if (this.channelNo != 0) {
			output.writeInt32(3, this.channelNo);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (!this.worldId.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(1, this.worldId);
		}
		if (!this.channelName.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(2, this.channelName);
		}
		if (this.channelNo != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(3, this.channelNo);
		}
		return size;
	}
	
	@Override
	public ChannelID mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
				// 10, 18 and 24 are fields 1, 2 and 3; a later occurrence of a field overwrites an
				// earlier one.
				case 10: {
					this.worldId = input.readString();
					break;
				}
				case 18: {
					this.channelName = input.readString();
					break;
				}
				case 24: {
					this.channelNo = input.readInt32();
					break;
				}
			}
		}
	}
}
