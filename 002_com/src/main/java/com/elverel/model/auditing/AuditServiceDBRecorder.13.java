package com.elverel.model.auditing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring bean by component scanning and reached through IAuditRecorder. The static
 * fields below hold the fixed half of each join point on this class's public audit methods.
 * AspectJ hands that half to advice as thisJoinPointStaticPart, so advice can name the running
 * method without reflecting on every call.
 */
@Service
public class AuditServiceDBRecorder implements IAuditRecorder {
    /**
     * There is one descriptor per audited method, shared by all instances, because a method's
     * signature and source location never vary per object. The suffix follows each method's
     * position in this file. For example, ajc$tjp_0 is auditPublishView at 464, ajc$tjp_1 is
     * auditAccessView at 473, and ajc$tjp_10 is auditMoveDatasource at 599. A field stays null
     * until ajc$preClinit assigns it.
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

    // Builds the static join point descriptors for the audited method executions.
    private static void ajc$preClinit() {
        // The file name is stamped into every SourceLocation this factory produces. The class is
        // used as the lexical type, and its class loader resolves the type names spelled out in
        // the strings below. If the file or class is renamed and this is not updated, every
        // descriptor reports a stale location.
        Factory factory = new Factory("AuditServiceDBRecorder.java", AuditServiceDBRecorder.class);
        // "method-execution" marks the running body of the method, not a call site, so the
        // descriptor applies however the method is reached. The makeMethodSig arguments are, in
        // order: the modifiers ("1" is Modifier.PUBLIC), the name, the declaring type, the
        // colon-separated parameter types, the matching colon-separated parameter names, the
        // declared exceptions (empty means none), and the return type. The trailing integer is the
        // position inside the file named to the Factory.
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditPublishView",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.views.IView", "actorUserId:view", "", "void"),
                464);
        // Assignments run in text order of the suffix, not numeric order: ajc$tjp_1, then
        // ajc$tjp_10 through ajc$tjp_19, then ajc$tjp_2. Each assignment is independent of the
        // others, so the order carries no meaning. Adding a descriptor needs only its field and
        // one assignment.
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditAccessView",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.views.IView", "actorUserId:view", "", "void"),
                473);
        // sourceId and destinationId are boxed Integer here. Type strings must match the declared
        // parameter types exactly, because MethodSignature.getMethod() looks the method up by name
        // and these classes, and an int parameter would make it a different method.
        // auditMoveFlowDraft uses int:int for the same pair, so each descriptor must follow its
        // own method.
        ajc$tjp_10 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditMoveDatasource",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.datasources.IDatasource:java.lang.Integer:java.lang.Integer",
                "actorUserId:datasource:sourceId:destinationId", "", "void"), 599);
        // Seven types and seven names, paired by position. If the two lists differ in length or
        // order, getParameterNames() no longer lines up with the arguments of the execution. The
        // primitive boolean is written as the keyword "boolean"; java.lang.Boolean would describe
        // another method.
        ajc$tjp_11 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditWorkbookExtractAction",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.workbooks.IWorkbook:com.elverel.domain.backgroundjobs.ITask:com.elverel.model.auditing.HistoricalEventType:java.lang.Integer:java.lang.String:boolean",
                "actorUserId:workbook:task:eventType:dataConnectionId:details:isFailure", "", "void"), 631);
        // The only parameter is the content item. Unlike most descriptors here, there is no
        // actorUserId in front.
        ajc$tjp_12 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditSendRefreshPrePauseEmailForContent",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "com.elverel.domain.content.IContentItem", "content", "", "void"), 643);
        ajc$tjp_13 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditPublishWorkbook",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.workbooks.IWorkbook", "actorUserId:workbook", "",
                "void"), 664);
        ajc$tjp_14 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditDownloadWorkbook",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.workbooks.IWorkbook", "actorUserId:workbook", "",
                "void"), 678);
        ajc$tjp_15 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditDownloadView",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.views.IView", "actorUserId:view", "", "void"),
                685);
        ajc$tjp_16 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditMoveWorkbook",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.workbooks.IWorkbook:java.lang.Integer:java.lang.Integer",
                "actorUserId:workbook:sourceId:destinationId", "", "void"), 699);
        ajc$tjp_17 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditMoveProject",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:java.lang.Integer:java.lang.Integer:java.lang.Integer",
                "actorUserId:projectId:sourceProjectId:destinationProjectId", "", "void"), 732);
        // ISchedule comes before the workbook. Parameter order in the string has to follow the
        // declaration, not the order used in the method name.
        ajc$tjp_18 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditSendSubscriptionEMailForWorkbook",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.backgroundjobs.ISchedule:com.elverel.domain.content.workbooks.IWorkbook",
                "actorUserId:schedule:workbook", "", "void"), 770);
        ajc$tjp_19 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditSendSubscriptionEMailForView",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.backgroundjobs.ISchedule:com.elverel.domain.content.views.IView",
                "actorUserId:schedule:view", "", "void"), 778);
        // Although assigned after ajc$tjp_19, this descriptor sits at 503, between ajc$tjp_1 at
        // 473 and ajc$tjp_3 at 510. That is consistent with suffixes rising with position.
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditPublishDatasource",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.datasources.IDatasource",
                "actorUserId:datasource", "", "void"), 503);
        // ajc$tjp_20 through ajc$tjp_26 all take java.lang.Integer and ISystemUser. Only the
        // method name and position tell them apart, so a copied entry with an unchanged name would
        // silently describe the wrong method.
        ajc$tjp_20 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditCreateSystemUser",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.user.ISystemUser", "actorUserId:systemUser", "", "void"),
                785);
        ajc$tjp_21 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditUpdateSystemUserFriendlyName",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.user.ISystemUser", "actorUserId:systemUser", "", "void"),
                798);
        ajc$tjp_22 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditUpdateSystemUserEmail",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.user.ISystemUser", "actorUserId:systemUser", "", "void"),
                805);
        ajc$tjp_23 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditUpdateSystemUserImage",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.user.ISystemUser", "actorUserId:systemUser", "", "void"),
                812);
        ajc$tjp_24 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditUpdateSystemUserPassword",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.user.ISystemUser", "actorUserId:systemUser", "", "void"),
                819);
        ajc$tjp_25 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditUpdateSystemUserForcePasswordUpdate",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.user.ISystemUser", "actorUserId:systemUser", "", "void"),
                826);
        ajc$tjp_26 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditUpdateSystemUserResetLoginRateLimiting",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.user.ISystemUser", "actorUserId:systemUser", "", "void"),
                834);
        // This is the only project descriptor taking an IProject. auditMoveProject above takes
        // plain Integer ids for the project and both ends of the move.
        ajc$tjp_27 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditUpdateProject",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.projects.IProject", "actorUserId:project", "",
                "void"), 871);
        ajc$tjp_28 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditRenameView",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.views.IView:java.lang.String",
                "actorUserId:view:formerName", "", "void"), 878);
        ajc$tjp_29 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditRenameWorkbook",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.workbooks.IWorkbook:java.lang.String",
                "actorUserId:workbook:formerName", "", "void"), 886);
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditAccessDatasource",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.datasources.IDatasource",
                "actorUserId:datasource", "", "void"), 510);
        ajc$tjp_30 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditRenamePublishedConnection",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.publishedconnections.IPublishedConnection:java.lang.String",
                "actorUserId:publishedConnection:formerName", "", "void"), 896);
        ajc$tjp_31 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditRenameDatasource",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.datasources.IDatasource:java.lang.String",
                "actorUserId:datasource:formerName", "", "void"), 901);
        ajc$tjp_32 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditUpdateWorkbook",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.workbooks.IWorkbook", "actorUserId:workbook", "",
                "void"), 909);
        ajc$tjp_33 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditUpdateDatasource",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.datasources.IDatasource",
                "actorUserId:datasource", "", "void"), 916);
        // isFailure is the primitive boolean. The refresh token is identified by a String GUID
        // rather than a domain object.
        ajc$tjp_34 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditRedeemRefreshToken",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:java.lang.String:boolean", "actorUserId:refreshTokenGuid:isFailure", "", "void"),
                1236);
        ajc$tjp_35 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditIssueRefreshToken",
                "com.elverel.model.auditing.AuditServiceDBRecorder", "java.lang.Integer:java.lang.String",
                "actorUserId:refreshTokenGuid", "", "void"), 1254);
        // refreshTokenGuid is the sole parameter, so this descriptor carries no actor id at all.
        ajc$tjp_36 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditRevokeRefreshToken",
                "com.elverel.model.auditing.AuditServiceDBRecorder", "java.lang.String", "refreshTokenGuid", "",
                "void"), 1265);
        // Like auditRevokeRefreshToken, this has a single String parameter and no actor id.
        ajc$tjp_37 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditDeleteAccessToken",
                "com.elverel.model.auditing.AuditServiceDBRecorder", "java.lang.String", "sessionId", "",
                "void"), 1276);
        // The four flow draft descriptors sit in the range 2040 to 2093. They follow right after
        // the refresh token ones in suffix order, which mirrors their order in the file.
        ajc$tjp_38 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditDownloadFlowDraft",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.flows.drafts.IFlowDraft", "actorUserId:flowDraft",
                "", "void"), 2040);
        ajc$tjp_39 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditDeleteFlowDraft",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.flows.drafts.IFlowDraft", "actorUserId:flowDraft",
                "", "void"), 2047);
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditAccessDatasourceRemotely",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:java.lang.Integer:com.elverel.domain.online.remoteagents.IRemoteAgent",
                "actorUserId:datasourceId:remoteAgent", "", "void"), 517);
        ajc$tjp_40 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditRenameFlowDraft",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.flows.drafts.IFlowDraft:java.lang.String",
                "actorUserId:flowDraft:formerName", "", "void"), 2054);
        // Source and destination are primitive int here, unlike the Integer ids of
        // auditMoveDatasource, auditMoveWorkbook, auditMoveFlow and auditMoveMetric. Changing the
        // method to boxed ids requires changing this string to java.lang.Integer.
        ajc$tjp_41 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditMoveFlowDraft",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.flows.drafts.IFlowDraft:int:int",
                "actorUserId:flowDraft:sourceId:destinationId", "", "void"), 2062);
        ajc$tjp_42 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditSaveFlowDraft",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.flows.drafts.IFlowDraft", "actorUserId:flowDraft",
                "", "void"), 2093);
        ajc$tjp_43 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditPublishFlow",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.flows.IFlow", "actorUserId:flow", "", "void"),
                2100);
        ajc$tjp_44 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditDownloadFlow",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.flows.IFlow", "actorUserId:flow", "", "void"),
                2107);
        ajc$tjp_45 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditRenameFlow",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.flows.IFlow:java.lang.String",
                "actorUserId:flow:formerName", "", "void"), 2120);
        ajc$tjp_46 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditMoveFlow", "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.flows.IFlow:java.lang.Integer:java.lang.Integer",
                "actorUserId:flow:sourceId:destinationId", "", "void"), 2158);
        ajc$tjp_47 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditUpdateFlow",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.flows.IFlow", "actorUserId:flow", "", "void"),
                2189);
        // The actor id is boxed, while flowId and taskId are primitive int. The mixed spelling has
        // to be kept exactly.
        ajc$tjp_48 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditRunFlowScheduled",
                "com.elverel.model.auditing.AuditServiceDBRecorder", "java.lang.Integer:int:int",
                "actorUserId:flowId:taskId", "", "void"), 2196);
        // auditRunFlow takes a run spec id rather than a flow id, so its parameter list is shorter
        // than auditRunFlowScheduled's.
        ajc$tjp_49 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditRunFlow", "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:int", "actorUserId:flowRunSpecId", "", "void"), 2206);
        ajc$tjp_5 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditReplaceDatasourceExtract",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.datasources.IDatasource",
                "actorUserId:datasource", "", "void"), 536);
        // The second int here is flowRunId, not taskId. The type string matches
        // auditRunFlowScheduled, so only the names tell the two apart.
        ajc$tjp_50 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditCancelFlowRun",
                "com.elverel.model.auditing.AuditServiceDBRecorder", "java.lang.Integer:int:int",
                "actorUserId:flowId:flowRunId", "", "void"), 2217);
        ajc$tjp_51 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditSaveFlow", "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.flows.IFlow", "actorUserId:flow", "", "void"),
                2226);
        ajc$tjp_52 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditSendDataAlertEmail",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.views.IView:java.lang.String",
                "actorUserId:view:details", "", "void"), 2323);
        ajc$tjp_53 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditSendFailingDataAlertEmail",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.views.IView:java.lang.String",
                "actorUserId:view:details", "", "void"), 2330);
        ajc$tjp_54 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditSendSuspendedDataAlertEmail",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.views.IView:java.lang.String",
                "actorUserId:view:details", "", "void"), 2337);
        // siteId and tableId are boxed here. auditUpdateColumn below takes int for the same roles,
        // and each string follows its own method.
        ajc$tjp_55 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditUpdateTable",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:java.lang.Integer:java.lang.Integer", "actorUserId:siteId:tableId", "", "void"),
                2400);
        ajc$tjp_56 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditDeleteTable",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:java.lang.Integer:java.lang.Integer:java.lang.String",
                "actorUserId:siteId:tableId:tableName", "", "void"), 2408);
        ajc$tjp_57 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditSetTableContact",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:java.lang.Integer:java.lang.Integer:java.lang.Integer",
                "actorUserId:tableId:oldContactId:newContactId", "", "void"), 2416);
        ajc$tjp_58 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditCreateTable",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:java.lang.Integer:java.lang.Integer:java.lang.String",
                "actorUserId:siteId:tableId:tableName", "", "void"), 2468);
        // Both siteId and columnId are primitive int, unlike the table and database counterparts.
        ajc$tjp_59 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditUpdateColumn",
                "com.elverel.model.auditing.AuditServiceDBRecorder", "java.lang.Integer:int:int",
                "actorUserId:siteId:columnId", "", "void"), 2502);
        ajc$tjp_6 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditAppendToDatasourceExtract",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.datasources.IDatasource",
                "actorUserId:datasource", "", "void"), 543);
        // The trailing String carries the column name, keeping it recorded even after the column
        // no longer exists.
        ajc$tjp_60 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditDeleteColumn",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:java.lang.Integer:java.lang.Integer:java.lang.String",
                "actorUserId:siteId:columnId:columnName", "", "void"), 2511);
        // java.util.Collection has no type argument because generics are erased from method
        // signatures. Changing the element type leaves this string valid; changing the parameter
        // to another collection type does not.
        ajc$tjp_61 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditBulkDeleteColumns",
                "com.elverel.model.auditing.AuditServiceDBRecorder", "java.lang.Integer:java.util.Collection",
                "actorUserId:columnParams", "", "void"), 2518);
        ajc$tjp_62 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditCreateColumn",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:java.lang.Integer:java.lang.Integer:java.lang.String",
                "actorUserId:siteId:columnId:columnName", "", "void"), 2571);
        ajc$tjp_63 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditUpdateDatabase",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:java.lang.Integer:java.lang.Integer", "actorUserId:siteId:databaseId", "", "void"),
                2616);
        ajc$tjp_64 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditDeleteDatabase",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:java.lang.Integer:java.lang.Integer:java.lang.String",
                "actorUserId:siteId:databaseId:databaseName", "", "void"), 2624);
        ajc$tjp_65 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditSetDatabaseContact",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:java.lang.Integer:java.lang.Integer:java.lang.Integer",
                "actorUserId:databaseId:oldContactId:newContactId", "", "void"), 2632);
        ajc$tjp_66 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditCreateDatabase",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:java.lang.Integer:java.lang.Integer:java.lang.String",
                "actorUserId:siteId:databaseId:databaseName", "", "void"), 2682);
        // The metric descriptors, ajc$tjp_67 onward, follow the same actor-then-object layout as
        // the workbook and flow ones.
        ajc$tjp_67 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditMoveMetric",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.metrics.IMetric:java.lang.Integer:java.lang.Integer",
                "actorUserId:metric:sourceId:destinationId", "", "void"), 2700);
        ajc$tjp_68 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditDeleteMetric",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.metrics.IMetric", "actorUserId:metric", "",
                "void"), 2732);
        ajc$tjp_69 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditRenameMetric",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.metrics.IMetric:java.lang.String",
                "actorUserId:metric:formerName", "", "void"), 2745);
        // This is the longest signature, with nine types and nine names. durationMs is a boxed
        // Integer at the end and remoteAgent sits just before it; any reordering of the method's
        // parameters must be repeated in both lists.
        ajc$tjp_7 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditDatasourceRefresh",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.datasources.IDatasource:com.elverel.domain.backgroundjobs.ITask:com.elverel.model.auditing.HistoricalEventType:java.lang.Integer:java.lang.String:boolean:com.elverel.domain.online.remoteagents.IRemoteAgent:java.lang.Integer",
                "actorUserId:datasource:task:eventType:dataConnectionId:details:isFailure:remoteAgent:durationMs", "",
                "void"), 552);
        ajc$tjp_70 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditUpdateMetric",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.metrics.IMetric", "actorUserId:metric", "",
                "void"), 2753);
        ajc$tjp_71 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditCreateMetric",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.metrics.IMetric", "actorUserId:metric", "",
                "void"), 2790);
        ajc$tjp_72 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditAccessMetric",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.metrics.IMetric", "actorUserId:metric", "",
                "void"), 2804);
        // ajc$tjp_73 to ajc$tjp_75 lead with an IAuthenticatedUser named authUser instead of an
        // Integer actor id. Code expecting an actor id as the first argument would get a user
        // object here.
        ajc$tjp_73 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditAccessSummaryData",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:java.lang.String",
                "authUser:workbookId:sheetName", "", "void"), 2852);
        ajc$tjp_74 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditExportSummaryData",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:java.lang.String",
                "authUser:workbookId:sheetName", "", "void"), 2858);
        ajc$tjp_75 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditAccessUnderlyingData",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:java.lang.String:java.lang.String",
                "authUser:workbookId:sheetName:tableId", "", "void"), 2865);
        ajc$tjp_76 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditExportUnderlyingData",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:java.lang.String:java.lang.String",
                "authUser:workbookId:sheetName:tableId", "", "void"), 2872);
        ajc$tjp_77 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditSetCollectionOwner",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:java.lang.String:java.lang.String:java.lang.Integer:java.lang.Integer:java.lang.Integer",
                "actorUserId:collectionName:collectionLuid:siteId:newOwnerId:formerOwnerId", "", "void"), 2912);
        ajc$tjp_78 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditUpdatePublicCollectionSiteSetting",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:java.lang.Integer:java.lang.String:java.lang.String",
                "actorUserId:siteId:newSetting:formerSetting", "", "void"), 2949);
        ajc$tjp_79 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditUpdateCollectionSetting",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:java.lang.String:java.lang.String:java.lang.Integer:java.lang.String:java.lang.String",
                "actorUserId:collectionName:collectionLuid:siteId:newSetting:formerSetting", "", "void"), 2958);
        // dataConnectionId is primitive int here, whereas auditWorkbookExtractAction and
        // auditDatasourceRefresh take it as java.lang.Integer.
        ajc$tjp_8 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditHyperDataUpdateJob",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.content.datasources.IDatasource:int:java.lang.String:boolean",
                "actorUserId:datasource:dataConnectionId:details:isFailure", "", "void"), 566);
        ajc$tjp_80 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditRenameCollection",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:java.lang.String:java.lang.String:java.lang.Integer:java.lang.String:java.lang.String",
                "actorUserId:collectionName:collectionLuid:siteId:newName:formerName", "", "void"), 2968);
        ajc$tjp_81 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditAddItemToCollection",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:java.lang.String:java.lang.String:java.lang.Integer:java.lang.String",
                "actorUserId:collectionName:collectionLuid:siteId:itemName", "", "void"), 2977);
        ajc$tjp_82 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditRemoveItemFromCollection",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:java.lang.String:java.lang.String:java.lang.Integer:java.lang.String",
                "actorUserId:collectionName:collectionLuid:siteId:itemName", "", "void"), 2986);
        ajc$tjp_83 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditChangeCollectionDescription",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:java.lang.String:java.lang.String:java.lang.Integer",
                "actorUserId:collectionName:collectionLuid:siteId", "", "void"), 2995);
        ajc$tjp_84 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditDeleteCollection",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:java.lang.String:java.lang.String:java.lang.Integer",
                "actorUserId:collectionName:collectionLuid:siteId", "", "void"), 3004);
        ajc$tjp_85 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditCreateCollection",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:java.lang.String:java.lang.String:java.lang.Integer",
                "actorUserId:collectionName:collectionLuid:siteId", "", "void"), 3013);
        ajc$tjp_86 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditCreateDataQualityIndicators",
                "com.elverel.model.auditing.AuditServiceDBRecorder", "java.lang.Integer:java.util.Collection",
                "actorUserId:dataQualityIndicators", "", "void"), 3041);
        ajc$tjp_87 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditDeleteDataQualityIndicators",
                "com.elverel.model.auditing.AuditServiceDBRecorder", "java.lang.Integer:java.util.Collection",
                "actorUserId:dataQualityIndicators", "", "void"), 3050);
        ajc$tjp_88 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditUpdateDataQualityIndicators",
                "com.elverel.model.auditing.AuditServiceDBRecorder", "java.lang.Integer:java.util.Collection",
                "actorUserId:dataQualityIndicators", "", "void"), 3059);
        ajc$tjp_89 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditCreateDatasourceTrigger",
                "com.elverel.model.auditing.AuditServiceDBRecorder", "java.lang.Integer:java.lang.Integer",
                "actorUserId:datasourceId", "", "void"), 3104);
        // There is no actor id. objectType is a String and comes first, objectId and eventTypeId
        // are primitive int, and taskId is a boxed Integer.
        ajc$tjp_9 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditPauseExtractRefresh",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.String:int:java.lang.Integer:int", "objectType:objectId:taskId:eventTypeId", "", "void"),
                574);
        ajc$tjp_90 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditUpdateDatasourceTrigger",
                "com.elverel.model.auditing.AuditServiceDBRecorder", "java.lang.Integer:java.lang.Integer",
                "actorUserId:datasourceId", "", "void"), 3112);
        ajc$tjp_91 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditDeleteDatasourceTrigger",
                "com.elverel.model.auditing.AuditServiceDBRecorder", "java.lang.Integer:java.lang.Integer",
                "actorUserId:datasourceId", "", "void"), 3120);
        ajc$tjp_92 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditCreateFlowTrigger",
                "com.elverel.model.auditing.AuditServiceDBRecorder", "java.lang.Integer:java.lang.Integer",
                "actorUserId:flowId", "", "void"), 3128);
        ajc$tjp_93 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditUpdateFlowTrigger",
                "com.elverel.model.auditing.AuditServiceDBRecorder", "java.lang.Integer:java.lang.Integer",
                "actorUserId:flowId", "", "void"), 3135);
        ajc$tjp_94 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditDeleteFlowTrigger",
                "com.elverel.model.auditing.AuditServiceDBRecorder", "java.lang.Integer:java.lang.Integer",
                "actorUserId:flowId", "", "void"), 3142);
        ajc$tjp_95 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "auditSetLinkedTaskEnabledStatus",
                "com.elverel.model.auditing.AuditServiceDBRecorder",
                "java.lang.Integer:com.elverel.domain.backgroundjobs.ISchedule:boolean",
                "actorUserId:schedule:enabled", "", "void"), 3149);
    }
}
