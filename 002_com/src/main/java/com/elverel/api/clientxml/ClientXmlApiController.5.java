package com.elverel.api.clientxml;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.viewmodels.CertificationDetailsViewModel;
import com.elverel.api.clientxml.viewmodels.CredentialsViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourceLexiconViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourceViewModel;
import com.elverel.api.clientxml.viewmodels.ErrorViewModel;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.user.WithAuthenticatedUser;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import java.lang.annotation.Annotation;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBElement;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Every mapping below is relative to /api/clientxml, and responses default to UTF-8 XML. Each
 * endpoint only builds a join point and hands its body, wrapped in a closure, to the
 * instrumentation advice.
 */
@Controller
@ClientXmlApiMethodCollection(prefix="vizportal.urlprefix")
@ApiRegistry(teamAlias="devplat")
@RequestMapping(value="/api/clientxml", produces="application/xml;charset=utf-8")
public class ClientXmlApiController {

   // join point descriptors and cached @Instrumented annotations of the endpoints below
   private static JoinPoint.StaticPart ajc$tjp_27;
   private static Annotation ajc$anno$27;
   private static JoinPoint.StaticPart ajc$tjp_28;
   private static Annotation ajc$anno$28;
   private static JoinPoint.StaticPart ajc$tjp_29;
   private static Annotation ajc$anno$29;
   private static JoinPoint.StaticPart ajc$tjp_30;
   private static Annotation ajc$anno$30;
   private static JoinPoint.StaticPart ajc$tjp_31;
   private static Annotation ajc$anno$31;
   private static JoinPoint.StaticPart ajc$tjp_32;
   private static Annotation ajc$anno$32;
   private static JoinPoint.StaticPart ajc$tjp_33;
   private static Annotation ajc$anno$33;
   private static JoinPoint.StaticPart ajc$tjp_34;
   private static Annotation ajc$anno$34;
   private static JoinPoint.StaticPart ajc$tjp_35;
   private static Annotation ajc$anno$35;

   /**
    * When p is absent or empty, Spring uses the default, so pageNumber is 1 rather than null.
    */
   @ClientXmlApiMethod(
      value = "ListOAuthCredentialsUrl",
      url = "/keychains/oauth_credentials",
      addedIn = ApiVersion.V031,
      clients = ClientType.DESKTOP)
   @ResponseBody
   @RequestMapping(value = "/keychains/oauth_credentials", method = RequestMethod.GET)
   @Instrumented("api.clientXmlApi.getOAuthCredentials")
   public JAXBElement<CredentialsViewModel> getOAuthCredentials( IAuthenticatedUser user, @RequestParam(value="p", required = false, defaultValue = "1") Integer pageNumber ) {
      try {
         // The arguments must follow the declared parameter order, since this is how the
         // instrumentation sees the call. The closure array below repeats the same values with
         // this first and the join point last.
         JoinPoint joinPoint = Factory.makeJP(ajc$tjp_27, this, this, user, pageNumber);
         InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
         // the closure runs the actual endpoint body inside the instrumentation advice
         ProceedingJoinPoint proceeding = ((AroundClosure) new ClientXmlApiController$AjcClosure55(
            new Object[] {this, user, pageNumber, joinPoint})).linkClosureAndJoinPoint(69648);
         // look up the @Instrumented annotation once and cache it
         Annotation annotation = ajc$anno$27;
         // Two concurrent first calls may both do the reflective lookup. Each stores the
         // annotation of the same method, so the extra write changes nothing.
         if (annotation == null) {
            // The parameter types here must match the method signature exactly, including order.
            // If a parameter is added or changed without updating this list, the first call fails
            // with NoSuchMethodException instead of running the endpoint.
            annotation = ClientXmlApiController.class
               .getDeclaredMethod("getOAuthCredentials", IAuthenticatedUser.class, Integer.class)
               .getAnnotation(Instrumented.class);
            ajc$anno$27 = annotation;
         }
         // This is a raw cast of whatever the advice returns. A mismatched view model type would
         // surface later, when the element is used, not here.
         return (JAXBElement) aspect.aroundAnnotatedMethod(proceeding, (Instrumented) annotation);
      } catch (Throwable undeclared) {
         // This method declares no checked exceptions, so anything thrown through the advice is
         // caught here and passed to rethrow$.
         throw rethrow$(undeclared);
      }
   }

