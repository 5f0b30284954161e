/*
 * Handles the reduced data files of datasources for site listing, export and import. A reduced id
 * can belong either to a current datasource row, looked up through the datasource DAO, or to a
 * datasource version row whose content key has type "datasource_reduced", looked up through the
 * version DAO. The list methods join keys from both stores. The export and import entry points
 * check their arguments and hand off to exportHelper and importHelper, which resolve the id
 * against both stores in the same order. On import, each helper writes the newly stored key back
 * into whichever row matched.
 */
package com.elverel.domain.content.datasources.sos;

import com.google.common.base.Preconditions;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.dao.IDatasourceVersionDao;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.datasources.entity.DatasourceVersion;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.publishing.reducedresource.IReducedResourcePublishingService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.model.repository.dao.IRepositoryDataDao;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IAccess;
import com.elverel.sos.ISupportsSiteImportExport;
import com.elverel.sos.Type;
import com.elverel.sos.interfaces.ISosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListAll;
import com.elverel.sos.interfaces.type.ISupportsSiteImportExportV2;
import com.elverel.utils.ListUtil;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Each public method runs in a Spring transaction: the listing methods are read-only, and export
 * and import may write.
 */
@Component
public class DatasourceReducedType
      extends Type
      implements ISupportsListAll,
          ISupportsSiteImportExport, ISupportsSiteImportExportV2
{
  private final Logger m_logger = LoggerFactory.getLogger( getClass() );

  private final IDatasourceDao m_dao;
  private final IRepositoryDataDao m_dataDao;
  private final IReducedResourcePublishingService m_reducedResourcePublishingService;
  private final IDatasourceVersionDao m_datasourceVersionDao;
  private final IUserService m_userService;
  private final IAuthorizationService m_authorizationService;

  @Autowired
  public DatasourceReducedType(
      IDatasourceDao dao,
      IRepositoryDataDao dataDao,
      IReducedResourcePublishingService reducedResourcePublishingService,
      IDatasourceVersionDao datasourceVersionDao,
      IUserService userService,
      IAuthorizationService authorizationService )
  {
    // The same literal is used as the content key type in every version DAO query below, so the
    // type name and those lookups must stay in step.
    super( "datasource_reduced" );

    m_dao = dao;
    m_dataDao = dataDao;
    m_reducedResourcePublishingService = reducedResourcePublishingService;
    m_datasourceVersionDao = datasourceVersionDao;
    m_userService = userService;
    m_authorizationService = authorizationService;
  }

  @Override
  @Transactional( readOnly = true, noRollbackFor = Exception.class )
  public List<String> list() {
    // Keys come from both stores because a reduced file may be referenced by a current datasource
    // or by an older version; the helpers accept ids from either.
    List<String> dataIds = m_dao.getAllReducedDataIds();
    List<String> versionIds = m_datasourceVersionDao.getAllVersionContentKeysByType(
        "datasource_reduced" );
    return ListUtil.join( versionIds, dataIds );
  }

  @Override
  @Transactional( readOnly = true, noRollbackFor = Exception.class )
  public Collection<SosItemIdentifier> listAll() {
    // This is the site-aware form of list(): each identifier also carries site information, and it
    // is built from the same two sources.
    List<SosItemIdentifier> dataIds = m_dao.getAllReducedDataIdsWithSiteInfo();
    List<SosItemIdentifier> versionIds = m_datasourceVersionDao
        .getAllVersionContentKeysByTypeWithSiteInfo(
            "datasource_reduced" );
    return ListUtil.join( versionIds, dataIds );
  }

  @Override
  @Transactional(
    readOnly = true,
    noRollbackFor = Exception.class
  )
  public List<String> listSite(
      int siteId )
  {
    // Datasource ids here come from the DAO's exportable query for the site, while version keys
    // are all keys of this type for that site.
    List<String> dataIds = m_dao.getExportableReducedDataIdsBySite( siteId );
    List<String> versionIds = m_datasourceVersionDao.getAllVersionContentKeysBySiteAndType(
        siteId,
        "datasource_reduced" );
    return ListUtil.join( versionIds, dataIds );
  }

  @Override
  @Transactional(
    readOnly = true,
    noRollbackFor = Exception.class
  )
  public List<String> listSite(
      ISosSiteContext siteContext )
  {
    // The site id is read from the context twice, so both queries target the same site as the int
    // overload would.
    List<String> dataIds = m_dao.getExportableReducedDataIdsBySite( siteContext
        .getSiteId().get() );
    List<String> versionIds = m_datasourceVersionDao.getAllVersionContentKeysBySiteAndType(
        siteContext.getSiteId().get(),
        "datasource_reduced" );
    return ListUtil.join( versionIds, dataIds );
  }

  @Override
  @Transactional
  public File exportFromSite(
      IAccess access,
      String id )
  {
    // Guava's checkArgument throws IllegalArgumentException, so bad input fails before any storage
    // access.
    Preconditions.checkArgument( access != null, "access is null" );
    Preconditions.checkArgument( StringUtils.isNotBlank( id ), "id is blank or null" );
    // getFile may yield null for an unknown id; exportHelper turns that into an
    // IllegalArgumentException naming the id.
    File reduced = access.getFile( id );
    return exportHelper( reduced, id );
  }

  @Override
  @Transactional
  public String importIntoSite(
      IAccess access,
      String incomingId,
      File incomingFile,
      boolean continueOnIgnorableErrors )
  {
    Preconditions.checkArgument( access != null, "access is null" );
    Preconditions.checkArgument( StringUtils.isNotBlank( incomingId ), "incomingId is blank or null" );
    Preconditions.checkArgument( incomingFile != null, "incomingFile is null" );
    Preconditions.checkArgument( incomingFile.isFile(), "incomingFile is not a file" );
    Preconditions.checkArgument( incomingFile.exists(), "incomingFile does not exist" );

    // A null site context tells importHelper to store through putFile instead of
    // importItemWithSiteContext; the item type is fixed to FILE here.
    return importHelper( null, access, incomingId, incomingFile, IAccess.ItemType.FILE,
        continueOnIgnorableErrors );
  }

  @Override
  @Transactional
  public File exportWithSiteContext(
      ISosSiteContext siteContext,
      IAccess access,
      String id,
      boolean isVirtual )
  {
    Preconditions.checkArgument( siteContext != null, "siteContext is null" );
    Preconditions.checkArgument( access != null, "access is null" );
    Preconditions.checkArgument( StringUtils.isNotBlank( id ), "id is blank or null" );
    // The file is fetched through the site context, and the rest of the work follows the same path
    // as exportFromSite.
    File reduced = access.exportItemWithSiteContext( siteContext, id, IAccess.ItemType.FILE );
    return exportHelper( reduced, id );
  }

  @Override
  @Transactional
  public String importWithSiteContext(
      ISosSiteContext siteContext,
      IAccess access,
      String incomingId,
      File incomingFile,
      IAccess.ItemType itemType,
      boolean continueOnIgnorableErrors )
  {
    Preconditions.checkArgument( siteContext != null, "siteContext is null" );
    Preconditions.checkArgument( access != null, "access is null" );
    Preconditions.checkArgument( StringUtils.isNotBlank( incomingId ), "incomingId is blank or null" );
    Preconditions.checkArgument( incomingFile != null, "incomingFile is null" );
    Preconditions.checkArgument( incomingFile.isFile(), "incomingFile is not a file" );
    Preconditions.checkArgument( incomingFile.exists(), "incomingFile does not exist" );

    // Unlike importIntoSite, the caller chooses the item type, and it is passed on to
    // access.importItemWithSiteContext.
    return importHelper( siteContext, access, incomingId, incomingFile, itemType,
        continueOnIgnorableErrors );
  }

  /**
   * Resolves the id against datasources first and versions second. For example, if id "k" matches
   * no datasource but does match a version content key, the stored reduced file is returned
   * unchanged. A datasource match instead returns a complete resource file built for the
   * datasource's owner. The IllegalArgumentExceptions thrown before the try block reach the caller
   * unwrapped.
   */
  private File exportHelper(
      File reduced,
      String id )
  {
    if ( reduced == null )
    {
      throw new IllegalArgumentException( "reduced datasource " + id + " doesn't exist" );
    }

    Datasource datasource = m_dao.findByReducedDataId( id );
    DatasourceVersion datasourceVersion = null;
    if ( datasource == null )
    {
      // check to see if the reduced id exists in a version table
      datasourceVersion = m_datasourceVersionDao.findByVersionContentKeyAndType( id,
          "datasource_reduced" );
      if ( datasourceVersion != null )
      {
        return reduced;
      }
      else
      {
        throw new IllegalArgumentException( "datasource with reducedDataId of '" + id
            + "' doesn't exist" );
      }
    }

    try
    {
      // The owner is looked up as the authenticated service process user with no site argument,
      // while importHelper passes the datasource's site. A failure here falls into the catch
      // below.
      IUser owner = CheckedExceptionHandler
          .wrapUserVisibilityException( ( ) -> m_userService.getUserForId( m_authorizationService
              .getAuthenticatedServiceProcessUser(), datasource.getOwnerId() ) );

      return m_reducedResourcePublishingService.constructCompleteResourceFile( owner, datasource,
          reduced, "" );
    }
    catch ( Exception e )
    {
      // Any exception from the owner lookup or from building the file is rethrown as a
      // TableauRuntimeException with this fixed error code and UNKNOWN status, and the original
      // exception is kept as the cause.
      final ServerStatusInfo errInfo = new ServerStatusInfo(
          new TableauErrorCode( 1229319916 ), TableauErrorSource.NeedsClassification,
          TableauStatusCode.UNKNOWN );
      throw new TableauRuntimeException( errInfo, e );
    }
  }

  /**
   * Looks up the id in the same order as exportHelper. For a datasource, the file is re-uploaded
   * through the publishing service and the datasource row is updated. For a version, the incoming
   * file is stored as-is and the version's content key is updated. It returns the key assigned by
   * access, or null when an error is ignored.
   */
  private String importHelper(
      ISosSiteContext siteContext,
      IAccess access,
      String incomingId,
      File incomingFile,
      IAccess.ItemType itemType,
      boolean continueOnIgnorableErrors )
  {
    try
    {
      String newReducedDataId;
      Datasource datasource = m_dao.findByReducedDataId( incomingId );
      DatasourceVersion datasourceVersion = null;

      if ( datasource == null )
      {
        // check to see if the reduced id exists in a version table
        datasourceVersion = m_datasourceVersionDao.findByVersionContentKeyAndType( incomingId,
            "datasource_reduced" );
        if ( datasourceVersion == null )
        {
          // This throw is inside the try, so when continueOnIgnorableErrors is true an unknown id
          // is only logged as a warning and null is returned.
          throw new IllegalArgumentException( "datasource with reducedDataId of '" + incomingId
              + "' doesn't exist" );
        }
      }

      if ( datasource != null )
      {
        // The process user is scoped to the datasource's site and is reused below for associating
        // the external files.
        IAuthenticatedUser processUser = m_authorizationService
            .getAuthenticatedServiceProcessUser( datasource.getSiteId() );

        IUser owner = CheckedExceptionHandler.wrapUserVisibilityException( ( ) -> m_userService
            .getUserForId( processUser, datasource.getOwnerId() ) );

        // The upload result supplies the reduced file to store, the external files to associate,
        // and the extract storage format recorded on the datasource.
        IReducedResourcePublishingService.IUploadResult uploadResult = m_reducedResourcePublishingService
            .uploadExternalFiles( IPublishedResource.Type.Datasource,
            datasource.getName(), incomingFile.getAbsolutePath(), owner, null, null );

        // External files are linked to the datasource by its id before the reduced file is stored.
        m_reducedResourcePublishingService.associateExternalFilesWithContent(
            processUser, ContentType.DATASOURCE, datasource.getId(), uploadResult.getExternalFiles() );

        if ( siteContext != null )
        {
          newReducedDataId = access.importItemWithSiteContext( siteContext, uploadResult.getReducedFile(),
              itemType );
        }
        else
        {
          newReducedDataId = access.putFile( uploadResult.getReducedFile() );
        }
        // The stored key replaces the reduced id and the repository extract data id is cleared.
        // All three fields are set before merge so they are persisted together.
        datasource.setReducedDataId( newReducedDataId );
        datasource.setRepositoryExtractDataId( null );
        datasource.setExtractStorageFormat( uploadResult.getExtractStorageFormat() );
        m_dao.merge( datasource );
      }
      else
      {
        // Versions skip the publishing upload, and only their content key changes.
        if ( siteContext != null )
        {
          newReducedDataId = access.importItemWithSiteContext( siteContext, incomingFile, itemType );
        }
        else
        {
          newReducedDataId = access.putFile( incomingFile );
        }
        datasourceVersion.setContentKey( newReducedDataId );
        m_datasourceVersionDao.merge( datasourceVersion );
      }

      // Callers get the key assigned by access, which is the value now saved on the datasource or
      // version row.
      return newReducedDataId;
    }
    catch ( Throwable t )
    {
      // The catch covers every Throwable, including errors from the DAOs, the upload and access.
      if ( continueOnIgnorableErrors )
      {
        m_logger.warn( "Continuing import, ignoring error. ", t );
        return null;
      }
      else
      {
        final ServerStatusInfo errInfo = new ServerStatusInfo(
            new TableauErrorCode( -2024083647 ), TableauErrorSource.NeedsClassification,
            TableauStatusCode.UNKNOWN );
        throw new TableauRuntimeException( errInfo, t );
      }
    }
  }

}
