/*
 * Immutable settings for one view of a published workbook, made either through builder(), the with
 * methods and build(name), or directly through the public constructor. Lists of these are handed
 * to WorkbookPublishingParams through withCreateWorkbookViewParams. The suffix constants are
 * public strings that nothing in this class reads.
 */
package com.elverel.domain.publishing;

import org.springframework.web.multipart.MultipartFile;

public final class WorkbookPublishingViewParams {

  public final static String NAME_SUFFIX = "_name";
  public final static String FIELDS_SUFFIX = "_fields";
  public final static String TITLE_SUFFIX = "_title";
  public final static String CAPTION_SUFFIX = "_caption";
  public final static String SHEET_TYPE_SUFFIX = "_sheettype";
  /**
   * The suffix for the unpublished flag is "_hidden", not a form of its constant's name.
   */
  public final static String IS_UNPUBLISHED_SUFFIX = "_hidden";
  public final static String THUMBNAIL_SUFFIX = "_thumbnail";

  /**
   * Unset string fields stay null and the unpublished flag stays false. Each with method
   * overwrites its field and returns this builder for chaining.
   */
  public static final class Builder {
    private String m_fields;
    private String m_title;
    private String m_caption;
    private String m_sheetType;
    /**
     * Kept by reference; nothing here reads the file.
     */
    private MultipartFile m_thumbnailFile;
    private boolean m_isUnpublished;

    private Builder() {
    }

    public Builder withFields(String fields) {
      this.m_fields = fields;
      return this;
    }

    public Builder withTitle(String title) {
      this.m_title = title;
      return this;
    }

    public Builder withCaption(String caption) {
      this.m_caption = caption;
      return this;
    }

    public Builder withSheetType(String sheetType) {
      this.m_sheetType = sheetType;
      return this;
    }

    public Builder withThumbnailFile(MultipartFile thumbnailFile) {
      this.m_thumbnailFile = thumbnailFile;
      return this;
    }

    public Builder withIsUnpublished(boolean isUnpublished) {
      this.m_isUnpublished = isUnpublished;
      return this;
    }

    /**
     * Passes values positionally in the constructor's parameter order. The first five parameters
     * are all Strings, so reordering either list still compiles but silently swaps values.
     */
    public WorkbookPublishingViewParams build(String name) {
      return new WorkbookPublishingViewParams(
        name,
        m_fields,
        m_title,
        m_caption,
        m_sheetType,
        m_thumbnailFile,
        m_isUnpublished
      );
    }
  }
  private final String m_name;
  private final String m_fields;
  private final String m_title;
  private final String m_caption;
  private final String m_sheetType;
  private final MultipartFile m_thumbnailFile;
  private final boolean m_isUnpublished;

  public static Builder builder() {
    return new Builder();
  }

  public String getName() {
    return m_name;
  }

  public String getFields() {
    return m_fields;
  }

  public String getTitle() {
    return m_title;
  }

  public String getCaption() {
    return m_caption;
  }

  public String getSheetType() {
    return m_sheetType;
  }

  public MultipartFile getThumbnailFile() {
    return m_thumbnailFile;
  }

  public boolean isUnpublished() {
    return m_isUnpublished;
  }

  /**
   * Public, unlike the builder's constructor, so callers may skip the builder. Every argument,
   * including null, is stored as given without checks.
   */
  public WorkbookPublishingViewParams(
    String name,
    String fields,
    String title,
    String caption,
    String sheetType,
    MultipartFile thumbnailFile,
    boolean isUnpublished
  ) {
    this.m_name = name;
    this.m_fields = fields;
    this.m_title = title;
    this.m_caption = caption;
    this.m_sheetType = sheetType;
    this.m_thumbnailFile = thumbnailFile;
    this.m_isUnpublished = isUnpublished;
  }
}
