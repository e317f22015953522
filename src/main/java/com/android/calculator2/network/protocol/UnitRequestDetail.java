/*
 * Carries one request entry with an optional type and an optional integer version, plus any
 * unknown fields. Either value may be null: equals, hashCode, toString, encoding and size all test
 * for null and treat a missing value as absent, and build() does no checks. The adapter reads tag
 * 1 as the type and tag 2 as the version, and a type value that matches no constant is kept as an
 * unknown field instead of being dropped.
 */
package com.android.calculator2.network.protocol;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.EOFException;
import java.net.ProtocolException;

import okio.ByteString;
import com.squareup.wire.internal.Internal;

public final class UnitRequestDetail extends Message {
    public static final ProtoAdapter ADAPTER = new UnitRequestDetailAdapter();
    private static final long serialVersionUID = 0;
    public final UnitType unitType;
    public final Integer version;

    public UnitRequestDetail(UnitType unitType, Integer version) {
        this(unitType, version, ByteString.EMPTY);
    }

    public UnitRequestDetail(UnitType unitType, Integer version, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.unitType = unitType;
        this.version = version;
    }

    @Override
    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.unitType = this.unitType;
        builder.version = this.version;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UnitRequestDetail)) {
            return false;
        }
        UnitRequestDetail message = (UnitRequestDetail) obj;
        // Internal.equals treats two nulls as equal and a null and a non-null as different.
        if (!unknownFields().equals(message.unknownFields()) || !Internal.equals(this.unitType, message.unitType) || !Internal.equals(this.version, message.version)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int i;
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // A null field adds 0, so with both fields null the hash is u*37*37 = u*1369, where u is
        // the unknown-field hash.
        result = unknownFields().hashCode() * 37;
        if (this.unitType != null) {
            i = this.unitType.hashCode();
        } else {
            i = 0;
        }
        result = (result + i) * 37;
        if (this.version != null) {
            i = this.version.hashCode();
        } else {
            i = 0;
        }
        result = result + i;
        this.hashCode = result;
        return result;
    }

    @Override
    public final String toString() {
        // Null fields are left out, so with both null the text is "UnitRequestDetail{}".
        StringBuilder builder = new StringBuilder();
        if (this.unitType != null) {
            builder.append(", unitType=");
            builder.append(this.unitType);
        }
        if (this.version != null) {
            builder.append(", version=");
            builder.append(this.version);
        }
        return builder.replace(0, 2, "UnitRequestDetail{").append('}').toString();
    }

    public static final class Builder extends Message.Builder {
        public UnitType unitType;
        public Integer version;

        public final Builder unitType(UnitType unitType) {
            this.unitType = unitType;
            return this;
        }

        public final Builder version(Integer num) {
            this.version = num;
            return this;
        }

        @Override
        public final UnitRequestDetail build() {
            // Nothing is required, so an untouched builder still yields an empty entry.
            return new UnitRequestDetail(this.unitType, this.version, super.buildUnknownFields());
        }
    }

    public static final class UnitRequestDetailAdapter extends ProtoAdapter {
        public UnitRequestDetailAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, UnitRequestDetail.class);
        }

        @Override
        public final void encode(ProtoWriter writer, Object obj) throws java.io.IOException {
            encodeTo(writer, (UnitRequestDetail) obj);
        }

        @Override
        public final int encodedSize(Object obj) {
            return encodedSizeOf((UnitRequestDetail) obj);
        }

        @Override
        public final UnitRequestDetail decode(ProtoReader reader) throws java.io.IOException {
            Builder builder = new Builder();
            // The token is passed back to endMessage once -1 marks the end of the entry.
            long token = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                if (nextTag == -1) {
                    break;
                } else if (nextTag == 1) {
                    try {
                        // If the value matches no constant, unitType keeps its earlier value, null
                        // if none, and the entry still builds.
                        builder.unitType((UnitType) UnitType.ADAPTER.decode(reader));
                    } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                        // an unrecognised enum value is kept as an unknown field
                        builder.addUnknownField(nextTag, FieldEncoding.VARINT, Long.valueOf((long) e.value));
                    }
                } else if (nextTag != 2) {
                    // Tags other than 1 and 2 are kept as unknown fields in their own encoding.
                    FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                    builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                } else {
                    // Only tag 2 reaches here; a repeated tag overwrites, so the last value wins.
                    builder.version((Integer) ProtoAdapter.INT32.decode(reader));
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        public final void encodeTo(ProtoWriter writer, UnitRequestDetail value) throws java.io.IOException {
            // A null field writes no tag at all, so decoding the output leaves it null again.
            if (value.unitType != null) {
                UnitType.ADAPTER.encodeWithTag(writer, 1, value.unitType);
            }
            if (value.version != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 2, value.version);
            }
            writer.writeBytes(value.unknownFields());
        }

        public final int encodedSizeOf(UnitRequestDetail value) {
            int i;
            int i2 = 0;
            // Skips null fields exactly as encodeTo does; with both null and no unknown fields the
            // size is 0.
            if (value.unitType != null) {
                i = UnitType.ADAPTER.encodedSizeWithTag(1, value.unitType);
            } else {
                i = 0;
            }
            if (value.version != null) {
                i2 = ProtoAdapter.INT32.encodedSizeWithTag(2, value.version);
            }
            return (i + i2) + value.unknownFields().size();
        }
    }
}
