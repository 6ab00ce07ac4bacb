/*
 * Carries the answer flag and an optional message for an invitation, as protocol buffer fields 1
 * and 2, and converts it to and from the wire format.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Tells the inviter how an invitation was answered (msgType 7012).
 */
public final class RespondInvitationNtf extends MessageNano {

	public Message message;
	/**
	 * False is the default and is not written, so a decline and a missing field decode alike.
	 */
	public boolean accept;
	
	public RespondInvitationNtf() {
		clear();
	}
	public RespondInvitationNtf clear() {
		message = null;
		accept = false;
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (this.message != null) {
			output.writeMessage(1, this.message);
		}
		if (this.accept != false) {
			output.writeBool(2, this.accept);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.message != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(1, this.message);
		}
		if (this.accept != false) {
			// A true flag costs two bytes: tag 16 plus one byte for the value.
			size += CodedOutputByteBufferNano.computeBoolSize(2, this.accept);
		}
		return size;
	}
	
	@Override
	public RespondInvitationNtf mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
					// An existing Message receives the merge, so its fields that are absent from
					// the new bytes keep their earlier values.
					if (this.message == null) {
						this.message = new Message();
					}
					input.readMessage(this.message);
					break;
				}
				case 16: {
					// readBool treats any nonzero varint as true.
					this.accept = input.readBool();
					break;
				}
			}
		}
	}
	
	public static RespondInvitationNtf parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new RespondInvitationNtf(), data);
	}
}
