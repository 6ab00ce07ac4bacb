/*
 * Sends a reply to an invitation, giving who invited, whether it is accepted and an optional
 * message, as fields 1 to 3. writeTo emits them in field order, skipping null messages and a false
 * flag. mergeFrom accepts them in any order and merges repeated embedded messages into one
 * instance.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Answer to an invitation from inviter (msgType 7010).
 */
public final class RespondInvitationReq extends MessageNano {

	/**
	 * Identifies whose invitation is being answered. Null if not set.
	 */
	public UserInfo inviter;
	public boolean accept;
	public Message message;
	
	public RespondInvitationReq() {
		clear();
	}
	public RespondInvitationReq clear() {
		inviter = null;
		accept = false;
		message = null;
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (this.inviter != null) {
			output.writeMessage(1, this.inviter);
		}
		if (this.accept != false) {
			// Only true is written. A reader falls back to false from clear when field 2 is
			// absent.
			output.writeBool(2, this.accept);
		}
		if (this.message != null) {
			output.writeMessage(3, this.message);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.inviter != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(1, this.inviter);
		}
		if (this.accept != false) {
			size += CodedOutputByteBufferNano.computeBoolSize(2, this.accept);
		}
		if (this.message != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(3, this.message);
		}
		return size;
	}
	
	@Override
	public RespondInvitationReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
					if (this.inviter == null) {
						this.inviter = new UserInfo();
					}
					input.readMessage(this.inviter);
					break;
				}
				case 16: {
					this.accept = input.readBool();
					break;
				}
				// Tag 26 is field 3 with wire type 2.
				case 26: {
					if (this.message == null) {
						this.message = new Message();
					}
					input.readMessage(this.message);
					break;
				}
			}
		}
	}
	
	public static RespondInvitationReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new RespondInvitationReq(), data);
	}
}
