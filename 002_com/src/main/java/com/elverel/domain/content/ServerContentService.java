/*
 * Routes content operations to per-type handlers: DAOs serve the paged, counting and structure
 * queries, and content providers serve create, update, delete and item lookups. The constructor
 * builds two immutable maps keyed by ContentType from the injected lists, and every later call
 * picks its handler from one of them. Provider lookups fail with IllegalArgumentException for an
 * unmapped type. Creation first resolves a project container for project-scoped types, then has
 * the provider create the item, then applies default permissions.
 */
package com.elverel.domain.content;

import com.google.common.collect.ImmutableMap;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.dao.IServerContentDao;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.util.ContentHelper;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.NoResultException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@UseDelayedInstantiationProxy(justification=  "Avoid circular dependencies." )
public class ServerContentService implements IServerContentService
{
  private final Logger m_logger = LoggerFactory.getLogger( ServerContentService.class );

  /**
   * Keyed by the type each DAO reports. Collectors.toMap throws IllegalStateException if two DAOs
   * report the same type, so construction fails rather than picking one.
   */
  private final Map<ContentType,IServerContentDao> m_contentDaoMap;
  /**
   * One provider may appear under several types. If two providers claim the same type, HashMap.put
   * lets the later provider in the list replace the earlier one.
   */
  private final Map<ContentType,IContentProvider>  m_contentProviderMap;

  private final IAuthorizationService              m_authorizationService;
  private final IProjectService                    m_projectService;

  @Autowired
  public ServerContentService( List<IServerContentDao> contentDaoList, List<IContentProvider> contentProviderList, IAuthorizationService authorizationService, IProjectService projectService ) {
    m_authorizationService = authorizationService;
    m_projectService = projectService;
    // peek logs each DAO as the stream is collected, so every discovered DAO is logged before the
    // duplicate check can fail.
    m_contentDaoMap = Collections.unmodifiableMap(
      contentDaoList.stream()
        .peek( dao -> m_logger.info( "Discovered dao for type: " + dao.handledContentType().toString() ) )
        .collect( Collectors.toMap( IServerContentDao::handledContentType, dao -> dao ) )
    );

    Map<ContentType,IContentProvider> tempMap = new HashMap<>();
    for ( IContentProvider provider : contentProviderList ) {
      for ( ContentType contentType : provider.handledContentTypes() ) {
        m_logger.info( "Discovered content service for type: " + contentType.toString() );
        tempMap.put( contentType, provider );
      }
    }
    // Copied into an ImmutableMap so the lookup table cannot change after construction;
    // ImmutableMap.copyOf rejects null keys or values.
    m_contentProviderMap = ImmutableMap.copyOf( tempMap );
  }

  /**
   * {@inheritDoc}
   */
  @Deprecated
  public IContentItem createContent( IAuthenticatedUser authenticatedUser, ContentType contentType, String name,
                                     UUID containerLuid, UUID resourceLuid )
  {
    final IContentProvider provider = getProviderForContentType( contentType );
    final int siteId = authenticatedUser.getSiteId();
    // Resolved before the provider is called. The container is null when containerLuid is null or
    // the type is DATABASE, TABLE or COLUMN.
    IContentItem parentContentItem = getContainerByLuid( authenticatedUser, contentType, containerLuid );
    IContentItem contentItem = provider.createContent( authenticatedUser, name, parentContentItem, resourceLuid );
    // set the default permissions
    IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser( siteId );
    m_authorizationService.setDefaultPermissions( authUser, siteId, ContentHelper.getAuthorizableType( contentType ), contentItem.getId() );
    return contentItem;
  }

  /**
   * {@inheritDoc}
   */
  @Deprecated
  public IContentItem updateContent( IAuthenticatedUser authenticatedUser, ContentType contentType, UUID resourceId, UpdateContentParams updateParams )
  {
    final IContentProvider provider = getProviderForContentType( contentType );
    return provider.updateContent( authenticatedUser, resourceId, updateParams );
  }

