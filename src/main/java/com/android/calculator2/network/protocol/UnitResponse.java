/*
 * Models a response holding an optional result status, a repeated list of Unit messages and an
 * optional category, plus any unknown fields. The Builder collects these and build() accepts any
 * combination, including all absent. The adapter reads tag 1 as the status, each tag 2 as one more
 * Unit appended in order, and tag 3 as the category. Each Unit is decoded by Unit's own adapter,
 * so a nested Unit lacking its version or type makes the whole decode throw.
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

public final class UnitResponse extends Message {
    public static final ProtoAdapter ADAPTER = new UnitResponseAdapter();
    private static final long serialVersionUID = 0;
    public final Category category;
    public final Result resultStatus;
    public final List<Unit> unit;

    public UnitResponse(Result resultStatus, List<Unit> unit, Category category) {
        this(resultStatus, unit, category, ByteString.EMPTY);
    }

    public UnitResponse(Result resultStatus, List<Unit> unit, Category category, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.resultStatus = resultStatus;
        // The list is kept as the immutable copy from Internal.immutableCopyOf, so callers cannot
        // change it afterwards.
        this.unit = Internal.immutableCopyOf("unit", unit);
        this.category = category;
    }

    @Override
    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.resultStatus = this.resultStatus;
        // The builder gets its own copy of the list, so adding to it leaves this response
        // unchanged.
        builder.unit = Internal.copyOf("unit", this.unit);
        builder.category = this.category;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UnitResponse)) {
            return false;
        }
        UnitResponse message = (UnitResponse) obj;
        // Status and category are compared null-safely; the Unit lists must match element by
        // element in order.
        if (!unknownFields().equals(message.unknownFields()) || !Internal.equals(this.resultStatus, message.resultStatus) || !this.unit.equals(message.unit) || !Internal.equals(this.category, message.category)) {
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
        // Null fields add 0 and an empty list hashes to 1, so a response with nothing set hashes
        // to (u*37*37 + 1)*37 = u*50653 + 37, where u is the unknown-field hash.
        result = unknownFields().hashCode() * 37;
        if (this.resultStatus != null) {
            i = this.resultStatus.hashCode();
        } else {
            i = 0;
        }
        result = (((result + i) * 37) + this.unit.hashCode()) * 37;
        if (this.category != null) {
            i = this.category.hashCode();
        } else {
            i = 0;
        }
        result = result + i;
        this.hashCode = result;
        return result;
    }

    @Override
    public final String toString() {
        // Null fields and an empty list are omitted; with nothing set the text is
        // "UnitResponse{}".
        StringBuilder builder = new StringBuilder();
        if (this.resultStatus != null) {
            builder.append(", resultStatus=");
            builder.append(this.resultStatus);
        }
        if (!this.unit.isEmpty()) {
            builder.append(", unit=");
            builder.append(this.unit);
        }
        if (this.category != null) {
            builder.append(", category=");
            builder.append(this.category);
        }
        return builder.replace(0, 2, "UnitResponse{").append('}').toString();
    }

    public static final class Builder extends Message.Builder {
        public Category category;
        public Result resultStatus;
        public List<Unit> unit;

        public Builder() {
            // Starts empty so decode can append each Unit as it arrives.
            this.unit = Internal.newMutableList();
        }

        public final Builder category(Category category) {
            this.category = category;
            return this;
        }

        public final Builder resultStatus(Result resultStatus) {
            this.resultStatus = resultStatus;
            return this;
        }

        public final Builder unit(List<Unit> unit) {
            // Null elements are rejected; the list is stored as given and only copied when the
            // response is built.
            Internal.checkElementsNotNull((List) unit);
            this.unit = unit;
            return this;
        }

        @Override
        public final UnitResponse build() {
            // No field is checked, so an empty builder still builds.
            return new UnitResponse(this.resultStatus, this.unit, this.category, super.buildUnknownFields());
        }
    }

    public static final class UnitResponseAdapter extends ProtoAdapter {
        public UnitResponseAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, UnitResponse.class);
        }

        @Override
        public final void encode(ProtoWriter writer, Object obj) throws java.io.IOException {
            encodeTo(writer, (UnitResponse) obj);
        }

        @Override
        public final int encodedSize(Object obj) {
            return encodedSizeOf((UnitResponse) obj);
        }

        @Override
        public final UnitResponse decode(ProtoReader reader) throws java.io.IOException {
            Builder builder = new Builder();
            // The token goes back to endMessage after nextTag returns -1.
            long token = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                if (nextTag == -1) {
                    break;
                } else if (nextTag == 1) {
                    // A repeated tag 1 overwrites the earlier status, so the last one wins.
                    builder.resultStatus((Result) Result.ADAPTER.decode(reader));
                } else if (nextTag == 2) {
                    // Nested decoding runs Unit's build(), so a Unit missing its version or type
                    // aborts this decode with that exception.
                    builder.unit.add((Unit) Unit.ADAPTER.decode(reader));
                } else if (nextTag != 3) {
                    // Tags other than 1 to 3 are kept as unknown fields in their own encoding.
                    FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                    builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                } else {
                    // Only tag 3 reaches this branch; the last category read wins.
                    builder.category((Category) Category.ADAPTER.decode(reader));
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        public final void encodeTo(ProtoWriter writer, UnitResponse value) throws java.io.IOException {
            // A null status writes no tag, so it decodes back as null.
            if (value.resultStatus != null) {
                Result.ADAPTER.encodeWithTag(writer, 1, value.resultStatus);
            }
            // An empty list writes nothing for tag 2.
            Unit.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.unit);
            if (value.category != null) {
                Category.ADAPTER.encodeWithTag(writer, 3, value.category);
            }
            writer.writeBytes(value.unknownFields());
        }

        public final int encodedSizeOf(UnitResponse value) {
            int i;
            int i2 = 0;
            if (value.resultStatus != null) {
                i = Result.ADAPTER.encodedSizeWithTag(1, value.resultStatus);
            } else {
                i = 0;
            }
            // Adds the list's size to the status size; must mirror encodeTo so a nested response's
            // length prefix is right.
            i += Unit.ADAPTER.asRepeated().encodedSizeWithTag(2, value.unit);
            if (value.category != null) {
                i2 = Category.ADAPTER.encodedSizeWithTag(3, value.category);
            }
            return (i + i2) + value.unknownFields().size();
        }
    }
}
