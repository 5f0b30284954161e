package com.elverel.domain.content.customizedviews;

import com.google.common.base.Preconditions;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.content.customizedviews.dao.ICustomizedViewDao;
import com.elverel.domain.content.customizedviews.entity.CustomizedViewEntity;
import com.elverel.model.repository.dao.IRepositoryDataDao;
import com.elverel.sos.IAccess;
import com.elverel.sos.Type;
import com.elverel.sos.interfaces.ISosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListPaged;
import com.elverel.sos.interfaces.type.ISupportsSiteImportExportV2;

import java.io.File;
import java.util.List;
import java.util.SortedMap;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * An implementation of a Type for storage and retrieval of customized view content.
 */
@Component
public class CustomizedViewType extends Type implements ISupportsListPaged, ISupportsSiteImportExportV2
{
   // our logger
   private final Logger m_logger = LoggerFactory.getLogger(getClass());

   /**
    * Type name handed to the base Type constructor; it identifies this content type.
    */
   public static final String TYPENAME = "customized_view";

   // our customized view DAO
   private ICustomizedViewDao m_dao;

   // uploaded content repository access service
   private IRepositoryDataDao m_dataDao;

   // join point descriptions for the woven export and import methods
   private static JoinPoint.StaticPart s_exportStaticPart;
   private static JoinPoint.StaticPart s_importStaticPart;

   /**
    * Runs at class load, so both static parts exist before any export or import call passes them
    * to makeJP or to the transaction aspect.
    */
   static
   {
      initJoinPoints();
   }

   /**
    * Creates a CustomizedViewType with access to its content via the passed in ICustomizedViewDao and uploaded content
    * via the passed in IRepositoryDataDao.
    * @param dao an implementation of ICustomizedViewDao through which our content is managed.
    * @param dataDao an implementation of IRepositoryDataDao used to manage incoming and outgoing uploaded content.
    */
   @Autowired
   public CustomizedViewType(ICustomizedViewDao dao, IRepositoryDataDao dataDao)
   {
      // pass in our name
      super(TYPENAME);
      
      // set our vars
      m_dao = dao;
      m_dataDao = dataDao;
   }

   /**
    * Gets a list of unique IDs for all of our customized view content.
    * @return a List of the unique identifier Strings.
    */
   @Override
   public List<String> list()
   {
      // Lists IDs across every site; listSite narrows the list to one site.
      return m_dao.getAllDataIds();
   }

   /**
    * Gets a subset of all the unique IDs for all of our customized view content.
    * @param startIndex the index to start the page at
    * @param count how many UniqueIdentifiers starting with the start index will be returned
    * @return A sorted map of indexes to item identifiers
    */
   @Override
   public SortedMap<Comparable, SosItemIdentifier> listPaged(Comparable startIndex, int count)
   {
      // startIndex must be an Integer or the cast throws ClassCastException. The first page starts
      // from the 0 returned by getInitialIndex.
      return m_dao.getAllDataIdsPagedWithSosItemIdentifierInfo((Integer)startIndex, count);
   }

   /**
    *
    * @return Start of the query paging (0)
    */
   @Override
   public Comparable getInitialIndex()
   {
      // Boxed as an Integer, which matches the cast in listPaged.
      return 0;
   }

   /**
    * Gets a list of unique IDs for the site-specific contents of our customized view content.
    * @param siteContext The current site context.
    * @return A list of site-qualified unique IDs for our CustomizedViewType content.
    */
   @Override
   public List<String> listSite(ISosSiteContext siteContext)
   {
      // Only IDs that belong to the context's site are returned.
      return m_dao.getAllDataIds(siteContext.getSiteId().get().intValue());
   }

