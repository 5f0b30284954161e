package com.elverel.api.rest;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST API controller. The static join point descriptors below describe the
 * advised endpoint methods for the aspect weaving.
 */
@RestController
@RequestMapping (value = "/{apiVersion}",
        produces = { "application/xml;charset=utf-8", "application/json;charset=utf-8" } )
public class RestApiController {
    // One static descriptor per advised endpoint. Index order follows the recorded source line:
    // ajc$tjp_8 is 307, ajc$tjp_9 is 323 and ajc$tjp_10 is 343. Every field stays null until
    // ajc$preClinit has run, so advice that reads one before then gets null instead of a
    // StaticPart.
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static JoinPoint.StaticPart ajc$tjp_27;
    private static JoinPoint.StaticPart ajc$tjp_28;
    private static JoinPoint.StaticPart ajc$tjp_29;
    private static JoinPoint.StaticPart ajc$tjp_30;
    private static JoinPoint.StaticPart ajc$tjp_31;
    private static JoinPoint.StaticPart ajc$tjp_32;
    private static JoinPoint.StaticPart ajc$tjp_33;
    private static JoinPoint.StaticPart ajc$tjp_34;
    private static JoinPoint.StaticPart ajc$tjp_35;
    private static JoinPoint.StaticPart ajc$tjp_36;
    private static JoinPoint.StaticPart ajc$tjp_37;
    private static JoinPoint.StaticPart ajc$tjp_38;
    private static JoinPoint.StaticPart ajc$tjp_39;
    private static JoinPoint.StaticPart ajc$tjp_40;
    private static JoinPoint.StaticPart ajc$tjp_41;
    private static JoinPoint.StaticPart ajc$tjp_42;
    private static JoinPoint.StaticPart ajc$tjp_43;
    private static JoinPoint.StaticPart ajc$tjp_44;
    private static JoinPoint.StaticPart ajc$tjp_45;
    private static JoinPoint.StaticPart ajc$tjp_46;
    private static JoinPoint.StaticPart ajc$tjp_47;
    private static JoinPoint.StaticPart ajc$tjp_48;
    private static JoinPoint.StaticPart ajc$tjp_49;
    private static JoinPoint.StaticPart ajc$tjp_50;
    private static JoinPoint.StaticPart ajc$tjp_51;
    private static JoinPoint.StaticPart ajc$tjp_52;
    private static JoinPoint.StaticPart ajc$tjp_53;
    private static JoinPoint.StaticPart ajc$tjp_54;
    private static JoinPoint.StaticPart ajc$tjp_55;
    private static JoinPoint.StaticPart ajc$tjp_56;
    private static JoinPoint.StaticPart ajc$tjp_57;
    private static JoinPoint.StaticPart ajc$tjp_58;
    private static JoinPoint.StaticPart ajc$tjp_59;
    private static JoinPoint.StaticPart ajc$tjp_60;
    private static JoinPoint.StaticPart ajc$tjp_61;
    private static JoinPoint.StaticPart ajc$tjp_62;
    private static JoinPoint.StaticPart ajc$tjp_63;
    private static JoinPoint.StaticPart ajc$tjp_64;
    private static JoinPoint.StaticPart ajc$tjp_65;
    private static JoinPoint.StaticPart ajc$tjp_66;
    private static JoinPoint.StaticPart ajc$tjp_67;
    private static JoinPoint.StaticPart ajc$tjp_68;
    private static JoinPoint.StaticPart ajc$tjp_69;
    private static JoinPoint.StaticPart ajc$tjp_70;
    private static JoinPoint.StaticPart ajc$tjp_71;
    private static JoinPoint.StaticPart ajc$tjp_72;
    private static JoinPoint.StaticPart ajc$tjp_73;
    private static JoinPoint.StaticPart ajc$tjp_74;
    private static JoinPoint.StaticPart ajc$tjp_75;