  /**
   * {@inheritDoc}
   */
  @Deprecated
  public void deleteContent( IAuthenticatedUser authenticatedUser, ContentType contentType, UUID resourceLuid )
  {
    final IContentProvider provider = getProviderForContentType( contentType );
    provider.deleteContent( authenticatedUser, resourceLuid );
  }



  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("deprecation")
  @Deprecated
  public Collection<IContentItem> getContentItems( IAuthenticatedUser authenticatedUser, Map<ContentType, Collection<UUID>> resourceLuidTypeMap ) {
    // A HashSet merges items that are equal under IContentItem equality across types, and it keeps
    // no order.
    Set<IContentItem> result = new HashSet<IContentItem>();
    for ( Map.Entry<ContentType,Collection<UUID>> entry : resourceLuidTypeMap.entrySet() )
    {
      // One unmapped type in the request makes the whole call throw IllegalArgumentException, and
      // items gathered for earlier entries are discarded.
      IContentProvider provider = getProviderForContentType( entry.getKey() );
      Collection<IContentItem> contentItems = provider.getContentItems( authenticatedUser, entry.getKey(), entry.getValue() );
      result.addAll( contentItems );
    }

    return result;
  }

  private IContentItem getContainerByLuid( IAuthenticatedUser authUser, ContentType contentType, UUID containerLuid )
  {
    IContentItem container = null;
    // A null containerLuid skips the switch, so the method returns null even for types the default
    // branch would reject.
    if ( containerLuid != null ) {
      switch ( contentType ) {
          case VIRTUALCONNECTIONTABLE:
          case VIRTUALCONNECTION:
          case DATASOURCE:
          case WORKBOOK:
          case VIEW:
          case DATAROLE:
          case LENS:
          case FLOW:
          case METRIC:
          case PROJECT:
            // The project is looked up within the caller's own site, with the luid passed in
            // string form.
            container = m_projectService.getProjectBySiteIdAndLuid( authUser, authUser.getSiteId(), containerLuid.toString() );
            break;
          case DATABASE:
          case TABLE:
          case COLUMN:
            // these types have no project container
            break;
          // Reached only with a non-null containerLuid and a type outside the listed cases.
          default:
            throw new TableauRuntimeException( "Content Type " + contentType + " is not supported", new ServerStatusInfo( new TableauErrorCode( -1172567994 ),
                                                                                                                                         TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN ) );
      }
    }
    return container;
  }

  /**
   * {@inheritDoc}
   */
  @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public List<Object[]> fetchStructureInfo( ContentType contentType, Set<Integer> contentIds ) {
    // Uses a read-only transaction that joins any existing one. noRollbackFor = Exception.class
    // keeps a thrown exception from marking an outer transaction rollback-only.
    return m_contentDaoMap.get( contentType ).fetchStructureInfo( contentIds );
  }

  /**
   * {@inheritDoc}
   */
  @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public List<Integer> findIdsBySitePaged( ContentType contentType, int siteId, int startId, int maxSize ) {
    // siteId, startId and maxSize go to the DAO unchanged, so how paging works is left to the DAO.
    return m_contentDaoMap.get( contentType ).findIdsBySitePaged( siteId, startId, maxSize );
  }

  /**
   * {@inheritDoc}
   */
  @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public int getCountBySiteId( ContentType contentType, int siteId ) {
    // Math.toIntExact throws ArithmeticException when the DAO's count exceeds int range, for
    // example a count of 3,000,000,000, instead of silently wrapping.
    return Math.toIntExact( m_contentDaoMap.get( contentType ).getCountBySiteId( siteId ) );
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public IContentItem getItemById( IAuthenticatedUser authUser, ContentType contentType, int resourceId )
  {
    final IContentProvider provider = getProviderForContentType( contentType );
    return provider.getItemById( authUser, contentType, resourceId );
  }
  
  /**
   * {@inheritDoc}
   */
  public IContentItem getItemByLuidAndType( IAuthenticatedUser authUser, ContentType contentType, UUID luid )
  {
    final IContentProvider provider = getProviderForContentType( contentType );
    return provider.getByLuid( authUser, contentType, luid );
  }
  
  /**
   * Shared by every provider-based operation. For example, a type no provider reported in
   * handledContentTypes gets a null from the map and causes an IllegalArgumentException that names
   * the type.
   */
  private IContentProvider getProviderForContentType( ContentType contentType )
  {
    IContentProvider provider = m_contentProviderMap.get( contentType );
    if ( null == provider ) {
      throw new IllegalArgumentException( "Server Content Service could not find provider for content type " + contentType.toString() );
    }
    return provider;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public List<Integer> getContentIdsByNameAndIds( ContentType contentType, String contentName, Set<Integer> contentIds ) {
    // A NoResultException from the DAO becomes a null return, not an empty list, so callers must
    // check for null.
    try {
      return m_contentDaoMap.get( contentType ).getContentIdsByNameAndIds( contentName, contentIds );
    } catch ( NoResultException nre ) {
      return null;
    }
  }
}
