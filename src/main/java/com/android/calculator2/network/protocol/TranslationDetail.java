/*
 * Holds one localized text for a language code, both required strings, as a Wire Protocol Buffers
 * message; Translation keeps a list of these. Adapter.decode reads tags 1 and 2 into a Builder and
 * calls build, which throws if either field is missing. writeTo always emits both fields and then
 * any unknown fields kept from decoding, and encodedSizeOf returns the matching byte count.
 */
package com.android.calculator2.network.protocol;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;

import java.io.EOFException;
import java.net.ProtocolException;

import okio.ByteString;

/**
 * 单位详细
 */
public final class TranslationDetail extends Message {
  public static final ProtoAdapter ADAPTER = new Adapter();

  private static final long serialVersionUID = 0L;

  public final String languageCode;

  public final String translation;

  public TranslationDetail(String languageCode, String translation) {
    this(languageCode, translation, ByteString.EMPTY);
  }

  public TranslationDetail(String languageCode, String translation,
      ByteString unknownFields) {
    // No null check here; only Builder.build enforces the two required fields.
    super(ADAPTER, unknownFields);
    this.languageCode = languageCode;
    this.translation = translation;
  }

  @Override public Builder newBuilder() {
    Builder builder = new Builder();
    builder.languageCode = languageCode;
    builder.translation = translation;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof TranslationDetail)) return false;
    TranslationDetail o = (TranslationDetail) other;
    // Plain equals on each field relies on both being non-null, as build ensures.
    return unknownFields().equals(o.unknownFields())
        && languageCode.equals(o.languageCode)
        && translation.equals(o.translation);
  }

  @Override public int hashCode() {
    // The inherited hashCode field caches the result with 0 meaning not yet computed, so a hash
    // that comes out as 0 is recomputed every time.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + languageCode.hashCode();
      result = result * 37 + translation.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", languageCode=").append(languageCode);
    builder.append(", translation=").append(translation);
    // Both fields always print, and replacing the first ", " gives, for example,
    // "TranslationDetail{languageCode=en, translation=metre}".
    return builder.replace(0, 2, "TranslationDetail{").append('}').toString();
  }

  public static final class Builder extends Message.Builder {
    public String languageCode;

    public String translation;

    public Builder() {
    }

    public Builder languageCode(String languageCode) {
      this.languageCode = languageCode;
      return this;
    }

    public Builder translation(String translation) {
      this.translation = translation;
      return this;
    }

    @Override public TranslationDetail build() {
      // A decoded entry missing either tag lands here, and the exception also ends the decode of
      // any Translation that contains it.
      if (languageCode == null
          || translation == null) {
        throw Internal.missingRequiredFields(
            languageCode, "languageCode",
            translation, "translation");
      }
      return new TranslationDetail(languageCode, translation, super.buildUnknownFields());
    }
  }

  public static final class Adapter extends ProtoAdapter {
    public Adapter() {
      super(FieldEncoding.LENGTH_DELIMITED, TranslationDetail.class);
    }

    @Override public int encodedSize(Object value) {
      return encodedSizeOf((TranslationDetail) value);
    }

    @Override public void encode(ProtoWriter writer, Object value) throws java.io.IOException {
      writeTo(writer, (TranslationDetail) value);
    }

    @Override public TranslationDetail decode(ProtoReader reader) throws java.io.IOException  {
      Builder builder = new Builder();
      // The token from beginMessage must go back to endMessage after nextTag returns -1.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If a tag repeats, the later value replaces the earlier one.
          case 1: builder.languageCode((String) ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.translation((String) ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Unknown tags are read raw by their wire encoding and stored so writeTo can emit them
            // unchanged.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    public int encodedSizeOf(TranslationDetail value) {
      // Has no null checks because both fields are required. It must match the bytes writeTo
      // writes, or an enclosing length prefix will be wrong.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.languageCode)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.translation)
          + value.unknownFields().size();
    }

    public void writeTo(ProtoWriter writer, TranslationDetail value) throws java.io.IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.languageCode);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.translation);
      writer.writeBytes(value.unknownFields());
    }

  }
}
