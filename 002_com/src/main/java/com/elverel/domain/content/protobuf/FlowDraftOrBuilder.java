/*
 * Declares read-only accessors for a flow draft record: identifiers, draft and project names,
 * version and revision strings, three timestamps and two flags. Protocol Buffers pairs a message
 * with its builder, and both can implement this interface, so callers can read fields without
 * caring which one they hold.
 */
package com.elverel.domain.content.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Timestamp;
import com.google.protobuf.TimestampOrBuilder;

/**
 * Extending MessageOrBuilder also exposes these fields through protobuf's descriptor-based
 * reflection.
 */
public abstract interface FlowDraftOrBuilder
  extends MessageOrBuilder
{
  public abstract String getDraftLuid();
  
  /**
   * Returns the same field as getDraftLuid, encoded as UTF-8 bytes.
   */
  public abstract ByteString getDraftLuidBytes();
  
  public abstract String getFlowLuid();
  
  public abstract ByteString getFlowLuidBytes();
  
  public abstract String getProjectLuid();
  
  public abstract ByteString getProjectLuidBytes();
  
  public abstract String getDocumentDataId();
  
  public abstract ByteString getDocumentDataIdBytes();
  
  public abstract String getPackagedFilesDataId();
  
  public abstract ByteString getPackagedFilesDataIdBytes();
  
  public abstract String getVersion();
  
  public abstract ByteString getVersionBytes();
  
  public abstract String getDraftName();
  
  public abstract ByteString getDraftNameBytes();
  
  /**
   * Shows whether the timestamp was set at all. The getter alone cannot tell an unset value from a
   * default one.
   */
  public abstract boolean hasUpdatedAt();
  
  public abstract Timestamp getUpdatedAt();
  
  public abstract TimestampOrBuilder getUpdatedAtOrBuilder();
  
  /**
   * Plain int with no has-method, so zero cannot be told apart from unset.
   */
  public abstract int getProjectVizportalUrlId();
  
  public abstract String getProjectName();
  
  public abstract ByteString getProjectNameBytes();
  
  public abstract String getFlowRevision();
  
  public abstract ByteString getFlowRevisionBytes();
  
  /**
   * Reads false when unset, like getIsEncrypted.
   */
  public abstract boolean getIsVirtual();
  
  public abstract boolean hasCreatedAt();
  
  public abstract Timestamp getCreatedAt();
  
  public abstract TimestampOrBuilder getCreatedAtOrBuilder();
  
  public abstract boolean hasPublishedAt();
  
  public abstract Timestamp getPublishedAt();
  
  public abstract TimestampOrBuilder getPublishedAtOrBuilder();
  
  public abstract String getFlowId();
  
  public abstract ByteString getFlowIdBytes();
  
  public abstract boolean getIsEncrypted();
}
