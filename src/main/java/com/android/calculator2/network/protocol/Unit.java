/*
 * Holds one immutable protocol-buffer message made of a required version number, a required type,
 * two repeated lists of rate and translation messages, and any fields it did not recognise. Values
 * are gathered in the nested Builder, whose build() rejects a missing version or type, and
 * UnitAdapter turns the message into wire bytes and back. Decoding fills a fresh Builder and ends
 * in build(), so a decoded message passes the same required-field check as one made by hand.
 * Unknown fields are kept as raw bytes and written back after the known fields on encode.
 */
package com.android.calculator2.network.protocol;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.EOFException;
import java.net.ProtocolException;
import java.util.List;

import okio.ByteString;
import com.squareup.wire.internal.Internal;

public final class Unit extends Message {
    /**
     * Shared adapter handed to the Message superclass; UnitResponse also decodes and encodes its
     * nested Unit values through it.
     */
    public static final ProtoAdapter ADAPTER = new UnitAdapter();
    private static final long serialVersionUID = 0;
    public final List<UnitRate> unitRate;
    public final List<Translation> translation;
    public final UnitType unitType;
    public final Integer unitVersion;

    /**
     * Convenience form for a message with no unknown fields.
     */
    public Unit(Integer unitVersion, UnitType unitType, List<UnitRate> unitRate,
            List<Translation> translation) {
        this(unitVersion, unitType, unitRate, translation, ByteString.EMPTY);
    }

    public Unit(Integer unitVersion, UnitType unitType, List<UnitRate> unitRate,
            List<Translation> translation, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.unitVersion = unitVersion;
        this.unitType = unitType;
        // Repeated lists go through Internal here, so the message does not hold the caller's
        // list directly.
        this.unitRate = Internal.immutableCopyOf("unitRate", unitRate);
        this.translation = Internal.immutableCopyOf("translation", translation);
    }

