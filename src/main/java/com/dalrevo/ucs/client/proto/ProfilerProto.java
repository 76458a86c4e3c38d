/*
 * Defines three protobuf-lite message types that share one pattern: ActionSummary, with one string
 * and eleven int64 fields, each tracked by a presence bit; ActionSummaryRequest, which has no
 * fields; and ActionSummaryResponse, which holds a repeated list of ActionSummary plus one int32
 * field. Callers change values only through each type's Builder, which calls copyOnWrite and then
 * a private setter that stores the value and sets its bit in bitField0_. writeTo and
 * getSerializedSize walk the same presence bits in field order. Parsing enters through the static
 * parseFrom methods, which hand DEFAULT_INSTANCE to the lite runtime; the runtime then drives
 * dynamicMethod to create, fill, check and freeze instances.
 */
package com.dalrevo.ucs.client.proto;

/**
 * Only a holder for the nested message and interface types; the private constructor stops anyone
 * creating it.
 */
public final class ProfilerProto {
  private ProfilerProto() {}
  /**
   * No extensions are declared here, so this adds nothing to the registry and is safe to call any
   * number of times.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Message with twelve optional-presence fields; IS_INITIALIZED in dynamicMethod treats fields 1
   * to 9 as required and fields 10 to 12 as optional.
   */
  public  static final class ActionSummary extends
      com.google.protobuf.GeneratedMessageLite<
          ActionSummary, ActionSummary.Builder> implements
      ActionSummaryOrBuilder {
    /**
     * actionType_ starts as an empty string rather than null, so getActionType never returns null
     * even before a value is set; the long fields rely on Java's default of 0.
     */
    private ActionSummary() {
      actionType_ = "";
    }
    // Presence bits, one per field
    private int bitField0_;
    /**
     * Cached result of the required-field check: -1 means not yet computed, 0 means some required
     * field is missing, 1 means all are present; it is written only when the caller asks for
     * memoization.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Field numbers are the wire keys: a field's tag is its number shifted left three bits, OR'd
     * with the wire type, which gives the case labels in MERGE_FROM_STREAM.
     */
    public static final int ACTIONTYPE_FIELD_NUMBER = 1;
    private java.lang.String actionType_;
    /**
     * Each field owns one bit of bitField0_, in declaration order: field 1 uses 0x1, field 5 uses
     * 0x10, field 12 uses 0x800.
     */
    public boolean hasActionType() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public java.lang.String getActionType() {
      return actionType_;
    }
    public com.google.protobuf.ByteString
        getActionTypeBytes() {
      // Encodes the stored String as UTF-8 on every call, so each call returns a new ByteString
      // and pays the encoding cost again.
      return com.google.protobuf.ByteString.copyFromUtf8(actionType_);
    }
    /**
     * The null check runs before the presence bit is touched, so a rejected call leaves the
     * message exactly as it was.
     */
    private void setActionType(
        java.lang.String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000001;
      actionType_ = value;
    }
    /**
     * Clears the bit and also resets the value, copying it from the default instance so that
     * getActionType after a clear matches a never-set message.
     */
    private void clearActionType() {
      bitField0_ = (bitField0_ & ~0x00000001);
      actionType_ = getDefaultInstance().getActionType();
    }
    /**
     * Decodes the bytes into a String and stores only that; a later getActionTypeBytes re-encodes
     * instead of returning this ByteString.
     */
    private void setActionTypeBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000001;
      actionType_ = value.toStringUtf8();
    }

    public static final int COUNT_FIELD_NUMBER = 2;
    private long count_;
    public boolean hasCount() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public long getCount() {
      return count_;
    }
    /**
     * Sets the bit even when value is 0, so an explicit zero counts as present, is written by
     * writeTo and passes the required check, unlike an unset count.
     */
    private void setCount(long value) {
      bitField0_ |= 0x00000002;
      count_ = value;
    }
    /**
     * After this, hasCount is false and getCount is 0, which cannot be told apart from a message
     * where count was never set.
     */
    private void clearCount() {
      bitField0_ = (bitField0_ & ~0x00000002);
      count_ = 0L;
    }

    public static final int ERRORCOUNT_FIELD_NUMBER = 3;
    private long errorCount_;
    public boolean hasErrorCount() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public long getErrorCount() {
      return errorCount_;
    }
    private void setErrorCount(long value) {
      bitField0_ |= 0x00000004;
      errorCount_ = value;
    }
    private void clearErrorCount() {
      bitField0_ = (bitField0_ & ~0x00000004);
      errorCount_ = 0L;
    }

    public static final int ACTIVECOUNT_FIELD_NUMBER = 4;
    private long activeCount_;
    public boolean hasActiveCount() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public long getActiveCount() {
      return activeCount_;
    }
    private void setActiveCount(long value) {
      bitField0_ |= 0x00000008;
      activeCount_ = value;
    }
    private void clearActiveCount() {
      bitField0_ = (bitField0_ & ~0x00000008);
      activeCount_ = 0L;
    }

    /**
     * Same pattern as the fields above, at bit 0x10 for field 5; MAX, AVG and the timestamp fields
     * continue the sequence up to bit 0x100.
     */
    public static final int MINTIME_FIELD_NUMBER = 5;
    private long minTime_;
    public boolean hasMinTime() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public long getMinTime() {
      return minTime_;
    }
    private void setMinTime(long value) {
      bitField0_ |= 0x00000010;
      minTime_ = value;
    }
    private void clearMinTime() {
      bitField0_ = (bitField0_ & ~0x00000010);
      minTime_ = 0L;
    }

