/*
 * Represents one immutable rate entry with three required values, a name string, a double rate and
 * an integer category, plus any unknown fields. The Builder gathers the three values and build()
 * refuses to create an entry while any is missing. UnitRateAdapter writes them as tags 1, 2 and 3
 * and reads them back through the same Builder, and Unit decodes its repeated tag-3 elements with
 * it.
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

public final class UnitRate extends Message {
    public static final ProtoAdapter ADAPTER = new UnitRateAdapter();
    private static final long serialVersionUID = 0;
    public final Integer category;
    public final String unitName;
    public final Double unitRate;

    public UnitRate(String unitName, Double unitRate, Integer category) {
        this(unitName, unitRate, category, ByteString.EMPTY);
    }

    /**
     * No null checks are done here; equals and hashCode dereference all three fields, so direct
     * callers must pass non-null values.
     */
    public UnitRate(String unitName, Double unitRate, Integer category, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.unitName = unitName;
        this.unitRate = unitRate;
        this.category = category;
    }

    @Override
    public final Builder newBuilder() {
        Builder builder = new Builder();
        // Only scalars and unknown fields are copied, so changes on the builder never reach this
        // entry.
        builder.unitName = this.unitName;
        builder.unitRate = this.unitRate;
        builder.category = this.category;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UnitRate)) {
            return false;
        }
        UnitRate message = (UnitRate) obj;
        // Double.equals compares bit patterns, so NaN rates count as equal and 0.0 differs from
        // -0.0.
        if (!unknownFields().equals(message.unknownFields()) || !this.unitName.equals(message.unitName) || !this.unitRate.equals(message.unitRate) || !this.category.equals(message.category)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A cached 0 means not computed yet, so a real hash of 0 is recomputed each time.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Folded with multiplier 37: ((u*37 + name)*37 + rate)*37 + category, where u is the
        // unknown-field hash.
        result = (((((unknownFields().hashCode() * 37) + this.unitName.hashCode()) * 37) + this.unitRate.hashCode()) * 37) + this.category.hashCode();
        this.hashCode = result;
        return result;
    }

    @Override
    public final String toString() {
        // All three fields always print, e.g. name "m", rate 1.0, category 2 gives
        // "UnitRate{unitName=m, unitRate=1.0, category=2}".
        return new StringBuilder().append(", unitName=").append(this.unitName).append(", unitRate=").append(this.unitRate).append(", category=").append(this.category).replace(0, 2, "UnitRate{").append('}').toString();
    }

    public static final class Builder extends Message.Builder {
        public Integer category;
        public String unitName;
        public Double unitRate;

        public final Builder category(Integer num) {
            this.category = num;
            return this;
        }

        public final Builder unitName(String str) {
            this.unitName = str;
            return this;
        }

        public final Builder unitRate(Double d) {
            this.unitRate = d;
            return this;
        }

        @Override
        public final UnitRate build() {
            // Every field is required; the thrown exception names each one still null.
            if (this.unitName == null || this.unitRate == null || this.category == null) {
                throw Internal.missingRequiredFields(this.unitName, "unitName", this.unitRate, "unitRate", this.category, "category");
            }
            return new UnitRate(this.unitName, this.unitRate, this.category, super.buildUnknownFields());
        }
    }

    public static final class UnitRateAdapter extends ProtoAdapter {
        public UnitRateAdapter() {
            // Written as a length prefix plus body when nested inside Unit.
            super(FieldEncoding.LENGTH_DELIMITED, UnitRate.class);
        }

        @Override
        public final void encode(ProtoWriter writer, Object obj) throws java.io.IOException {
            encodeTo(writer, (UnitRate) obj);
        }

        @Override
        public final int encodedSize(Object obj) {
            return encodedSizeOf((UnitRate) obj);
        }

        @Override
        public final UnitRate decode(ProtoReader reader) throws java.io.IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            while (true) {
                // Reading stops at -1, the end of this entry's bytes.
                int nextTag = reader.nextTag();
                if (nextTag == -1) {
                    break;
                } else if (nextTag == 1) {
                    // A repeated tag overwrites the earlier value, so the last occurrence wins.
                    builder.unitName((String) ProtoAdapter.STRING.decode(reader));
                } else if (nextTag == 2) {
                    // DOUBLE reads a fixed eight-byte value.
                    builder.unitRate((Double) ProtoAdapter.DOUBLE.decode(reader));
                } else if (nextTag != 3) {
                    // Tags other than 1 to 3 are kept as unknown fields with their own encoding.
                    FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                    builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                } else {
                    // Only tag 3 reaches this branch.
                    builder.category((Integer) ProtoAdapter.INT32.decode(reader));
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        public final void encodeTo(ProtoWriter writer, UnitRate value) throws java.io.IOException {
            // Written in tag order 1 to 3, followed by the unknown-field bytes.
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.unitName);
            ProtoAdapter.DOUBLE.encodeWithTag(writer, 2, value.unitRate);
            ProtoAdapter.INT32.encodeWithTag(writer, 3, value.category);
            writer.writeBytes(value.unknownFields());
        }

        public final int encodedSizeOf(UnitRate value) {
            // Must add up the same bytes encodeTo writes, since a nested entry's length prefix
            // comes from it.
            return ((ProtoAdapter.STRING.encodedSizeWithTag(1, value.unitName) + ProtoAdapter.DOUBLE.encodedSizeWithTag(2, value.unitRate)) + ProtoAdapter.INT32.encodedSizeWithTag(3, value.category)) + value.unknownFields().size();
        }
    }
}