    @Override
    public final Builder newBuilder() {
        // The lists are copied into new lists for the builder, so editing the builder's lists
        // leaves this message's immutable lists untouched.
        Builder builder = new Builder();
        builder.unitVersion = this.unitVersion;
        builder.unitType = this.unitType;
        builder.unitRate = Internal.copyOf("unitRate", this.unitRate);
        builder.translation = Internal.copyOf("translation", this.translation);
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Unit)) {
            return false;
        }
        Unit message = (Unit) obj;
        // unitVersion and unitType are dereferenced directly, so both must be non-null, which
        // build() guarantees; the lists compare element by element in order.
        if (!unknownFields().equals(message.unknownFields()) || !this.unitVersion.equals(message.unitVersion) || !this.unitType.equals(message.unitType) || !this.unitRate.equals(message.unitRate) || !this.translation.equals(message.translation)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A stored hash of 0 means "not computed yet", so a message whose real hash is 0
        // recomputes it on every call.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Fields are folded with multiplier 37 in a fixed order: ((((u*37 + v)*37 + t)*37 + r)*37
        // + tr), where u is the unknown-field hash.
        result = (((((((unknownFields().hashCode() * 37) + this.unitVersion.hashCode()) * 37) + this.unitType.hashCode()) * 37) + this.unitRate.hashCode()) * 37) + this.translation.hashCode();
        this.hashCode = result;
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // Every part begins with ", " so the first two characters can be swapped for the prefix at
        // the end, e.g. ", unitVersion=3, unitType=T" becomes "Unit{unitVersion=3, unitType=T}".
        builder.append(", unitVersion=");
        builder.append(this.unitVersion);
        builder.append(", unitType=");
        builder.append(this.unitType);
        // Empty lists are left out of the text entirely.
        if (!this.unitRate.isEmpty()) {
            builder.append(", unitRate=");
            builder.append(this.unitRate);
        }
        if (!this.translation.isEmpty()) {
            builder.append(", translation=");
            builder.append(this.translation);
        }
        return builder.replace(0, 2, "Unit{").append('}').toString();
    }

    public static final class Builder extends Message.Builder {
        public List<Translation> translation;
        public List<UnitRate> unitRate;
        public UnitType unitType;
        public Integer unitVersion;

        public Builder() {
            // Starting with empty mutable lists lets decode add elements one at a time without a
            // null check.
            this.unitRate = Internal.newMutableList();
            this.translation = Internal.newMutableList();
        }

        public final Builder translation(List<Translation> translation) {
            // Throws if any element is null; the list itself is stored as given, so changes the
            // caller makes to it before build() show up in the message.
            Internal.checkElementsNotNull((List) translation);
            this.translation = translation;
            return this;
        }

        public final Builder unitRate(List<UnitRate> unitRate) {
            Internal.checkElementsNotNull((List) unitRate);
            this.unitRate = unitRate;
            return this;
        }

        public final Builder unitType(UnitType unitType) {
            this.unitType = unitType;
            return this;
        }

        public final Builder unitVersion(Integer unitVersion) {
            this.unitVersion = unitVersion;
            return this;
        }

        @Override
        public final Unit build() {
            // Internal.missingRequiredFields names each missing field in the exception it returns,
            // which is thrown here.
            if (this.unitVersion == null || this.unitType == null) {
                throw Internal.missingRequiredFields(this.unitVersion, "unitVersion", this.unitType, "unitType");
            }
            return new Unit(this.unitVersion, this.unitType, this.unitRate, this.translation, super.buildUnknownFields());
        }
    }

    public static final class UnitAdapter extends ProtoAdapter {
        public UnitAdapter() {
            // LENGTH_DELIMITED means a nested Unit is written as a length prefix followed by its
            // bytes.
            super(FieldEncoding.LENGTH_DELIMITED, Unit.class);
        }

        @Override
        public final void encode(ProtoWriter writer, Object obj) throws java.io.IOException {
            encodeTo(writer, (Unit) obj);
        }

        @Override
        public final int encodedSize(Object obj) {
            return encodedSizeOf((Unit) obj);
        }

        @Override
        public final Unit decode(ProtoReader reader) throws java.io.IOException {
            Builder builder = new Builder();
            // The token must go back to endMessage once nextTag reports -1, which marks the end of
            // this message's bytes.
            long token = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                if (nextTag == -1) {
                    break;
                } else if (nextTag == 1) {
                    // A scalar tag seen twice simply overwrites the earlier value, so the last
                    // occurrence wins.
                    builder.unitVersion((Integer) ProtoAdapter.INT32.decode(reader));
                } else if (nextTag == 2) {
                    try {
                        // If no tag-2 value names a known constant, unitType stays null and
                        // build() below throws for the missing field.
                        builder.unitType((UnitType) UnitType.ADAPTER.decode(reader));
                    } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                        // an unrecognised enum value is kept as an unknown field
                        builder.addUnknownField(nextTag, FieldEncoding.VARINT, Long.valueOf((long) e.value));
                    }
                } else if (nextTag == 3) {
                    // Each tag-3 record appends one element, keeping arrival order.
                    builder.unitRate.add((UnitRate) UnitRate.ADAPTER.decode(reader));
                } else if (nextTag != 4) {
                    // Any tag besides 1 to 4 is read with its own wire encoding and kept as an
                    // unknown field so it survives re-encoding.
                    FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                    builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                } else {
                    builder.translation.add((Translation) Translation.ADAPTER.decode(reader));
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        public final void encodeTo(ProtoWriter writer, Unit value) throws java.io.IOException {
            // Fields go out in tag order 1 to 4, then the kept unknown bytes, so a decoded message
            // re-encodes with unknown fields moved after the known ones.
            ProtoAdapter.INT32.encodeWithTag(writer, 1, value.unitVersion);
            UnitType.ADAPTER.encodeWithTag(writer, 2, value.unitType);
            // An empty list writes no bytes for its tag.
            UnitRate.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.unitRate);
            Translation.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.translation);
            writer.writeBytes(value.unknownFields());
        }

        public final int encodedSizeOf(Unit value) {
            // Must count exactly the bytes encodeTo writes, because the length prefix of a nested
            // Unit is taken from this size.
            return (((ProtoAdapter.INT32.encodedSizeWithTag(1, value.unitVersion) + UnitType.ADAPTER.encodedSizeWithTag(2, value.unitType)) + UnitRate.ADAPTER.asRepeated().encodedSizeWithTag(3, value.unitRate)) + Translation.ADAPTER.asRepeated().encodedSizeWithTag(4, value.translation)) + value.unknownFields().size();
        }
    }
}