    public static final int MAXTIME_FIELD_NUMBER = 6;
    private long maxTime_;
    public boolean hasMaxTime() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public long getMaxTime() {
      return maxTime_;
    }
    private void setMaxTime(long value) {
      bitField0_ |= 0x00000020;
      maxTime_ = value;
    }
    private void clearMaxTime() {
      bitField0_ = (bitField0_ & ~0x00000020);
      maxTime_ = 0L;
    }

    public static final int AVGTIME_FIELD_NUMBER = 7;
    private long avgTime_;
    public boolean hasAvgTime() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public long getAvgTime() {
      return avgTime_;
    }
    private void setAvgTime(long value) {
      bitField0_ |= 0x00000040;
      avgTime_ = value;
    }
    private void clearAvgTime() {
      bitField0_ = (bitField0_ & ~0x00000040);
      avgTime_ = 0L;
    }

    public static final int FIRSTSTARTTIMEMILLIS_FIELD_NUMBER = 8;
    private long firstStartTimeMillis_;
    public boolean hasFirstStartTimeMillis() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    public long getFirstStartTimeMillis() {
      return firstStartTimeMillis_;
    }
    private void setFirstStartTimeMillis(long value) {
      bitField0_ |= 0x00000080;
      firstStartTimeMillis_ = value;
    }
    private void clearFirstStartTimeMillis() {
      bitField0_ = (bitField0_ & ~0x00000080);
      firstStartTimeMillis_ = 0L;
    }

    public static final int LASTSTOPTIMEMILLIS_FIELD_NUMBER = 9;
    private long lastStopTimeMillis_;
    public boolean hasLastStopTimeMillis() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    public long getLastStopTimeMillis() {
      return lastStopTimeMillis_;
    }
    private void setLastStopTimeMillis(long value) {
      bitField0_ |= 0x00000100;
      lastStopTimeMillis_ = value;
    }
    private void clearLastStopTimeMillis() {
      bitField0_ = (bitField0_ & ~0x00000100);
      lastStopTimeMillis_ = 0L;
    }

    /**
     * The three recent* fields at bits 0x200, 0x400 and 0x800 are serialized like the others but
     * are not checked by IS_INITIALIZED, so they may stay unset in a valid message.
     */
    public static final int RECENTMINTIME_FIELD_NUMBER = 10;
    private long recentMinTime_;
    public boolean hasRecentMinTime() {
      return ((bitField0_ & 0x00000200) == 0x00000200);
    }
    public long getRecentMinTime() {
      return recentMinTime_;
    }
    private void setRecentMinTime(long value) {
      bitField0_ |= 0x00000200;
      recentMinTime_ = value;
    }
    private void clearRecentMinTime() {
      bitField0_ = (bitField0_ & ~0x00000200);
      recentMinTime_ = 0L;
    }

    public static final int RECENTMAXTIME_FIELD_NUMBER = 11;
    private long recentMaxTime_;
    public boolean hasRecentMaxTime() {
      return ((bitField0_ & 0x00000400) == 0x00000400);
    }
    public long getRecentMaxTime() {
      return recentMaxTime_;
    }
    private void setRecentMaxTime(long value) {
      bitField0_ |= 0x00000400;
      recentMaxTime_ = value;
    }
    private void clearRecentMaxTime() {
      bitField0_ = (bitField0_ & ~0x00000400);
      recentMaxTime_ = 0L;
    }

    public static final int RECENTAVGTIME_FIELD_NUMBER = 12;
    private long recentAvgTime_;
    public boolean hasRecentAvgTime() {
      return ((bitField0_ & 0x00000800) == 0x00000800);
    }
    public long getRecentAvgTime() {
      return recentAvgTime_;
    }
    private void setRecentAvgTime(long value) {
      bitField0_ |= 0x00000800;
      recentAvgTime_ = value;
    }
    private void clearRecentAvgTime() {
      bitField0_ = (bitField0_ & ~0x00000800);
      recentAvgTime_ = 0L;
    }

