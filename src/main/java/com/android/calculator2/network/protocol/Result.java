/*
 * Carries the status of a reply, an integer code and a text message, both optional, as a Wire
 * Protocol Buffers message. Adapter.decode fills a Builder from tags 1 and 2 and builds it.
 * writeTo and encodedSizeOf skip whichever field is null, then append the unknown fields kept from
 * decoding.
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
 * 返回结果状态
 */
public final class Result extends Message {
  public static final ProtoAdapter ADAPTER = new Adapter();

  private static final long serialVersionUID = 0L;

  /**
   * Null when tag 1 was absent from the decoded bytes.
   */
  public final Integer code;

  public final String message;

  public Result(Integer code, String message) {
    this(code, message, ByteString.EMPTY);
  }

  public Result(Integer code, String message, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.code = code;
    this.message = message;
  }

  @Override public Builder newBuilder() {
    Builder builder = new Builder();
    builder.code = code;
    builder.message = message;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Result)) return false;
    Result o = (Result) other;
    // Internal.equals is used because either field may be null on either side.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(code, o.code)
        && Internal.equals(message, o.message);
  }

  @Override public int hashCode() {
    // Cached in the inherited hashCode field, and a null field adds 0. With code 0 and no message,
    // the result is the unknown-fields hash times 37 times 37, since Integer 0 hashes to 0.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (code != null ? code.hashCode() : 0);
      result = result * 37 + (message != null ? message.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override public String toString() {
    StringBuilder builder = new StringBuilder();
    if (code != null) builder.append(", code=").append(code);
    if (message != null) builder.append(", message=").append(message);
    // With code 0 and no message this yields "Result{code=0}"; with neither field set, the empty
    // builder becomes "Result{}".
    return builder.replace(0, 2, "Result{").append('}').toString();
  }

  public static final class Builder extends Message.Builder {
    public Integer code;

    public String message;

    public Builder() {
    }

    public Builder code(Integer code) {
      this.code = code;
      return this;
    }

    public Builder message(String message) {
      this.message = message;
      return this;
    }

    @Override public Result build() {
      // No field is required, so build never rejects; empty input decodes to a Result with both
      // fields null.
      return new Result(code, message, super.buildUnknownFields());
    }
  }

  public static final class Adapter extends ProtoAdapter {
    public Adapter() {
      super(FieldEncoding.LENGTH_DELIMITED, Result.class);
    }

    @Override public int encodedSize(Object value) {
      return encodedSizeOf((Result) value);
    }

    @Override public void encode(ProtoWriter writer, Object value) throws java.io.IOException {
      writeTo(writer, (Result) value);
    }

    @Override public Result decode(ProtoReader reader) throws java.io.IOException  {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message, which ends the loop. A repeated tag
      // overwrites the earlier value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.code((Integer) ProtoAdapter.INT32.decode(reader)); break;
          case 2: builder.message((String) ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Unrecognized tags are kept raw so that re-encoding preserves them.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    public int encodedSizeOf(Result value) {
      // Counts exactly the bytes writeTo emits: a null field adds 0 here and is skipped there.
      return (value.code != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.code) : 0)
          + (value.message != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.message) : 0)
          + value.unknownFields().size();
    }

    public void writeTo(ProtoWriter writer, Result value) throws java.io.IOException {
      if (value.code != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.code);
      if (value.message != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.message);
      writer.writeBytes(value.unknownFields());
    }

  }
}
