/*
 * A Wire protobuf message pairing an int32 category (tag 1) with a languageCode string (tag 2) and
 * its translation text (tag 3); Category holds a list of these. All three fields are required: the
 * Builder's build throws when any is null, and decoding goes through that same Builder.
 * CategoryTranslationAdapter reads and writes the three tags, keeps unknown tags in unknownFields
 * and writes them back after the known fields. equals and hashCode compare the unknown fields as
 * well as the three values.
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

public final class CategoryTranslation extends Message<CategoryTranslation, CategoryTranslation.Builder> {
    public static final ProtoAdapter<CategoryTranslation> ADAPTER = new CategoryTranslationAdapter();

    private static final long serialVersionUID = 0;

    public final Integer category;

    public final String languageCode;

    public final String translation;

    public CategoryTranslation(Integer category, String languageCode, String translation) {
        // With no unknown fields to keep, ByteString.EMPTY is used for them.
        this(category, languageCode, translation, ByteString.EMPTY);
    }

    public CategoryTranslation(Integer category, String languageCode, String translation, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.category = category;
        this.languageCode = languageCode;
        this.translation = translation;
    }

    @Override
    public Builder newBuilder() {
        // The builder starts from this message's values, including its unknown fields, so a
        // message rebuilt from it without changes matches the original.
        Builder builder = new Builder();
        builder.category = category;
        builder.languageCode = languageCode;
        builder.translation = translation;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CategoryTranslation)) {
            return false;
        }
        CategoryTranslation o = (CategoryTranslation) obj;
        // The unknown fields are compared as well, so a message carrying extra unrecognised tags
        // is not equal to one without them.
        return unknownFields().equals(o.unknownFields())
                && category.equals(o.category)
                && languageCode.equals(o.languageCode)
                && translation.equals(o.translation);
    }

    @Override
    public int hashCode() {
        // Zero in the inherited hashCode field means not yet computed, so the hash is computed
        // once and reused after that.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // The result folds in order: ((h*37 + category)*37 + languageCode hash)*37 +
            // translation hash, where h is the unknown-field hash.
            result = result * 37 + category.hashCode();
            result = result * 37 + languageCode.hashCode();
            result = result * 37 + translation.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", category=").append(category);
        builder.append(", languageCode=").append(languageCode);
        builder.append(", translation=").append(translation);
        // The leading ", " of the first part is replaced with the prefix; for category 2, code
        // "en" and text "Sum" the result is "CategoryTranslation{category=2, languageCode=en,
        // translation=Sum}".
        return builder.replace(0, 2, "CategoryTranslation{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<CategoryTranslation, Builder> {
        public Integer category;
        public String languageCode;
        public String translation;

        public Builder category(Integer category) {
            this.category = category;
            return this;
        }

        public Builder languageCode(String languageCode) {
            this.languageCode = languageCode;
            return this;
        }

        public Builder translation(String translation) {
            this.translation = translation;
            return this;
        }

        @Override
        public CategoryTranslation build() {
            // One null field is enough to throw; the error lists each field name with its value,
            // so the caller sees which ones are missing.
            if (category == null || languageCode == null || translation == null) {
                throw Internal.missingRequiredFields(category, "category", languageCode, "languageCode", translation, "translation");
            }
            return new CategoryTranslation(category, languageCode, translation, super.buildUnknownFields());
        }
    }

    public static final class CategoryTranslationAdapter extends ProtoAdapter<CategoryTranslation> {
        public CategoryTranslationAdapter() {
            // LENGTH_DELIMITED is how this message is written when it is nested, as in Category's
            // repeated tag 2.
            super(FieldEncoding.LENGTH_DELIMITED, CategoryTranslation.class);
        }

        @Override
        public int encodedSize(CategoryTranslation value) {
            return fieldsSize(value);
        }

        @Override
        public void encode(ProtoWriter writer, CategoryTranslation value) throws java.io.IOException {
            writeFields(writer, value);
        }

        @Override
        public CategoryTranslation decode(ProtoReader reader) throws java.io.IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Loops until nextTag returns -1 at the end of this message; a repeated tag keeps only
            // its last value.
            for (int l; (l = reader.nextTag()) != -1; ) {
                switch (l) {
                    case 1:
                        builder.category(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 2:
                        builder.languageCode(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.translation(ProtoAdapter.STRING.decode(reader));
                        break;
                    default:
                        // An unrecognised tag is read with its own wire encoding and stored, so it
                        // survives decoding and re-encoding.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(l, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            // A missing tag leaves its field null, so build throws instead of returning a partial
            // message.
            return builder.build();
        }

        public void writeFields(ProtoWriter writer, CategoryTranslation value) throws java.io.IOException {
            // Tags are written in order 1 to 3, with the unknown bytes last; fieldsSize must count
            // exactly these pieces for the length prefix to be correct.
            ProtoAdapter.INT32.encodeWithTag(writer, 1, value.category);
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.languageCode);
            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.translation);
            writer.writeBytes(value.unknownFields());
        }

        public int fieldsSize(CategoryTranslation value) {
            // The sum mirrors writeFields piece for piece, so the size the adapter reports matches
            // the bytes it writes.
            return ProtoAdapter.INT32.encodedSizeWithTag(1, value.category)
                    + ProtoAdapter.STRING.encodedSizeWithTag(2, value.languageCode)
                    + ProtoAdapter.STRING.encodedSizeWithTag(3, value.translation)
                    + value.unknownFields().size();
        }
    }
}
