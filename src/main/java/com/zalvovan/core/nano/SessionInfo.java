/*
 * Nano protocol buffer message of five strings, gameCode, pid, cid, sid and token, as fields 1 to
 * 5. TCPSessionManager sends one with gameCode, pid and token in its msgType 1 sign-in and treats
 * a reply whose sid is empty as refused; since empty strings are never written, an unset sid and
 * an empty one arrive the same way.
 */
package com.zalvovan.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * One TCP session of a user. The session sign-in sends gameCode, pid and token, and the reply
 * carries the sid the server gave this connection.
 */
public final class SessionInfo extends MessageNano {

	/**
	 * Shared zero-length array created on first use; the double check under
	 * InternalNano.LAZY_INIT_LOCK creates it once, and volatile makes the finished array visible
	 * to other threads.
	 */
	private static volatile SessionInfo[] _emptyArray;
	public static SessionInfo[] emptyArray() {
		if (_emptyArray == null) {
			synchronized (InternalNano.LAZY_INIT_LOCK) {
				if (_emptyArray == null) {
					_emptyArray = new SessionInfo[0];
				}
			}
		}
		return _emptyArray;
	}
	
	public String gameCode;
	public String pid;
	public String cid;
	public String sid;
	public String token;
	
	public SessionInfo() {
		clear();
	}
	/**
	 * Every field starts as an empty string, not null, because writeTo and computeSerializedSize
	 * call equals on each field; a field later set to null would throw there.
	 */
	public SessionInfo clear() {
		gameCode = "";
		pid = "";
		cid = "";
		sid = "";
		token = "";
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (!this.gameCode.equals("")) {
			output.writeString(1, this.gameCode);
		}
		if (!this.pid.equals("")) {
			output.writeString(2, this.pid);
		}
		if (!this.cid.equals("")) {
			output.writeString(3, this.cid);
		}
		if (!this.sid.equals("")) {
			output.writeString(4, this.sid);
		}
		if (!this.token.equals("")) {
			output.writeString(5, this.token);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (!this.gameCode.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(1, this.gameCode);
		}
		if (!this.pid.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(2, this.pid);
		}
		if (!this.cid.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(3, this.cid);
		}
		if (!this.sid.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(4, this.sid);
		}
		if (!this.token.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(5, this.token);
		}
		return size;
	}
	
	@Override
	public SessionInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
		while (true) {
			// Tags 10, 18, 26, 34 and 42 are fields 1 to 5 with wire type 2 (length-delimited);
			// for example, 34 = 4 × 8 + 2 for sid.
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
					this.gameCode = input.readString();
					break;
				}
				case 18: {
					this.pid = input.readString();
					break;
				}
				case 26: {
					this.cid = input.readString();
					break;
				}
				case 34: {
					this.sid = input.readString();
					break;
				}
				case 42: {
					this.token = input.readString();
					break;
				}
			}
		}
	}
	
	/**
	 * Fields absent from data keep the empty strings that clear() set.
	 */
	public static SessionInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new SessionInfo(), data);
	}
}
