/*
 * Serves the web client request that emails impact-analysis notices about one content item to a
 * list of users. The public sendImpactAnalysisEmails does no work itself: it wraps its arguments
 * in a join point and a WebClientRelationshipsAppService$AjcClosure1, fetches its own
 * @Instrumented annotation, and hands both to InstrumentationAspect.aroundAnnotatedMethod. The
 * closure's run leads into sendImpactAnalysisEmails_aroundBody0, which converts the type and id
 * strings, remaps datasource ids, and calls the notification service. The static initializer must
 * set ajc$tjp_0 before any call.
 */
package com.elverel.api.webclient.impl;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.relationships.IImpactAnalysisNotificationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;

@ApiRegistry( teamAlias="datacat-beast" )
@WebClientApiMethodCollection
public class WebClientRelationshipsAppService {

   /**
    * Receives the final email request; set once by the constructor.
    */
   private final IImpactAnalysisNotificationService m_impactAnalysisNotificationService;
   /**
    * Used only when the content type is DATASOURCE, to translate the id the client sent.
    */
   private final IDataConnectionService m_dataConnectionService;
   /**
    * Static description of the sendImpactAnalysisEmails execution, shared by every call and reused
    * by Factory.makeJP.
    */
   private static JoinPoint.StaticPart ajc$tjp_0;
   // Lazily cached @Instrumented annotation of sendImpactAnalysisEmails
   private static Annotation ajc$anno$0;

   static {
      // Must run at class initialisation, because every sendImpactAnalysisEmails call passes
      // ajc$tjp_0 to Factory.makeJP.
      ajc$preClinit();
   }

   @Autowired
   public WebClientRelationshipsAppService(IImpactAnalysisNotificationService impactAnalysisNotificationService,
      IDataConnectionService dataConnectionService) {
      m_impactAnalysisNotificationService = impactAnalysisNotificationService;
      m_dataConnectionService = dataConnectionService;
   }

   /**
    * Payload keys map to parameters, for example key subject fills messageSubject and key body
    * fills messageBody; all five payload parameters are marked required, and user carries no
    * payload annotation.
    */
   @RemotedMethod
   @Instrumented("api.webClient.sendImpactAnalysisEmails" )
   public void sendImpactAnalysisEmails( IAuthenticatedUser user,
                                         @PayloadParameter( value = "contentType", required = true ) String contentType,
                                         @PayloadParameter( value = "contentId", required = true ) String contentId,
                                         @PayloadParameter( value = "subject", required = true ) String messageSubject,
                                         @PayloadParameter( value = "body", required = true ) String messageBody,
                                         @PayloadParameter( value = "userIds", required = true ) List<String> userIds ) throws IOException {
      try {
         // Passes this as both the executing object and the target, plus the six arguments, so the
         // aspect can inspect them.
         JoinPoint joinPoint = Factory.makeJP( ajc$tjp_0, this, this,
                                               new Object[] { user, contentType, contentId, messageSubject, messageBody, userIds } );
         InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
         // The order here must match the slot casts in
         // WebClientRelationshipsAppService$AjcClosure1.run, or proceeding fails with a
         // ClassCastException.
         Object[] closureState = new Object[] { this, user, contentType, contentId, messageSubject, messageBody, userIds, joinPoint };
         ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new WebClientRelationshipsAppService$AjcClosure1( closureState ))
                                                   .linkClosureAndJoinPoint( 69648 );
         // The reflective lookup runs only while the cache is empty; the parameter types listed
         // must stay in step with the method signature, or getDeclaredMethod throws
         // NoSuchMethodException, which the catch rethrows.
         Annotation annotation = ajc$anno$0;
         if (annotation == null) {
            annotation = WebClientRelationshipsAppService.class
                            .getDeclaredMethod( "sendImpactAnalysisEmails", IAuthenticatedUser.class, String.class,
                                                String.class, String.class, String.class, List.class )
                            .getAnnotation( Instrumented.class );
            ajc$anno$0 = annotation;
         }
         // The aspect's return value is dropped because this method is void.
         aspect.aroundAnnotatedMethod( proceedingJoinPoint, (Instrumented) annotation );
      } catch (Throwable thrown) {
         // rethrow$ always throws, so this throw is never reached; it only ends the path with no
         // return value needed.
         throw rethrow$( thrown );
      }
   }

   /**
    * Static body that does the real work; the service instance arrives explicitly as ajc$this.
    */
   static final void sendImpactAnalysisEmails_aroundBody0( WebClientRelationshipsAppService ajc$this,
                                                           IAuthenticatedUser user, String contentType, String contentId,
                                                           String messageSubject, String messageBody, List userIds,
                                                           JoinPoint thisJoinPoint ) throws IOException {
      // Both payload strings are converted before use; the DATASOURCE check depends on the
      // converted enum.
      ContentType contentTypeEnum              = UtilMethods.getContentType(contentType);
      int         contentIdInt                 = UtilMethods.fromString(contentId);
      if (contentTypeEnum == ContentType.DATASOURCE) {
         // Map unified data connection to its associated published datasource id.
         contentIdInt = ajc$this.m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(contentIdInt);
      }

      // Uses the possibly remapped contentIdInt, so for DATASOURCE the notices refer to the
      // published datasource id, not the id the client sent.
      ajc$this.m_impactAnalysisNotificationService.sendImpactAnalysisEmails( user, contentTypeEnum, contentIdInt,
                                                                             messageSubject, messageBody,
                                                                             WebClientAppUtils.fromListToSet( userIds ) );
   }

   /**
    * Builds the signature that ajc$tjp_0 reports; the type and name strings must stay in step with
    * the real parameters, or the join point describes the wrong method.
    */
   private static void ajc$preClinit() {
      Factory factory = new Factory( "WebClientRelationshipsAppService.java", WebClientRelationshipsAppService.class );
      ajc$tjp_0 = factory.makeSJP( "method-execution",
                                   factory.makeMethodSig( "1", "sendImpactAnalysisEmails",
                                                          "com.elverel.api.webclient.impl.WebClientRelationshipsAppService",
                                                          "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.util.List",
                                                          "user:contentType:contentId:messageSubject:messageBody:userIds",
                                                          "java.io.IOException", "void" ), 66 );
   }

   // Rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow$( Throwable thrown ) throws T {
      // The unchecked cast to T is erased, so the original throwable, checked ones such as
      // IOException included, is thrown as is, never wrapped in a RuntimeException.
      throw (T) thrown;
   }
}
