/*
 * A Wire protobuf message holding a required int32 categoryVersion (tag 1) and a repeated list of
 * CategoryTranslation messages (tag 2). Its Builder collects fields and checks that the version is
 * set, and CategoryAdapter decodes wire bytes into that Builder and encodes a message field by
 * field. Unknown tags read during decoding are kept in unknownFields and written back out
 * unchanged. equals, hashCode and toString cover the same fields, and equals and hashCode also
 * cover the unknown fields.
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

public final class Category extends Message<Category, Category.Builder> {
    public static final ProtoAdapter<Category> ADAPTER = new CategoryAdapter();

    private static final long serialVersionUID = 0;

    public final Integer categoryVersion;

    public final List<CategoryTranslation> categoryTranslation;

    public Category(Integer categoryVersion, List<CategoryTranslation> categoryTranslation) {
        this(categoryVersion, categoryTranslation, ByteString.EMPTY);
    }

    public Category(Integer categoryVersion, List<CategoryTranslation> categoryTranslation, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.categoryVersion = categoryVersion;
        // The list is stored through Internal.immutableCopyOf under the field name, so the field
        // name appears in any error about the list.
        this.categoryTranslation = Internal.immutableCopyOf("categoryTranslation", categoryTranslation);
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.categoryVersion = categoryVersion;
        // The builder gets its list through Internal.copyOf, so adding to the builder's list does
        // not change this message.
        builder.categoryTranslation = Internal.copyOf("categoryTranslation", categoryTranslation);
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Category)) {
            return false;
        }
        Category o = (Category) obj;
        // The unknown fields take part, so two messages that differ only in unrecognised tags are
        // not equal.
        return unknownFields().equals(o.unknownFields())
                && categoryVersion.equals(o.categoryVersion)
                && categoryTranslation.equals(o.categoryTranslation);
    }

    @Override
    public int hashCode() {
        // The result is cached in the inherited hashCode field, with 0 meaning not yet computed; a
        // hash that works out to 0 is therefore computed again on each call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // For an unknown-field hash h, version 3 and list hash L, the result is (h*37 + 3)*37
            // + L.
            result = result * 37 + categoryVersion.hashCode();
            result = result * 37 + categoryTranslation.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", categoryVersion=").append(categoryVersion);
        // An empty translation list is left out of the text entirely.
        if (!categoryTranslation.isEmpty()) {
            builder.append(", categoryTranslation=").append(categoryTranslation);
        }
        // Each part starts with ", ", so replacing the first two characters gives, for version 5
        // and no translations, "Category{categoryVersion=5}".
        return builder.replace(0, 2, "Category{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<Category, Builder> {
        public Integer categoryVersion;
        public List<CategoryTranslation> categoryTranslation = Internal.newMutableList();

        public Builder categoryVersion(Integer categoryVersion) {
            this.categoryVersion = categoryVersion;
            return this;
        }

        public Builder categoryTranslation(List<CategoryTranslation> categoryTranslation) {
            Internal.checkElementsNotNull(categoryTranslation);
            // The given list is checked for null elements and then kept as given, so later changes
            // to it show up in the builder.
            this.categoryTranslation = categoryTranslation;
            return this;
        }

        @Override
        public Category build() {
            // A missing version throws, while an empty translation list is accepted.
            if (categoryVersion == null) {
                throw Internal.missingRequiredFields(categoryVersion, "categoryVersion");
            }
            return new Category(categoryVersion, categoryTranslation, super.buildUnknownFields());
        }
    }

    public static final class CategoryAdapter extends ProtoAdapter<Category> {
        public CategoryAdapter() {
            // LENGTH_DELIMITED is the wire encoding used when this message appears as a field of
            // another message.
            super(FieldEncoding.LENGTH_DELIMITED, Category.class);
        }

        @Override
        public int encodedSize(Category value) {
            return fieldsSize(value);
        }

        @Override
        public void encode(ProtoWriter writer, Category value) throws java.io.IOException {
            writeFields(writer, value);
        }

        @Override
        public Category decode(ProtoReader reader) throws java.io.IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Reads tags until nextTag returns -1 at the end of this message; a repeated tag 1
            // overwrites the earlier version, while each tag 2 appends one translation.
            for (int l; (l = reader.nextTag()) != -1; ) {
                switch (l) {
                    case 1:
                        builder.categoryVersion(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 2:
                        builder.categoryTranslation.add(CategoryTranslation.ADAPTER.decode(reader));
                        break;
                    default:
                        // An unrecognised tag is decoded raw with its own wire encoding and kept,
                        // so re-encoding the message preserves it.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(l, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            // Building at the end means input without tag 1 fails here with the missing-field
            // error.
            return builder.build();
        }

        public void writeFields(ProtoWriter writer, Category value) throws java.io.IOException {
            // Fields are written in tag order, with the unknown bytes last; fieldsSize must add up
            // the same pieces, or the declared length would not match the bytes written.
            ProtoAdapter.INT32.encodeWithTag(writer, 1, value.categoryVersion);
            CategoryTranslation.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.categoryTranslation);
            writer.writeBytes(value.unknownFields());
        }

        public int fieldsSize(Category value) {
            return ProtoAdapter.INT32.encodedSizeWithTag(1, value.categoryVersion) + CategoryTranslation.ADAPTER.asRepeated().encodedSizeWithTag(2, value.categoryTranslation) + value.unknownFields().size();
        }
    }
}
