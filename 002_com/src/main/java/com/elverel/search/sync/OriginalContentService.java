/*
 * Serves pages of sync tokens for stored content and reindexes content by id. Subclasses supply
 * convert, which turns one int id into searchable content. A public getOriginals call runs through
 * two nested closures: the long-running transaction tracker runs TransactionalGetOriginalsClosure,
 * whose body wraps the Spring transaction aspect around GetOriginalsClosure, and that closure
 * calls getOriginalsWithOrphanCleanup. That body deletes orphaned sync tokens for the site and
 * returns the first page from sync id 0; each page's next fetches the page after its last sync id.
 * Reindexing loads content through the retrieval strategy and indexes it as the service process
 * user.
 */
package com.elverel.search.sync;

import com.vallalor.sites.SiteIdentifier;
import com.vallalor.voltron.types.ISearchableContent;
import com.vallalor.voltron.types.registration.ContentType;
import com.vallalor.voltron.types.registration.IContentRegistration;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.search.dao.IContentSyncTokenDao;
import com.elverel.search.indexing.IContentIndexingService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nullable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

import tableau.content.sync.IOriginal;
import tableau.content.sync.IOriginalService;
import tableau.content.sync.IPage;

public abstract class OriginalContentService implements IOriginalService
{
   private static final Logger LOGGER = LoggerFactory.getLogger(OriginalContentService.class);
   public final IAuthorizationService m_authorizationService;
   protected final IContentIndexingService m_contentIndexingService;
   private final IContentSyncTokenDao m_syncTokenDao;
   private final IContentRegistration m_contentRegistration;
   /**
    * Built in the constructor around convert; reindexOriginals reads it through
    * getContentRetrievalStrategy, so a subclass can substitute another strategy by overriding that
    * method.
    */
   private final IContentRetrievalStrategy m_contentRetrievalStrategy;
   /**
    * Set by initJoinPoints in the static block and used both to build each call's join point and
    * by the transaction aspect.
    */
   private static JoinPoint.StaticPart s_getOriginalsStaticPart;

   static
   {
      initJoinPoints();
   }

   public OriginalContentService(IAuthorizationService authorizationService
      , IContentIndexingService contentIndexingService
      , IContentSyncTokenDao syncTokenDao
      , IContentRegistrationProvider contentRegistrationProvider)
   {
      m_authorizationService = authorizationService;
      m_contentIndexingService = contentIndexingService;
      m_syncTokenDao = syncTokenDao;
      // The provider is called only here; getCurrentVersion then looks types up in this stored
      // registration.
      m_contentRegistration = contentRegistrationProvider.get();
      // The lambda calls convert only when retrieve runs, not during construction. Ids are
      // narrowed with intValue, so an id of 2147483648 reaches convert as -2147483648.
      m_contentRetrievalStrategy = new SingleContentRetrieval((Long id) -> {
         return convert(id.intValue());
      });
   }

   /**
    * Returns the schema version for a particular ContentType, or -1 if the type is not registered.
    */
   @Override
   public int getCurrentVersion(String contentTypeName)
   {
      final ContentType contentType = m_contentRegistration.findType(contentTypeName);
      if (contentType == null)
      {
         return -1;
      }

      return contentType.getSchemaVersion();
   }

   /**
    * Removes orphaned sync tokens, then pages through original content from the first sync id.
    *
    * @param maxItems the max number of results expected for the page
    */
   @Override
   @Transactional(rollbackFor = Exception.class
      , propagation = Propagation.REQUIRED)
   public IPage<IOriginal> getOriginals(@Nullable SiteIdentifier siteIdentifier, int maxItems)
   {
      // A fresh join point is built on each call, with this as both this and target, the nullable
      // site and the boxed page size.
      final JoinPoint joinPoint = Factory.makeJP(s_getOriginalsStaticPart, this, this, siteIdentifier, Conversions.intObject(maxItems));
      // Both closures read this layout by index (0 service, 1 site, 2 boxed maxItems, 3 join
      // point), so the order must stay as it is.
      final Object[] closureState = new Object[] { this, siteIdentifier, Conversions.intObject(maxItems), joinPoint };

      // run the transactional body under the long-running transaction tracker (69648 are the AspectJ closure flags)
      return (IPage<IOriginal>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
         new OriginalContentService$TransactionalGetOriginalsClosure(closureState).linkClosureAndJoinPoint(69648));
   }

