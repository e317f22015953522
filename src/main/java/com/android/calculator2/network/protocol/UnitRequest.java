/*
 * Wraps a request made of zero or more detail entries, each carried as a repeated tag 1, together
 * with any unknown fields. No field is required, so build() never rejects and an empty list gives
 * an empty message body. The adapter appends each tag-1 record to the Builder's list in arrival
 * order and writes the list back in that order.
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

public final class UnitRequest extends Message {
    public static final ProtoAdapter ADAPTER = new UnitRequestAdapter();
    private static final long serialVersionUID = 0;
    public final List<UnitRequestDetail> unitRequestDetail;

    public UnitRequest(List<UnitRequestDetail> unitRequestDetail) {
        this(unitRequestDetail, ByteString.EMPTY);
    }

    public UnitRequest(List<UnitRequestDetail> unitRequestDetail, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        // The stored list is the one returned by Internal.immutableCopyOf, so it cannot be altered
        // through this message.
        this.unitRequestDetail = Internal.immutableCopyOf("unitRequestDetail", unitRequestDetail);
    }

    @Override
    public final Builder newBuilder() {
        Builder builder = new Builder();
        // A fresh copy goes to the builder so its edits leave this request's list as it is.
        builder.unitRequestDetail = Internal.copyOf("unitRequestDetail", this.unitRequestDetail);
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UnitRequest)) {
            return false;
        }
        UnitRequest message = (UnitRequest) obj;
        if (!unknownFields().equals(message.unknownFields()) || !this.unitRequestDetail.equals(message.unitRequestDetail)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // u*37 plus the list hash; the list hash depends on element order, so the same details in
        // another order hash differently.
        result = (unknownFields().hashCode() * 37) + this.unitRequestDetail.hashCode();
        this.hashCode = result;
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // With no details nothing is appended, and replace on the empty builder just inserts the
        // prefix, giving "UnitRequest{}".
        if (!this.unitRequestDetail.isEmpty()) {
            builder.append(", unitRequestDetail=");
            builder.append(this.unitRequestDetail);
        }
        return builder.replace(0, 2, "UnitRequest{").append('}').toString();
    }

    public static final class Builder extends Message.Builder {
        public List<UnitRequestDetail> unitRequestDetail;

        public Builder() {
            // Starts empty so decode can append details directly.
            this.unitRequestDetail = Internal.newMutableList();
        }

        public final Builder unitRequestDetail(List<UnitRequestDetail> unitRequestDetail) {
            // Null elements are rejected; the list is stored as given, not copied.
            Internal.checkElementsNotNull((List) unitRequestDetail);
            this.unitRequestDetail = unitRequestDetail;
            return this;
        }

        @Override
        public final UnitRequest build() {
            // No required fields, so any builder state builds.
            return new UnitRequest(this.unitRequestDetail, super.buildUnknownFields());
        }
    }

    public static final class UnitRequestAdapter extends ProtoAdapter {
        public UnitRequestAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, UnitRequest.class);
        }

        @Override
        public final void encode(ProtoWriter writer, Object obj) throws java.io.IOException {
            encodeTo(writer, (UnitRequest) obj);
        }

        @Override
        public final int encodedSize(Object obj) {
            return encodedSizeOf((UnitRequest) obj);
        }

        @Override
        public final UnitRequest decode(ProtoReader reader) throws java.io.IOException {
            Builder builder = new Builder();
            // The token is returned to endMessage after nextTag reports -1.
            long token = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                if (nextTag == -1) {
                    break;
                } else if (nextTag != 1) {
                    FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                    builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                } else {
                    // Each tag-1 record becomes one more detail, in arrival order.
                    builder.unitRequestDetail.add((UnitRequestDetail) UnitRequestDetail.ADAPTER.decode(reader));
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        public final void encodeTo(ProtoWriter writer, UnitRequest value) throws java.io.IOException {
            // An empty list writes nothing, so the body is then only the unknown-field bytes.
            UnitRequestDetail.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.unitRequestDetail);
            writer.writeBytes(value.unknownFields());
        }

        public final int encodedSizeOf(UnitRequest value) {
            // Must equal the bytes encodeTo writes; a nested request's length prefix is taken from
            // it.
            return UnitRequestDetail.ADAPTER.asRepeated().encodedSizeWithTag(1, value.unitRequestDetail) + value.unknownFields().size();
        }
    }
}
