package com.elverel.domain.content.datasources;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.user.IAuthenticatedUser;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Component;

/**
 * Registered under the bean name "VizPortalDatasourceService" rather than a name derived from the
 * class, so any lookup or qualifier by name must use this exact string. The type argument binds
 * the service to the Datasource entity class, while most public methods described below return the
 * IDatasource interface.
 */
@Component("VizPortalDatasourceService")
@UseDelayedInstantiationProxy(justification = "circular dependencies, what else")
public class DatasourceService
extends PublishedResourceService<com.elverel.domain.content.datasources.entity.Datasource>
implements IDatasourceService, IContentPermissionProvider, IContentProvider {

    /**
     * Each field holds one AspectJ JoinPoint.StaticPart, the fixed part of a join point: its kind,
     * signature and source location. They are static, so each descriptor is built once for the
     * class and shared by every invocation rather than rebuilt per call. Being non-final statics,
     * they stay null until ajc$preClinit assigns them. The numeric suffix is only an index,
     * unrelated to any method name, so match a field to its method through the signature it is
     * given below.
     */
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

    // Builds the static join-point descriptors used by the woven advice.
    private static void ajc$preClinit() {
        // The file name and class given to this factory are what every descriptor it builds
        // reports as its source file and declaring type. If they drift from the real class,
        // reported locations point to the wrong place.
        final Factory factory = new Factory("DatasourceService.java", DatasourceService.class);
        // The assignments run in the string order of the field names, not numeric order: tjp_10
        // comes right after tjp_1, and tjp_2 comes much later. Each is an independent store, so
        // the order has no effect. The makeMethodSig arguments are, in order: modifier bits ("1"
        // public, "2" private, "0" package access), method name, declaring type, colon-separated
        // parameter types, colon-separated parameter names, declared exceptions and return type.
        // Types and names pair by position. For getDatasource(user, id), "…IAuthenticatedUser:int"
        // lines up with "user:id", so both lists must keep the real method's count and order. The
        // trailing int is the position this join point reports through its source location.
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:id", "", "com.elverel.domain.content.datasources.IDatasource"), 361);
        // This is a separate descriptor from the one for getDatasourceByLuid (tjp_2), even though
        // both take (user, luid) and return IDatasource. They are distinct methods and each needs
        // its own signature.
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getConnectableDatasourceByLuid", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "user:luid", "", "com.elverel.domain.content.datasources.IDatasource"), 367);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPublishedDatasourcesByWorkbookId", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "java.util.List"), 578);
        ajc$tjp_100 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDatasourceName", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "user:datasourceId:newName", "", "void"), 2651);
        ajc$tjp_101 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPublishedExtracts", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "java.util.List"), 2735);
        ajc$tjp_102 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityByRepositoryUrl", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.String:int", "datasourceUrl:siteId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2762);
        ajc$tjp_103 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getEntityAndAssociatedExtracts", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.String:int", "datasourceUrl:siteId", "", "org.apache.commons.lang3.tuple.Pair"), 2762);
        ajc$tjp_104 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDataConnectionsForDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "java.util.List"), 2778);
        ajc$tjp_105 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityById", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2798);
        ajc$tjp_106 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateDatasourceWithExtractParams", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:com.elverel.domain.content.extracts.ExtractParams", "user:datasourceId:extractParams", "", "void"), 2794);
        ajc$tjp_107 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getByIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int", "id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2839);
        ajc$tjp_108 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDataConnectionsForDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "java.util.List"), 2863);
        ajc$tjp_109 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2870);
        // This and the next getPublishedDatasources descriptor (tjp_12) differ only in their
        // parameter lists: (user, pagingParams) versus (user, siteId, pagingParams). The type
        // string is the only thing telling the overloads apart, so a parameter change to either
        // method belongs in the matching string.
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPublishedDatasources", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.PagingParams", "user:pagingParams", "", "java.util.List"), 603);
        ajc$tjp_110 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDataConnectionsForDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "java.util.List"), 2886);
        ajc$tjp_111 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExtractEncryptionStats", "com.elverel.domain.content.datasources.DatasourceService", "int", "siteId", "", "java.util.Map"), 2914);
        ajc$tjp_112 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExtractEncryptionState", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "com.elverel.domain.content.extracts.ExtractEncryptionState"), 2920);
        ajc$tjp_113 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setPendingExtractEncryptionStateForEnforcedEncryption", "com.elverel.domain.content.datasources.DatasourceService", "int", "siteId", "", "int"), 2934);
        ajc$tjp_114 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setPendingExtractEncryptionStateForDisabledEncryption", "com.elverel.domain.content.datasources.DatasourceService", "int", "siteId", "", "int"), 2951);
        ajc$tjp_115 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setPendingRekeyEncryptionStateForEncryptedDsExtracts", "com.elverel.domain.content.datasources.DatasourceService", "int", "siteId", "", "java.util.List"), 2966);
        ajc$tjp_116 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "unsetPendingExtractEncryptionStateOnSite", "com.elverel.domain.content.datasources.DatasourceService", "int:com.elverel.domain.content.extracts.ExtractEncryptionState", "siteId:state", "", "int"), 2983);
        ajc$tjp_117 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "unsetPendingExtractEncryptionStateForDatasource", "com.elverel.domain.content.datasources.DatasourceService", "int:com.elverel.domain.content.extracts.ExtractEncryptionState", "datasourceId:state", "", "boolean"), 2999);
        ajc$tjp_118 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findSubsetOfDatasourcesWithPendingEncryptionState", "com.elverel.domain.content.datasources.DatasourceService", "int:int:java.util.List", "n:offsetId:excluding", "", "java.util.List"), 3021);
        ajc$tjp_119 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityById", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 3029);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPublishedDatasources", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.PagingParams", "user:siteId:pagingParams", "", "java.util.List"), 617);
        ajc$tjp_120 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveRepoExtractId", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer:java.lang.String:java.lang.String:java.lang.Long", "id:updatedSosId:revision:size", "", "void"), 3029);
        ajc$tjp_121 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDatasourceExtractCreationPending", "com.elverel.domain.content.datasources.DatasourceService", "java.util.Set:boolean", "datasourceIds:extractCreationPending", "", "void"), 3059);
        ajc$tjp_122 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setDatasourceExtractCreationPending", "com.elverel.domain.content.datasources.DatasourceService", "java.util.Set:boolean", "datasourceIds:extractCreationPending", "", "void"), 3079);
        ajc$tjp_123 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDatasourceExtractCreationPendingAndUpdateSolr", "com.elverel.domain.content.datasources.DatasourceService", "java.util.Set:boolean", "datasourceIds:extractCreationPending", "", "void"), 3078);
        ajc$tjp_124 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setDatasourceExtractCreationPending", "com.elverel.domain.content.datasources.DatasourceService", "java.util.Set:boolean", "datasourceIds:extractCreationPending", "", "void"), 3113);
        ajc$tjp_125 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "cancelExtractCreationJob", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "void"), 3090);
        ajc$tjp_126 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getHasExtractStats", "com.elverel.domain.content.datasources.DatasourceService", "java.util.Collection", "dsIds", "", "java.util.Map"), 3122);
        ajc$tjp_127 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getNLPPermittedDatasources", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "org.apache.commons.lang3.tuple.Pair"), 3133);
        ajc$tjp_128 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "hasNLPPermittedDatasources", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "boolean"), 3155);
        ajc$tjp_129 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDataSourcesAndAskDataAvailability", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "java.util.List"), 3177);
        ajc$tjp_13 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 644);
        ajc$tjp_130 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 3208);
        ajc$tjp_131 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 3221);
        ajc$tjp_132 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setAskDataSettings", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.content.datasources.AskDataIndexing", "authUser:datasourceId:indexing", "", "void"), 3220);
        ajc$tjp_133 = factory.makeSJP("method-call", factory.makeMethodSig("1", "moveDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:int", "user:datasourceId:projectId", "", "void"), 3261);
        ajc$tjp_134 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setDatasourceOwner", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:int", "user:datasourceId:ownerId", "", "void"), 3265);
        ajc$tjp_135 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setDatasourceCertification", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.Boolean:java.lang.String", "authUser:datasourceId:isCertified:certificationNote", "", "void"), 3269);
        ajc$tjp_136 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setDatasourceName", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "user:datasourceId:newName", "", "void"), 3273);
        ajc$tjp_137 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateDatasourceInformation", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:int:java.lang.Integer:boolean:java.lang.String:java.lang.String", "user:datasourceId:ownerId:projectId:isCertified:certificationNote:newDatasourceName", "", "void"), 3254);
        ajc$tjp_138 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDataConnectionsForDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "java.util.List"), 3296);
        ajc$tjp_139 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDataConnectionsForDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "java.util.List"), 3369);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDatasourceCertification", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.Boolean:java.lang.String", "authUser:datasourceId:isCertified:certificationNote", "", "void"), 634);
        ajc$tjp_140 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setDatasourceExtractCreationPending", "com.elverel.domain.content.datasources.DatasourceService", "java.util.Set:boolean", "datasourceIds:extractCreationPending", "", "void"), 3105);
        ajc$tjp_141 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityById", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 3061);
        ajc$tjp_142 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityById", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2428);
        ajc$tjp_143 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2305);
        // "method-call" describes one call site inside this class, not the called method as a
        // whole. A helper such as the private getDatasourceEntityByRepositoryUrl therefore has a
        // separate call descriptor per site, each with its own position (tjp_5, tjp_15, tjp_19,
        // tjp_63). It also has a single "method-execution" descriptor for its body (tjp_17).
        ajc$tjp_15 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityByRepositoryUrl", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.String:int", "datasourceUrl:siteId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 710);
        // Modifier "0" describes recordDownloadDatasource as package-private, distinct from the
        // "1" public and "2" private entries elsewhere. Changing the method's visibility leaves
        // this description stale unless it is updated too.
        ajc$tjp_16 = factory.makeSJP("method-call", factory.makeMethodSig("0", "recordDownloadDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.datasources.entity.Datasource", "user:entity", "", "void"), 739);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getDatasourceEntityByRepositoryUrl", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.String:int", "datasourceUrl:siteId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 747);
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("0", "recordDownloadDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.datasources.entity.Datasource", "user:entity", "", "void"), 762);
        ajc$tjp_19 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityByRepositoryUrl", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.String:int", "datasourceUrl:siteId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 777);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourceByLuid", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "user:luid", "", "com.elverel.domain.content.datasources.IDatasource"), 373);
        ajc$tjp_20 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 800);
        ajc$tjp_21 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getEntityAndAssociatedExtracts", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.String:int", "datasourceUrl:siteId", "", "org.apache.commons.lang3.tuple.Pair"), 854);
        // The sixth argument lists the exceptions the method is described as throwing. Here it is
        // "java.lang.Exception", while most signatures pass "" for none.
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourceFileForDataserver", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:int", "user:datasourceUrl:viewerId", "java.lang.Exception", "org.apache.commons.lang3.tuple.Pair"), 849);
        ajc$tjp_23 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityById", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 889);
        // getByIdOrFail, and getBySiteIdAndIdOrFail in the next descriptor, are private ("2").
        // getBySiteIdAndIdOrFail is the most-called helper here, with a call descriptor of its own
        // at each site (tjp_4, tjp_13, tjp_20, tjp_47 and more).
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getByIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int", "id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 889);
        ajc$tjp_25 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 897);
        ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDataConnectionsForDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "java.util.List"), 984);
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDataConnectionForDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "user:datasourceId:connectionLuid", "", "com.elverel.domain.content.dataconnections.IDataConnection"), 1014);
        ajc$tjp_28 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getDatasourceEntityById", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 1036);
        ajc$tjp_29 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "obtainLockAndUpdateDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.datasources.IDatasource", "user:datasource", "", "com.elverel.domain.content.datasources.IDatasource"), 1044);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourceIdsByLuids", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:luids", "", "java.util.List"), 379);
        ajc$tjp_30 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateWorkbookDatasourceRefreshTimestamps", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:com.elverel.domain.content.extracts.ExtractRefreshType:java.util.Date", "user:workbookId:refreshType:now", "", "void"), 1082);
        ajc$tjp_31 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourcesForIds", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:datasourceIds", "", "java.util.Collection"), 1108);
        ajc$tjp_32 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasources", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:int:int", "user:siteId:startId:maxItems", "", "java.util.List"), 1129);
        ajc$tjp_33 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getConnectableDatasources", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.PagingParams", "authUser:pagingParams", "", "com.elverel.domain.PageOfItems"), 1141);
        ajc$tjp_34 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourcesForProject", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:int:int", "user:projectId:startId:maxItems", "", "java.util.List"), 1174);
        ajc$tjp_35 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourceIdsForInternalOperation", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection:int:int", "user:projectIds:startId:maxItems", "", "java.util.List"), 1188);
        ajc$tjp_36 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDataConnectionIdsForDatasourceIndexing", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection:int:int", "user:datasourceIds:startId:maxItems", "", "java.util.Collection"), 1210);
        ajc$tjp_37 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourceIdsOwnedByUserIdsForIndexing", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection:int:int", "user:userIds:startId:maxItems", "", "java.util.List"), 1234);
        ajc$tjp_38 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourceIdsForSite", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:int:int", "user:siteId:startId:maxItems", "", "java.util.List"), 1253);
        ajc$tjp_39 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourceIdsByWorkbookIdsForIndexing", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:workbookIds", "", "java.util.Map"), 1266);
        ajc$tjp_4 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 427);
        // This is the paged overload (user, workbookIds, startId, maxItems) returning a List. The
        // overload in tjp_39 takes only (user, workbookIds) and returns a Map.
        ajc$tjp_40 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourceIdsByWorkbookIdsForIndexing", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection:int:int", "user:workbookIds:startId:maxItems", "", "java.util.List"), 1288);
        ajc$tjp_41 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPublishedDatasourceIdsForViewId", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:viewId", "", "java.util.Collection"), 1308);
        // The parameter type names java.util.Optional with no type argument. Signature types are
        // runtime classes, so every string here uses erased types such as java.util.List,
        // java.util.Map and java.util.Collection.
        ajc$tjp_42 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPublishedDatasourceCount", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Optional", "user:siteId", "", "int"), 1319);
        ajc$tjp_43 = factory.makeSJP("method-call", factory.makeMethodSig("14", "getContentVersions", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.PagingParams:java.util.function.Function", "user:contentId:pagingParams:headVersionCreator", "", "com.elverel.domain.PageOfItems"), 1337);
        ajc$tjp_44 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourceVersionFile", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.Integer:boolean:java.lang.String", "user:datasourceUrl:versionNumber:withExtract:requestUrl", "java.lang.Exception", "com.elverel.domain.FileData"), 1345);
        ajc$tjp_45 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getNumExcessRevisionsForLimit", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:limit", "", "int"), 1389);
        ajc$tjp_46 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeAllDatasourceVersionsOnSite", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser", "user", "", "void"), 1400);
        ajc$tjp_47 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 1410);
        ajc$tjp_48 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDatasourceUsingRemoteQueryAgent", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:boolean", "user:datasourceId:usingRemoteQueryAgent", "", "void"), 1408);
        // An empty parameter-type string together with an empty name string describes a method
        // that takes no parameters. Both must stay empty together so the two lists keep equal
        // length.
        ajc$tjp_49 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getNonOrphanedVersionKeys", "com.elverel.domain.content.datasources.DatasourceService", "", "", "", "java.util.List"), 1432);
        ajc$tjp_5 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityByRepositoryUrl", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.String:int", "datasourceUrl:siteId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 446);
        ajc$tjp_50 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "validateSiteDatasources", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:boolean", "user:siteId:repairInvalidResource", "", "java.lang.String"), 1440);
        ajc$tjp_51 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityById", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 1466);
        ajc$tjp_52 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "replaceDataIdWithReducedDataId", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "void"), 1466);
        ajc$tjp_53 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityById", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 1476);
        ajc$tjp_54 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "replaceReducedDataIdWithDataId", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "void"), 1476);
        ajc$tjp_55 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourceByConnectionId", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:dataConnectionId", "", "com.elverel.domain.content.datasources.IDatasource"), 1602);
        ajc$tjp_56 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findById", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "com.elverel.domain.content.datasources.IDatasource"), 1613);
        ajc$tjp_57 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityById", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 1626);
        ajc$tjp_58 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByIdAllSites", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "com.elverel.domain.content.datasources.IDatasource"), 1624);
        ajc$tjp_59 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByProjectIdAndName", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "user:projectId:datasourceName", "", "com.elverel.domain.content.datasources.IDatasource"), 1635);
        // This call descriptor is for the findByProjectIdAndName(int, String) overload that
        // returns the Datasource entity; its execution descriptor is tjp_7. The public (user,
        // projectId, datasourceName) overload returning IDatasource is tjp_59, so edits to one
        // overload must go to the right entries.
        ajc$tjp_6 = factory.makeSJP("method-call", factory.makeMethodSig("1", "findByProjectIdAndName", "com.elverel.domain.content.datasources.DatasourceService", "int:java.lang.String", "projectId:datasourceName", "", "com.elverel.domain.content.datasources.entity.Datasource"), 469);
        ajc$tjp_60 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByParentWorkbookId", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "java.util.List"), 1648);
        ajc$tjp_61 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findIdsByWorkbookIds", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:workbookIds", "", "java.util.Map"), 1657);
        ajc$tjp_62 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findDatasourcesByExtractEncryptionState", "com.elverel.domain.content.datasources.DatasourceService", "int:com.elverel.domain.content.extracts.ExtractEncryptionState", "siteId:extractEncryptionState", "", "java.util.List"), 1670);
        ajc$tjp_63 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityByRepositoryUrl", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.String:int", "datasourceUrl:siteId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 1683);
        ajc$tjp_64 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByRepositoryUrl", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.String:int", "repositoryUrl:siteId", "", "com.elverel.domain.content.datasources.IDatasource"), 1683);
        ajc$tjp_65 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getByProjectIdParentWorkbookIdAndHiddenName", "com.elverel.domain.content.datasources.DatasourceService", "int:int:java.lang.String", "projectId:parentWorkbookId:hiddenName", "", "com.elverel.domain.content.datasources.IDatasource"), 1694);
        ajc$tjp_66 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getByProjectIdParentWorkbookIdAndName", "com.elverel.domain.content.datasources.DatasourceService", "int:int:java.lang.String", "projectId:parentWorkbookId:name", "", "com.elverel.domain.content.datasources.IDatasource"), 1706);
        ajc$tjp_67 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByIds", "com.elverel.domain.content.datasources.DatasourceService", "java.util.Collection", "ids", "", "java.util.List"), 1716);
        ajc$tjp_68 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityById", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 1722);
        ajc$tjp_69 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteEmbeddedDatasources", "com.elverel.domain.content.datasources.DatasourceService", "int", "workbookId", "", "void"), 1770);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByProjectIdAndName", "com.elverel.domain.content.datasources.DatasourceService", "int:java.lang.String", "projectId:datasourceName", "", "com.elverel.domain.content.datasources.entity.Datasource"), 492);
        ajc$tjp_70 = factory.makeSJP("method-call", factory.makeMethodSig("1", "findByRepositoryUrl", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.String:int", "repositoryUrl:siteId", "", "com.elverel.domain.content.datasources.IDatasource"), 1814);
        ajc$tjp_71 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourcesForInternalOperation", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection:int:int", "user:projectIds:startId:maxItems", "", "java.util.List"), 1862);
        ajc$tjp_72 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDatasourceUpdatedAt", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Date", "user:datasourceId:date", "", "void"), 1882);
        ajc$tjp_73 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllTdsLuids", "com.elverel.domain.content.datasources.DatasourceService", "int", "siteId", "", "java.util.List"), 1892);
        ajc$tjp_74 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDatasourceByLuid", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "user:luid", "", "com.elverel.domain.content.datasources.IDatasource"), 1910);
        ajc$tjp_75 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPermissionDataByLuids", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.ContentType:java.util.List:com.elverel.domain.content.permissions.PermissionDataParams", "authUser:contentType:contentLuids:optionalParams", "", "java.util.Map"), 1921);
        ajc$tjp_76 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDatasourceIdsForInternalOperation", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection:int:int", "user:projectIds:startId:maxItems", "", "java.util.List"), 2000);
        ajc$tjp_77 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2015);
        ajc$tjp_78 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addDatasourceTags", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:datasourceId:tags", "", "void"), 2014);
        ajc$tjp_79 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2035);
        // This getDatasourcesForProject overload takes a list of capabilities. The one in tjp_34
        // takes paging bounds (startId, maxItems) instead, though both return a List.
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourcesForProject", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.util.List", "user:projectId:capabilities", "", "java.util.List"), 499);
        ajc$tjp_80 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeDatasourceTags", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:datasourceId:tagNames", "", "void"), 2034);
        ajc$tjp_81 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2059);
        ajc$tjp_82 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDatasourceDescription", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "user:datasourceId:description", "", "void"), 2051);
        ajc$tjp_83 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2088);
        ajc$tjp_84 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "void"), 2087);
        ajc$tjp_85 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getByIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int", "id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2106);
        ajc$tjp_86 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteDatasourceInternal", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "serviceProcessUser:datasourceId", "", "void"), 2106);
        ajc$tjp_87 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2253);
        ajc$tjp_88 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "moveDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:int", "user:datasourceId:projectId", "", "void"), 2237);
        ajc$tjp_89 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDatasourceOwner", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:int", "user:datasourceId:ownerId", "", "void"), 2295);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourcesForWorkbook", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "java.util.List"), 546);
        ajc$tjp_90 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "transferDatasourcesOwnership", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:int", "authenticatedUser:oldUserId:newUserId", "", "void"), 2408);
        ajc$tjp_91 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2473);
        ajc$tjp_92 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "isUserOwnerOfAnyDatasources", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "authUser:userId", "", "boolean"), 2503);
        ajc$tjp_93 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourcesInProjectsCount", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:projectIds", "", "int"), 2539);
        ajc$tjp_94 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteEmbeddedDatasources", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "serviceProcessUser:workbookId", "", "void"), 2566);
        ajc$tjp_95 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityById", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2579);
        ajc$tjp_96 = factory.makeSJP("method-call", factory.makeMethodSig("1", "findById", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "com.elverel.domain.content.datasources.IDatasource"), 2605);
        ajc$tjp_97 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getConnectableDatasourceByLuid", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "user:luid", "", "com.elverel.domain.content.datasources.IDatasource"), 2614);
        ajc$tjp_98 = factory.makeSJP("method-call", factory.makeMethodSig("1", "transferDatasourcesOwnership", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:int", "authenticatedUser:oldUserId:newUserId", "", "void"), 2619);
        ajc$tjp_99 = factory.makeSJP("method-call", factory.makeMethodSig("1", "isUserOwnerOfAnyDatasources", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "authUser:userId", "", "boolean"), 2624);
    }

    // Rethrows any throwable without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the very object passed in is thrown with its
        // own type and stack trace, never wrapped. At a call site T is inferred as
        // RuntimeException, which lets a checked exception leave a method that does not declare
        // it. The method never returns normally. The RuntimeException return type exists only so
        // callers can write "throw rethrow$(e)" and have the path count as ending for return and
        // definite-assignment checks. Passing null throws a NullPointerException from this line
        // instead.
        throw (T) thrown;
    }

    /**
     * A plain this.getNumExcessRevisions(...) call would dispatch to the most-derived override.
     * The super call here is bound to the version this class inherits through
     * PublishedResourceService. It is private, so the bridge adds nothing to the class's API.
     * Arguments and result pass through unchanged.
     */
    private int super$getNumExcessRevisions(IAuthenticatedUser p0, int p1) {
        return super.getNumExcessRevisions(p0, p1);
    }

    /**
     * Same bridge for removeAllVersionsOnSite: it always reaches the inherited implementation,
     * bypassing any override in this class.
     */
    private void super$removeAllVersionsOnSite(IAuthenticatedUser p0) {
        super.removeAllVersionsOnSite(p0);
    }

    /**
     * Same bridge for validateResource. The three arguments are handed on in order, and the result
     * string is returned as is.
     */
    private String super$validateResource(IAuthenticatedUser p0, int p1, boolean p2) {
        return super.validateResource(p0, p1, p2);
    }
}