   /**
    * Body of getOriginals: removes orphaned sync tokens and returns the first page.
    */
   static final IPage getOriginalsWithOrphanCleanup(OriginalContentService originalContentService, SiteIdentifier siteIdentifier, int maxItems, JoinPoint joinPoint)
   {
      // A failed cleanup is logged and swallowed, so the first page is still returned even when
      // orphaned tokens could not be deleted.
      try
      {
         originalContentService.m_syncTokenDao.deleteOrphanedSyncTokens(siteIdentifier);
      }
      catch(Exception ex)
      {
         LOGGER.error("Error while trying to remove orphaned tokens for " + originalContentService.m_syncTokenDao.getClass().getSimpleName(), ex);
      }

      // Paging starts at sync id 0. A maxItems of zero or less is only rejected inside this
      // overload, after the orphan cleanup has already run.
      return originalContentService.getOriginals(siteIdentifier, 0, maxItems);
   }

   /**
    * Runs the body of getOriginals inside the Spring transaction aspect.
    */
   static final IPage getOriginalsTransactional(OriginalContentService originalContentService, SiteIdentifier siteIdentifier, int maxItems, JoinPoint joinPoint)
   {
      // Rebuilds the same state layout so that GetOriginalsClosure can read the site, page size
      // and join point by index.
      final Object[] closureState = new Object[] { originalContentService, siteIdentifier, Conversions.intObject(maxItems), joinPoint };
      // The annotation transaction aspect applies the Transactional settings of getOriginals,
      // found through s_getOriginalsStaticPart; with rollbackFor Exception, any exception escaping
      // the body rolls back.
      final AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
      return (IPage) transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
         originalContentService, new OriginalContentService$GetOriginalsClosure(closureState), s_getOriginalsStaticPart);
   }

   private static void initJoinPoints()
   {
      // The signature recorded here describes getOriginals(SiteIdentifier, int); its parameter
      // types and names must stay in step with that method.
      final Factory factory = new Factory("OriginalContentService.java", OriginalContentService.class);
      s_getOriginalsStaticPart = factory.makeSJP("method-execution",
         factory.makeMethodSig("1", "getOriginals", "com.elverel.search.sync.OriginalContentService",
            "com.vallalor.sites.SiteIdentifier:int", "siteIdentifier:maxItems", "", "tableau.content.sync.IPage"),
         90);
   }
   
   /**
    * Passes startId and maxItems to the DAO's getSyncTokens and returns a page whose next issues a
    * fresh query, so later pages are only read on demand.
    */
   private IPage<IOriginal> getOriginals(@Nullable SiteIdentifier siteIdentifier, long startId, int maxItems)
   {
      if (maxItems <= 0)
      {
         throw new IllegalArgumentException("maxItems must be greater than zero.");
      }

      final IContentSyncTokenDao.IPageOfOriginals pageOfOriginals = m_syncTokenDao.getSyncTokens(siteIdentifier, startId, maxItems);

      // If a page ends at sync id 41, next asks for ids from 42. An empty page gives lastId 0, so
      // its next restarts from 1.
      final long lastId = pageOfOriginals.getItems().size() > 0
         ? pageOfOriginals.getItems().get(pageOfOriginals.getItems().size() - 1).getSyncId()
         : 0;

      return new IPage<IOriginal>()
      {
         @Override
         public boolean hasNext()
         {
            // Comes from the DAO result, not from whether this page returned any items.
            return pageOfOriginals.hasNext();
         }

         @Override
         public List<IOriginal> items()
         {
            return pageOfOriginals.getItems();
         }

         @Override
         public IPage<IOriginal> next()
         {
            // continue after the last sync id of this page
            return getOriginals(siteIdentifier, lastId + 1, maxItems);
         }
      };
   }

   /**
    * Indexes the content for a set of IDs
    *
    * @param contentIds list of ids to be reindexed
    */
   @Override
   public void reindexOriginals(
      final @Nullable SiteIdentifier siteIdentifier,
      final Set<Long> contentIds)
   {
      // Ids whose content is null or fails to load are dropped, so the list can be shorter than
      // contentIds. An empty list returns before any user lookup or indexing.
      final List<ISearchableContent> contentList = getContentRetrievalStrategy().retrieve(contentIds);
      if (contentList.size() == 0)
      {
         return;
      }

      // index the content as the service process user
      //
      IAuthenticatedUser serviceProcessUser = null;

      // Without a site, the server-wide service process user is used; otherwise the site id is
      // narrowed to int for the per-site lookup.
      if (siteIdentifier == null)
      {
         serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
      }
      else
      {
         serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteIdentifier.getId().intValue());
      }

      // Any indexing failure is rethrown as an unchecked status exception with the cause attached,
      // so callers see one exception type.
      try
      {
         m_contentIndexingService.indexContent(serviceProcessUser, contentList);
      }
      catch (Exception ex)
      {
         throw new TableauRuntimeException(new ServerStatusInfo(
              new TableauErrorCode(-1461002652),
              TableauErrorSource.NeedsClassification,
              TableauStatusCode.UNKNOWN), ex);
      }
   }

   public int getTotalItemsCount()
   {
      return 0;
   }

   /**
    * Not supported; always returns 0.
    *
    * @param siteId site id
    * @return number of objects reindexed
    */
   @Override
   public int reindexOriginalsForSite(final long siteId)
   {
      return 0;
   }

   protected IContentRetrievalStrategy getContentRetrievalStrategy()
   {
      return m_contentRetrievalStrategy;
   }

   /**
    * @return the authenticated service process user
    */
   public IAuthenticatedUser getServiceProcessUser()
   {
      return m_authorizationService.getAuthenticatedServiceProcessUser();
   }

   /**
    * Returns the searchable content for an id
    *
    * @param id the id of the content
    * @return the content object or null when not available
    */
   protected abstract ISearchableContent convert(int id);

   /**
    * Defines the interface and default (single) implementation for resolving content based on an ID.
    */
   public interface IContentRetrievalStrategy
   {
      List<ISearchableContent> retrieve(Collection<Long> id);
   }

   /**
    * Default strategy that retrieves content one id at a time.
    */
   protected static class SingleContentRetrieval implements IContentRetrievalStrategy
   {
      private final Function<Long, ISearchableContent> m_retrievalFunction;

      public SingleContentRetrieval(Function<Long, ISearchableContent> retrievalFunction)
      {
         m_retrievalFunction = retrievalFunction;
      }

      @Override
      public final List<ISearchableContent> retrieve(Collection<Long> contentIds)
      {
         final List<ISearchableContent> contentList = new ArrayList<ISearchableContent>(contentIds.size());
         // Ids are handled in the collection's iteration order, which sets the order of the
         // returned list; for a Set, that order depends on its implementation.
         for (Long contentId : contentIds)
         {
            try
            {
               final ISearchableContent content = m_retrievalFunction.apply(contentId);
               if (content != null)
               {
                  contentList.add(content);
               }
            }
            catch (NoSuchElementException ex)
            {
               // A NoSuchElementException counts as an expected miss and is only logged as a
               // warning; any other failure below is logged as an error.
               LOGGER.warn(this.getClass().getName() + " - id: " + contentId + " not found", ex);
            }
            catch (Exception ex)
            {
               // log and continue so one failing item does not stop the rest
               //
               LOGGER.error(this.getClass().getName() + " - Error indexing id: " + contentId, ex);
            }
         }
         return contentList;
      }
   }
}
