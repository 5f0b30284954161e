package com.elverel.domain.publishing.datasource;

import com.elverel.domain.publishing.datasource.operation.IPublishDataSourceAction;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Service;

/**
 * Spring registers this class as a service bean. Its static fields hold AspectJ join point
 * descriptors, one for each woven call site or method execution, and rethrow$ lets a checked
 * exception pass through code that does not declare it.
 */
@Service
public class PublishDataSourceAction implements IPublishDataSourceAction {
    /**
     * Each descriptor field stays null until ajc$preClinit assigns it, so advice that reads one
     * must run after that method. The numeric suffix is the only key. The fields are listed in
     * string order (0, 1, 10, 11, ...), not numeric order, so look them up by full name rather
     * than by position.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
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
    private static JoinPoint.StaticPart ajc$tjp_2;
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
    private static JoinPoint.StaticPart ajc$tjp_3;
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
    private static JoinPoint.StaticPart ajc$tjp_4;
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
    private static JoinPoint.StaticPart ajc$tjp_5;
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
    private static JoinPoint.StaticPart ajc$tjp_6;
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
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_70;
    private static JoinPoint.StaticPart ajc$tjp_71;
    private static JoinPoint.StaticPart ajc$tjp_72;
    private static JoinPoint.StaticPart ajc$tjp_73;
    private static JoinPoint.StaticPart ajc$tjp_74;
    private static JoinPoint.StaticPart ajc$tjp_75;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;

    // Builds the static join point descriptors used by the woven advice.
    private static void ajc$preClinit() {
        // Every descriptor made by this factory carries this file name and class. The source
        // location that advice sees is therefore this file name plus the line argument passed to
        // each makeSJP call.
        Factory factory = new Factory("PublishDataSourceAction.java", PublishDataSourceAction.class);
        // Each descriptor pairs a join point kind with a method signature and a line number.
        // makeMethodSig takes these in order: modifiers as a hex string of
        // java.lang.reflect.Modifier bits, the declaring type, colon-separated parameter types,
        // colon-separated parameter names, colon-separated thrown types, and the return type. An
        // empty string means none. Here "1" is public, and 248 is the line of this call. tjp_0 and
        // tjp_1 share a signature but differ in line, because each call site gets its own
        // descriptor. Merging them would make advice report the wrong location.
        ajc$tjp_0 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getLanguageCode", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "java.lang.String"), 248);
        ajc$tjp_1 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getLanguageCode", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "java.lang.String"), 252);
        ajc$tjp_10 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setErrorCode", "com.elverel.domain.content.publishing.Metrics", "java.lang.String", "errorCode", "", "void"), 277);
        // "401" is 0x400 | 0x1, abstract and public, as an interface method has. The parameter
        // names of these interface signatures appear as arg0, arg1 rather than as declared names.
        ajc$tjp_11 = factory.makeSJP("method-call", factory.makeMethodSig("401", "annotate", "com.vallalor.publishing.metrics.contracts.IMetric", "java.lang.String:java.lang.Object", "arg0:arg1", "", "com.vallalor.publishing.metrics.contracts.IMetric"), 278);
        // "method-execution" marks entry into a method of this class, while "method-call" marks a
        // call made from inside it. Signatures of this class's own methods use
        // PublishDataSourceAction.class.getName(), so they follow a class rename. The other
        // declaring types are string literals and must be edited by hand if those types move.
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "publishDatasourceMonitorErrorCode", PublishDataSourceAction.class.getName(), "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext", "metric:context", "java.lang.Exception", "int"), 270);
        ajc$tjp_13 = factory.makeSJP("method-call", factory.makeMethodSig("2", "setupPostProcessingTasks", PublishDataSourceAction.class.getName(), "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "context", "", "void"), 307);
        ajc$tjp_14 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getInput", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.lang.Object"), 309);
        ajc$tjp_15 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getAuthenticatedUser", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.lang.Object"), 310);
        // "1041" is 0x1000 | 0x40 | 0x1, which is synthetic, bridge and public. A bridge method
        // returns the erased type, which is why the return type here is java.lang.Object and not a
        // language code type.
        ajc$tjp_16 = factory.makeSJP("method-call", factory.makeMethodSig("1041", "getLanguageCode", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.lang.Object"), 311);
        ajc$tjp_17 = factory.makeSJP("method-call", factory.makeMethodSig("1041", "getLanguageCode", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.lang.Object"), 319);
        // Parameter types and parameter names are split on ":" and paired by position, so both
        // lists need the same count. Here there are two types, paired with datasourceParams and
        // language.
        ajc$tjp_18 = factory.makeSJP("method-call", factory.makeMethodSig("2", "verifyDatasourceParameters", PublishDataSourceAction.class.getName(), "com.elverel.domain.publishing.datasource.PublishDatasourceParams:com.elverel.core.localization.LanguageCode", "datasourceParams:language", "", "void"), 319);
        ajc$tjp_19 = factory.makeSJP("method-call", factory.makeMethodSig("1", "verifyUserIsLicensedToPublish", "com.elverel.domain.publishing.shared.PublishingHelperService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.core.localization.LanguageCode", "user:language", "", "void"), 321);
        ajc$tjp_2 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDatasourceName", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "java.lang.String"), 253);
        ajc$tjp_20 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getSiteId", "com.elverel.domain.user.IAuthenticatedUser", "", "", "", "int"), 326);
        ajc$tjp_21 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getProjectId", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "java.lang.Integer"), 327);
        ajc$tjp_22 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getProject", "com.elverel.domain.publishing.shared.PublishingHelperService", "java.lang.Integer:java.lang.Integer:java.lang.String:com.elverel.core.localization.LanguageCode", "siteId:projectId:topLevelProjectName:language", "", "com.elverel.domain.content.projects.IProject"), 325);
        ajc$tjp_23 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setProject", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "com.elverel.domain.content.projects.IProject", "project", "", "com.elverel.domain.publishing.datasource.PublishDataSourceContext"), 331);
        ajc$tjp_24 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getId", "com.elverel.domain.content.projects.IProject", "", "", "", "int"), 334);
        ajc$tjp_25 = factory.makeSJP("method-call", factory.makeMethodSig("1", "verifyProjectPublishPermissions", "com.elverel.domain.publishing.shared.PublishingHelperService", "int:com.elverel.domain.user.IAuthenticatedUser:com.elverel.core.localization.LanguageCode", "projectId:authUser:language", "", "void"), 333);
        ajc$tjp_26 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getExistingDatasource", PublishDataSourceAction.class.getName(), "com.elverel.domain.publishing.datasource.PublishDatasourceParams:com.elverel.domain.user.IAuthenticatedUser:com.elverel.core.localization.LanguageCode:com.elverel.domain.content.projects.IProject", "datasourceParams:user:language:project", "", "java.util.Optional"), 338);
        ajc$tjp_27 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setExistingDataSource", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "java.util.Optional", "existingDataSource", "", "com.elverel.domain.publishing.datasource.PublishDataSourceContext"), 340);
        ajc$tjp_28 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getMetrics", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "com.elverel.domain.content.publishing.Metrics"), 343);
        ajc$tjp_29 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getExistingDataSource", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.util.Optional"), 344);
        // This execution descriptor and the call descriptor tjp_0 both use line 248. The line
        // alone does not tell them apart; the kind string does.
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "publishDatasource", PublishDataSourceAction.class.getName(), "com.elverel.domain.publishing.datasource.PublishDatasourceParams:com.elverel.domain.user.IAuthenticatedUser:com.vallalor.publishing.metrics.contracts.IMetric", "datasourceParams:user:metric", "java.lang.Exception", "int"), 248);
        ajc$tjp_30 = factory.makeSJP("method-call", factory.makeMethodSig("1041", "getLanguageCode", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.lang.Object"), 344);
        // "9" is 0x8 | 0x1, public static. The thrown-types field names PublishingException, so
        // advice sees it as a declared exception of verifyNoActiveExtractCreationJob.
        ajc$tjp_31 = factory.makeSJP("method-call", factory.makeMethodSig("9", "verifyNoActiveExtractCreationJob", "com.elverel.domain.publishing.extracts.validation.ConcurrentExtractTaskChecker", "com.elverel.domain.content.publishing.Metrics:java.util.Optional:com.elverel.core.localization.LanguageCode:com.elverel.domain.content.publishing.PublishingExceptionFactory", "metrics:existingContent:languageCode:publishingExceptionFactory", "com.elverel.domain.exception.PublishingException", "void"), 343);
        ajc$tjp_32 = factory.makeSJP("method-call", factory.makeMethodSig("2", "processAndVerifyDataSource", PublishDataSourceAction.class.getName(), "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext", "metric:context", "java.lang.Exception", "void"), 346);
        ajc$tjp_33 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "validateImpl", PublishDataSourceAction.class.getName(), "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext", "metric:context", "java.lang.Exception", "void"), 307);
        ajc$tjp_34 = factory.makeSJP("method-call", factory.makeMethodSig("2", "hasEmbeddedExtract", PublishDataSourceAction.class.getName(), "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext", "metric:context", "java.lang.Exception", "boolean"), 397);
        // "4" is protected. tjp_35 is the call at line 398 and tjp_44 is the execution at line 648
        // of the same method. The lines differ because one points at the caller and the other at
        // the method itself.
        ajc$tjp_35 = factory.makeSJP("method-call", factory.makeMethodSig("4", "processEmbeddedExtract", PublishDataSourceAction.class.getName(), "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext:com.elverel.domain.content.util.ICleanupOnFailureHelper", "metric:context:cleanupHelper", "", "void"), 398);
        ajc$tjp_36 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getInput", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.lang.Object"), 403);
        ajc$tjp_37 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDatasourceName", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "java.lang.String"), 403);
        ajc$tjp_38 = factory.makeSJP("method-call", factory.makeMethodSig("2", "cleanup", PublishDataSourceAction.class.getName(), "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "context", "", "void"), 405);
        ajc$tjp_39 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setOperationSucceeded", "com.elverel.domain.content.util.CleanupOnFailureHelper", "", "", "", "void"), 409);
        ajc$tjp_4 = factory.makeSJP("method-call", factory.makeMethodSig("1", "validate", PublishDataSourceAction.class.getName(), "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext", "metric:context", "java.lang.Exception", "void"), 270);
        // tjp_40 and tjp_41 both describe close on CleanupOnFailureHelper, at lines 410 and 395.
        // These are two separate call sites, so each needs its own descriptor.
        ajc$tjp_40 = factory.makeSJP("method-call", factory.makeMethodSig("1", "close", "com.elverel.domain.content.util.CleanupOnFailureHelper", "", "", "", "void"), 410);
        ajc$tjp_41 = factory.makeSJP("method-call", factory.makeMethodSig("1", "close", "com.elverel.domain.content.util.CleanupOnFailureHelper", "", "", "", "void"), 395);
        ajc$tjp_42 = factory.makeSJP("method-call", factory.makeMethodSig("1", "sendEvent", "com.elverel.domain.publishing.datasource.activities.DataSourceSuccessfullyPublishedEventEmitter", "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext:com.elverel.domain.content.datasources.IDatasource", "metric:context:datasource", "", "void"), 412);
        ajc$tjp_43 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "executeImpl", PublishDataSourceAction.class.getName(), "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext", "metric:context", "java.lang.Exception", "com.elverel.domain.content.datasources.IDatasource"), 391);
        ajc$tjp_44 = factory.makeSJP("method-execution", factory.makeMethodSig("4", "processEmbeddedExtract", PublishDataSourceAction.class.getName(), "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext:com.elverel.domain.content.util.ICleanupOnFailureHelper", "metric:context:cleanupHelper", "", "void"), 648);
        ajc$tjp_45 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getInput", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.lang.Object"), 693);
        ajc$tjp_46 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getAuthenticatedUser", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.lang.Object"), 694);
        ajc$tjp_47 = factory.makeSJP("method-call", factory.makeMethodSig("1041", "getLanguageCode", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.lang.Object"), 695);
        ajc$tjp_48 = factory.makeSJP("method-call", factory.makeMethodSig("401", "deferConstraints", "com.elverel.core.basedao.IPersistenceContextDao", "", "", "", "void"), 702);
        ajc$tjp_49 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getProject", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.util.Optional"), 704);
        ajc$tjp_5 = factory.makeSJP("method-call", factory.makeMethodSig("1", "execute", PublishDataSourceAction.class.getName(), "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext", "metric:context", "java.lang.Exception", "com.elverel.domain.content.datasources.IDatasource"), 271);
        ajc$tjp_50 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getSiteId", "com.elverel.domain.user.IAuthenticatedUser", "", "", "", "int"), 710);
        ajc$tjp_51 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getName", "com.elverel.domain.content.projects.IProject", "", "", "", "java.lang.String"), 711);
        ajc$tjp_52 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDatasourceName", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "java.lang.String"), 712);
        ajc$tjp_53 = factory.makeSJP("method-call", factory.makeMethodSig("401", "lockOnDatasourceWithoutBlocking", "com.elverel.core.lock.ILockService", "int:java.lang.String:java.lang.String", "arg0:arg1:arg2", "", "void"), 709);
        ajc$tjp_54 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getMetrics", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "com.elverel.domain.content.publishing.Metrics"), 715);
        // "81" is 0x80 | 0x1. On a method, 0x80 marks varargs, and the last parameter type
        // "[Ljava.lang.Object;" is the JVM name for Object[], the array that holds the variable
        // arguments.
        ajc$tjp_55 = factory.makeSJP("method-call", factory.makeMethodSig("81", "buildPublishingException", "com.elverel.domain.content.publishing.PublishingExceptionFactory", "com.elverel.domain.content.publishing.PublishingErrorCode:com.elverel.domain.content.publishing.Metrics:com.elverel.core.localization.LanguageCode:[Ljava.lang.Object;", "code:metrics:language:args", "", "com.elverel.domain.exception.PublishingException"), 714);
        ajc$tjp_56 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getId", "com.elverel.domain.content.projects.IProject", "", "", "", "int"), 720);
        ajc$tjp_57 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDatasourceName", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "java.lang.String"), 721);
        ajc$tjp_58 = factory.makeSJP("method-call", factory.makeMethodSig("401", "findDetachedDatasourceByProjectIdAndName", "com.elverel.domain.content.datasources.dao.IDatasourceDao", "int:java.lang.String", "arg0:arg1", "", "com.elverel.domain.content.datasources.entity.Datasource"), 719);
        ajc$tjp_59 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getId", "com.elverel.domain.content.projects.IProject", "", "", "", "int"), 729);
        ajc$tjp_6 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getId", "com.elverel.domain.content.datasources.IDatasource", "", "", "", "int"), 271);
        ajc$tjp_60 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDatasourceName", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "java.lang.String"), 729);
        ajc$tjp_61 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getDatasourceByProjectIdAndName", "com.elverel.domain.content.datasources.IDatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "arg0:arg1:arg2", "", "com.elverel.domain.content.datasources.IDatasource"), 728);
        ajc$tjp_62 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDatasourceName", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "java.lang.String"), 731);
        ajc$tjp_63 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getAuthenticatedUser", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.lang.Object"), 734);
        ajc$tjp_64 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getProject", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.util.Optional"), 735);
        ajc$tjp_65 = factory.makeSJP("method-call", factory.makeMethodSig("1", "checksForDatasource", "com.elverel.domain.publishing.shared.ExistingContentConsistencyChecks", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.publishing.shared.IPublishingValidationExistingContext:java.util.Optional:com.elverel.domain.content.projects.IProject", "authenticatedUser:context:datasource:project", "", "void"), 734);
        ajc$tjp_66 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getMetrics", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "com.elverel.domain.content.publishing.Metrics"), 738);
        ajc$tjp_67 = factory.makeSJP("method-call", factory.makeMethodSig("1041", "getLanguageCode", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.lang.Object"), 739);
        ajc$tjp_68 = factory.makeSJP("method-call", factory.makeMethodSig("9", "verifyNoActiveExtractCreationJob", "com.elverel.domain.publishing.extracts.validation.ConcurrentExtractTaskChecker", "com.elverel.domain.content.publishing.Metrics:java.util.Optional:com.elverel.core.localization.LanguageCode:com.elverel.domain.content.publishing.PublishingExceptionFactory", "metrics:existingContent:languageCode:publishingExceptionFactory", "com.elverel.domain.exception.PublishingException", "void"), 738);
        ajc$tjp_69 = factory.makeSJP("method-call", factory.makeMethodSig("401", "persist", "com.elverel.domain.content.datasources.dao.IDatasourceDao", "java.io.Serializable", "arg0", "", "void"), 752);
        ajc$tjp_7 = factory.makeSJP("method-call", factory.makeMethodSig("1", "apply", "com.elverel.domain.publishing.service.operation_builder.metric.PublishingExceptionErrorCodeExtractor", "java.lang.Exception", "providedException", "", "java.util.Optional"), 274);
        ajc$tjp_70 = factory.makeSJP("method-call", factory.makeMethodSig("401", "flush", "com.elverel.core.basedao.IPersistenceContextDao", "", "", "", "void"), 755);
        ajc$tjp_71 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getProject", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.util.Optional"), 757);
        ajc$tjp_72 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getId", "com.elverel.domain.content.projects.IProject", "", "", "", "int"), 757);
        ajc$tjp_73 = factory.makeSJP("method-call", factory.makeMethodSig("9", "fromProject", "com.elverel.domain.content.projects.ContainerParams", "int", "projectId", "", "com.elverel.domain.content.projects.ContainerParams"), 757);
        ajc$tjp_74 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getId", "com.elverel.domain.content.datasources.entity.Datasource", "", "", "", "java.lang.Integer"), 758);
        ajc$tjp_75 = factory.makeSJP("method-call", factory.makeMethodSig("1041", "getCode", "com.elverel.core.localization.LanguageCode", "", "", "", "java.lang.String"), 759);
        ajc$tjp_76 = factory.makeSJP("method-call", factory.makeMethodSig("401", "addContentToContainer", "com.elverel.domain.content.projects.ILocationService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.projects.IContainerParams:com.elverel.domain.content.ContentParams:boolean:java.lang.String", "arg0:arg1:arg2:arg3:arg4", "com.elverel.domain.exceptions.InvalidParameterException:com.elverel.domain.exception.StorageQuotaException:com.elverel.domain.containerservice.exception.quota.ContainerStorageQuotaLimitExceededException", "void"), 759);
        ajc$tjp_77 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getParentType", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "com.elverel.domain.content.datasources.IDatasource$ParentType"), 761);
        ajc$tjp_78 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getParentType", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "com.elverel.domain.content.datasources.IDatasource$ParentType"), 762);
        // "11" is 0x10 | 0x1, public final. ParentType is written with "$" because that is the
        // binary name of a nested type, and a dotted name would not match it.
        ajc$tjp_79 = factory.makeSJP("method-call", factory.makeMethodSig("11", "equals", "com.elverel.domain.content.datasources.IDatasource$ParentType", "java.lang.Object", "other", "", "boolean"), 762);
        ajc$tjp_8 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getInput", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.lang.Object"), 277);
        ajc$tjp_80 = factory.makeSJP("method-call", factory.makeMethodSig("2", "setExplicitPermissionsInDatasourceParams", PublishDataSourceAction.class.getName(), "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.publishing.datasource.PublishDatasourceParams", "user:datasourceParams", "", "void"), 763);
        ajc$tjp_81 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getUserId", "com.elverel.domain.user.IAuthenticatedUser", "", "", "", "int"), 769);
        ajc$tjp_82 = factory.makeSJP("method-call", factory.makeMethodSig("401", "auditPublishDatasource", "com.elverel.model.auditing.IAuditService", "java.lang.Integer:com.elverel.domain.content.datasources.IDatasource", "arg0:arg1", "", "void"), 769);
        ajc$tjp_83 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getId", "com.elverel.domain.content.datasources.entity.Datasource", "", "", "", "java.lang.Integer"), 771);
        ajc$tjp_84 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "updateDatabaseForPublishDatasource", PublishDataSourceAction.class.getName(), "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext", "metric:context", "java.lang.Exception", "com.elverel.domain.content.datasources.IDatasource"), 693);
        ajc$tjp_9 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getMetrics", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "com.elverel.domain.content.publishing.Metrics"), 277);
    }

    // Rethrows any throwable without wrapping, bypassing checked-exception rules.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast is unchecked, and T erases to Throwable, so no cast check runs at runtime and a
        // checked exception escapes without being declared. The RuntimeException return type lets
        // callers write "throw rethrow$(e)" so the compiler sees a throw. The method never returns
        // normally.
        throw (T) thrown;
    }
}
