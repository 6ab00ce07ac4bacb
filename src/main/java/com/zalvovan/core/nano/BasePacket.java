/*
 * Nano protocol buffer message for the TCP frame envelope, with msgType as field 1, payload 2,
 * sequence 3 and serviceCode 4. writeTo and computeSerializedSize skip exactly the same
 * default-valued fields, which keeps the size the library computes equal to the bytes written;
 * mergeFrom reads fields in any order and skips unknown ones.
 */
package com.zalvovan.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

/**
 * Envelope of every frame on the TCP session: the service code routes it to a plugin, msgType
 * names the message in payload, and sequence pairs a reply with its request.
 */
public final class BasePacket extends MessageNano {

	public int msgType;
	public byte[] payload;
	public long sequence;
	public String serviceCode;
	
	public BasePacket() {
		clear();
	}
	public BasePacket clear() {
		msgType = 0;
		payload = WireFormatNano.EMPTY_BYTES;
		sequence = 0L;
		serviceCode = "";
		// -1 marks the cached size as not computed, so the next size request recomputes it.
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (this.msgType != 0) {
			output.writeInt32(1, this.msgType);
		}
		// Arrays.equals compares contents, so any zero-length payload is left out, not only the
		// shared empty array.
		if (!Arrays.equals(this.payload, WireFormatNano.EMPTY_BYTES)) {
			output.writeBytes(2, this.payload);
		}
		if (this.sequence != 0L) {
			output.writeInt64(3, this.sequence);
		}
		if (!this.serviceCode.equals("")) {
			output.writeString(4, this.serviceCode);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.msgType != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(1, this.msgType);
		}
		if (!Arrays.equals(this.payload, WireFormatNano.EMPTY_BYTES)) {
			size += CodedOutputByteBufferNano.computeBytesSize(2, this.payload);
		}
		if (this.sequence != 0L) {
			size += CodedOutputByteBufferNano.computeInt64Size(3, this.sequence);
		}
		if (!this.serviceCode.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(4, this.serviceCode);
		}
		return size;
	}
	
	@Override
	public BasePacket mergeFrom(CodedInputByteBufferNano input) throws IOException {
		while (true) {
			// A tag is the field number times 8 plus the wire type: 8 is field 1 varint, 18 field
			// 2 length-delimited, 24 field 3 varint and 34 field 4 length-delimited; 0 means the
			// input is used up.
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
					this.msgType = input.readInt32();
					break;
				}
				case 18: {
					this.payload = input.readBytes();
					break;
				}
				case 24: {
					this.sequence = input.readInt64();
					break;
				}
				case 34: {
					this.serviceCode = input.readString();
					break;
				}
			}
		}
	}
	
	/**
	 * Malformed bytes throw InvalidProtocolBufferNanoException, an IOException, which
	 * TCPSessionManager's read loop catches before closing the socket.
	 */
	public static BasePacket parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
		return MessageNano.mergeFrom(new BasePacket(), data);
	}
}