    /**
     * Writes only fields whose bit is set, in ascending field number, then appends any unknown
     * fields kept from parsing, so a parse-then-write round trip keeps data this type does not
     * recognise.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
                // A message that has only actionType set produces just that one entry plus
                // whatever unknown fields it holds.
                if (((bitField0_ & 0x00000001) == 0x00000001)) {
                  output.writeString(1, getActionType());
                }
                if (((bitField0_ & 0x00000002) == 0x00000002)) {
                  // int64 values go out as varints: small non-negative numbers take one or two
                  // bytes, while any negative value takes ten.
                  output.writeInt64(2, count_);
                }
                if (((bitField0_ & 0x00000004) == 0x00000004)) {
                  output.writeInt64(3, errorCount_);
                }
                if (((bitField0_ & 0x00000008) == 0x00000008)) {
                  output.writeInt64(4, activeCount_);
                }
                if (((bitField0_ & 0x00000010) == 0x00000010)) {
                  output.writeInt64(5, minTime_);
                }
                if (((bitField0_ & 0x00000020) == 0x00000020)) {
                  output.writeInt64(6, maxTime_);
                }
                if (((bitField0_ & 0x00000040) == 0x00000040)) {
                  output.writeInt64(7, avgTime_);
                }
                if (((bitField0_ & 0x00000080) == 0x00000080)) {
                  output.writeInt64(8, firstStartTimeMillis_);
                }
                if (((bitField0_ & 0x00000100) == 0x00000100)) {
                  output.writeInt64(9, lastStopTimeMillis_);
                }
                if (((bitField0_ & 0x00000200) == 0x00000200)) {
                  output.writeInt64(10, recentMinTime_);
                }
                if (((bitField0_ & 0x00000400) == 0x00000400)) {
                  output.writeInt64(11, recentMaxTime_);
                }
                if (((bitField0_ & 0x00000800) == 0x00000800)) {
                  output.writeInt64(12, recentAvgTime_);
                }
        // Unknown fields go last, so they follow every known field in the output even if they came
        // first in the input.
        unknownFields.writeTo(output);
    }

    /**
     * memoizedSerializedSize uses -1 to mean "not computed". The cache stays valid because setters
     * are private and only reached through Builder, which copies the instance before changing it.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      // The presence conditions here must match writeTo exactly; if the two differ, length
      // prefixes written by enclosing messages disagree with the bytes actually written.
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // For example, actionType "abc" costs 1 tag byte, 1 length byte and 3 data bytes, which is
        // 5.
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getActionType());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        // For example, count 300 costs 1 tag byte plus 2 varint bytes, which is 3; count -1 costs
        // 1 plus 10, which is 11.
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(2, count_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(3, errorCount_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(4, activeCount_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(5, minTime_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(6, maxTime_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(7, avgTime_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(8, firstStartTimeMillis_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(9, lastStopTimeMillis_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(10, recentMinTime_);
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(11, recentMaxTime_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(12, recentAvgTime_);
      }
        // Unknown fields count toward the total, which matches their being written at the end of
        // writeTo.
        size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * The runtime uses DEFAULT_INSTANCE as a prototype: it asks dynamicMethod for a new mutable
     * instance, merges the bytes into it, then checks IS_INITIALIZED and throws
     * InvalidProtocolBufferException if any of fields 1 to 9 is missing.
     */
    public static ActionSummary parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    /**
     * Same as the overload above; the registry is passed through, although this message declares
     * no extensions.
     */
    public static ActionSummary parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ActionSummary parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ActionSummary parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    /**
     * Reads until the stream ends, so the whole remaining stream must be this one message.
     */
    public static ActionSummary parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ActionSummary parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix first and then only that many bytes, so several messages can be
     * read one after another from one stream; at a clean end of stream it returns null instead of
     * throwing.
     */
    public static ActionSummary parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static ActionSummary parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Reads from an existing CodedInputStream, which lets a caller reuse one input and its
     * settings across several reads.
     */
    public static ActionSummary parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ActionSummary parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * toBuilder on the default instance reaches dynamicMethod's NEW_BUILDER case, so each call
     * returns a builder that starts with every field absent.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Merges the prototype into a fresh builder: fields present in the prototype are set, absent
     * ones stay absent.
     */
    public static Builder newBuilder(ActionSummary prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Wraps one ActionSummary instance. Reads go straight to it; writes first call copyOnWrite so
     * that a message already returned by build() is never changed by later builder calls.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          ActionSummary, Builder> implements
        ActionSummaryOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      /**
       * Read-only calls skip copyOnWrite, so reading from a builder never copies its instance.
       */
      public boolean hasActionType() {
        return instance.hasActionType();
      }
      public java.lang.String getActionType() {
        return instance.getActionType();
      }
      public com.google.protobuf.ByteString
          getActionTypeBytes() {
        return instance.getActionTypeBytes();
      }
      public Builder setActionType(
          java.lang.String value) {
        // Without copyOnWrite, a setter called after build() would change a message that callers
        // may already be sharing.
        copyOnWrite();
        instance.setActionType(value);
        return this;
      }
      public Builder clearActionType() {
        copyOnWrite();
        instance.clearActionType();
        return this;
      }
      public Builder setActionTypeBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setActionTypeBytes(value);
        return this;
      }

      public boolean hasCount() {
        return instance.hasCount();
      }
      public long getCount() {
        return instance.getCount();
      }
      /**
       * Returns the same builder so calls can be chained; the value is stored on the wrapped
       * instance, not in the builder.
       */
      public Builder setCount(long value) {
        copyOnWrite();
        instance.setCount(value);
        return this;
      }
      public Builder clearCount() {
        copyOnWrite();
        instance.clearCount();
        return this;
      }

      public boolean hasErrorCount() {
        return instance.hasErrorCount();
      }
      public long getErrorCount() {
        return instance.getErrorCount();
      }
      public Builder setErrorCount(long value) {
        copyOnWrite();
        instance.setErrorCount(value);
        return this;
      }
      public Builder clearErrorCount() {
        copyOnWrite();
        instance.clearErrorCount();
        return this;
      }

      public boolean hasActiveCount() {
        return instance.hasActiveCount();
      }
      public long getActiveCount() {
        return instance.getActiveCount();
      }
      public Builder setActiveCount(long value) {
        copyOnWrite();
        instance.setActiveCount(value);
        return this;
      }
      public Builder clearActiveCount() {
        copyOnWrite();
        instance.clearActiveCount();
        return this;
      }

