/*
 * Pairs a required unit name with a list of TranslationDetail entries, each a language code and
 * its localized text, as a Wire Protocol Buffers message. Adapter.decode reads tag 1 into the name
 * and appends every tag 2 to the Builder's list, decoding each entry through
 * TranslationDetail.ADAPTER. It then calls build, which throws if no name arrived. writeTo emits
 * the name, then one tagged entry per list element, then unknown fields kept from decoding, and
 * encodedSizeOf counts the same bytes.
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
import java.util.List;

import okio.ByteString;

/**
 * 单位
 */
public final class Translation extends Message {
  public static final ProtoAdapter ADAPTER = new Adapter();

  private static final long serialVersionUID = 0L;

  public final String unitName;

  public final List<TranslationDetail> translationDetail;

  public Translation(String unitName, List<TranslationDetail> translationDetail) {
    this(unitName, translationDetail, ByteString.EMPTY);
  }

  public Translation(String unitName, List<TranslationDetail> translationDetail,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.unitName = unitName;
    // The Builder's list is mutable so that decode can append to it; the instance instead holds an
    // unmodifiable list from Internal.immutableCopyOf.
    this.translationDetail = Internal.immutableCopyOf("translationDetail", translationDetail);
  }

  @Override public Builder newBuilder() {
    Builder builder = new Builder();
    builder.unitName = unitName;
    // The Builder gets its own list, so edits to it leave this instance unchanged.
    builder.translationDetail = Internal.copyOf("translationDetail", translationDetail);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Translation)) return false;
    Translation o = (Translation) other;
    return unknownFields().equals(o.unknownFields())
        && unitName.equals(o.unitName)
        && translationDetail.equals(o.translationDetail);
  }

  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Cached in the inherited hashCode field, with 0 meaning not computed. unitName is hashed
      // without a null check because build requires it.
      result = result * 37 + unitName.hashCode();
      result = result * 37 + translationDetail.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", unitName=").append(unitName);
    // The list is printed only when non-empty, so a unit "m" with no details prints
    // "Translation{unitName=m}".
    if (!translationDetail.isEmpty()) builder.append(", translationDetail=").append(translationDetail);
    return builder.replace(0, 2, "Translation{").append('}').toString();
  }

  public static final class Builder extends Message.Builder {
    public String unitName;

    public List<TranslationDetail> translationDetail;

    public Builder() {
      // Starts as an empty mutable list so decode can add entries without a null check.
      translationDetail = Internal.newMutableList();
    }

    public Builder unitName(String unitName) {
      this.unitName = unitName;
      return this;
    }

    public Builder translationDetail(List<TranslationDetail> translationDetail) {
      // Keeps the given list itself, after checking that no element is null.
      Internal.checkElementsNotNull(translationDetail);
      this.translationDetail = translationDetail;
      return this;
    }

    @Override public Translation build() {
      // decode reaches this when tag 1 never appeared, so such bytes fail to decode.
      if (unitName == null) {
        throw Internal.missingRequiredFields(unitName, "unitName");
      }
      return new Translation(unitName, translationDetail, super.buildUnknownFields());
    }
  }

  public static final class Adapter extends ProtoAdapter {
    public Adapter() {
      super(FieldEncoding.LENGTH_DELIMITED, Translation.class);
    }

    @Override public int encodedSize(Object value) {
      return encodedSizeOf((Translation) value);
    }

    @Override public void encode(ProtoWriter writer, Object value) throws java.io.IOException {
      writeTo(writer, (Translation) value);
    }

    @Override public Translation decode(ProtoReader reader) throws java.io.IOException  {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.unitName((String) ProtoAdapter.STRING.decode(reader)); break;
          // Each tag 2 decodes one nested entry and appends it in arrival order. A nested entry
          // missing a required field throws from its own build, which aborts this decode too.
          case 2: builder.translationDetail.add((TranslationDetail) TranslationDetail.ADAPTER.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // Other tags are kept raw and written back after the known fields.
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    public int encodedSizeOf(Translation value) {
      // Must equal the byte count of writeTo; an empty detail list adds nothing.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.unitName)
          + TranslationDetail.ADAPTER.asRepeated().encodedSizeWithTag(2, value.translationDetail)
          + value.unknownFields().size();
    }

    public void writeTo(ProtoWriter writer, Translation value) throws java.io.IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.unitName);
      TranslationDetail.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.translationDetail);
      writer.writeBytes(value.unknownFields());
    }

  }
}
