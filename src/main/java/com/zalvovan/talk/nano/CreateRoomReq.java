/*
 * Carries a list of user records and one room record, and converts them to and from the protocol
 * buffer wire format through the nano runtime. The user list is written as repeated field 1 and
 * the room record as field 2; computeSerializedSize mirrors writeTo's order and null checks so
 * sizes match. mergeFrom appends users and merges into the room record.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class CreateRoomReq extends MessageNano {

	/**
	 * Lazily created shared empty array; the volatile field and second null check inside the lock
	 * keep it to one instance.
	 */
	private static volatile CreateRoomReq[] _emptyArray;
	public static CreateRoomReq[] emptyArray() {
		if (_emptyArray == null) {
			synchronized (InternalNano.LAZY_INIT_LOCK) {
				if (_emptyArray == null) {
					_emptyArray = new CreateRoomReq[0];
				}
			}
		}
		return _emptyArray;
	}
	
	public UserInfo[] user;
	public RoomInfo roomInfo;
	
	public CreateRoomReq() {
		clear();
	}
	public CreateRoomReq clear() {
		user = UserInfo.emptyArray();
		roomInfo = null;
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		// Each non-null user becomes a separate field 1 record; null entries are dropped silently
		// on output.
		if (this.user != null && this.user.length > 0) {
			for (int i = 0; i < this.user.length; i++) {
				UserInfo element = this.user[i];
				if (element != null) {
					output.writeMessage(1, element);
				}
			}
		}
		if (this.roomInfo != null) {
			output.writeMessage(2, this.roomInfo);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.user != null && this.user.length > 0) {
			for (int i = 0; i < this.user.length; i++) {
				UserInfo element = this.user[i];
				if (element != null) {
					size += CodedOutputByteBufferNano.computeMessageSize(1, element);
				}
			}
		}
		if (this.roomInfo != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(2, this.roomInfo);
		}
		return size;
	}
	
	@Override
	public CreateRoomReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
				// Example: with 2 existing users and 3 consecutive field 1 records, arrayLength is
				// 3, newArray has 5 slots, the loop fills slots 2 and 3 and consumes the following
				// tags, and slot 4 is read without a trailing readTag.
				case 10: {
					int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
					int i = this.user == null ? 0 : this.user.length;
					UserInfo[] newArray = new UserInfo[i + arrayLength];
					if (i != 0) {
						System.arraycopy(this.user, 0, newArray, 0, i);
					}
					for (; i < newArray.length - 1; i++) {
						newArray[i] = new UserInfo();
						input.readMessage(newArray[i]);
						input.readTag();
					}
					newArray[i] = new UserInfo();
					input.readMessage(newArray[i]);
					this.user = newArray;
					break;
				}
				// Tag 18 is field 2; an existing roomInfo is merged into instead of replaced.
				case 18: {
					if (this.roomInfo == null) {
						this.roomInfo = new RoomInfo();
					}
					input.readMessage(this.roomInfo);
					break;
				}
			}
		}
	}
	
	/**
	 * Both overloads start from a fresh cleared instance, so nothing carries over from earlier
	 * parses.
	 */
	public static CreateRoomReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new CreateRoomReq(), data);
	}
	
	public static CreateRoomReq parseFrom(CodedInputByteBufferNano input) throws IOException {
		return new CreateRoomReq().mergeFrom(input);
	}
}
