/*
 * Answers the gRPC request for the extensions a workbook references. The site is resolved from the
 * request, then the work runs through the single-site query handler as that site's service-process
 * user: the workbook is loaded by luid, its view-name-to-luid map is fetched, and
 * ReferencedExtensionsParser reads the extensions from the workbook file. The response lists those
 * extensions together with the workbook name. An unresolvable site gives an empty successful
 * response, while a missing workbook or an unreadable workbook file gives a NOT_FOUND error.
 */
package com.elverel.grpc.extensions;

import com.vallalor.extensions.referencedextensions.ReferencedExtensionOuterClass.ReferencedExtension;
import com.vallalor.extensions.referencedextensions.ReferencedExtensionsServiceGrpc;
import com.vallalor.extensions.referencedextensions.ReferencedExtensionsServiceOuterClass.ReferencedExtensionsRequest;
import com.vallalor.extensions.referencedextensions.ReferencedExtensionsServiceOuterClass.ReferencedExtensionsResponse;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.core.grpc.SharedService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.stub.StreamObserver;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@SharedService
@Component
public class ReferencedExtensionsGrpcService
    extends ReferencedExtensionsServiceGrpc.ReferencedExtensionsServiceImplBase {
  private final IWorkbookService m_workbookService;
  private final IAuthorizationService m_authorizationService;
  private final ISiteService m_siteService;
  private final ReferencedExtensionsParser m_parser;
  private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

  @Autowired
  public ReferencedExtensionsGrpcService(
      IAuthorizationService authorizationService,
      IWorkbookService workbookService,
      ISiteService siteService,
      ReferencedExtensionsParser parser,
      ISingleSiteQueryHandler singleSiteQueryHandler) {
    m_workbookService = workbookService;
    m_authorizationService = authorizationService;
    m_siteService = siteService;
    m_parser = parser;
    m_singleSiteQueryHandler = singleSiteQueryHandler;
  }

  // Looks the site up by id if set, otherwise by luid; null if it can't be resolved
  private ISite getSiteFromRequest(ReferencedExtensionsRequest request) {
    // Any exception from either lookup is swallowed and turned into null, which the caller treats
    // as an unknown site.
    try {
      int siteId = request.getSiteId();
      // Zero is the protobuf default for an unset int, so it means no id was sent; for example
      // siteId 0 with a luid set falls through to the luid lookup.
      if (siteId != 0) {
        return m_siteService.getSite(siteId);
      }
      String siteLuid = request.getSiteLuid();
      return m_siteService.getSiteByLuid(siteLuid);
    } catch (Exception ex) {
      return null;
    }
  }

  @Override
  public void getReferencedExtensionsForWorkbook(
      ReferencedExtensionsRequest request,
      StreamObserver<ReferencedExtensionsResponse> responseObserver) {
    ISite site = getSiteFromRequest(request);
    // An unknown site is not an error here: the caller receives a response with no extensions and
    // no workbook name.
    if (site == null) {
      ReferencedExtensionsResponse response =
          ReferencedExtensionsResponse.newBuilder().build();
      responseObserver.onNext(response);
      responseObserver.onCompleted();
      return;
    }
    String workbookLU = request.getWorkbookLuid();
    // The workbook lookups below run as the site's service-process user rather than as the caller.
    IAuthenticatedUser user =
        m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());
    // The lambda captures the observer and completes it itself, so this method sends nothing
    // directly once a site is found.
    m_singleSiteQueryHandler.makeSingleSiteQuery(
        site.getId(),
        () ->
            getReferencedExtensionsForWorkbookSingleSite(
                user, workbookLU, responseObserver));
  }

  private void getReferencedExtensionsForWorkbookSingleSite(
      IAuthenticatedUser user,
      String workbookLuid,
      StreamObserver<ReferencedExtensionsResponse> responseObserver) {
    IWorkbook workbook = m_workbookService.getWorkbookByLuid(user, workbookLuid);
    if (workbook == null) {
      responseObserver.onError(
          new StatusRuntimeException(Status.NOT_FOUND));
      return;
    }
    // View names mapped to luids let the parser attach a luid to each view it finds in the file.
    Map<String, String> viewLuids =
        m_workbookService.getViewNamesToViewLuidsMapForWorkbook(user, workbook.getId());
    List<ReferencedExtension> reList =
        m_parser.parseReferencedExtensionsFromWorkbook(workbook, viewLuids);
    // A null list means the parser could not read the workbook file.
    if (reList == null) {
      responseObserver.onError(
          new StatusRuntimeException(Status.NOT_FOUND));
      return;
    }
    ReferencedExtensionsResponse response =
        ReferencedExtensionsResponse.newBuilder()
            .addAllReferencedExtensions(reList)
            .setWorkbookName(workbook.getName())
            .build();
    responseObserver.onNext(response);
    responseObserver.onCompleted();
  }
}