    /**
     * Builds the static join point descriptor of each advised endpoint method.
     */
    private static void ajc$preClinit() {
        // The factory is bound to this class and to the file name "RestApiController.java". Both
        // become part of every descriptor's source location, so they should keep naming the class
        // and file that actually declare these methods.
        Factory factory = new Factory("RestApiController.java", RestApiController.class);
        // makeSJP takes the join point kind, a method signature and a line number. The signature
        // strings are, in order: modifiers, method name, declaring type, colon-separated parameter
        // types, colon-separated parameter names, colon-separated declared exceptions, and return
        // type. For doSwagger, "1" is java.lang.reflect.Modifier.PUBLIC. It has one parameter,
        // "apiVersion" of type RestApiVersion. The empty exceptions string means it declares no
        // checked exceptions, and 134 is the line reported through getSourceLocation. The line
        // number is only reported; it plays no part in matching the method.
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "doSwagger", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion", "apiVersion", "",
                "com.elverel.api.rest.IRestApiResponse"), 134);
        // The types and names lists are split on the same separator and paired by position. Here
        // there are four types and four names, so authUser pairs with IAuthenticatedUser and
        // datasourceLuid with String. Adding a parameter to one list and not the other misaligns
        // every later pair.
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addTagsToDatasource", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:datasourceLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 157);
        // Assignments run in string order of the index (1, 10, 11, ..., 19, 2, 20, ...), not
        // numeric order. Each assignment stands alone, so the order has no effect. A new
        // descriptor can go anywhere, but its index must not repeat an existing one. This one has
        // five parameters, with languageCode last, and both lists must keep five entries.
        ajc$tjp_10 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addWorkbookToSchedule", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest:com.elverel.core.localization.LanguageCode",
                "apiVersion:authUser:scheduleLuid:tsRequest:languageCode", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 343);
        // This is the same shape as addWorkbookToSchedule without the trailing LanguageCode. The
        // two signatures differ by name and by parameter count.
        ajc$tjp_11 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addDatasourceToSchedule", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:scheduleLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 363);
        // The parameter order here differs from most entries: tsRequest comes before authUser, and
        // siteLuid comes last after the servlet response. The lists have to follow the method's
        // real declaration order, not the order the other endpoints use.
        ajc$tjp_12 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createProject", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.api.rest.viewmodels.TsRequest:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletResponse:java.lang.String",
                "apiVersion:tsRequest:authUser:publishSamples:response:siteLuid", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 386);
        // The first parameter is named "version" rather than "apiVersion". Names are recorded as
        // declared, and the empty exceptions string with a "void" return means the method throws
        // only unchecked exceptions and produces no body.
        ajc$tjp_13 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteDatasource", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "version:authUser:datasourceLuid", "", "void"), 406);
        // Four parameters with an empty exceptions list, unlike the tag deletions below, which
        // declare java.lang.Exception. Revision numbers are carried as String, not as a numeric
        // type.
        ajc$tjp_14 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteDatasourceRevision", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "version:authUser:datasourceLuid:revisionNumber", "", "void"), 427);
        // This is a void return that declares java.lang.Exception, in contrast to deleteDatasource
        // above, which declares nothing.
        ajc$tjp_15 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteProject", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "apiVersion:authUser:projectLuid", "java.lang.Exception", "void"), 445);
        ajc$tjp_16 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteTagFromDatasource", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "apiVersion:authUser:datasourceLuid:tagName", "java.lang.Exception", "void"), 467);
        ajc$tjp_17 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteTagFromView", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "apiVersion:authUser:viewLuid:tagName", "java.lang.Exception", "void"), 488);
        ajc$tjp_18 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteTagFromWorkbook", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "apiVersion:authUser:workbookLuid:tagName", "java.lang.Exception", "void"), 507);
        ajc$tjp_19 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteTagFromMetric", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "apiVersion:authUser:metricLuid:tagName", "java.lang.Exception", "void"), 525);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addTagsToView", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:viewLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 179);
        ajc$tjp_20 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteTagFromFlow", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "apiVersion:authUser:flowLuid:tagName", "java.lang.Exception", "void"), 544);
        ajc$tjp_21 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteTagFromDatabase", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "apiVersion:authUser:databaseLuid:tagName", "java.lang.Exception", "void"), 565);
        ajc$tjp_22 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteTagFromTable", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "apiVersion:authUser:tableLuid:tagName", "java.lang.Exception", "void"), 586);
        // No LUID path parameter here. The targets come from tsRequest, so the signature has three
        // parameters instead of the four used by the single-item tag deletions.
        ajc$tjp_23 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "batchDeleteTags", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:tsRequest", "java.lang.Exception", "void"), 600);
        ajc$tjp_24 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteTagFromColumn", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "apiVersion:authUser:columnLuid:tagName", "java.lang.Exception", "void"), 621);
        ajc$tjp_25 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteWorkbook", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "apiVersion:authUser:workbookLuid", "java.lang.Exception", "void"), 635);
        ajc$tjp_26 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteWorkbookRevision", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "version:authUser:workbookLuid:revisionNumber", "", "void"), 656);
        // includeExtract is recorded as the primitive "boolean". The extract-creation entries use
        // the boxed "java.lang.Boolean", and the spelling must match the real parameter type
        // because the two are different types.
        ajc$tjp_27 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "downloadDatasource", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:boolean:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse",
                "apiVersion:authUser:datasourceLuid:includeExtract:request:response", "java.lang.Exception", "void"),
                677);
        // Identical to downloadDatasource's shape except that the fourth parameter is
        // revisionNumber as String instead of the boolean includeExtract.
        ajc$tjp_28 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "downloadDatasourceRevision",
                "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse",
                "apiVersion:authUser:datasourceLuid:revisionNumber:request:response", "java.lang.Exception", "void"),
                702);
        ajc$tjp_29 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "downloadWorkbook", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:boolean:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse",
                "apiVersion:authUser:workbookLuid:includeExtract:request:response", "java.lang.Exception", "void"), 726);
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addTagsToWorkbook", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:workbookLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 200);
        ajc$tjp_30 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "downloadWorkbookRevision", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse",
                "apiVersion:authUser:workbookLuid:revisionNumber:request:response", "java.lang.Exception", "void"), 752);
        // PagingParams is named by its full package, com.elverel.domain, which differs
        // from the api.rest packages used by the other parameter types.
        ajc$tjp_31 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getWorkbookRevisions", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.PagingParams",
                "apiVersion:authUser:workbookLuid:pagingParams", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 777);
        ajc$tjp_32 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDatasource", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "apiVersion:authUser:datasourceLuid", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 793);
        ajc$tjp_33 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDatasourceConnections", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "apiVersion:authUser:datasourceLuid", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 809);
        ajc$tjp_34 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDatasourceRevisions", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.PagingParams",
                "apiVersion:authUser:datasourceLuid:pagingParams", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 832);
        // The sort clauses are recorded as the raw "java.util.List". Generic element types are
        // erased at run time, so no element type appears in the signature string. The six names
        // line up with the six types, ending in fieldsList.
        ajc$tjp_35 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDatasources", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.PagingParams:com.elverel.api.rest.util.RestApiFilterQuery:java.util.List:com.elverel.api.rest.util.RestApiFieldsList",
                "apiVersion:authUser:pagingParams:filterQuery:sortClauses:fieldsList", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 855);
        // languageCode comes second, ahead of authUser. getViewData below does the same, while
        // addWorkbookToSchedule puts its LanguageCode last.
        ajc$tjp_36 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getJob", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.core.localization.LanguageCode:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "apiVersion:languageCode:authUser:jobLuid", "", "com.elverel.api.rest.IRestApiResponse"), 879);
        // This is the one entry where siteLuid comes before the job LUID rather than after the
        // request body or response.
        ajc$tjp_37 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "cancelJob", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "apiVersion:authUser:siteLuid:jobLuid", "", "com.elverel.api.rest.IRestApiResponse"), 901);
        // It has seven parameters, with siteLuid inserted before the paging, filter, sort and
        // fields group used by getDatasources and getProjects. There is no declared exception
        // here, while those two declare java.lang.Exception.
        ajc$tjp_38 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getBackgroundJobs", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.PagingParams:com.elverel.api.rest.util.RestApiFilterQuery:java.util.List:com.elverel.api.rest.util.RestApiFieldsList",
                "apiVersion:authUser:siteLuid:pagingParams:filterQuery:sortClauses:fieldsList", "",
                "com.elverel.api.rest.IRestApiResponse"), 928);
        ajc$tjp_39 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getProjects", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.PagingParams:com.elverel.api.rest.util.RestApiFilterQuery:java.util.List:com.elverel.api.rest.util.RestApiFieldsList",
                "apiVersion:authUser:pagingParams:filterQuery:sortClauses:fieldsList", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 955);
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addTagsToMetric", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:metricLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 221);
        // Two parameters only, with no LUID or request body. The exceptions string is empty.
        ajc$tjp_40 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getExtractRefreshTasks", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser",
                "apiVersion:authUser", "", "com.elverel.api.rest.IRestApiResponse"), 975);
        ajc$tjp_41 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDataAccelerationTasks", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser",
                "apiVersion:authUser", "", "com.elverel.api.rest.IRestApiResponse"), 990);
        ajc$tjp_42 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getExtractRefreshTask", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "apiVersion:authUser:taskLuid", "", "com.elverel.api.rest.IRestApiResponse"), 1011);
        ajc$tjp_43 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateExtractRefresh", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:taskLuid:tsRequest", "", "com.elverel.api.rest.IRestApiResponse"), 1033);
        ajc$tjp_44 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteExtractRefresh", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "apiVersion:authUser:taskLuid", "", "void"), 1054);
        ajc$tjp_45 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateTaskState", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:taskLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1072);
        ajc$tjp_46 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateDatasource", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:datasourceLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1093);
        ajc$tjp_47 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "refreshDatasource", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest:javax.servlet.http.HttpServletResponse:java.lang.String",
                "apiVersion:authUser:datasourceLuid:tsRequest:response:siteLuid", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1122);
        // This is the first of two updateDatasourceConnection overloads. The names are the same,
        // so the parameter type lists are what tell the two descriptors apart. This one has four
        // parameters and no connectionLuid.
        ajc$tjp_48 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateDatasourceConnection",
                "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:datasourceLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1144);
        // This is the second updateDatasourceConnection overload, with connectionLuid inserted
        // before tsRequest, making five parameters. If the two type lists became identical, the
        // descriptors could no longer be told apart.
        ajc$tjp_49 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateDatasourceConnection",
                "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:datasourceLuid:connectionLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1162);
        ajc$tjp_5 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addTagsToFlow", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:flowLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 241);
        // encrypt is the boxed java.lang.Boolean. A null value is therefore possible at the
        // method. The signature string has to name the boxed type, not "boolean".
        ajc$tjp_50 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createDatasourceExtract", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.Boolean",
                "apiVersion:authUser:datasourceLuid:encrypt", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1184);
        // Like createDatasourceExtract, but with a trailing tsRequest. The boxed encrypt parameter
        // stays in fourth position.
        ajc$tjp_51 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createWorkbookExtract", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.Boolean:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:workbookLuid:encrypt:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1206);
        ajc$tjp_52 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateWorkbook", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:workbookLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1228);
        ajc$tjp_53 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "refreshWorkbook", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest:javax.servlet.http.HttpServletResponse:java.lang.String",
                "apiVersion:authUser:workbookLuid:tsRequest:response:siteLuid", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1258);
        ajc$tjp_54 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateWorkbookConnection", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:workbookLuid:connectionLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1281);
        ajc$tjp_55 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getWorkbook", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "apiVersion:authUser:workbookLuid", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1297);
        ajc$tjp_56 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getWorkbookConnections", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "apiVersion:authUser:workbookLuid", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1313);
        // ownedBy and userLuid are both String and are distinguished only by position. Swapping
        // them in the names list would silently mislabel both.
        ajc$tjp_57 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getWorkbooksForUser", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.PagingParams:java.lang.String:java.lang.String",
                "apiVersion:authUser:pagingParams:ownedBy:userLuid", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1330);
        // This is the only list-style endpoint whose signature ends with the HttpServletRequest.
        // It has seven types and seven names.
        ajc$tjp_58 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getWorkbooks", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.PagingParams:com.elverel.api.rest.util.RestApiFilterQuery:java.util.List:com.elverel.api.rest.util.RestApiFieldsList:javax.servlet.http.HttpServletRequest",
                "apiVersion:authUser:pagingParams:filterQuery:sortClauses:fieldsList:request", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1354);
        // There is no IAuthenticatedUser parameter here. signIn and doSwagger are the only
        // recorded endpoints without one.
        ajc$tjp_59 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "signIn", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.api.rest.viewmodels.TsRequest:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse",
                "apiVersion:tsRequest:request:response", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1373);
        ajc$tjp_6 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addTagsToDatabase", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:databaseLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 263);
        // It takes both the request and the response and returns void. The exceptions list
        // declares java.lang.Exception.
        ajc$tjp_60 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "signOut", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse",
                "apiVersion:authUser:request:response", "java.lang.Exception", "void"), 1405);
        ajc$tjp_61 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "switchSite", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:com.elverel.api.rest.viewmodels.TsRequest:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse",
                "apiVersion:authUser:tsRequest:request:response", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1427);
        // publishSamples is a String in fourth position, between projectLuid and tsRequest. In
        // createProject the same name sits after authUser, also as a String.
        ajc$tjp_62 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateProject", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse",
                "apiVersion:authUser:projectLuid:publishSamples:tsRequest:request:response", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1453);
        // includeUsageStatistics is recorded as String here. getView below records the same name
        // as java.lang.Boolean, so each entry must follow its own method's declared type.
        ajc$tjp_63 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getWorkbookViews", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "apiVersion:authUser:workbookLuid:includeUsageStatistics", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1471);
        // Two String LUIDs in a row, workbookLuid then viewLuid, followed by the response the
        // image is written to. The return type is "void".
        ajc$tjp_64 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getViewPreviewImage", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:javax.servlet.http.HttpServletResponse",
                "apiVersion:authUser:workbookLuid:viewLuid:response", "java.lang.Exception", "void"), 1489);
        // Seven parameters, with RestApiDataExportProperties between authUser and the two String
        // LUIDs. viewLuid precedes siteLuid.
        ajc$tjp_65 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getViewData", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.core.localization.LanguageCode:com.elverel.domain.user.IAuthenticatedUser:com.elverel.api.rest.util.RestApiDataExportProperties:java.lang.String:java.lang.String:javax.servlet.http.HttpServletResponse",
                "apiVersion:languageCode:authUser:exportProperties:viewLuid:siteLuid:response", "java.lang.Exception",
                "void"), 1511);
        ajc$tjp_66 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getViews", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.PagingParams:java.lang.String:com.elverel.api.rest.util.RestApiFilterQuery:java.util.List:com.elverel.api.rest.util.RestApiFieldsList",
                "apiVersion:authUser:pagingParams:includeUsageStatistics:filterQuery:sortClauses:fieldsList",
                "java.lang.Exception", "com.elverel.api.rest.IRestApiResponse"), 1538);
        // includeUsageStatistics is the boxed java.lang.Boolean here, unlike the String used by
        // getWorkbookViews and getViews.
        ajc$tjp_67 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getView", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.Boolean:com.elverel.api.rest.util.RestApiFieldsList",
                "apiVersion:authUser:viewLuid:includeUsageStatistics:fieldsList", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1560);
        ajc$tjp_68 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getWorkbookPreviewImage", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletResponse",
                "apiVersion:authUser:workbookLuid:response", "java.lang.Exception", "void"), 1578);
        ajc$tjp_69 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getServerInfo", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser",
                "apiVersion:authUser", "", "com.elverel.api.rest.IRestApiResponse"), 1603);
        ajc$tjp_7 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addTagsToTable", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:tableLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 285);
        // Method names that are long enough to wrap are split across lines only for layout. The
        // name string itself is a single literal with no separator characters.
        ajc$tjp_70 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "scheduleExtractConsistencyCheck",
                "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser",
                "apiVersion:authUser", "", "com.elverel.api.rest.IRestApiResponse"), 1624);
        ajc$tjp_71 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteExtractForDatasource",
                "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "apiVersion:authUser:datasourceLuid", "", "void"), 1645);
        ajc$tjp_72 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteExtractsForWorkbook",
                "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:workbookLuid:tsRequest", "", "void"), 1666);
        // Void return with an empty exceptions list, matching deleteExtractRefresh's shape of
        // three parameters ending in taskLuid.
        ajc$tjp_73 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteDataAccelerationTask",
                "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "apiVersion:authUser:taskLuid", "", "void"), 1714);
        // Three parameters, with siteLuid as the String. It declares java.lang.Exception and
        // returns a response object.
        ajc$tjp_74 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "dataAccelerationReport", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "apiVersion:authUser:siteLuid", "java.lang.Exception", "com.elverel.api.rest.IRestApiResponse"),
                1728);
        ajc$tjp_75 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getPersonalSpace", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser",
                "apiVersion:authUser", "java.lang.Exception", "com.elverel.api.rest.IRestApiResponse"), 1745);
        ajc$tjp_76 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteAllServerAdminAccessTokens",
                "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser",
                "apiVersion:authUser", "java.lang.Exception", "void"), 1760);
        // The addTagsTo entries all share the four-parameter shape: version, user, a target LUID
        // as String, and tsRequest. Only the method name and the third parameter's name change.
        ajc$tjp_8 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addTagsToColumn", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:columnLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 307);
        // Recorded line 323 falls between addTagsToColumn at 307 and addWorkbookToSchedule at 343,
        // which matches index 9 sitting between 8 and 10.
        ajc$tjp_9 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "batchCreateTags", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:tsRequest", "java.lang.Exception", "com.elverel.api.rest.IRestApiResponse"),
                323);
    }

    /**
     * Rethrows any throwable without the compiler requiring it to be declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // T is inferred at each call site, normally as RuntimeException. Erasure means the cast is
        // unchecked and performs no check at run time, so the original throwable, including a
        // checked exception, propagates unchanged and unwrapped. The method never returns
        // normally. The RuntimeException return type only lets callers write "throw rethrow$(t)",
        // so the compiler treats the branch as ending. Passing null makes the throw raise
        // NullPointerException instead.
        throw (T) thrown;
    }
}
