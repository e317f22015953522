/*
 * Holds a currency name together with a language code and the localized text for it, as a Wire
 * Protocol Buffers message with three required string fields. Adapter.decode reads tags 1 to 3
 * into a Builder and finishes with build, which throws when any of the three is missing, so a
 * decoded message always carries all three. writeTo emits the fields in tag order followed by any
 * unknown fields saved during decoding, and encodedSizeOf counts the same bytes. newBuilder copies
 * the values back into a Builder for making an altered instance.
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

public final class CurrencyTranslation extends Message {
  /**
   * Shared adapter used by callers and by any message that nests this one.
   */
  public static final ProtoAdapter ADAPTER = new Adapter();

  private static final long serialVersionUID = 0L;

  public final String currencyName;

  /**
   * 访问语言
   */
  public final String languageCode;

  /**
   * 返回本地化
   */
  public final String translation;

  public CurrencyTranslation(String currencyName, String languageCode, String translation) {
    this(currencyName, languageCode, translation, ByteString.EMPTY);
  }

  public CurrencyTranslation(String currencyName, String languageCode, String translation,
      ByteString unknownFields) {
    // The constructor does no null check of its own; the required-field check lives in
    // Builder.build.
    super(ADAPTER, unknownFields);
    this.currencyName = currencyName;
    this.languageCode = languageCode;
    this.translation = translation;
  }

  @Override public Builder newBuilder() {
    Builder builder = new Builder();
    builder.currencyName = currencyName;
    builder.languageCode = languageCode;
    builder.translation = translation;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CurrencyTranslation)) return false;
    CurrencyTranslation o = (CurrencyTranslation) other;
    // Compares fields with plain equals, relying on them being non-null as build guarantees.
    return unknownFields().equals(o.unknownFields())
        && currencyName.equals(o.currencyName)
        && languageCode.equals(o.languageCode)
        && translation.equals(o.translation);
  }

  @Override public int hashCode() {
    // Uses the inherited hashCode field as a cache, with 0 meaning not yet computed. Each step
    // multiplies the running total by 37 before adding the next field's hash.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + currencyName.hashCode();
      result = result * 37 + languageCode.hashCode();
      result = result * 37 + translation.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", currencyName=").append(currencyName);
    builder.append(", languageCode=").append(languageCode);
    builder.append(", translation=").append(translation);
    // All three fields are always printed, and the leading ", " of the first is replaced with the
    // class name. For example, this gives "CurrencyTranslation{currencyName=A, languageCode=B,
    // translation=C}".
    return builder.replace(0, 2, "CurrencyTranslation{").append('}').toString();
  }

  public static final class Builder extends Message.Builder {
    public String currencyName;

    public String languageCode;

    public String translation;

    public Builder() {
    }

    public Builder currencyName(String currencyName) {
      this.currencyName = currencyName;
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

    @Override public CurrencyTranslation build() {
      // If any field is null, missingRequiredFields builds an exception naming the required
      // fields, and build throws it. decode reaches this when one of tags 1 to 3 never arrived.
      if (currencyName == null
          || languageCode == null
          || translation == null) {
        throw Internal.missingRequiredFields(
            currencyName, "currencyName",
            languageCode, "languageCode",
            translation, "translation");
      }
      return new CurrencyTranslation(currencyName, languageCode, translation, super.buildUnknownFields());
    }
  }

  public static final class Adapter extends ProtoAdapter {
    public Adapter() {
      super(FieldEncoding.LENGTH_DELIMITED, CurrencyTranslation.class);
    }

    @Override public int encodedSize(Object value) {
      return encodedSizeOf((CurrencyTranslation) value);
    }

    @Override public void encode(ProtoWriter writer, Object value) throws java.io.IOException {
      writeTo(writer, (CurrencyTranslation) value);
    }

    @Override public CurrencyTranslation decode(ProtoReader reader) throws java.io.IOException  {
      Builder builder = new Builder();
      // beginMessage and endMessage must be paired with the same token around the tag loop.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A tag seen twice keeps its last value.
          case 1: builder.currencyName((String) ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.languageCode((String) ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.translation((String) ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Any other tag is read raw by its wire encoding and kept as an unknown field, to be
            // written back after the known ones.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    public int encodedSizeOf(CurrencyTranslation value) {
      // Has no null checks because all three fields are required, and this total must match what
      // writeTo produces byte for byte.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.currencyName)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.languageCode)
          + ProtoAdapter.STRING.encodedSizeWithTag(3, value.translation)
          + value.unknownFields().size();
    }

    public void writeTo(ProtoWriter writer, CurrencyTranslation value) throws java.io.IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.currencyName);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.languageCode);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.translation);
      writer.writeBytes(value.unknownFields());
    }

  }
}
