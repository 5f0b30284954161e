/*
 * Holds a viz snapshot's id as a string together with its image and thumbnail URLs, readable only
 * through getters.
 */
package com.elverel.controller.vizql.vizsnapshot;

import java.util.Objects;

public class VizSnapshotViewModel
{
  private final String m_id;
  private final String m_imageUrl;
  private final String m_thumbnailUrl;

  public VizSnapshotViewModel(
      Integer id,
      String imageUrl,
      String thumbnailUrl)
  {
    // The null default keeps a null id as null rather than the text "null"; for example, 42
    // becomes "42".
    m_id = Objects.toString(id, null);
    m_imageUrl = imageUrl;
    m_thumbnailUrl = thumbnailUrl;
  }

  public String getId()
  {
    return m_id;
  }

  public String getImageUrl()
  {
    return m_imageUrl;
  }

  public String getThumbnailUrl()
  {
    return m_thumbnailUrl;
  }
}
