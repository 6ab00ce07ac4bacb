/*
 * Carries an int32 error code, one UserInfo and a repeated list of RoomID entries, and converts
 * them to and from the nano wire format. writeTo and computeSerializedSize skip a zero error, a
 * null userInfo and null room entries under the same conditions, so their results agree. mergeFrom
 * appends each run of field-3 entries to roomIds, and parseFrom applies it to a fresh instance
 * built from a byte array.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Reply to SignInReq (msgType 1001): the user with all its signed-in sessions, and the rooms
 * it has joined.
 */
public final class SignInRes extends MessageNano {

	public int error;
	public UserInfo userInfo;
	public RoomID[] roomIds;
	
	public SignInRes() {
		clear();
	}
	public SignInRes clear() {
		error = 0;
		userInfo = null;
		roomIds = RoomID.emptyArray();
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		// An error of 0 is omitted, so readers see 0 whether it was sent or not; 5 costs 2 bytes,
		// a negative code 11.
		if (this.error != 0) {
			output.writeInt32(1, this.error);
		}
		if (this.userInfo != null) {
			output.writeMessage(2, this.userInfo);
		}
		// Each non-null RoomID goes out as its own field-3 entry; null slots are dropped and do
		// not survive a round trip.
		if (this.roomIds != null && this.roomIds.length > 0) {
			for (int i = 0; i < this.roomIds.length; i++) {
				RoomID element = this.roomIds[i];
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
		if (this.userInfo != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(2, this.userInfo);
		}
		if (this.roomIds != null && this.roomIds.length > 0) {
			for (int i = 0; i < this.roomIds.length; i++) {
				RoomID element = this.roomIds[i];
				if (element != null) {
					size += CodedOutputByteBufferNano.computeMessageSize(3, element);
				}
			}
		}
		return size;
	}
	
	@Override
	public SignInRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
					if (this.userInfo == null) {
						this.userInfo = new UserInfo();
					}
					input.readMessage(this.userInfo);
					break;
				}
				case 26: {
					// Counts consecutive field-3 entries starting with this one and rewinds.
					// Example: with no room ids yet and a run of 2, the loop reads slot 0 and
					// consumes the next tag 26, then slot 1 is read after the loop, leaving the
					// following tag for the outer readTag.
					int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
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
			}
		}
	}
	
	/**
	 * Malformed or truncated input raises InvalidProtocolBufferNanoException.
	 */
	public static SignInRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new SignInRes(), data);
	}
}