   /**
    * This returns a file that contains a complete customized view's info.
    * @param siteContext   The current site context.
    * @param access        API access used to export the item.
    * @param id            Unique identifier for the item; for server content, we will expect the item ID string.
    * @param isVirtual     not used for customized views.
    * @return File that represents the full set of customized view info.
    */
   @Override
   @Transactional
   public File exportWithSiteContext(ISosSiteContext siteContext, IAccess access, String id, boolean isVirtual)
   {
      // This object is both the executing object and the target of the join point. The argument
      // array mirrors the method's parameters in order.
      JoinPoint joinPoint = Factory.makeJP(s_exportStaticPart, this, this,
                                           new Object[] { siteContext, access, id, isVirtual });
      // Slot order is this, the four arguments, then the join point, and the closure reads them by
      // these indexes. The transaction logger wraps exportItemInTransaction, which opens the
      // transaction around exportItem, so the tracking covers the whole transaction.
      ExportItemInTransactionClosure closure = new ExportItemInTransactionClosure(
         new Object[] { this, siteContext, access, id, isVirtual, joinPoint });
      // 69648 are the closure's binding flags
      return (File) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
         closure.linkClosureAndJoinPoint(69648));
   }

   /**
    * Imports the incoming file and points the existing customized view record at the newly imported data.
    * @param siteContext The current site context.
    * @param access API access used to import the item.
    * @param incomingId Unique identifier for the item; for server content, we will expect the item ID string.
    * @param incomingFile The file to be imported.
    * @param itemType Specifies whether we are dealing with a file or directory.
    * @param continueOnIgnorableErrors if true, the caller approves of continuing the import in cases of non-critical
    * errors.
    * @return A string representing the imported customized view's ID.
    */
   @Override
   @Transactional
   public String importWithSiteContext(ISosSiteContext siteContext, IAccess access, String incomingId,
                                 File incomingFile, IAccess.ItemType itemType, boolean continueOnIgnorableErrors)
   {
      // Same join point setup as the export path, using the six import parameters.
      JoinPoint joinPoint = Factory.makeJP(s_importStaticPart, this, this,
                                           new Object[] { siteContext, access, incomingId, incomingFile, itemType,
                                              continueOnIgnorableErrors });
      // Same slot layout as the export path, with the six import arguments between this and the
      // join point.
      ImportItemInTransactionClosure closure = new ImportItemInTransactionClosure(
         new Object[] { this, siteContext, access, incomingId, incomingFile, itemType, continueOnIgnorableErrors,
            joinPoint });
      // 69648 are the closure's binding flags
      return (String) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
         closure.linkClosureAndJoinPoint(69648));
   }

   /**
    * Does the actual export work; ths stands in for this. The argument checks throw
    * IllegalArgumentException before any export is attempted.
    */
   static final File exportItem(CustomizedViewType ths, ISosSiteContext siteContext, IAccess access,
                                String id, boolean isVirtual, JoinPoint joinPoint)
   {
      Preconditions.checkArgument(siteContext != null, "siteContext is null");
      Preconditions.checkArgument(access != null, "access is null");
      Preconditions.checkArgument(StringUtils.isNotBlank(id), "id is blank or null");

      // Export the item as a single file
      File tableauItemFile = access.exportItemWithSiteContext(siteContext, id, IAccess.ItemType.FILE);

      // A null file means there is no item with this id. It is reported as an argument error and
      // never returned.
      if ( tableauItemFile == null )
      {
         throw new IllegalArgumentException("customized view " + id + " doesn't exist");
      }

      return tableauItemFile;
   }

   /**
    * Runs exportItem inside a Spring transaction. The transaction aspect calls the closure with
    * ths as the first run argument.
    */
   static final File exportItemInTransaction(CustomizedViewType ths, ISosSiteContext siteContext,
                                             IAccess access, String id, boolean isVirtual, JoinPoint joinPoint)
   {
      ExportItemClosure closure = new ExportItemClosure(new Object[] { ths, siteContext, access, id, isVirtual,
         joinPoint });
      AnnotationTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
      Object rv = aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ths,
                                                                                                                 closure, s_exportStaticPart);
      return (File) rv;
   }

   /**
    * Does the actual import work. The argument checks sit outside the try, so a bad argument
    * always throws, even when continueOnIgnorableErrors is set.
    */
   static final String importItem(CustomizedViewType ths, ISosSiteContext siteContext, IAccess access,
                                  String incomingId, File incomingFile, IAccess.ItemType itemType,
                                  boolean continueOnIgnorableErrors, JoinPoint joinPoint)
   {
      Preconditions.checkArgument(siteContext != null, "siteContext is null");
      Preconditions.checkArgument(access != null, "access is null");
      Preconditions.checkArgument(StringUtils.isNotBlank(incomingId), "incomingId is blank or null");
      Preconditions.checkArgument(incomingFile != null, "incomingFile is null");
      Preconditions.checkArgument(incomingFile.isFile(), "incomingFile is not a file");
      Preconditions.checkArgument(incomingFile.exists(), "incomingFile does not exist");

      try
      {
         // Retrieve the record for this customized view
         CustomizedViewEntity customizedView = ths.m_dao.findByDataId(incomingId);

         // An unknown incomingId fails here, before access imports anything.
         if ( customizedView == null )
         {
            throw new IllegalArgumentException("customized view with dataId of '" + incomingId + "' doesn't exist");
         }

         String newDataId = access.importItemWithSiteContext(siteContext, incomingFile,
                                                             itemType);

         // The existing record now points at the new data ID and no longer holds a repository data
         // ID.
         customizedView.setDataId(newDataId);
         customizedView.setRepositoryDataId(null);

         ths.m_dao.merge(customizedView);

         return newDataId;
      }
      catch ( Throwable t )
      {
         // When the caller allows it, any failure inside the try becomes a logged warning and a
         // null result. That includes a missing record or a failed merge.
         if ( continueOnIgnorableErrors )
         {
            ths.m_logger.warn("Continuing import, ignoring error. ", t);
            return null;
         }
         else
         {
            // rethrow
            throw t;
         }
      }
   }

   /**
    * Runs importItem inside a Spring transaction. The transaction aspect calls the closure with
    * ths as the first run argument.
    */
   static final String importItemInTransaction(CustomizedViewType ths, ISosSiteContext siteContext,
                                               IAccess access, String incomingId, File incomingFile,
                                               IAccess.ItemType itemType,
                                               boolean continueOnIgnorableErrors, JoinPoint joinPoint)
   {
      ImportItemClosure closure = new ImportItemClosure(new Object[] { ths, siteContext, access,
         incomingId, incomingFile, itemType, continueOnIgnorableErrors, joinPoint });
      AnnotationTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
      Object rv = aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ths,
                                                                                                                 closure, s_importStaticPart);
      return (String) rv;
   }

   /**
    * Describes the public export and import methods for their join points. The names, parameter
    * types and return types here must be kept in step with those signatures.
    */
   private static void initJoinPoints()
   {
      Factory factory = new Factory("CustomizedViewType.java", CustomizedViewType.class);
      s_exportStaticPart = factory.makeSJP("method-execution",
         factory.makeMethodSig("1", "exportWithSiteContext",
            "com.elverel.domain.content.customizedviews.CustomizedViewType",
            "com.elverel.sos.interfaces.ISosSiteContext:com.elverel.sos.IAccess:java.lang.String:boolean",
            "siteContext:access:id:isVirtual", "", "java.io.File"), 90);
      s_importStaticPart = factory.makeSJP("method-execution",
         factory.makeMethodSig("1", "importWithSiteContext",
            "com.elverel.domain.content.customizedviews.CustomizedViewType",
            "com.elverel.sos.interfaces.ISosSiteContext:com.elverel.sos.IAccess:java.lang.String:java.io.File:com.elverel.sos.IAccess$ItemType:boolean",
            "siteContext:access:incomingId:incomingFile:itemType:continueOnIgnorableErrors", "", "java.lang.String"),
         105);
   }
}
