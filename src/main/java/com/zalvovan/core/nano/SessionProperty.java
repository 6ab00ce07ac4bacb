/*
 * Nano protocol buffer message with seven fields: key 1, propertyType 2, valueType 3, intValue 4,
 * longValue 5, boolenValue 6 and stringValue 7. Only fields that differ from their default are
 * written, and the size computation skips the same ones so the two stay in step. Every value field
 * exists on each instance, and valueType decides which one holds the value; the others stay at
 * their defaults and take no bytes.
 */
package com.zalvovan.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * A key, or a key with a typed value, used as a target filter on chat messages. propertyType 0 is
 * key only; for 1, valueType picks the value field: 0 string, 1 int, 2 long, 3 boolean.
 */
public final class SessionProperty extends MessageNano {

	/**
	 * Lazily created shared empty array, built once under InternalNano.LAZY_INIT_LOCK.
	 */
	private static volatile SessionProperty[] _emptyArray;
	public static SessionProperty[] emptyArray() {
		if (_emptyArray == null) {
			synchronized (InternalNano.LAZY_INIT_LOCK) {
				if (_emptyArray == null) {
					_emptyArray = new SessionProperty[0];
				}
			}
		}
		return _emptyArray;
	}
	
	public String key;
	public int propertyType;
	public int valueType;
	public int intValue;
	public long longValue;
	public boolean boolenValue;
	public String stringValue;
	
	public SessionProperty() {
		clear();
	}
	/**
	 * Strings start empty, not null, since writeTo and computeSerializedSize call equals on them.
	 */
	public SessionProperty clear() {
		key = "";
		propertyType = 0;
		valueType = 0;
		intValue = 0;
		longValue = 0L;
		boolenValue = false;
		stringValue = "";
		cachedSize = -1;
		return this;
	}
	
	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (!this.key.equals("")) {
			output.writeString(1, this.key);
		}
		if (this.propertyType != 0) {
			output.writeInt32(2, this.propertyType);
		}
		if (this.valueType != 0) {
			output.writeInt32(3, this.valueType);
		}
		// A zero value is not written, so a property with valueType 1 and intValue 0 sends no
		// field 4, and the reader still gets 0 from clear().
		if (this.intValue != 0) {
			output.writeInt32(4, this.intValue);
		}
		if (this.longValue != 0L) {
			output.writeInt64(5, this.longValue);
		}
		// Only true goes on the wire; a reader that finds no field 6 keeps false.
		if (this.boolenValue != false) {
			output.writeBool(6, this.boolenValue);
		}
		if (!this.stringValue.equals("")) {
			output.writeString(7, this.stringValue);
		}
		super.writeTo(output);
	}
	
	@Override
	protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (!this.key.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(1, this.key);
		}
		if (this.propertyType != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(2, this.propertyType);
		}
		if (this.valueType != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(3, this.valueType);
		}
		if (this.intValue != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(4, this.intValue);
		}
		if (this.longValue != 0L) {
			size += CodedOutputByteBufferNano.computeInt64Size(5, this.longValue);
		}
		if (this.boolenValue != false) {
			size += CodedOutputByteBufferNano.computeBoolSize(6, this.boolenValue);
		}
		if (!this.stringValue.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(7, this.stringValue);
		}
		return size;
	}
	
	@Override
	public SessionProperty mergeFrom(CodedInputByteBufferNano input) throws IOException {
		while (true) {
			int tag = input.readTag();
			// Varint fields 2 to 6 use tags 16, 24, 32, 40 and 48 (field × 8), while the strings
			// key and stringValue use 10 and 58 (field × 8 + 2); tag 0 ends the input.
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
					this.key = input.readString();
					break;
				}
				case 16: {
					this.propertyType = input.readInt32();
					break;
				}
				case 24: {
					this.valueType = input.readInt32();
					break;
				}
				case 32: {
					this.intValue = input.readInt32();
					break;
				}
				case 40: {
					this.longValue = input.readInt64();
					break;
				}
				case 48: {
					this.boolenValue = input.readBool();
					break;
				}
				case 58: {
					this.stringValue = input.readString();
					break;
				}
			}
		}
	}
}
