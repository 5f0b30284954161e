/*
 * Reads and deletes content replicas through a content exploration client, obtained from the
 * injected factory on each call. The result of each client call is waited on with get;
 * interruption or execution failure is rethrown as ReplicatedContentException. getReplicas wraps
 * the returned paginator in IPage objects that map each Replica to an IReplica view. A page's next
 * follows the paginator to the following page or, once the paginator reports no more, returns a
 * shared empty page.
 */
package com.elverel.search.sync;

import com.google.common.collect.Lists;
import com.vallalor.contentexploration.client.ContentExplorationClient;
import com.vallalor.contentexploration.client.data.ContentType;
import com.vallalor.contentexploration.client.data.Paginator;
import com.vallalor.contentexploration.client.data.Replica;
import com.vallalor.sites.SiteIdentifier;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.search.IContentExplorationClientFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import tableau.content.sync.IPage;
import tableau.content.sync.IReplica;
import tableau.content.sync.IReplicaService;

@Component
public class ReplicatedContentService implements IReplicaService
{
   private final IContentExplorationClientFactory m_clientFactory;

   @Autowired
   public ReplicatedContentService(IContentExplorationClientFactory clientFactory)
   {
      m_clientFactory = clientFactory;
   }

   @Override
   public void deleteReplicas(
      final SiteIdentifier siteIdentifier,
      final String contentType,
      final Set<Long> syncIds)
   {
      // The set is copied into a list before the client call; the list order follows the set's
      // iteration order.
      final List<Long> syncIdList = new ArrayList<>();
      for(long i: syncIds)
      {
         syncIdList.add(Long.valueOf(i));
      }

      final ContentExplorationClient client = m_clientFactory.buildContentExplorationClient();
      try
      {
         // Waiting on get makes the delete synchronous: the method returns only once the client
         // reports completion, and a failure surfaces as ExecutionException.
         client.deleteReplicas(contentType, syncIdList).get();
      }
      catch (InterruptedException | ExecutionException e)
      {
         throw new ReplicatedContentException("Error deleting replicas from CRASS.", e);
      }
   }

   @Override
   public IPage<IReplica> getReplicas(@Nullable final SiteIdentifier siteIdentifier, final String contentType, final int maxPageSize)
   {
      final ContentExplorationClient client = m_clientFactory.buildContentExplorationClient();
      try
      {
         final Paginator<Replica> paginator;

         // With a site, the request is scoped by the site's luid; with null, the overload without
         // a site is called.
         if(siteIdentifier != null)
         {
            paginator = client.getReplicas(contentType, siteIdentifier.getLuid(), maxPageSize).get();
         }
         else
         {
            paginator = client.getReplicas(contentType, maxPageSize).get();
         }

         // Only the first page is fetched here; each later page is fetched when next is called.
         return getNextPage(paginator);
      }
      catch (InterruptedException | ExecutionException e)
      {
         throw new ReplicatedContentException("Error retrieving replicas from CRASS. ContentType:" + contentType + " siteIdentifier: " + siteIdentifier, e);
      }

   }

   /**
    * Reports no next page and returns a new empty list on every items call; calling next on it
    * throws a RuntimeException.
    */
   private IPage<IReplica> m_emptyPageOfReplicas = new IPage<IReplica>()
   {
      @Override
      public boolean hasNext()
      {
         return false;
      }

      @Override
      public List<IReplica> items()
      {
         return Lists.newArrayList();
      }

      @Override
      public IPage<IReplica> next()
      {
         throw new RuntimeException("There are no items in the page. Are you trying for infinite recursion?");
      }
   };

   private IPage<IReplica> getNextPage(final Paginator<Replica> paginator)
   {
      // Items are converted once, when the page is built, so items returns the same list on every
      // call.
      final List<IReplica> items = paginator.getItems().stream()
                                            .map(ReplicatedContentService::fromReplica)
                                            .collect(Collectors.toList());

      return new IPage<IReplica>()
      {
         @Override
         public boolean hasNext()
         {
            return paginator.hasNext();
         }

         @Override
         public List<IReplica> items()
         {
            return items;
         }

         @Override
         public IPage<IReplica> next()
         {
            // If fetching a later page fails, the error is rethrown as ReplicatedContentException.
            if (paginator.hasNext())
            {
               try
               {
                  // Recurses with the following paginator, so each page holds its own paginator
                  // and its own converted items.
                  return getNextPage(paginator.next());
               }
               catch (Exception ex)
               {
                  throw new ReplicatedContentException("Synchronization Error while retrieving next replica page", ex);
               }
            }

            return m_emptyPageOfReplicas;
         }
      };
   }

   @Override
   public int getCurrentVersion(String contentTypeName)
   {
      final ContentExplorationClient client = m_clientFactory.buildContentExplorationClient();
      try
      {
         // The version comes from the content type metadata the client returns; a failed fetch
         // throws rather than returning a sentinel such as -1.
         final ContentType contentType = client.getContentType(contentTypeName).get();
         return contentType.getVersion();
      }
      catch (InterruptedException | ExecutionException e)
      {
         throw new ReplicatedContentException("Error retrieving content type metadata.", e);
      }
   }

   /**
    * The IReplica view reads through to the Replica on every call instead of copying its values.
    */
   private static IReplica fromReplica(final Replica replica)
   {
      return new IReplica()
      {
         @Override
         public String getSyncToken()
         {
            return replica.getSyncToken();
         }

         @Override
         public long getSyncId()
         {
            return replica.getSyncId();
         }

         @Override
         public int getSchemaVersion()
         {
            return replica.getSchemaVersion();
         }
      };
   }

   /**
    * Unchecked exception used for every failure in this service; it always carries the
    * unexpected-error code along with the given message and cause.
    */
   public static class ReplicatedContentException extends DomainException
   {
      public ReplicatedContentException(String message, Throwable cause)
      {
         super(CommonErrorCode.UNEXPECTED_ERROR_OCCURRED, message, cause);
      }
   }
}