   @ApiRegistry(
      teamAlias = "stylish",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      dependencies = {"Collections Service (CS)"},
      supports = {"ClientXML"})
   @ClientXmlApiMethod(
      value = "UpdateFavoriteUrl",
      url = "/update_favs/favorites",
      addedIn = ApiVersion.V029,
      clients = ClientType.MOBILE)
   @RequestMapping(value = "/update_favs/favorites", method = RequestMethod.POST)
   @Instrumented("api.clientXmlApi.updateFavorite")
   public void updateFavorite(IAuthenticatedUser user, HttpServletRequest request, HttpServletResponse response ) {
      try {
         JoinPoint joinPoint = Factory.makeJP(ajc$tjp_28, this, this, new Object[] {user, request, response});
         InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
         ProceedingJoinPoint proceeding = ((AroundClosure) new ClientXmlApiController$AjcClosure57(
            new Object[] {this, user, request, response, joinPoint})).linkClosureAndJoinPoint(69648);
         Annotation annotation = ajc$anno$28;
         if (annotation == null) {
            annotation = ClientXmlApiController.class
               .getDeclaredMethod("updateFavorite", IAuthenticatedUser.class, HttpServletRequest.class,
                  HttpServletResponse.class)
               .getAnnotation(Instrumented.class);
            ajc$anno$28 = annotation;
         }
         // The advice's return value is dropped because this endpoint writes its result directly
         // to the response.
         aspect.aroundAnnotatedMethod(proceeding, (Instrumented) annotation);
      } catch (Throwable undeclared) {
         throw rethrow$(undeclared);
      }
   }

   /**
    * Both the plain and the "28" paths reach this one handler. threshold is optional and arrives
    * as null when omitted.
    */
   @ApiRegistry(
      teamAlias = "sharpermission",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      dependencies = {"Postgres"},
      supports = {"Permissions"})
   @ClientXmlApiMethod(
      value = "DSPermissionsUrlT",
      url = "/datasource/permissions/%s",
      addedIn = ApiVersion.V026,
      clients = ClientType.DESKTOP)
   @ResponseBody
   @RequestMapping(value = {
      "/datasource/permissions/{datasourceName}",
      "/datasource28/permissions/{datasourceName}"
   }, method = RequestMethod.GET)
   @Instrumented("api.clientXmlApi.getDatasourcePermissions")
   public JAXBElement<DatasourceLexiconViewModel> getDatasourcePermissions(IAuthenticatedUser user,
                                                                           @PathVariable String datasourceName,
                                                                           @LanguageCodeParam LanguageCode languageCode,
                                                                           @RequestParam(value="threshold", required = false) Integer threshold) {
      try {
         JoinPoint joinPoint = Factory.makeJP(ajc$tjp_29, this, this,
            new Object[] {user, datasourceName, languageCode, threshold});
         InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
         ProceedingJoinPoint proceeding = ((AroundClosure) new ClientXmlApiController$AjcClosure59(
            new Object[] {this, user, datasourceName, languageCode, threshold, joinPoint}))
            .linkClosureAndJoinPoint(69648);
         Annotation annotation = ajc$anno$29;
         if (annotation == null) {
            annotation = ClientXmlApiController.class
               .getDeclaredMethod("getDatasourcePermissions", IAuthenticatedUser.class, String.class,
                  LanguageCode.class, Integer.class)
               .getAnnotation(Instrumented.class);
            ajc$anno$29 = annotation;
         }
         return (JAXBElement) aspect.aroundAnnotatedMethod(proceeding, (Instrumented) annotation);
      } catch (Throwable undeclared) {
         throw rethrow$(undeclared);
      }
   }

