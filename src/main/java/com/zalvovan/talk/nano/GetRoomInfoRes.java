/*
 * Holds an error code and a list of room records, and converts them to and from the protocol
 * buffer wire format through the nano runtime. writeTo emits the error as field 1 varint and each
 * room as a field 2 record; computeSerializedSize mirrors those choices so the cached size
 * matches. mergeFrom reads until end of input, overwriting the error and appending rooms.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class GetRoomInfoRes extends MessageNano {

	/**
	 * One shared zero-length array, created lazily under the runtime's lock and published through
	 * the volatile field.
	 */
	private static volatile GetRoomInfoRes[] _emptyArray;
	public static GetRoomInfoRes[] emptyArray() {
		if (_emptyArray == null) {
			synchronized (InternalNano.LAZY_INIT_LOCK) {
				if (_emptyArray == null) {
					_emptyArray = new GetRoomInfoRes[0];
				}
			}
		}
		return _emptyArray;
	}
	
	public int error;
	public RoomInfo[] roomInfo;
	
	public GetRoomInfoRes() {
		clear();
	}
	public GetRoomInfoRes clear() {
		error = 0;
		// clear restores error 0 and the shared empty room array, and cachedSize -1 marks the size
		// as stale.
		roomInfo = RoomInfo.emptyArray();
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		// error 0 is not written, so a zero code and an absent one parse identically.
		if (this.error != 0) {
			output.writeInt32(1, this.error);
		}
		// Null entries are skipped both here and in computeSerializedSize, keeping size and output
		// consistent.
		if (this.roomInfo != null && this.roomInfo.length > 0) {
			for (int i = 0; i < this.roomInfo.length; i++) {
				RoomInfo element = this.roomInfo[i];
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
		if (this.roomInfo != null && this.roomInfo.length > 0) {
			for (int i = 0; i < this.roomInfo.length; i++) {
				RoomInfo element = this.roomInfo[i];
				if (element != null) {
					size += CodedOutputByteBufferNano.computeMessageSize(2, element);
				}
			}
		}
		return size;
	}
	
	@Override
	public GetRoomInfoRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
				// Tag 18 is repeated field 2: the consecutive run is counted, new rooms are
				// appended after existing ones, and readTag consumes each intermediate tag but not
				// one after the last.
				case 18: {
					int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
					int i = this.roomInfo == null ? 0 : this.roomInfo.length;
					RoomInfo[] newArray = new RoomInfo[i + arrayLength];
					if (i != 0) {
						System.arraycopy(this.roomInfo, 0, newArray, 0, i);
					}
					for (; i < newArray.length - 1; i++) {
						newArray[i] = new RoomInfo();
						input.readMessage(newArray[i]);
						input.readTag();
					}
					newArray[i] = new RoomInfo();
					input.readMessage(newArray[i]);
					this.roomInfo = newArray;
					break;
				}
			}
		}
	}
	
	/**
	 * The byte-array form parses the whole buffer into a fresh instance; the stream form reads
	 * until tag 0 or an end-group tag.
	 */
	public static GetRoomInfoRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new GetRoomInfoRes(), data);
	}
	
	public static GetRoomInfoRes parseFrom(CodedInputByteBufferNano input) throws IOException {
		return new GetRoomInfoRes().mergeFrom(input);
	}
}
