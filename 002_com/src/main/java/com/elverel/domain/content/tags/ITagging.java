/*
 * Exposes a tagging's id, tag, target id and type, and user id.
 */
package com.elverel.domain.content.tags;

import com.elverel.domain.content.ContentType;

public interface ITagging {
  int getId();

  ITag getTag();

  int getTargetId();

  ContentType getTargetType();

  int getUserId();
}