   /**
    * This shares its path with getDatasourceBinaryOriginal. Spring prefers this mapping only when
    * the request carries no_extract=true; every other .tds request goes to the original. Removing
    * the params condition would make the two mappings ambiguous.
    */
   @ApiRegistry(
      teamAlias = "publishing",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
      dependencies = {"FileServer"},
      supports = {"DownloadPublishedContent"})
   @ClientXmlApiMethod(value = "DSNoExtractUrlT",
      url = "/datasources/%s.tds?no_extract=true",
      addedIn = ApiVersion.V031,
      clients = ClientType.DESKTOP)
   @RequestMapping(value = "/datasources/{datasourceUrl}.tds",
      params = { "no_extract=true" },
      method = RequestMethod.GET)
   @Instrumented("api.clientXmlApi.getDatasourceBinaryNoExtract")
   public void getDatasourceBinaryNoExtract(IAuthenticatedUser user,
                                            @PathVariable String datasourceUrl,
                                            @RequestParam(":site") String siteUrlNamespace,
                                            @LanguageCodeParam LanguageCode languageCode,
                                            HttpServletRequest request,
                                            HttpServletResponse response ) throws Exception {
      // This method declares throws Exception, so there is no catch. A missing method in the
      // lookup below, or a checked failure from the advice, propagates to the caller unchanged.
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_30, this, this,
         new Object[] {user, datasourceUrl, siteUrlNamespace, languageCode, request, response});
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      ProceedingJoinPoint proceeding = ((AroundClosure) new ClientXmlApiController$AjcClosure61(
         new Object[] {this, user, datasourceUrl, siteUrlNamespace, languageCode, request, response, joinPoint}))
         .linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$30;
      if (annotation == null) {
         annotation = ClientXmlApiController.class
            .getDeclaredMethod("getDatasourceBinaryNoExtract", IAuthenticatedUser.class, String.class,
               String.class, LanguageCode.class, HttpServletRequest.class, HttpServletResponse.class)
            .getAnnotation(Instrumented.class);
         ajc$anno$30 = annotation;
      }
      aspect.aroundAnnotatedMethod(proceeding, (Instrumented) annotation);
   }

   /**
    * This is the same client key and prefix as getDatasource and redirectToDatasourceOAuthPage.
    * The three are told apart only by the .tds, .xml or missing suffix on datasourceUrl.
    */
   @ApiRegistry(
      teamAlias = "publishing",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
      dependencies = {"FileServer"},
      supports = {"DownloadPublishedContent"})
   @ClientXmlApiMethod(
      value = "DSUrl",
      url = "/datasources",
      addedIn = ApiVersion.V026,
      clients = ClientType.DESKTOP)
   @RequestMapping(value = "/datasources/{datasourceUrl}.tds",
      method = RequestMethod.GET)
   @Instrumented("api.clientXmlApi.getDatasourceBinaryOriginal")
   public void getDatasourceBinaryOriginal(IAuthenticatedUser user,
                                           @PathVariable String datasourceUrl,
                                           @RequestParam(":site") String siteUrlNamespace,
                                           @LanguageCodeParam LanguageCode languageCode,
                                           HttpServletRequest request,
                                           HttpServletResponse response) throws Exception{
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_31, this, this,
         new Object[] {user, datasourceUrl, siteUrlNamespace, languageCode, request, response});
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      ProceedingJoinPoint proceeding = ((AroundClosure) new ClientXmlApiController$AjcClosure63(
         new Object[] {this, user, datasourceUrl, siteUrlNamespace, languageCode, request, response, joinPoint}))
         .linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$31;
      if (annotation == null) {
         annotation = ClientXmlApiController.class
            .getDeclaredMethod("getDatasourceBinaryOriginal", IAuthenticatedUser.class, String.class,
               String.class, LanguageCode.class, HttpServletRequest.class, HttpServletResponse.class)
            .getAnnotation(Instrumented.class);
         ajc$anno$31 = annotation;
      }
      aspect.aroundAnnotatedMethod(proceeding, (Instrumented) annotation);
   }

   @ClientXmlApiMethod(
      value = "DSUrl",
      url = "/datasources",
      addedIn = ApiVersion.V026, clients = ClientType.DESKTOP)
   @ResponseBody
   @RequestMapping(value = "/datasources/{datasourceUrl}.xml", method = RequestMethod.GET)
   @Instrumented("api.clientXmlApi.getDatasource")
   public JAXBElement<DatasourceViewModel> getDatasource(IAuthenticatedUser user,
                                                         @PathVariable String datasourceUrl,
                                                         @LanguageCodeParam LanguageCode languageCode) throws Exception {
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_32, this, this, new Object[] {user, datasourceUrl, languageCode});
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      ProceedingJoinPoint proceeding = ((AroundClosure) new ClientXmlApiController$AjcClosure65(
         new Object[] {this, user, datasourceUrl, languageCode, joinPoint})).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$32;
      if (annotation == null) {
         annotation = ClientXmlApiController.class
            .getDeclaredMethod("getDatasource", IAuthenticatedUser.class, String.class, LanguageCode.class)
            .getAnnotation(Instrumented.class);
         ajc$anno$32 = annotation;
      }
      return (JAXBElement) aspect.aroundAnnotatedMethod(proceeding, (Instrumented) annotation);
   }

   @ClientXmlApiMethod(
      value = "CertificationDetailsUrl",
      url = "/certification_details",
      addedIn = ApiVersion.V031,
      clients = ClientType.DESKTOP)
   @ResponseBody
   @WithAuthenticatedUser
   @RequestMapping(value = "/certification_details/{datasourceUrl}", method = RequestMethod.GET)
   @Instrumented("api.clientXmlApi.getCertificationDetails")
   public JAXBElement<CertificationDetailsViewModel> getCertificationDetailsForDatasource(IAuthenticatedUser user, @PathVariable String datasourceUrl) throws Exception {
      // With only two arguments, the makeJP overload that takes them directly is used. The other
      // endpoints pass an array.
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_33, this, this, user, datasourceUrl);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      ProceedingJoinPoint proceeding = ((AroundClosure) new ClientXmlApiController$AjcClosure67(
         new Object[] {this, user, datasourceUrl, joinPoint})).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$33;
      if (annotation == null) {
         annotation = ClientXmlApiController.class
            .getDeclaredMethod("getCertificationDetailsForDatasource", IAuthenticatedUser.class, String.class)
            .getAnnotation(Instrumented.class);
         ajc$anno$33 = annotation;
      }
      return (JAXBElement) aspect.aroundAnnotatedMethod(proceeding, (Instrumented) annotation);
   }

   /**
    * Unlike the other endpoints, the request and response come before user here. The join point,
    * the closure array and the reflective lookup all follow this order.
    */
   @ClientXmlApiMethod(
      value = "DSUrl",
      url = "/datasources",
      addedIn = ApiVersion.V026, clients = ClientType.DESKTOP)
   @WithAuthenticatedUser(required=false)
   @RequestMapping(value = "/datasources/{datasourceUrl}", method = RequestMethod.GET)
   @Instrumented("api.clientXmlApi.redirectToDatasourceOAuthPage")
   public void redirectToDatasourceOAuthPage(HttpServletRequest request,
                                             HttpServletResponse response,
                                             IAuthenticatedUser user,
                                             @RequestParam(":site") String siteUrlNamespace,
                                             @PathVariable String datasourceUrl,
                                             @LanguageCodeParam LanguageCode languageCode) throws Exception {
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_34, this, this,
         new Object[] {request, response, user, siteUrlNamespace, datasourceUrl, languageCode});
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      ProceedingJoinPoint proceeding = ((AroundClosure) new ClientXmlApiController$AjcClosure69(
         new Object[] {this, request, response, user, siteUrlNamespace, datasourceUrl, languageCode, joinPoint}))
         .linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$34;
      if (annotation == null) {
         annotation = ClientXmlApiController.class
            .getDeclaredMethod("redirectToDatasourceOAuthPage", HttpServletRequest.class,
               HttpServletResponse.class, IAuthenticatedUser.class, String.class, String.class, LanguageCode.class)
            .getAnnotation(Instrumented.class);
         ajc$anno$34 = annotation;
      }
      aspect.aroundAnnotatedMethod(proceeding, (Instrumented) annotation);
   }

   /**
    * size, project and name are all required. A request missing any of them is rejected before
    * this method runs, and size must parse as a long.
    */
   @ClientXmlApiMethod(
      value = "CheckSiteQuotaWBUrl",
      url = "/check_site_quota/workbooks",
      addedIn = ApiVersion.V031,
      clients = ClientType.DESKTOP
   )
   @ResponseBody
   @RequestMapping(value = "/check_site_quota/workbooks", method = RequestMethod.GET)
   @Instrumented("api.clientXmlApi.checkSiteQuotaWB")
   public JAXBElement<ErrorViewModel> checkSiteQuotaWB(IAuthenticatedUser user,
                                                       @RequestParam(value = "size") long requiredQuota,
                                                       @RequestParam(value = "project") Integer projectId,
                                                       @RequestParam(value = "name") String resourceName,
                                                       @LanguageCodeParam LanguageCode languageCode,
                                                       @RequestIdParam String requestId,
                                                       HttpServletResponse response) throws Exception {
      // requiredQuota is a primitive, so it is boxed to fit into Object[]. The reflective lookup
      // below must still use long.class, not Long.class, or it will not find the method.
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_35, this, this,
         new Object[] {user, Conversions.longObject(requiredQuota), projectId, resourceName, languageCode, requestId,
            response});
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      ProceedingJoinPoint proceeding = ((AroundClosure) new ClientXmlApiController$AjcClosure71(
         new Object[] {this, user, Conversions.longObject(requiredQuota), projectId, resourceName, languageCode,
            requestId, response, joinPoint}))
         .linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$35;
      if (annotation == null) {
         annotation = ClientXmlApiController.class
            .getDeclaredMethod("checkSiteQuotaWB", IAuthenticatedUser.class, long.class, Integer.class,
               String.class, LanguageCode.class, String.class, HttpServletResponse.class)
            .getAnnotation(Instrumented.class);
         ajc$anno$35 = annotation;
      }
      // The returned ErrorViewModel element is the endpoint's answer, whether or not the quota
      // check reports a problem.
      return (JAXBElement) aspect.aroundAnnotatedMethod(proceeding, (Instrumented) annotation);
   }

}
