/*
 * Holds the workbook and view attributes of one session behind getters that run an access check
 * first. Every getter except getLastAdminViewSheetLink, plus the one setter and equals, calls the
 * installed IAttributeAccessCheck before touching a field. By default that check does nothing,
 * until a subclass installs one through the protected setters. copy carries the field values over
 * but not the check or the native getter. getLastAdminViewSheetLink reads from the native getter,
 * while equals and hashCode use the stored field.
 */
package com.elverel.model.vizql.session;

import com.google.common.base.Strings;

import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Attributes describing a VizQL session.
 *
 */
public class VizqlSessionAttributes implements IVizqlSessionAttributes {
  /**
   * getLastAdminViewSheetLink delegates to this source instead of reading
   * m_lastAdminViewSheetLink.
   */
  public interface INativeAttributesGetter {
    String getLastAdminViewSheetLink();
  }

  /**
   * Called before most field reads and the single write; what it enforces depends on the
   * implementation installed.
   */
  public interface IAttributeAccessCheck {
    void ensureLocked();
  }

  /**
   * The default returns null, so getLastAdminViewSheetLink yields null until
   * setNattiveAttributeGetter installs a real getter.
   */
  private INativeAttributesGetter m_nativeAttributeGetter = () -> null;
  /**
   * The default is a no-op, so every access passes until setAttributeAccessCheck replaces it.
   */
  private IAttributeAccessCheck m_ensureLocked = () -> {};

  /**
   * copy, equals and hashCode each list these fields by hand, so a new field must be added to all
   * three or copies will differ and equal objects may hash apart.
   */
  protected Integer m_workbookId = null;
  protected String m_workbookLuid = "";
  protected String m_workbookName = "";

  protected boolean m_incrementViewCount = false;
  protected boolean m_workbookHasRefreshableExtracts = false;
  protected String m_workbookRevision = "";
  protected Date m_workbookExtractIncrementalRefresh = null;
  protected Date m_workbookExtractFullRefresh = null;
  protected String m_workbookEmbeddedKeychain = null;
  protected Integer m_workbookEmbeddedAssetId = null;
  protected String m_lastAdminViewSheetLink = null;

  protected String m_statefulUrlGuid = "";
  protected boolean m_shouldUpdateSharedViewForStaticImage = false;
  protected boolean m_draftExists = false;

  protected void setAttributeAccessCheck(IAttributeAccessCheck ensureLocked) {
    m_ensureLocked = ensureLocked;
  }
  protected void setNattiveAttributeGetter(INativeAttributesGetter nativeAttributesGetter) {
    m_nativeAttributeGetter = nativeAttributesGetter;
  }

  /**
   * Field values are copied by reference, so both instances share the same Date objects. The new
   * instance keeps the default no-op check and null-returning getter because neither hook is
   * copied.
   */
  protected VizqlSessionAttributes copy() {
    VizqlSessionAttributes vizqlSessionAttributes = new VizqlSessionAttributes();

    vizqlSessionAttributes.m_workbookId = this.m_workbookId;
    vizqlSessionAttributes.m_workbookLuid = this.m_workbookLuid;
    vizqlSessionAttributes.m_workbookName = this.m_workbookName;

    vizqlSessionAttributes.m_incrementViewCount = this.m_incrementViewCount;
    vizqlSessionAttributes.m_workbookHasRefreshableExtracts = this.m_workbookHasRefreshableExtracts;
    vizqlSessionAttributes.m_workbookRevision = this.m_workbookRevision;
    vizqlSessionAttributes.m_workbookExtractIncrementalRefresh = this.m_workbookExtractIncrementalRefresh;
    vizqlSessionAttributes.m_workbookExtractFullRefresh = this.m_workbookExtractFullRefresh;
    vizqlSessionAttributes.m_workbookEmbeddedKeychain = this.m_workbookEmbeddedKeychain;
    vizqlSessionAttributes.m_workbookEmbeddedAssetId = this.m_workbookEmbeddedAssetId;
    vizqlSessionAttributes.m_lastAdminViewSheetLink = this.m_lastAdminViewSheetLink;
    vizqlSessionAttributes.m_statefulUrlGuid = this.m_statefulUrlGuid;
    vizqlSessionAttributes.m_shouldUpdateSharedViewForStaticImage = this.m_shouldUpdateSharedViewForStaticImage;
    vizqlSessionAttributes.m_draftExists = this.m_draftExists;
    return vizqlSessionAttributes;
  }

  @Override
  public boolean getIncrementViewCount() {
    m_ensureLocked.ensureLocked();
    return m_incrementViewCount;
  }

