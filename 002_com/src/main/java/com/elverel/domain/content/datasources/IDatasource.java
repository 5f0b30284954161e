package com.elverel.domain.content.datasources;

import com.google.common.base.Strings;
import com.elverel.domain.content.IContentItemWithRepoUrl;
import com.elverel.domain.content.IContentItemWithSize;
import com.elverel.domain.content.IContentItemWithUri;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.extracts.ExtractStorageFormat;
import com.elverel.domain.content.extracts.IContentItemWithExtracts;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Date;

/**
 * Represents a Datasource.
 */
public interface IDatasource extends IContentItemWithRepoUrl, IContentItemWithExtracts, IContentItemWithSize, IContentItemWithUri {

  /**
   * The constant names double as the string form through getStrIdentifier() and fromString().
   * Renaming a constant changes that string and requires a matching case in fromString.
   */
  public static enum ParentType {
    /**
     * The parent the the datasource is another datasource (This is a cover datasource)
     */
    DataRole,
    /**
     * The parent the the datasource is a workbook (This is a workbook scoped datasource)
     */
    Workbook;

    /**
     * @return string representation of the parent type
     */
    public String getStrIdentifier() {
      // Returns the exact constant name, for example "DataRole". fromString accepts only that
      // exact text, so the two round-trip.
      return name();
    }

    /**
     * Gets the parent type from any string, returns null if string representation is not valid.
     *
     * @param parentType string parent type.
     *
     * @return {@link ParentType} enum
     */
    public static ParentType fromString(String parentType) {
      // Null and empty input give null rather than an exception, unlike Enum.valueOf.
      if (Strings.isNullOrEmpty(parentType)) {
        return null;
      }

      // The match is exact and case-sensitive. "workbook" or any other unknown text falls to the
      // default and returns null.
      switch (parentType) {
        case "DataRole":
          return DataRole;
        case "Workbook":
          return Workbook;
        default:
          return null;
      }
    }
  }

  public ParentType getParentType();

  /**
   * Redeclared with a boxed Long, which admits null. Unboxing without a check throws
   * NullPointerException.
   */
  @Override
  Long getSize();

  /**
   * Returns the name of the Java class corresponding to the dbclass of this Datasource.
   * This method is used for instantiation of a connection class when one is available.
   */
  public String getDBClass();
  
  /** Returns the type of this Datasource. */
  public String getDatasourceType();

  /**
   * Gets a url to the resources for this datasource
   * @return the repositoryUrl
   */
  @Override
  public String getRepositoryUrl();

  /**
   * Gets the revision of this datasource in the repository.  Enables
   * optimistic locking during saves.
   * @return the revision
   */
  public String getRevision();

  /**
   * connectable indicates if the datasource supports a live connection.  If true
   * then this datasource can be used to back workbook connections by default.
   * @return the connectable indicator
   */
  public boolean isConnectable();

  /**
   * hierarchical indicates if the datasource supports a hierarchical connection.
   * @return the hierarchical indicator
   */
  public boolean isHierarchical();

  /**
   * refreshable indicates if the datasource can be refreshed.  Datasources may be non-refreshable
   * if they represent a hyper extract without a dbclass/connection.
   * @return the refreshable indicator
   */
  public boolean hasRefreshableExtract();

  /**
   * isEncryptable indicates if the datasource generates an encryptable extract.
   * @return true if extracts will be encrypted when they are created.
   */
  @Override
  public boolean hasEncryptableExtracts();

  /**
   * gets whether the extract is encrypted or not and if so, by what key
   * @return ExtractEncryptionState instance representing the encryption state of the extract
   */
  @Override
  public ExtractEncryptionState getExtractEncryptionState();

  /**
   * Returns the value of the encryptExtracts field. Note that this has different semantics
   * than {@link #getExtractEncryptionState()}.
   * @return true if new extracts will be encrypted
   */
  public boolean getEncryptExtracts();

  /**
   * returns the format of an extract
   * @return the {@link ExtractStorageFormat} of the datasource
   */
  @Override
  public ExtractStorageFormat getExtractStorageFormat();

  /**
   *
   * @return true if the datasource is associated with an alert
   */
  public boolean hasAlert();

  /**
   * @return time datasource alert was created.
   */
  public Date getAlertCreatedAt();

  /**
   * @return last time the datasource was refreshed (manual, incremental or schedule)
   */
  @Override
  public Date getExtractsRefreshedAt();

  /**
   * @return last time the datasource was refreshed (incrementally via API or schedule)
   */
  @Override
  public Date getExtractsIncrementedAt();

