package com.elverel.domain.backgroundjobs;
import com.elverel.core.spring.UseDelayedInstantiationProxy;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Component;

/**
 * Creation of this bean is deferred behind a proxy. The justification names a dependency chain
 * that leads back to this class, so code that assumes the bean is fully built at injection time
 * may not hold.
 */
@UseDelayedInstantiationProxy(justification = "WorkerRegistry->Workers->SchedulingService")
@Component("VizPortalSchedulingService")
@SuppressFBWarnings(value = {"LO_EXCEPTION_WITH_LOGGER_PARMS",
        "NP_NULL_ON_SOME_PATH"}, justification = "TFS 1187598, 1198515")
public class SchedulingService implements ISchedulingService {
    // The descriptors below are assigned only in ajc$preClinit in this class, and until it runs
    // each one is null. The index suffixes run from 0 to 74 without gaps, and each field is
    // written exactly once there.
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

    // Builds the static join point descriptors for the woven method executions and calls.
    private static void ajc$preClinit() {
        // The Factory records this file name and class in every descriptor it creates. Advice that
        // reports a source location combines that file name with the last argument of each makeSJP
        // call. For example, ajc$tjp_2 is reported as SchedulingService.java line 282.
        Factory factory = new Factory("SchedulingService.java", SchedulingService.class);
        // Each makeSJP call takes a join point kind, a method signature and a source line. Inside
        // makeMethodSig the arguments are: the modifier bits as a decimal string ("1" is
        // java.lang.reflect.Modifier.PUBLIC), the method name, the declaring type, the parameter
        // types and the parameter names (both colon-separated, in declaration order), the declared
        // exceptions (empty here, meaning no throws clause), and the return type. The type and
        // name lists must have the same number of entries. Three types here give three names:
        // user, targetType and resource.
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteTasksByObject",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.backgroundjobs.ITask$TargetType:com.elverel.domain.content.IContentItem",
                        "user:targetType:resource", "", "void"), 258);
        // A primitive parameter is written by its keyword ("int"), and a reference parameter by
        // its fully qualified name. A single-parameter method has no colon in either list.
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteTasksBySite",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int", "user:siteId", "", "void"), 272);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "findScheduleById",
                        "com.elverel.domain.backgroundjobs.SchedulingService", "int", "scheduleId", "",
                        "com.elverel.domain.backgroundjobs.ISchedule"), 282);
        // The string parameter name, scheduleLuid, is what advice sees through the signature's
        // parameter names. Renaming the Java parameter without changing this string makes the two
        // disagree.
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "findScheduleByLuid",
                        "com.elverel.domain.backgroundjobs.SchedulingService", "java.lang.String", "scheduleLuid",
                        "", "com.elverel.domain.backgroundjobs.ISchedule"), 295);
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "findScheduleByName",
                        "com.elverel.domain.backgroundjobs.SchedulingService", "java.lang.String", "scheduleName",
                        "", "com.elverel.domain.backgroundjobs.ISchedule"), 308);
        // Generic type arguments are not recorded. The types are written in erased form, so a Set
        // of schedule ids and a Map result appear only as java.util.Set and java.util.Map.
        ajc$tjp_5 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getSchedulesWithTaskCountsByIds",
                        "com.elverel.domain.backgroundjobs.SchedulingService", "java.util.Set", "scheduleIds", "",
                        "java.util.Map"), 316);
        ajc$tjp_6 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getSiteTasks",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser", "user", "", "java.util.List"), 334);
        ajc$tjp_7 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getTasksBySiteAndType",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:java.util.Set", "user:types", "", "java.util.List"),
                352);
        // getDatasourceTasks appears twice, with ajc$tjp_8 and ajc$tjp_9. The two overloads differ
        // only in the parameter type string ("int" against "java.util.List") and in the return
        // type. The name alone does not identify which one a descriptor describes.
        ajc$tjp_8 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDatasourceTasks",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "java.util.List"),
                360);
        ajc$tjp_9 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDatasourceTasks",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:datasourceIds", "",
                        "java.util.Map"), 367);
        ajc$tjp_10 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDatasourceTasksIncludingInactive",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:datasourceIds", "",
                        "java.util.Map"), 375);
        // getWorkbookTasks is another overload pair, with ajc$tjp_11 taking an int id and
        // ajc$tjp_13 taking a List. Between them sits the IncludingInactive variant at line 388.
        ajc$tjp_11 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getWorkbookTasks",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "java.util.List"),
                382);
        ajc$tjp_12 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getWorkbookTasksIncludingInactive",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "java.util.List"),
                388);
        ajc$tjp_13 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getWorkbookTasks",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:workbookIds", "",
                        "java.util.Map"), 397);
        ajc$tjp_14 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "findAllNonHiddenSchedules",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:boolean", "user:includeFlowSchedules", "",
                        "java.util.List"), 452);
        // The first parameter name here is "authenticatedUser" rather than "user". Advice that
        // reads parameter names must not assume a single name across methods.
        ajc$tjp_15 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteBackgroundJobsBySite",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int", "authenticatedUser:siteId", "", "void"),
                463);
        // This is the longest parameter list among the schedule queries: five types paired with
        // five names. A mismatch in count between the two strings breaks name-to-type pairing for
        // advice.
        ajc$tjp_16 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getSchedulesWithTaskCounts",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams:boolean",
                        "user:filterParams:sortOrderClauses:pagingParams:includeSelfServiceSchedules", "",
                        "com.elverel.domain.PageOfItems"), 480);
        ajc$tjp_17 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setPriorityForExtractTask",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int:int", "user:id:priority", "", "void"), 514);
        // Nested types are written in binary form with "$", as in ITask$TaskState. Moving or
        // renaming the enum requires updating this text, because it is not checked against the
        // real class.
        ajc$tjp_18 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setStateForTask",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.backgroundjobs.ITask$TaskState",
                        "user:id:state", "", "com.elverel.domain.backgroundjobs.ITask"), 552);
        ajc$tjp_19 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getAutoRefreshExtractTasksCount",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:java.lang.Integer:java.lang.Integer",
                        "user:siteId:datasourceId:workbookId", "", "int"), 574);
        // This is the only kind other than "method-execution" so far. It describes a call to the
        // seven-parameter getExtractTasks, which includes publishedConnectionId. It shares line
        // 586 with the execution of the six-parameter overload in ajc$tjp_21, so the call is made
        // from inside that overload. The call descriptor comes first in index order even though
        // both sit on the same line.
        ajc$tjp_20 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "getExtractTasks",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:java.lang.Integer:java.lang.Integer:com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams",
                        "user:datasourceId:workbookId:publishedConnectionId:filterParams:sortOrderClauses:pagingParams", "",
                        "com.elverel.domain.PageOfItems"), 586);
        // This six-parameter overload, which has no publishedConnectionId, starts at line 586. The
        // call descriptor above also points there.
        ajc$tjp_21 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getExtractTasks",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:java.lang.Integer:com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams",
                        "user:datasourceId:workbookId:filterParams:sortOrderClauses:pagingParams", "",
                        "com.elverel.domain.PageOfItems"), 586);
        // The seven-parameter overload itself starts at line 596, ten lines after the shorter
        // overload that calls it.
        ajc$tjp_22 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getExtractTasks",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:java.lang.Integer:java.lang.Integer:com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams",
                        "user:datasourceId:workbookId:publishedConnectionId:filterParams:sortOrderClauses:pagingParams", "",
                        "com.elverel.domain.PageOfItems"), 596);
        ajc$tjp_23 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getAutoRefreshExtractTasksIncludingInactive",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:java.lang.Integer:java.lang.Integer",
                        "user:siteId:datasourceId:workbookId", "", "java.util.List"), 646);
        // Seven int-like parameters are paired in order with seven names, starting with authUser.
        // Swapping two names in this string would not be caught, because all but the first
        // parameter share the type int.
        ajc$tjp_24 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createSubscriptionTask",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int:int:int:int:int:int",
                        "authUser:subscribedUserId:ownerUserId:scheduleId:siteId:subscriptionId:creatorId", "", "int"), 665);
        // This is a second call descriptor. The six-argument createExtractTask at line 694
        // (ajc$tjp_26) calls the seven-argument form that adds "args". The call is recorded at 694
        // and the seven-argument execution at 703 (ajc$tjp_27).
        ajc$tjp_25 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "createExtractTask",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.backgroundjobs.ITask$TaskType:com.elverel.domain.backgroundjobs.ITask$TargetType:int:int:java.util.List",
                        "actualUser:scheduleId:taskType:targetType:targetId:siteId:args", "",
                        "com.elverel.domain.backgroundjobs.ITask"), 694);
        // The declared return type is ITask for both createExtractTask overloads. Only the
        // trailing java.util.List parameter tells this descriptor and ajc$tjp_27 apart.
        ajc$tjp_26 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createExtractTask",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.backgroundjobs.ITask$TaskType:com.elverel.domain.backgroundjobs.ITask$TargetType:int:int",
                        "actualUser:scheduleId:taskType:targetType:targetId:siteId", "",
                        "com.elverel.domain.backgroundjobs.ITask"), 694);
        ajc$tjp_27 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createExtractTask",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.backgroundjobs.ITask$TaskType:com.elverel.domain.backgroundjobs.ITask$TargetType:int:int:java.util.List",
                        "actualUser:scheduleId:taskType:targetType:targetId:siteId:args", "",
                        "com.elverel.domain.backgroundjobs.ITask"), 703);
        ajc$tjp_28 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createActiveDirectorySyncTask",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int", "authenticatedUser:scheduleId", "", "void"),
                755);
        ajc$tjp_29 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "runStartersExtractTask",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String:int:java.lang.Integer",
                        "user:workbookId:workbookTitle:siteId:credentialsId", "",
                        "com.elverel.domain.backgroundjobs.IBackgroundJob"), 794);
        // runExtractTask has two overloads: this eight-parameter one at 841 and a three-parameter
        // one (user, taskId, title) at 884 in ajc$tjp_31. Both return IBackgroundJob.
        ajc$tjp_30 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "runExtractTask",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.backgroundjobs.ITask$TaskType:com.elverel.domain.backgroundjobs.ITask$TargetType:int:java.lang.String:int:java.lang.Integer:java.lang.String",
                        "user:taskType:targetType:targetId:title:siteId:priority:materializedCalcOption", "",
                        "com.elverel.domain.backgroundjobs.IBackgroundJob"), 841);
        ajc$tjp_31 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "runExtractTask",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "user:taskId:title", "",
                        "com.elverel.domain.backgroundjobs.IBackgroundJob"), 884);
        ajc$tjp_32 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "runFlowWithSpec",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int", "user:flowRunSpecId", "",
                        "com.elverel.domain.backgroundjobs.IBackgroundJob"), 926);
        ajc$tjp_33 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "runFlowTask", "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int", "user:taskId", "",
                        "com.elverel.domain.backgroundjobs.IBackgroundJob"), 943);
        ajc$tjp_34 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "runLinkedTask",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int", "user:taskId", "",
                        "com.elverel.domain.backgroundjobs.IBackgroundJob"), 959);
        ajc$tjp_35 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setEnabledStatusForSchedule",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int:boolean", "user:id:enabled", "", "void"), 1003);
        // findTaskById and gentlyFindTaskById take the same single int parameter and return the
        // same type. They are told apart only by name, at lines 1021 and 1028.
        ajc$tjp_36 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "findTaskById",
                        "com.elverel.domain.backgroundjobs.SchedulingService", "int", "taskId", "",
                        "com.elverel.domain.backgroundjobs.ITask"), 1021);
        ajc$tjp_37 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "gentlyFindTaskById",
                        "com.elverel.domain.backgroundjobs.SchedulingService", "int", "taskId", "",
                        "com.elverel.domain.backgroundjobs.ITask"), 1028);
        // The IncludingInactive variant below has an identical parameter list, "siteId:taskLuid".
        // As with the pair above, the name is the only difference.
        ajc$tjp_38 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "findTaskBySiteIdAndLuid",
                        "com.elverel.domain.backgroundjobs.SchedulingService", "int:java.lang.String",
                        "siteId:taskLuid", "", "com.elverel.domain.backgroundjobs.ITask"), 1044);
        ajc$tjp_39 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "findTaskBySiteIdAndLuidIncludingInactive",
                        "com.elverel.domain.backgroundjobs.SchedulingService", "int:java.lang.String",
                        "siteId:taskLuid", "", "com.elverel.domain.backgroundjobs.ITask"), 1054);
        ajc$tjp_40 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createSchedule",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.backgroundjobs.ScheduleAttributes",
                        "user:scheduleAttributes", "", "com.elverel.domain.backgroundjobs.ISchedule"), 1179);
        ajc$tjp_41 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setScheduleName",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "user:scheduleId:name", "",
                        "void"), 1217);
        ajc$tjp_42 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateSchedule",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.backgroundjobs.ScheduleAttributes",
                        "user:id:scheduleAttributes", "", "void"), 1246);
        ajc$tjp_43 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setScheduleActiveState",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int:boolean", "user:scheduleId:isActive", "",
                        "void"), 1306);
        ajc$tjp_44 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteSchedule",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int", "user:scheduleId", "", "void"), 1322);
        ajc$tjp_45 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteExtractTask",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer", "user:taskId", "", "void"),
                1351);
        ajc$tjp_46 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteTaskUsingParams",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.backgroundjobs.TaskFilterParams",
                        "authUser:filterParams", "", "void"), 1384);
        ajc$tjp_47 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setScheduleForExtractTask",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int:int:com.elverel.domain.backgroundjobs.ITask$TaskType",
                        "user:taskId:scheduleId:targetTaskType", "", "void"), 1416);
        ajc$tjp_48 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setPConnArgsForExtractTask",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int:java.util.List:com.elverel.domain.backgroundjobs.ITask$TaskType",
                        "user:taskId:args:taskType", "", "void"), 1454);
        // ISchedule$DefinedBy is a nested type written with "$". The two Collection parameters are
        // recorded without their element types.
        ajc$tjp_49 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getSchedulesInUseBySite",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "int:com.elverel.domain.backgroundjobs.ISchedule$DefinedBy:java.util.Collection:java.util.Collection",
                        "siteId:definedBy:scheduleActionTypes:taskTypes", "", "java.util.Collection"), 1703);
        // This descriptor and the one above share siteId and the two trailing Collection
        // parameters. The second parameter here is a Map (scheduleUpdateMap) instead of the
        // DefinedBy value.
        ajc$tjp_50 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateScheduleInUseBySiteToSelfServiceSchedules",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "int:java.util.Map:java.util.Collection:java.util.Collection",
                        "siteId:scheduleUpdateMap:scheduleActionTypes:taskTypes", "", "void"), 1715);
        ajc$tjp_51 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getSchedulesForIds",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:java.util.Set", "user:scheduleIds", "",
                        "java.util.Collection"), 1725);
        ajc$tjp_52 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getSchedule", "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer", "user:scheduleId", "",
                        "com.elverel.domain.backgroundjobs.ISchedule"), 1749);
        // Parameter names from here onward often begin with "authUser" instead of "user". The name
        // string must follow each method's own declaration.
        ajc$tjp_53 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateTaskActiveStateById",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int:boolean", "authUser:taskId:isActive", "",
                        "void"), 1761);
        ajc$tjp_54 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateTaskRunTimeSecondsById",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int:int", "authUser:taskId:runTimeSeconds", "",
                        "void"), 1775);
        // Four types are paired with four names. runTimeSeconds and queueTimeSeconds are both int,
        // so their order in the name string must match the declaration order exactly.
        ajc$tjp_55 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateTaskRunAndQueueTimeRollingAverageSecondsById",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int:int:int",
                        "authUser:taskId:runTimeSeconds:queueTimeSeconds", "", "void"), 1802);
        ajc$tjp_56 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "resetTaskConsecutiveFailureCount",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int", "authUser:taskId", "", "void"), 1831);
        ajc$tjp_57 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getOrphanTaskIds",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "authUser:taskIds", "",
                        "java.util.List"), 1844);
        // Nine parameters make this the widest signature here. Most are boxed java.lang.Integer
        // rather than int, and two nested enum types are written with "$". Type and name counts
        // must both stay at nine.
        ajc$tjp_58 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "findOrCreateTask",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:java.lang.Integer:com.elverel.domain.backgroundjobs.ITask$TaskType:com.elverel.domain.backgroundjobs.ITask$TargetType:java.lang.Integer:java.lang.Integer:java.util.List:java.lang.Integer",
                        "user:siteId:scheduleId:type:objectType:objectId:priority:args:creatorId", "",
                        "com.elverel.domain.backgroundjobs.ITask"), 1940);
        ajc$tjp_59 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setCreatorIdForTask",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:java.lang.Integer",
                        "user:taskId:creatorId", "", "void"), 2046);
        ajc$tjp_60 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getRandomAutoSchedule",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser", "user", "",
                        "com.elverel.domain.backgroundjobs.ISchedule"), 2058);
        ajc$tjp_61 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "findTasksBySchedule",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int", "user:scheduleId", "", "java.util.List"),
                2076);
        ajc$tjp_62 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateScheduleForSingleSubscriptionTask",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int:int:int:int",
                        "user:currentScheduleId:subscriptionId:siteId:newScheduleId", "", "void"), 2088);
        ajc$tjp_63 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getNumberOfSubscriptionSchedules",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser", "user", "", "int"), 2128);
        // The enable flag is a boxed java.lang.Boolean and taskType is a String here, not an
        // ITask$TaskType. Advice matching on the enum type will not see this method.
        ajc$tjp_64 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setEnableStatusForAllSchedulesForTask",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.Boolean",
                        "user:taskType:enableStatus", "", "void"), 2138);
        ajc$tjp_65 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteTasksByObjectIdAndScheduledAction",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.backgroundjobs.ITask$TargetType:java.lang.Integer:com.elverel.domain.backgroundjobs.ISchedule$ScheduledAction",
                        "user:targetType:objectId:action", "", "void"), 2146);
        // Of the delete-by-object methods, only this one carries objectOwnerId. It is another
        // java.lang.Integer, paired with the fifth type in the list.
        ajc$tjp_66 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteTasksByObjectIdAndTaskType",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.backgroundjobs.ITask$TargetType:java.lang.Integer:java.lang.Integer:com.elverel.domain.backgroundjobs.ITask$TaskType",
                        "user:targetType:objectId:objectOwnerId:taskType", "", "void"), 2159);
        ajc$tjp_67 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateTaskJobTemplateParameters",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int:java.util.List:java.lang.String:java.lang.String",
                        "authUser:taskId:args:title:subtitle", "", "void"), 2174);
        ajc$tjp_68 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateTask", "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.Integer:java.lang.Integer:com.elverel.domain.backgroundjobs.ITask$TargetType:java.lang.Integer",
                        "authUser:taskId:scheduleId:priority:targetType:targetId", "", "void"), 2191);
        ajc$tjp_69 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "findTasksByScheduleIdAndTaskObjectIds",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int:java.util.List",
                        "authUser:scheduleId:taskObjectIds", "", "java.util.List"), 2251);
        // getTasks appears twice. ajc$tjp_70 takes only authUser and pagingParams, and ajc$tjp_71
        // adds filterParams and sortOrderClauses. The two are told apart only by their parameter
        // lists.
        ajc$tjp_70 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getTasks", "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.PagingParams",
                        "authUser:pagingParams", "", "com.elverel.domain.PageOfItems"), 2266);
        ajc$tjp_71 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getTasks", "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams",
                        "user:filterParams:sortOrderClauses:pagingParams", "", "com.elverel.domain.PageOfItems"), 2288);
        // The last parameter is recorded as java.util.EnumSet with no element type, like the other
        // erased collections.
        ajc$tjp_72 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getRunFlowTasks",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams:java.util.EnumSet",
                        "user:filterParams:sortOrderClauses:pagingParams:additionalTaskTypes", "",
                        "com.elverel.domain.PageOfItems"), 2333);
        ajc$tjp_73 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteTasks", "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams",
                        "user:filterParams", "", "void"), 2374);
        // This has the highest line number and index. Indexes follow source line order throughout,
        // and the two call descriptors share a line with the method that contains the call.
        ajc$tjp_74 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setEnabledLinkedTaskStatusForSchedule",
                        "com.elverel.domain.backgroundjobs.SchedulingService",
                        "com.elverel.domain.user.IAuthenticatedUser:int:boolean", "user:id:enabled", "", "void"),
                2566);
    }
}