  @Override
  public String getWorkbookRevision() {
    m_ensureLocked.ensureLocked();
    // nullToEmpty means callers never see null here, even if a subclass sets the revision to null.
    return Strings.nullToEmpty(m_workbookRevision);
  }

  @Override
  public String getWorkbookEmbeddedKeychain() {
    m_ensureLocked.ensureLocked();
    return m_workbookEmbeddedKeychain;
  }

  @Override
  public Integer getWorkbookEmbeddedAssetId() {
    m_ensureLocked.ensureLocked();
    return m_workbookEmbeddedAssetId;
  }

  /**
   * No access check runs here. The result ignores m_lastAdminViewSheetLink, so that field only
   * affects copy, equals and hashCode.
   */
  @Override
  public String getLastAdminViewSheetLink() {
    return m_nativeAttributeGetter.getLastAdminViewSheetLink();
  }

  @Override
  public boolean getWorkbookHasRefreshableExtracts() {
    m_ensureLocked.ensureLocked();
    return m_workbookHasRefreshableExtracts;
  }

  @Override
  public Date getWorkbookExtractIncrementalRefreshTime() {
    m_ensureLocked.ensureLocked();
    return m_workbookExtractIncrementalRefresh;
  }

  @Override
  public Date getWorkbookExtractFullRefreshTime() {
    m_ensureLocked.ensureLocked();
    return m_workbookExtractFullRefresh;
  }

  /**
   * This is the only setter, and the check runs before the value is written.
   */
  @Override
  public void setShouldUpdateSharedViewForStaticImage(boolean value) {
    m_ensureLocked.ensureLocked();
    m_shouldUpdateSharedViewForStaticImage = value;
  }

  @Override
  public boolean getShouldUpdateSharedViewForStaticImage() {
    m_ensureLocked.ensureLocked();
    return m_shouldUpdateSharedViewForStaticImage;
  }

  @Override
  public String getStatefulUrlGuid() {
    m_ensureLocked.ensureLocked();
    return m_statefulUrlGuid;
  }

  @Override
  public boolean getDraftExists() {
    m_ensureLocked.ensureLocked();
    return m_draftExists;
  }

  @Override
  public boolean equals(Object obj) {
    // Only this instance's check runs; the fields of rhs are read without invoking its check.
    m_ensureLocked.ensureLocked();
    if (obj == this) {
      return true;
    }
    // An instanceof test lets a subclass instance compare equal when all listed fields match.
    if (!(obj instanceof VizqlSessionAttributes)) {
      return false;
    }

    VizqlSessionAttributes rhs = (VizqlSessionAttributes) obj;
    return new EqualsBuilder()
      .append(this.m_workbookId, rhs.m_workbookId)
      .append(this.m_workbookLuid, rhs.m_workbookLuid)
      .append(this.m_workbookName, rhs.m_workbookName)
      .append(this.m_incrementViewCount, rhs.m_incrementViewCount)
      .append(this.m_workbookHasRefreshableExtracts, rhs.m_workbookHasRefreshableExtracts)
      .append(this.m_workbookRevision, rhs.m_workbookRevision)
      .append(this.m_workbookExtractIncrementalRefresh, rhs.m_workbookExtractIncrementalRefresh)
      .append(this.m_workbookExtractFullRefresh, rhs.m_workbookExtractFullRefresh)
      .append(this.m_workbookEmbeddedKeychain, rhs.m_workbookEmbeddedKeychain)
      .append(this.m_workbookEmbeddedAssetId, rhs.m_workbookEmbeddedAssetId)
      .append(this.m_lastAdminViewSheetLink, rhs.m_lastAdminViewSheetLink)
      .append(this.m_statefulUrlGuid, rhs.m_statefulUrlGuid)
      .append(this.m_shouldUpdateSharedViewForStaticImage, rhs.m_shouldUpdateSharedViewForStaticImage)
      .append(this.m_draftExists, rhs.m_draftExists)
      .isEquals();
  }

  @Override
  public int hashCode() {
    // Unlike equals, no access check runs here. It hashes exactly the fields equals compares, so
    // equal instances produce equal hash codes.
    return new HashCodeBuilder()
    .append(m_workbookId)
      .append(m_workbookLuid)
      .append(m_workbookName)
      .append(m_incrementViewCount)
      .append(m_workbookHasRefreshableExtracts)
      .append(m_workbookRevision)
      .append(m_workbookExtractIncrementalRefresh)
      .append(m_workbookExtractFullRefresh)
      .append(m_workbookEmbeddedKeychain)
      .append(m_workbookEmbeddedAssetId)
      .append(m_lastAdminViewSheetLink)
      .append(m_statefulUrlGuid)
      .append(m_shouldUpdateSharedViewForStaticImage)
      .append(m_draftExists)
      .toHashCode();
  }
}
