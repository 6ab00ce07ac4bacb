/*
 * Carries a list of users in field 1 followed by a RoomID in field 2, and converts the request to
 * and from protocol buffer bytes via the nano runtime. writeTo emits one field-1 entry per
 * non-null user, and computeSerializedSize must sum exactly those entries. mergeFrom appends
 * incoming users to whatever array is already held, so parsing goes into a fresh instance, as
 * parseFrom does.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Room join request (msgType 2010). With no user, the sender joins.
 */
public final class JoinRoomReq extends MessageNano {

	/**
	 * Never null after clear(); an empty array means no user entries are written.
	 */
	public UserInfo[] user;
	public RoomID roomId;
	
	public JoinRoomReq() {
		clear();
	}
	public JoinRoomReq clear() {
		user = UserInfo.emptyArray();
		roomId = null;
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		// Null slots are skipped, so a decoded array holds only the non-null users.
		if (this.user != null && this.user.length > 0) {
			for (int i = 0; i < this.user.length; i++) {
				UserInfo element = this.user[i];
				if (element != null) {
					output.writeMessage(1, element);
				}
			}
		}
		if (this.roomId != null) {
			output.writeMessage(2, this.roomId);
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
		if (this.roomId != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(2, this.roomId);
		}
		return size;
	}
	
	@Override
	public JoinRoomReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
					// Sizes the new array for the users already held plus the run of consecutive
					// field-1 entries, which is at least one. Example: with none held and 2
					// entries, slot 0 is read in the loop and followed by readTag. Slot 1 is read
					// after the loop, leaving the next tag to the outer loop.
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
				case 18: {
					// Later field-2 entries merge into the same RoomID.
					if (this.roomId == null) {
						this.roomId = new RoomID();
					}
					input.readMessage(this.roomId);
					break;
				}
			}
		}
	}
	
	public static JoinRoomReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new JoinRoomReq(), data);
	}
}
