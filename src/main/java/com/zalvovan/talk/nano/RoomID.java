/*
 * Carries one string, the room tag, as protobuf field 1 and moves it to and from the nano wire
 * format. writeTo and computeSerializedSize skip the same empty value, so the size reported
 * matches the bytes written.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Identifies a talk room by its tag.
 */
public final class RoomID extends MessageNano {

	private static volatile RoomID[] _emptyArray;
	/**
	 * Shares one zero-length array, created lazily under the library lock with a second null
	 * check, so repeated RoomID fields can start empty without allocating.
	 */
	public static RoomID[] emptyArray() {
		if (_emptyArray == null) {
			synchronized (InternalNano.LAZY_INIT_LOCK) {
				if (_emptyArray == null) {
					_emptyArray = new RoomID[0];
				}
			}
		}
		return _emptyArray;
	}
	
	public String roomTag;
	
	public RoomID() {
		clear();
	}
	public RoomID clear() {
		roomTag = "";
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (!this.roomTag.equals("")) {
			output.writeString(1, this.roomTag);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		// Example: tag "ab" costs one key byte, one length byte and two UTF-8 bytes, 4 in all.
		if (!this.roomTag.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(1, this.roomTag);
		}
		return size;
	}
	
	@Override
	public RoomID mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
				// Tag 10 is field 1, length-delimited: (1 << 3) | 2.
				case 10: {
					this.roomTag = input.readString();
					break;
				}
			}
		}
	}
}
