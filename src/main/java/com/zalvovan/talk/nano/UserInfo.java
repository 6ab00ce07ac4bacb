/*
 * Holds a repeated list of SessionInfo entries, an extra-data string and an int32 type, and
 * converts them to and from the nano wire format. writeTo and computeSerializedSize skip null
 * sessions, an empty string and a zero type under the same conditions, so their results agree.
 * mergeFrom appends each run of field-1 entries to session and overwrites the scalars; the shared
 * empty array lets other messages start repeated UserInfo fields without allocating.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.zalvovan.core.nano.SessionInfo;

import java.io.IOException;

/**
 * A talk user: the sessions that name it (game code, player and character ids, session id),
 * its extra data and its type.
 */
public final class UserInfo extends MessageNano {

	private static volatile UserInfo[] _emptyArray;
	/**
	 * Lazily creates one shared zero-length array under the library lock; the volatile field and
	 * second null check keep concurrent first callers from storing separate arrays.
	 */
	public static UserInfo[] emptyArray() {
		if (_emptyArray == null) {
			synchronized (InternalNano.LAZY_INIT_LOCK) {
				if (_emptyArray == null) {
					_emptyArray = new UserInfo[0];
				}
			}
		}
		return _emptyArray;
	}
	
	public SessionInfo[] session;
	public String extraData;
	public int type;
	
	public UserInfo() {
		clear();
	}
	public UserInfo clear() {
		// session starts as a shared empty array rather than null, and extraData as "" because
		// writeTo calls equals on it.
		session = SessionInfo.emptyArray();
		extraData = "";
		type = 0;
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		// Each non-null SessionInfo is written as its own field-1 entry; null slots are skipped
		// and lost on a round trip.
		if (this.session != null && this.session.length > 0) {
			for (int i = 0; i < this.session.length; i++) {
				SessionInfo element = this.session[i];
				if (element != null) {
					output.writeMessage(1, element);
				}
			}
		}
		if (!this.extraData.equals("")) {
			output.writeString(2, this.extraData);
		}
		if (this.type != 0) {
			output.writeInt32(3, this.type);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.session != null && this.session.length > 0) {
			for (int i = 0; i < this.session.length; i++) {
				SessionInfo element = this.session[i];
				if (element != null) {
					size += CodedOutputByteBufferNano.computeMessageSize(1, element);
				}
			}
		}
		if (!this.extraData.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(2, this.extraData);
		}
		if (this.type != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(3, this.type);
		}
		return size;
	}
	
	@Override
	public UserInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
					// Counts back-to-back field-1 entries including this one, then rewinds.
					// Example: 1 existing session and a run of 2 give a length-3 array; the loop
					// reads slot 1 and consumes the next tag 10, then slot 2 is read after the
					// loop so the tag that follows stays for the outer readTag.
					int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
					int i = this.session == null ? 0 : this.session.length;
					SessionInfo[] newArray = new SessionInfo[i + arrayLength];
					if (i != 0) {
						System.arraycopy(this.session, 0, newArray, 0, i);
					}
					for (; i < newArray.length - 1; i++) {
						newArray[i] = new SessionInfo();
						input.readMessage(newArray[i]);
						input.readTag();
					}
					newArray[i] = new SessionInfo();
					input.readMessage(newArray[i]);
					this.session = newArray;
					break;
				}
				case 18: {
					this.extraData = input.readString();
					break;
				}
				// Tag 24 is field 3 as a varint; tag 18 above is field 2, length-delimited.
				case 24: {
					this.type = input.readInt32();
					break;
				}
			}
		}
	}
}