      public boolean hasMinTime() {
        return instance.hasMinTime();
      }
      public long getMinTime() {
        return instance.getMinTime();
      }
      /**
       * minTime is required like count, so a builder that never calls this produces a message that
       * fails the initialization check when built.
       */
      public Builder setMinTime(long value) {
        copyOnWrite();
        instance.setMinTime(value);
        return this;
      }
      public Builder clearMinTime() {
        copyOnWrite();
        instance.clearMinTime();
        return this;
      }

      public boolean hasMaxTime() {
        return instance.hasMaxTime();
      }
      public long getMaxTime() {
        return instance.getMaxTime();
      }
      public Builder setMaxTime(long value) {
        copyOnWrite();
        instance.setMaxTime(value);
        return this;
      }
      public Builder clearMaxTime() {
        copyOnWrite();
        instance.clearMaxTime();
        return this;
      }

      public boolean hasAvgTime() {
        return instance.hasAvgTime();
      }
      public long getAvgTime() {
        return instance.getAvgTime();
      }
      public Builder setAvgTime(long value) {
        copyOnWrite();
        instance.setAvgTime(value);
        return this;
      }
      public Builder clearAvgTime() {
        copyOnWrite();
        instance.clearAvgTime();
        return this;
      }

      public boolean hasFirstStartTimeMillis() {
        return instance.hasFirstStartTimeMillis();
      }
      public long getFirstStartTimeMillis() {
        return instance.getFirstStartTimeMillis();
      }
      public Builder setFirstStartTimeMillis(long value) {
        copyOnWrite();
        instance.setFirstStartTimeMillis(value);
        return this;
      }
      public Builder clearFirstStartTimeMillis() {
        copyOnWrite();
        instance.clearFirstStartTimeMillis();
        return this;
      }

      public boolean hasLastStopTimeMillis() {
        return instance.hasLastStopTimeMillis();
      }
      public long getLastStopTimeMillis() {
        return instance.getLastStopTimeMillis();
      }
      public Builder setLastStopTimeMillis(long value) {
        copyOnWrite();
        instance.setLastStopTimeMillis(value);
        return this;
      }
      public Builder clearLastStopTimeMillis() {
        copyOnWrite();
        instance.clearLastStopTimeMillis();
        return this;
      }

      public boolean hasRecentMinTime() {
        return instance.hasRecentMinTime();
      }
      public long getRecentMinTime() {
        return instance.getRecentMinTime();
      }
      /**
       * recentMinTime is optional; a built message may omit it and getRecentMinTime then returns
       * 0.
       */
      public Builder setRecentMinTime(long value) {
        copyOnWrite();
        instance.setRecentMinTime(value);
        return this;
      }
      public Builder clearRecentMinTime() {
        copyOnWrite();
        instance.clearRecentMinTime();
        return this;
      }

      public boolean hasRecentMaxTime() {
        return instance.hasRecentMaxTime();
      }
      public long getRecentMaxTime() {
        return instance.getRecentMaxTime();
      }
      public Builder setRecentMaxTime(long value) {
        copyOnWrite();
        instance.setRecentMaxTime(value);
        return this;
      }
      public Builder clearRecentMaxTime() {
        copyOnWrite();
        instance.clearRecentMaxTime();
        return this;
      }

