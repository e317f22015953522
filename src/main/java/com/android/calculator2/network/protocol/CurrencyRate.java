/*
 * A protocol buffer message on the Wire runtime. Adapter.decode reads tags into a Builder, and
 * build() checks the required fields before the immutable message is made. Tags other than 1 to 3
 * are kept as unknown fields and written back unchanged by writeTo, so a decode and encode round
 * trip keeps them.
 */
package com.android.calculator2.network.protocol;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

/**
 * One currency of a rate answer: its code, its rate against the server's base currency (units of
 * this currency for one unit of the base) and, when the answer carries them, its names. The name
 * and the rate are required; build() rejects a null in either.
 */
public final class CurrencyRate extends Message {
  /**
   * The constructors pass this adapter to the base Message, and other messages use it to encode
   * and decode a CurrencyRate.
   */
  public static final ProtoAdapter ADAPTER = new Adapter();

  private static final long serialVersionUID = 0L;

  public final String currencyName;

  public final Double currencyRate;

  public final List<CurrencyTranslation> currencyTranslation;

  public CurrencyRate(String currencyName, Double currencyRate,
      List<CurrencyTranslation> currencyTranslation) {
    this(currencyName, currencyRate, currencyTranslation, ByteString.EMPTY);
  }

  public CurrencyRate(String currencyName, Double currencyRate,
      List<CurrencyTranslation> currencyTranslation, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.currencyName = currencyName;
    this.currencyRate = currencyRate;
    // The list is copied into an immutable one, so later changes to the caller's list do not reach
    // this message.
    this.currencyTranslation = Internal.immutableCopyOf("currencyTranslation", currencyTranslation);
  }

  @Override public Builder newBuilder() {
    Builder builder = new Builder();
    builder.currencyName = currencyName;
    builder.currencyRate = currencyRate;
    // The builder gets a mutable copy, so editing it leaves this message unchanged.
    builder.currencyTranslation = Internal.copyOf("currencyTranslation", currencyTranslation);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CurrencyRate)) return false;
    CurrencyRate o = (CurrencyRate) other;
    // Unknown fields count too: two messages with equal values but different unknown fields are
    // not equal.
    return unknownFields().equals(o.unknownFields())
        && currencyName.equals(o.currencyName)
        && currencyRate.equals(o.currencyRate)
        && currencyTranslation.equals(o.currencyTranslation);
  }

  @Override public int hashCode() {
    // The hash is cached in the base class field, where 0 means not computed yet; a hash that
    // really is 0 is worked out again on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + currencyName.hashCode();
      result = result * 37 + currencyRate.hashCode();
      result = result * 37 + currencyTranslation.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override public String toString() {
    StringBuilder builder = new StringBuilder();
    // Each part starts with ", ", and the replace below swaps the first one for the class name,
    // for example "CurrencyRate{currencyName=USD, currencyRate=1.0}".
    builder.append(", currencyName=").append(currencyName);
    builder.append(", currencyRate=").append(currencyRate);
    if (!currencyTranslation.isEmpty()) builder.append(", currencyTranslation=").append(currencyTranslation);
    return builder.replace(0, 2, "CurrencyRate{").append('}').toString();
  }

  public static final class Builder extends Message.Builder {
    public String currencyName;

    public Double currencyRate;

    public List<CurrencyTranslation> currencyTranslation;

    public Builder() {
      // The list starts empty and mutable so that decode can append translations one at a time.
      currencyTranslation = Internal.newMutableList();
    }

    public Builder currencyName(String currencyName) {
      this.currencyName = currencyName;
      return this;
    }

    public Builder currencyRate(Double currencyRate) {
      this.currencyRate = currencyRate;
      return this;
    }

    public Builder currencyTranslation(List<CurrencyTranslation> currencyTranslation) {
      // Null elements are rejected here; the list is stored as given, and the message constructor
      // makes the immutable copy.
      Internal.checkElementsNotNull(currencyTranslation);
      this.currencyTranslation = currencyTranslation;
      return this;
    }

    @Override public CurrencyRate build() {
      if (currencyName == null
          || currencyRate == null) {
        // The exception names whichever of the two required fields is still null.
        throw Internal.missingRequiredFields(
            currencyName, "currencyName",
            currencyRate, "currencyRate");
      }
      return new CurrencyRate(currencyName, currencyRate, currencyTranslation, super.buildUnknownFields());
    }
  }

  public static final class Adapter extends ProtoAdapter {
    public Adapter() {
      super(FieldEncoding.LENGTH_DELIMITED, CurrencyRate.class);
    }

    @Override public int encodedSize(Object value) {
      return encodedSizeOf((CurrencyRate) value);
    }

    @Override public void encode(ProtoWriter writer, Object value) throws IOException {
      writeTo(writer, (CurrencyRate) value);
    }

    @Override public CurrencyRate decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 when the bytes of this message end.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.currencyName((String) ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.currencyRate((Double) ProtoAdapter.DOUBLE.decode(reader)); break;
          // Tag 3 repeats, and each time it appears one more translation is appended.
          case 3: builder.currencyTranslation.add((CurrencyTranslation) CurrencyTranslation.ADAPTER.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // An unknown tag is decoded raw by its wire encoding and kept, so it survives
            // re-encoding.
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    public int encodedSizeOf(CurrencyRate value) {
      // This must match exactly what writeTo writes; the repeated adapter counts each translation
      // together with its own tag.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.currencyName)
          + ProtoAdapter.DOUBLE.encodedSizeWithTag(2, value.currencyRate)
          + CurrencyTranslation.ADAPTER.asRepeated().encodedSizeWithTag(3, value.currencyTranslation)
          + value.unknownFields().size();
    }

    public void writeTo(ProtoWriter writer, CurrencyRate value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.currencyName);
      ProtoAdapter.DOUBLE.encodeWithTag(writer, 2, value.currencyRate);
      CurrencyTranslation.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.currencyTranslation);
      writer.writeBytes(value.unknownFields());
    }

  }
}
