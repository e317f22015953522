/*
 * Holds a currency-rate reply as a Protocol Buffers message read and written through the Wire
 * library: a Result status, a version number and a list of CurrencyRate entries. Adapter.decode
 * reads tags from a ProtoReader into a Builder and then calls build. encodedSizeOf and writeTo
 * turn an instance back into bytes in tag order 1, 2, 3, followed by any unknown fields kept from
 * decoding. Instances are read-only, and newBuilder returns a Builder preloaded with the current
 * values for making a changed copy.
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
 * 返回数据
 */
public final class CurrencyRateResponse extends Message {
  /**
   * Shared adapter that callers and enclosing messages use for both reading and writing this
   * message.
   */
  public static final ProtoAdapter ADAPTER = new Adapter();

  private static final long serialVersionUID = 0L;

  /**
   * Optional field that stays null when tag 1 was absent, and in that case nothing is written for
   * it.
   */
  public final Result resultStatus;

  /**
   * 版本号
   */
  public final Integer infoVersion;

  /**
   * 汇率
   */
  public final List<CurrencyRate> currencyRate;

  public CurrencyRateResponse(Result resultStatus, Integer infoVersion,
      List<CurrencyRate> currencyRate) {
    this(resultStatus, infoVersion, currencyRate, ByteString.EMPTY);
  }

  public CurrencyRateResponse(Result resultStatus, Integer infoVersion,
      List<CurrencyRate> currencyRate, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.resultStatus = resultStatus;
    this.infoVersion = infoVersion;
    // The Builder's list stays mutable because decode appends to it, so the instance holds its own
    // unmodifiable list from Internal.immutableCopyOf instead.
    this.currencyRate = Internal.immutableCopyOf("currencyRate", currencyRate);
  }

  @Override public Builder newBuilder() {
    Builder builder = new Builder();
    builder.resultStatus = resultStatus;
    builder.infoVersion = infoVersion;
    // Gives the Builder a separate list, so adding entries to it leaves this instance unchanged.
    builder.currencyRate = Internal.copyOf("currencyRate", currencyRate);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CurrencyRateResponse)) return false;
    CurrencyRateResponse o = (CurrencyRateResponse) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(resultStatus, o.resultStatus)
        && Internal.equals(infoVersion, o.infoVersion)
        && currencyRate.equals(o.currencyRate);
  }

  @Override public int hashCode() {
    // The inherited hashCode field works as a cache in which 0 means "not yet computed", so a hash
    // that really comes out as 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (resultStatus != null ? resultStatus.hashCode() : 0);
      result = result * 37 + (infoVersion != null ? infoVersion.hashCode() : 0);
      result = result * 37 + currencyRate.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override public String toString() {
    StringBuilder builder = new StringBuilder();
    if (resultStatus != null) builder.append(", resultStatus=").append(resultStatus);
    if (infoVersion != null) builder.append(", infoVersion=").append(infoVersion);
    if (!currencyRate.isEmpty()) builder.append(", currencyRate=").append(currencyRate);
    // Each present field adds a leading ", ", and replace swaps the first two characters for the
    // class name and brace. With only infoVersion 5 set this gives
    // "CurrencyRateResponse{infoVersion=5}", and with nothing set the empty builder becomes
    // "CurrencyRateResponse{}".
    return builder.replace(0, 2, "CurrencyRateResponse{").append('}').toString();
  }

  public static final class Builder extends Message.Builder {
    public Result resultStatus;

    public Integer infoVersion;

    public List<CurrencyRate> currencyRate;

    public Builder() {
      // Starts non-null so decode can add entries straight to it.
      currencyRate = Internal.newMutableList();
    }

    public Builder resultStatus(Result resultStatus) {
      this.resultStatus = resultStatus;
      return this;
    }

    public Builder infoVersion(Integer infoVersion) {
      this.infoVersion = infoVersion;
      return this;
    }

    public Builder currencyRate(List<CurrencyRate> currencyRate) {
      // Stores the caller's list itself rather than a copy, after checking that none of its
      // elements is null.
      Internal.checkElementsNotNull(currencyRate);
      this.currencyRate = currencyRate;
      return this;
    }

    @Override public CurrencyRateResponse build() {
      return new CurrencyRateResponse(resultStatus, infoVersion, currencyRate, super.buildUnknownFields());
    }
  }

  public static final class Adapter extends ProtoAdapter {
    public Adapter() {
      // LENGTH_DELIMITED means that when this message is nested as a field, it is written as a
      // length prefix followed by its bytes.
      super(FieldEncoding.LENGTH_DELIMITED, CurrencyRateResponse.class);
    }

    @Override public int encodedSize(Object value) {
      return encodedSizeOf((CurrencyRateResponse) value);
    }

    @Override public void encode(ProtoWriter writer, Object value) throws java.io.IOException {
      writeTo(writer, (CurrencyRateResponse) value);
    }

    @Override public CurrencyRateResponse decode(ProtoReader reader) throws java.io.IOException  {
      Builder builder = new Builder();
      // The token from beginMessage must be handed back to endMessage once nextTag reports -1 at
      // the end of this message.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If tag 1 or tag 2 appears more than once, the setter overwrites the earlier value, so
          // the last one read wins.
          case 1: builder.resultStatus((Result) Result.ADAPTER.decode(reader)); break;
          case 2: builder.infoVersion((Integer) ProtoAdapter.INT32.decode(reader)); break;
          // Tag 3 may appear many times, and each occurrence appends one entry in the order it was
          // read.
          case 3: builder.currencyRate.add((CurrencyRate) CurrencyRate.ADAPTER.decode(reader)); break;
          default: {
            // Unknown tags are decoded raw according to their wire encoding and kept, so writeTo
            // can send them back out unchanged.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    public int encodedSizeOf(CurrencyRateResponse value) {
      // Must agree with writeTo field by field, since both skip null fields. A size that differs
      // from the bytes actually written would break the length prefix of an enclosing message.
      return (value.resultStatus != null ? Result.ADAPTER.encodedSizeWithTag(1, value.resultStatus) : 0)
          + (value.infoVersion != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.infoVersion) : 0)
          + CurrencyRate.ADAPTER.asRepeated().encodedSizeWithTag(3, value.currencyRate)
          + value.unknownFields().size();
    }

    public void writeTo(ProtoWriter writer, CurrencyRateResponse value) throws java.io.IOException {
      if (value.resultStatus != null) Result.ADAPTER.encodeWithTag(writer, 1, value.resultStatus);
      if (value.infoVersion != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.infoVersion);
      // Writes one tagged entry per list element, so an empty list writes nothing.
      CurrencyRate.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.currencyRate);
      writer.writeBytes(value.unknownFields());
    }

  }
}