      public boolean hasRecentAvgTime() {
        return instance.hasRecentAvgTime();
      }
      public long getRecentAvgTime() {
        return instance.getRecentAvgTime();
      }
      public Builder setRecentAvgTime(long value) {
        copyOnWrite();
        instance.setRecentAvgTime(value);
        return this;
      }
      public Builder clearRecentAvgTime() {
        copyOnWrite();
        instance.clearRecentAvgTime();
        return this;
      }
    }
    // Dispatches the message operations requested by the lite runtime
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      // The runtime calls this one method for every lifecycle step; arg0 and arg1 mean different
      // things in each case.
      switch (method) {
        // Returns an empty, mutable instance that the runtime fills during parsing or wraps in a
        // builder.
        case NEW_MUTABLE_INSTANCE: {
          return new ActionSummary();
        }
        // Returns DEFAULT_INSTANCE to mean "initialized" and null to mean "not", as the runtime
        // tests only whether the result is null.
        case IS_INITIALIZED: {
          // A cached answer of 1 or 0 is returned at once; only -1 falls through to the checks
          // below.
          byte isInitialized = memoizedIsInitialized;
          if (isInitialized == 1) return DEFAULT_INSTANCE;
          if (isInitialized == 0) return null;

          // arg0 carries the caller's memoize flag; when it is false, the result is computed but
          // the cache stays at -1.
          boolean shouldMemoize = ((Boolean) arg0).booleanValue();
          // The required fields are checked in field order and the first missing one ends the
          // check: a message lacking only avgTime passes six checks and returns null at
          // hasAvgTime.
          if (!hasActionType()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasCount()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasErrorCount()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasActiveCount()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasMinTime()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasMaxTime()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasAvgTime()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasFirstStartTimeMillis()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasLastStopTimeMillis()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          // Reached only when all nine required bits are set; fields 10 to 12 do not affect the
          // result.
          if (shouldMemoize) {
            memoizedIsInitialized = 1;
          }
          return DEFAULT_INSTANCE;
        }
        // Every field is a String or a long, so freezing the message has nothing further to lock.
        case MAKE_IMMUTABLE: {
          return null;
        }
        // Used by toBuilder and newBuilder; the builder's super constructor receives
        // DEFAULT_INSTANCE as its prototype.
        case NEW_BUILDER: {
          return new Builder();
        }
        // The visitor decides what happens for each field: in a merge, a field present in other
        // replaces the value here, and a field absent in other leaves this one as it was.
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          ActionSummary other = (ActionSummary) arg1;
          actionType_ = visitor.visitString(
              hasActionType(), actionType_,
              other.hasActionType(), other.actionType_);
          count_ = visitor.visitLong(
              hasCount(), count_,
              other.hasCount(), other.count_);
          errorCount_ = visitor.visitLong(
              hasErrorCount(), errorCount_,
              other.hasErrorCount(), other.errorCount_);
          activeCount_ = visitor.visitLong(
              hasActiveCount(), activeCount_,
              other.hasActiveCount(), other.activeCount_);
          minTime_ = visitor.visitLong(
              hasMinTime(), minTime_,
              other.hasMinTime(), other.minTime_);
          maxTime_ = visitor.visitLong(
              hasMaxTime(), maxTime_,
              other.hasMaxTime(), other.maxTime_);
          avgTime_ = visitor.visitLong(
              hasAvgTime(), avgTime_,
              other.hasAvgTime(), other.avgTime_);
          firstStartTimeMillis_ = visitor.visitLong(
              hasFirstStartTimeMillis(), firstStartTimeMillis_,
              other.hasFirstStartTimeMillis(), other.firstStartTimeMillis_);
          lastStopTimeMillis_ = visitor.visitLong(
              hasLastStopTimeMillis(), lastStopTimeMillis_,
              other.hasLastStopTimeMillis(), other.lastStopTimeMillis_);
          recentMinTime_ = visitor.visitLong(
              hasRecentMinTime(), recentMinTime_,
              other.hasRecentMinTime(), other.recentMinTime_);
          recentMaxTime_ = visitor.visitLong(
              hasRecentMaxTime(), recentMaxTime_,
              other.hasRecentMaxTime(), other.recentMaxTime_);
          recentAvgTime_ = visitor.visitLong(
              hasRecentAvgTime(), recentAvgTime_,
              other.hasRecentAvgTime(), other.recentAvgTime_);
          // Presence bits are combined only for a merge, so fields taken from other also become
          // present here: bits 0x3 here and 0x4 in other give 0x7.
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        // Reads tag and value pairs until tag 0, which marks the end of input, or until
        // parseUnknownField reports an end-group tag.
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              // For example, field 5 sent as a varint has tag 5 shifted left three bits, OR'd with
              // wire type 0, which is 40.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Tags not listed below, including a known field number sent with a different wire
                // type, are kept as unknown fields and not dropped.
                default: {
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
                // Tag 10 is field 1 with wire type 2 (length-delimited), which is how the string
                // is framed.
                case 10: {
                  java.lang.String s = input.readString();
                  bitField0_ |= 0x00000001;
                  actionType_ = s;
                  break;
                }
                // Tag 16 is field 2 with wire type 0 (varint); if the field appears more than
                // once, the last occurrence wins.
                case 16: {
                  bitField0_ |= 0x00000002;
                  count_ = input.readInt64();
                  break;
                }
                case 24: {
                  bitField0_ |= 0x00000004;
                  errorCount_ = input.readInt64();
                  break;
                }
                case 32: {
                  bitField0_ |= 0x00000008;
                  activeCount_ = input.readInt64();
                  break;
                }
                case 40: {
                  bitField0_ |= 0x00000010;
                  minTime_ = input.readInt64();
                  break;
                }
                case 48: {
                  bitField0_ |= 0x00000020;
                  maxTime_ = input.readInt64();
                  break;
                }
                case 56: {
                  bitField0_ |= 0x00000040;
                  avgTime_ = input.readInt64();
                  break;
                }
                case 64: {
                  bitField0_ |= 0x00000080;
                  firstStartTimeMillis_ = input.readInt64();
                  break;
                }
                case 72: {
                  bitField0_ |= 0x00000100;
                  lastStopTimeMillis_ = input.readInt64();
                  break;
                }
                case 80: {
                  bitField0_ |= 0x00000200;
                  recentMinTime_ = input.readInt64();
                  break;
                }
                case 88: {
                  bitField0_ |= 0x00000400;
                  recentMaxTime_ = input.readInt64();
                  break;
                }
                // Tag 96 is field 12 as a varint, the highest field this message reads.
                case 96: {
                  bitField0_ |= 0x00000800;
                  recentAvgTime_ = input.readInt64();
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Parse errors are wrapped in a RuntimeException together with the partly filled
            // message; the runtime's parse entry points unwrap this back into
            // InvalidProtocolBufferException.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            // Other I/O failures are turned into InvalidProtocolBufferException in the same way,
            // so callers see one exception type.
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          } finally {
          }
        }
        // A finished stream merge has no return of its own and falls through to this case, so it
        // returns DEFAULT_INSTANCE; the parsed data remains in this object.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        // Double-checked locking on the class creates the parser once; PARSER is volatile so other
        // threads see the fully built parser.
        case GET_PARSER: {
          if (PARSER == null) {
            synchronized (ActionSummary.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      // Any method the switch does not handle is rejected rather than answered with a guess.
      throw new UnsupportedOperationException();
    }


    /**
     * One shared, frozen instance serves as the empty message, as the parsing prototype and as the
     * source of defaults for clear methods.
     */
    private static final ActionSummary DEFAULT_INSTANCE;
    static {
      // The instance is built and frozen inside the static initializer, so it is complete before
      // any static method can return it.
      DEFAULT_INSTANCE = new ActionSummary();
      DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Stays null until the first GET_PARSER request.
     */
    private static volatile com.google.protobuf.Parser<ActionSummary> PARSER;

    /**
     * Every field is absent here, so the default instance itself fails the required-field check.
     */
    public static ActionSummary getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Goes through the runtime's getParserForType, which ends in the GET_PARSER case above.
     */
    public static com.google.protobuf.Parser<ActionSummary> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view implemented by both the message and its Builder, so code can accept either one.
   */
  public interface ActionSummaryOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    boolean hasActionType();
    java.lang.String getActionType();
    com.google.protobuf.ByteString
        getActionTypeBytes();

    boolean hasCount();
    long getCount();

    boolean hasErrorCount();
    long getErrorCount();

    boolean hasActiveCount();
    long getActiveCount();

    boolean hasMinTime();
    long getMinTime();

    boolean hasMaxTime();
    long getMaxTime();

    boolean hasAvgTime();
    long getAvgTime();

    boolean hasFirstStartTimeMillis();
    long getFirstStartTimeMillis();

    boolean hasLastStopTimeMillis();
    long getLastStopTimeMillis();

    boolean hasRecentMinTime();
    long getRecentMinTime();

    boolean hasRecentMaxTime();
    long getRecentMaxTime();

    boolean hasRecentAvgTime();
    long getRecentAvgTime();
  }
  /**
   * Carries no fields of its own; every byte it parses is kept as an unknown field.
   */
  public  static final class ActionSummaryRequest extends
      com.google.protobuf.GeneratedMessageLite<
          ActionSummaryRequest, ActionSummaryRequest.Builder> implements
      ActionSummaryRequestOrBuilder {
    /**
     * Nothing to set up: the type has no fields.
     */
    private ActionSummaryRequest() {
    }
    /**
     * Writes only preserved unknown fields, so a freshly built request serializes to zero bytes.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
        unknownFields.writeTo(output);
    }

    /**
     * Same caching as ActionSummary; the size is 0 unless unknown fields were parsed.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
        size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * With no required fields, parsing here fails only on malformed input, never on the
     * initialization check.
     */
    public static ActionSummaryRequest parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ActionSummaryRequest parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ActionSummaryRequest parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ActionSummaryRequest parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ActionSummaryRequest parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ActionSummaryRequest parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ActionSummaryRequest parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static ActionSummaryRequest parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ActionSummaryRequest parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ActionSummaryRequest parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * The builder has nothing of its own to set, so newBuilder().build() always yields an empty
     * request.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(ActionSummaryRequest prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Offers only the methods inherited from the lite Builder base class.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          ActionSummaryRequest, Builder> implements
        ActionSummaryRequestOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }
    }
    // Dispatches the message operations requested by the lite runtime
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      // Same dispatch as ActionSummary, simplified for a type with no fields.
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new ActionSummaryRequest();
        }
        // With no required fields there is nothing to check and nothing to cache, so the answer is
        // always "initialized".
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        // There are no fields to visit, so a merge or comparison leaves this instance unchanged
        // and returns it.
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          ActionSummaryRequest other = (ActionSummaryRequest) arg1;
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
          }
          return this;
        }
        // Every non-zero tag reaches the default branch, so all incoming data becomes unknown
        // fields.
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          } finally {
          }
        }
        // Reached directly or by falling through once the merge loop ends.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        // Created once under the class lock, as in ActionSummary.
        case GET_PARSER: {
          if (PARSER == null) {
            synchronized (ActionSummaryRequest.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }


    /**
     * Shared, frozen empty request.
     */
    private static final ActionSummaryRequest DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new ActionSummaryRequest();
      DEFAULT_INSTANCE.makeImmutable();
    }

    private static volatile com.google.protobuf.Parser<ActionSummaryRequest> PARSER;

    public static ActionSummaryRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static com.google.protobuf.Parser<ActionSummaryRequest> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Declares nothing beyond the base read-only interface, since the request has no fields.
   */
  public interface ActionSummaryRequestOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {
  }
  /**
   * Response holding any number of ActionSummary entries plus one optional int32; the repeated
   * field needs no presence bit, so coma_ takes bit 0x1.
   */
  public  static final class ActionSummaryResponse extends
      com.google.protobuf.GeneratedMessageLite<
          ActionSummaryResponse, ActionSummaryResponse.Builder> implements
      ActionSummaryResponseOrBuilder {
    private ActionSummaryResponse() {
      // Starts with the shared empty list, which cannot be modified; the first change replaces it
      // with a mutable copy.
      summaries_ = emptyProtobufList();
    }
    // Presence bits, one per field
    private int bitField0_;
    /**
     * Same -1, 0, 1 cache as in ActionSummary, driven here by the nested summaries.
     */
    private byte memoizedIsInitialized = -1;
    public static final int SUMMARIES_FIELD_NUMBER = 1;
    private com.google.protobuf.Internal.ProtobufList<ActionSummary> summaries_;
    /**
     * Returns the internal list itself; on a built message that list has been frozen by
     * MAKE_IMMUTABLE, so callers cannot change it.
     */
    public java.util.List<ActionSummary> getSummariesList() {
      return summaries_;
    }
    public java.util.List<? extends ActionSummaryOrBuilder>
        getSummariesOrBuilderList() {
      return summaries_;
    }
    public int getSummariesCount() {
      return summaries_.size();
    }
    /**
     * An index outside 0 to getSummariesCount() - 1 throws IndexOutOfBoundsException from the
     * list.
     */
    public ActionSummary getSummaries(int index) {
      return summaries_.get(index);
    }
    public ActionSummaryOrBuilder getSummariesOrBuilder(
        int index) {
      return summaries_.get(index);
    }
    /**
     * The empty list and frozen lists report themselves as not modifiable, so every mutator calls
     * this first and works on a copy.
     */
    private void ensureSummariesIsMutable() {
      if (!summaries_.isModifiable()) {
        summaries_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(summaries_);
       }
    }

    /**
     * Null is rejected before the list is copied, so a failed call leaves the list unchanged.
     */
    private void setSummaries(
        int index, ActionSummary value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureSummariesIsMutable();
      summaries_.set(index, value);
    }
    /**
     * build() on the given builder throws if its summary lacks a required field, before anything
     * is stored.
     */
    private void setSummaries(
        int index, ActionSummary.Builder builderForValue) {
      ensureSummariesIsMutable();
      summaries_.set(index, builderForValue.build());
    }
    /**
     * Appends at the end; the list keeps insertion order, which is also the order writeTo sends
     * entries.
     */
    private void addSummaries(ActionSummary value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureSummariesIsMutable();
      summaries_.add(value);
    }
    /**
     * Inserts and shifts later entries up by one: adding at index 0 to [a, b] gives [value, a, b].
     */
    private void addSummaries(
        int index, ActionSummary value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureSummariesIsMutable();
      summaries_.add(index, value);
    }
    private void addSummaries(
        ActionSummary.Builder builderForValue) {
      ensureSummariesIsMutable();
      summaries_.add(builderForValue.build());
    }
    private void addSummaries(
        int index, ActionSummary.Builder builderForValue) {
      ensureSummariesIsMutable();
      summaries_.add(index, builderForValue.build());
    }
    /**
     * The library addAll checks elements for null and throws NullPointerException if it finds one.
     */
    private void addAllSummaries(
        java.lang.Iterable<? extends ActionSummary> values) {
      ensureSummariesIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, summaries_);
    }
    /**
     * Replaces the list instead of clearing it in place, so a list handed out earlier is left as
     * it was.
     */
    private void clearSummaries() {
      summaries_ = emptyProtobufList();
    }
    /**
     * Later entries shift down by one; an out-of-range index throws.
     */
    private void removeSummaries(int index) {
      ensureSummariesIsMutable();
      summaries_.remove(index);
    }

    /**
     * Field 2 arrives with tag 16, the same tag value as count in ActionSummary, because both are
     * field 2 varints.
     */
    public static final int COMA_FIELD_NUMBER = 2;
    private int coma_;
    public boolean hasComa() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public int getComa() {
      return coma_;
    }
    /**
     * Sets bit 0x1 even for 0, so an explicit zero is still written.
     */
    private void setComa(int value) {
      bitField0_ |= 0x00000001;
      coma_ = value;
    }
    private void clearComa() {
      bitField0_ = (bitField0_ & ~0x00000001);
      coma_ = 0;
    }

    /**
     * Each summary is written as its own field-1 entry, in list order, so a reader sees one tag 10
     * record per summary.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
                for (int i = 0; i < summaries_.size(); i++) {
                  output.writeMessage(1, summaries_.get(i));
                }
                if (((bitField0_ & 0x00000001) == 0x00000001)) {
                  output.writeInt32(2, coma_);
                }
        unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // Each entry costs its tag, a length varint and the nested size: a 5-byte summary adds 1 + 1
      // + 5 = 7.
      for (int i = 0; i < summaries_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, summaries_.get(i));
      }
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(2, coma_);
      }
        size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    public static ActionSummaryResponse parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ActionSummaryResponse parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ActionSummaryResponse parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ActionSummaryResponse parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ActionSummaryResponse parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ActionSummaryResponse parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ActionSummaryResponse parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static ActionSummaryResponse parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ActionSummaryResponse parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ActionSummaryResponse parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Starts from the default instance, which holds an empty list and no coma.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(ActionSummaryResponse prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Same copy-on-write wrapper as ActionSummary.Builder, extended with list operations.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          ActionSummaryResponse, Builder> implements
        ActionSummaryResponseOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      /**
       * Wraps the list as read-only so callers cannot bypass copyOnWrite by changing the returned
       * list.
       */
      public java.util.List<ActionSummary> getSummariesList() {
        return java.util.Collections.unmodifiableList(
            instance.getSummariesList());
      }
      public int getSummariesCount() {
        return instance.getSummariesCount();
      }
      public ActionSummary getSummaries(int index) {
        return instance.getSummaries(index);
      }
      /**
       * copyOnWrite runs first, then the instance's own mutability check copies the list if
       * needed.
       */
      public Builder setSummaries(
          int index, ActionSummary value) {
        copyOnWrite();
        instance.setSummaries(index, value);
        return this;
      }
      public Builder setSummaries(
          int index, ActionSummary.Builder builderForValue) {
        copyOnWrite();
        instance.setSummaries(index, builderForValue);
        return this;
      }
      public Builder addSummaries(ActionSummary value) {
        copyOnWrite();
        instance.addSummaries(value);
        return this;
      }
      public Builder addSummaries(
          int index, ActionSummary value) {
        copyOnWrite();
        instance.addSummaries(index, value);
        return this;
      }
      public Builder addSummaries(
          ActionSummary.Builder builderForValue) {
        copyOnWrite();
        instance.addSummaries(builderForValue);
        return this;
      }
      public Builder addSummaries(
          int index, ActionSummary.Builder builderForValue) {
        copyOnWrite();
        instance.addSummaries(index, builderForValue);
        return this;
      }
      public Builder addAllSummaries(
          java.lang.Iterable<? extends ActionSummary> values) {
        copyOnWrite();
        instance.addAllSummaries(values);
        return this;
      }
      /**
       * Leaves coma untouched; only the list is reset.
       */
      public Builder clearSummaries() {
        copyOnWrite();
        instance.clearSummaries();
        return this;
      }
      public Builder removeSummaries(int index) {
        copyOnWrite();
        instance.removeSummaries(index);
        return this;
      }

      /**
       * Unlike the list, coma has presence, so hasComa tells an explicit 0 apart from no value.
       */
      public boolean hasComa() {
        return instance.hasComa();
      }
      public int getComa() {
        return instance.getComa();
      }
      public Builder setComa(int value) {
        copyOnWrite();
        instance.setComa(value);
        return this;
      }
      public Builder clearComa() {
        copyOnWrite();
        instance.clearComa();
        return this;
      }
    }
    // Dispatches the message operations requested by the lite runtime
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      // Same dispatch as the other types, with list handling added to several cases.
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new ActionSummaryResponse();
        }
        // The response counts as initialized only if every nested summary is: one summary without
        // avgTime makes the whole response fail, while an empty list passes and coma is never
        // checked.
        case IS_INITIALIZED: {
          byte isInitialized = memoizedIsInitialized;
          if (isInitialized == 1) return DEFAULT_INSTANCE;
          if (isInitialized == 0) return null;

          boolean shouldMemoize = ((Boolean) arg0).booleanValue();
          for (int i = 0; i < getSummariesCount(); i++) {
            if (!getSummaries(i).isInitialized()) {
              if (shouldMemoize) {
                memoizedIsInitialized = 0;
              }
              return null;
            }
          }
          if (shouldMemoize) {
            memoizedIsInitialized = 1;
          }
          return DEFAULT_INSTANCE;
        }
        // Freezes the list so a built response, and the list returned by getSummariesList, cannot
        // be changed afterwards.
        case MAKE_IMMUTABLE: {
          summaries_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        // For a merge, the visitor joins the two lists, so merging [a] with [b] gives [a, b],
        // while coma follows the same rule as ActionSummary's scalar fields.
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          ActionSummaryResponse other = (ActionSummaryResponse) arg1;
          summaries_ = visitor.visitList(summaries_, other.summaries_);
          coma_ = visitor.visitInt(
              hasComa(), coma_,
              other.hasComa(), other.coma_);
          // Only coma has a presence bit, so this copies at most that one bit.
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        // Summaries arrive as separate tag 10 records and each one is appended, so their order on
        // the wire is kept.
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
                case 10: {
                  // Copies the list before the first add, since a new instance starts with the
                  // shared frozen empty list.
                  if (!summaries_.isModifiable()) {
                    summaries_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(summaries_);
                  }
                  // Reads the length prefix and parses exactly that many bytes with
                  // ActionSummary's parser; missing required fields in the nested message are
                  // caught later by this message's IS_INITIALIZED check.
                  summaries_.add(
                      input.readMessage(ActionSummary.parser(), extensionRegistry));
                  break;
                }
                // Tag 16 is field 2 as a varint; a repeated occurrence overwrites the earlier
                // value.
                case 16: {
                  bitField0_ |= 0x00000001;
                  coma_ = input.readInt32();
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          } finally {
          }
        }
        // Also reached by falling through after the merge loop.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        // Created once, with the same locking as the other types.
        case GET_PARSER: {
          if (PARSER == null) {
            synchronized (ActionSummaryResponse.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }


    /**
     * Shared, frozen empty response, frozen through the MAKE_IMMUTABLE case above.
     */
    private static final ActionSummaryResponse DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new ActionSummaryResponse();
      DEFAULT_INSTANCE.makeImmutable();
    }

    private static volatile com.google.protobuf.Parser<ActionSummaryResponse> PARSER;

    /**
     * Its list is empty and coma is absent.
     */
    public static ActionSummaryResponse getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Reaches the GET_PARSER case through the runtime.
     */
    public static com.google.protobuf.Parser<ActionSummaryResponse> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view shared by the response and its Builder; the Builder's version of
   * getSummariesList returns a read-only wrapper.
   */
  public interface ActionSummaryResponseOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    java.util.List<ActionSummary> 
        getSummariesList();
    ActionSummary getSummaries(int index);
    int getSummariesCount();

    boolean hasComa();
    int getComa();
  }
}