  /**
   * Retrieve the datasource extract last updated date (regardless of refresh, incremental or incremental via schedule).
   * @return date last updated
   */
  public Date getExtractsUpdatedAt();

  /**
   * Retrieve the datasource extract (whether it's embedded vs published) last refreshed, appended, or published date.
   * @return date last refreshed/appended/published, null if datasource may be live connected
   */
  public Date getExtractsLatestRefreshOrPublishedAt();

  /**
   * gets when this datasource was last published
   * @return gets the date the last time it was published
   */
  public Date getLastPublishedAt();

  /**
   * gets the description of this datasource if set, null if not.
   * @return The description
   */
  public String getDescription();

  /**
   * @return If the datasource is certified by an authorized user.
   */
  public boolean getIsCertified();

  /**
   * @return A description of why the datasource is certified, or the reason for removing certification.
   */
  public String getCertificationNote();

  /**
   * @return The user_id of the user who certified the datasource.
   */
  public Integer getCertifierUserId();

  /**
   * @return The display_name of the user who certified the datasource.
   */
  public String getCertifierDisplayName();

  /**
   * hasIncrementalExtract indicates whether any connection backing this datasource has
   * the capability to hold an incremental extract.  This is a derived value that must be boolean-not null
   * @return the hasIncrementalExtract indicator
   */
  public boolean hasIncrementalExtract();

  /**
   * Gets the workbook id of parent workbook
   * @return the id of the workbook this datasource belongs to, or null if it does not belong to a workbook
   */
  Integer getParentWorkbookId();

  /**
   * Gets whether the datasource will use a Remote Query Agent for its connections.
   * @return true if the Remote Query Agent will be used, false otherwise
   */
  boolean isUsingRemoteQueryAgent();

  /**
   * Gets the embedded and asset key for an embedded datasource.
   * Note that this method only has a valid return value if the underlying
   * datasource is an embedded datasource. Otherwise, the method
   * simply returns null.
   * @return EncryptedAttribute wrapping the embedded and asset key for an embedded datasource
   */
  EncryptedAttribute getEmbeddedAndAssetKey();

  /**
   * Returns the name of the server hosting the data.
   */
  String getServerName();

  /**
   * Returns the database name storing the data.
   */
  String getDatabaseName();

  /**
   * Returns whether the datasource is published, false if embedded
   * @return true if published, false if otherwise
   */
  boolean isPublished();

  /**
   * Returns whether the datasource connects to a published datasource
   * @return true if this datasource connects to a published datasource
   */
  boolean connectsToPublished();

  /**
   * @return the number of connected workbooks
   */
  long getConnectedWorkbooksCount();

  /**
   * @return the total number of users who have favorited this datasource
   */
  long getFavoritesTotal();

  /**
   * Returns the name of the hidden file for the underlying tds
   * @return Name of file in the underlying hidden file store
   */
  String getHiddenName();

  /**
   * The repository data id of the underlying hidden file containing the unencrypted datasource XML.
   * Note: This field and the method naming are a bit of a misnomer, there is no repository, just hidden files.
   */
  @Override
  Long getRepositoryDataId();

  /**
   * The repository data id of the underlying hidden file containing the datasource extract
   * Note: This field and the method naming are a bit of a misnomer, there is no repository, just hidden files.
   */
  @Override
  Long getRepositoryExtractDataId();

  /**
   * Gets the reduced data id, which refers to the data id for this datasoruce after execution of the data reduction rules
   * @return a free-form string referring to the data reduction applied
   */
  @Override
  String getReducedDataId();

  /**
   * Gets the separated data id, which refers to the data id for this workbook after being separated, or null if it hasn't been separated
   * @return a free-form string referring to the stored data location, or null if it hasn't been separated
   */
  String getSeparatedDataId();

  /**
   * Returns the document version of this object
   * @return a string representing the document version
   */
  @Override
  String getDocumentVersion();

  /**
   * Get the structural object.
   */
  Object getStructuralObject();

  AskDataIndexing getAskDataIndexing();

  boolean hasAskDataSupport();

  String getUri();

  int getModifiedByUserId();

  /**
   * Kept separate from isPublished(). Do not assume the two are strict opposites without checking
   * the implementation.
   */
  boolean isEmbedded();

  String getTdsLuid();

  String getLuid();

  /** The project id stored with the item before containers were introduced: its parent project. */
  default Integer getParentProjectIdLegacy() {
    return getParentProjectId();
  }
}
