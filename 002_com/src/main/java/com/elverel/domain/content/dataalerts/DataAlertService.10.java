package com.elverel.domain.content.dataalerts;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service bean implementing IDataAlertService. The annotation's
 * justification names a two-way dependency between DataAlertRunner and this class, so keep that
 * text accurate if either side stops referring to the other.
 */
@Service
@UseDelayedInstantiationProxy(justification = "DataAlertRunner <--> DataAlertService")
public class DataAlertService implements IDataAlertService {
    /**
     * Each ajc$tjp_ field holds one static join point descriptor that is handed to advice around a
     * method execution or a call site. They are not final and are written only by ajc$preClinit,
     * so each stays null until that method has run. The numeric suffix is only an identifier and
     * follows neither declaration order nor source position.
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

    /**
     * Builds the static join point descriptors used by the woven advice.
     */
    private static void ajc$preClinit() {
        // The file name and class given here are reported as the source of every join point this
        // factory builds. Keep them matching the class that declares the advised methods.
        Factory factory = new Factory("DataAlertService.java", DataAlertService.class);
        // makeMethodSig takes, in order: modifiers, method name, declaring type, colon-separated
        // parameter types, colon-separated parameter names in the same order, declared exceptions,
        // and return type. The modifiers string follows java.lang.reflect.Modifier, where "1" is
        // public, "2" is private and "0" is package-private. The final int passed to makeSJP is
        // the source position reported with the join point.
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getErrorCodeForUser",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:int:boolean",
                "authenticatedUser:userId:viewId:isCustomizedView", "",
                "com.elverel.domain.exceptions.IErrorCode"), 168);
        // Parameter names pair up with the types by position, so
        // "authenticatedUser:userIds:dataAlertId" labels IAuthenticatedUser, Collection and int.
        // Collection and Map are recorded as raw types with no generic arguments.
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getErrorCodesForUsers",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection:int",
                "authenticatedUser:userIds:dataAlertId", "", "java.util.Map"), 187);
        // A "method-call" descriptor marks a call site, not the method body. One method can
        // therefore have several call descriptors plus one execution descriptor.
        // addUsersToDataAlert is also described by ajc$tjp_24 (call) and ajc$tjp_38 (execution).
        ajc$tjp_10 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "addUsersToDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:dataAlertId:userIds", "",
                "void"), 282);
        // These strings are plain text, not references. Renaming a method, reordering its
        // parameters or changing a type leaves them as they are, and advice will then report the
        // old signature. Nested types use the binary name with '$', as in
        // IDataAlertService$DataAlertCreateParams.
        ajc$tjp_11 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "createDataAlertWithRecipients",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataalerts.IDataAlertService$DataAlertCreateParams:com.elverel.domain.content.customizedviews.ICustomizedView:com.elverel.domain.content.views.IView:java.lang.String",
                "user:createParams:cView:view:serializedDataAlert", "", "int"), 279);
        // With modifiers "2", this records getSuspendedFlag as private, taking one FilterParams
        // and returning the boxed type Boolean rather than a primitive boolean.
        ajc$tjp_12 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getSuspendedFlag",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.FilterParams", "filterParams", "", "java.lang.Boolean"), 288);
        ajc$tjp_13 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDataAlerts",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams",
                "user:filterParams:sortOrderClauses:pagingParams", "", "com.elverel.domain.PageOfItems"), 330);
        ajc$tjp_14 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "hasPermissionsToView",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:java.lang.Integer",
                "user:siteId:dataAlertId", "", "boolean"), 381);
        ajc$tjp_15 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkUserPermissionsForView",
                "com.elverel.domain.content.dataalerts.DataAlertService", "java.lang.Integer:int",
                "viewId:userId", "", "void"), 400);
        ajc$tjp_16 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDataAlertIdsForTimeCheck",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:int:int", "user:siteId:startId:maxItems", "",
                "java.util.List"), 411);
        ajc$tjp_17 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDataAlertIdsForWorkbooks",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set:int:int",
                "user:siteId:workbookIds:startId:maxItems", "", "java.util.List"), 424);
        ajc$tjp_18 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDataAlertsForView",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int", "user:viewId", "", "java.util.List"), 434);
        ajc$tjp_19 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "canViewDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataalerts.IDataAlert",
                "user:alert", "", "boolean"), 472);
        // Assignments are grouped by the string order of the suffix (0, 1, 10 to 19, 2, 20 and so
        // on), not numerically. Each assignment stands alone, so their order does not change the
        // result.
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkPermissionsAndGetView",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:boolean",
                "authenticatedUser:viewId:isCustomized", "", "com.elverel.domain.content.views.IView"), 209);
        ajc$tjp_20 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isUserRecipient",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int", "user:dataAlertId", "", "boolean"), 479);
        ajc$tjp_21 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataalerts.IDataAlertService$DataAlertUpdateParams",
                "user:updateParams", "", "boolean"), 486);
        // serializeDataAlert has four call descriptors (ajc$tjp_4, _7, _22 and _23) and one
        // execution descriptor (ajc$tjp_34). All five must carry identical signature strings so
        // that advice reports the same method for each.
        ajc$tjp_22 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "serializeDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:com.elverel.domain.content.views.IView:com.elverel.domain.content.customizedviews.ICustomizedView",
                "user:dataCondition:dataSpecification:view:cView", "", "java.lang.String"), 532);
        ajc$tjp_23 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "serializeDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:com.elverel.domain.content.views.IView:com.elverel.domain.content.customizedviews.ICustomizedView",
                "user:dataCondition:dataSpecification:view:cView", "", "java.lang.String"), 537);
        ajc$tjp_24 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "addUsersToDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:dataAlertId:userIds", "",
                "void"), 548);
        ajc$tjp_25 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "removeUsersFromDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:dataAlertId:userIds", "",
                "void"), 552);
        ajc$tjp_26 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "updateDataAlertInternalTransaction",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.content.dataalerts.entity.DataAlert:int", "updatedAlert:siteId", "", "void"),
                562);
        ajc$tjp_27 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "updateDataAlertInternal",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataalerts.entity.DataAlert:com.elverel.domain.content.dataalerts.IDataAlertService$DataAlertUpdateParams",
                "user:alert:updateParams", "", "boolean"), 494);
        ajc$tjp_28 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateDataAlertInternalTransaction",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.content.dataalerts.entity.DataAlert:int", "updatedAlert:siteId", "", "void"),
                581);
        // The editAction parameter is recorded as a raw Function and the result as Object. Generic
        // type arguments do not appear in these signatures, so two methods that differ only in
        // their type arguments would look the same here.
        ajc$tjp_29 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "performDataAlertEditWithPermissionChecks",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String:java.util.function.Function",
                "user:alertId:actionName:editAction", "", "java.lang.Object"), 600);
        // Two getErrorCodeForUser overloads are described. This one is private and takes IUser and
        // int. The one in ajc$tjp_0 is public and takes IAuthenticatedUser, int, int and boolean.
        // Only the type list and modifiers tell them apart, so both must stay exact.
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getErrorCodeForUser",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IUser:int", "user:viewId", "",
                "com.elverel.domain.exceptions.IErrorCode"), 219);
        ajc$tjp_30 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "resumeDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int", "user:alertId", "", "void"), 616);
        ajc$tjp_31 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "clearStateAndRunDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.content.dataalerts.entity.DataAlert:int", "alert:siteId", "", "void"), 630);
        ajc$tjp_32 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setDataAlertOwner",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:int", "user:dataAlertId:newOwnerId", "", "void"),
                647);
        ajc$tjp_33 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "verifyUserIsLicensed",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IUser", "user", "", "void"), 687);
        ajc$tjp_34 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "serializeDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:com.elverel.domain.content.views.IView:com.elverel.domain.content.customizedviews.ICustomizedView",
                "user:dataCondition:dataSpecification:view:cView", "", "java.lang.String"), 704);
        ajc$tjp_35 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int", "user:id", "", "void"), 759);
        ajc$tjp_36 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getUserIdsForDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams",
                "user:dataAlertId:filterParams:sortOrderClauses:pagingParams", "",
                "com.elverel.domain.PageOfItems"), 785);
        ajc$tjp_37 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getUserRecipientsCountForDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer", "user:dataAlertId", "", "int"),
                812);
        ajc$tjp_38 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addUsersToDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:dataAlertId:userIds", "",
                "void"), 822);
        ajc$tjp_39 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isSystemOrSiteAdmin",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser", "user", "", "boolean"), 859);
        ajc$tjp_4 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "serializeDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:com.elverel.domain.content.views.IView:com.elverel.domain.content.customizedviews.ICustomizedView",
                "user:dataCondition:dataSpecification:view:cView", "", "java.lang.String"), 251);
        ajc$tjp_40 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isExplorerNonOwner",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataalerts.entity.DataAlert",
                "user:alert", "", "boolean"), 864);
        ajc$tjp_41 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addingOthers",
                "com.elverel.domain.content.dataalerts.DataAlertService", "int:java.util.Set", "userId:userIds",
                "", "boolean"), 869);
        ajc$tjp_42 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addingSelf",
                "com.elverel.domain.content.dataalerts.DataAlertService", "int:java.util.Set", "userId:userIds",
                "", "boolean"), 874);
        ajc$tjp_43 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "hasCreateDataAlertCapability",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser", "user", "", "boolean"), 879);
        ajc$tjp_44 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isUserActingOnSelf",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.util.Set", "user:userIds", "", "boolean"), 884);
        ajc$tjp_45 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isAlertOwner",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataalerts.entity.DataAlert",
                "user:alert", "", "boolean"), 889);
        ajc$tjp_46 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "removeUsersFromDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:dataAlertId:userIds", "",
                "void"), 896);
        ajc$tjp_47 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "deleteDataAlertsRecipient",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "int:com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient$RecipientType:java.util.Collection",
                "dataAlertId:targetType:targetIds", "", "void"), 920);
        ajc$tjp_48 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteDataAlertsRecipientByUser",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int", "user:userId", "", "void"), 927);
        ajc$tjp_49 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getUserRecipient",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int", "user:dataAlertId", "",
                "com.elverel.domain.content.dataalerts.IDataAlertsRecipient"), 934);
        ajc$tjp_5 = factory.makeSJP("method-call",
                factory.makeMethodSig("2", "createDataAlertWithRecipients",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataalerts.IDataAlertService$DataAlertCreateParams:com.elverel.domain.content.customizedviews.ICustomizedView:com.elverel.domain.content.views.IView:java.lang.String",
                "user:createParams:cView:view:serializedDataAlert", "", "int"), 253);
        // The last parameter type names the nested enum by its binary name,
        // DataAlertService$FailureCountAction. Renaming or moving that enum means changing this
        // string and the matching ones in ajc$tjp_51, _53, _55 and _57.
        ajc$tjp_50 = factory.makeSJP("method-call",
                factory.makeMethodSig("2", "updateDataAlertHistory",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:boolean:com.elverel.domain.content.dataalerts.DataAlertService$FailureCountAction",
                "user:dataAlertId:updateLastChecked:action", "", "boolean"), 956);
        ajc$tjp_51 = factory.makeSJP("method-call",
                factory.makeMethodSig("2", "updateDataAlertHistory",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:boolean:com.elverel.domain.content.dataalerts.DataAlertService$FailureCountAction",
                "user:dataAlertId:updateLastChecked:action", "", "boolean"), 962);
        ajc$tjp_52 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "checkDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:boolean:int:int:com.elverel.domain.asyncjobs.IJobProgressHandler",
                "user:dependentAlert:dataAlertId:recipientId:jobProgressHandler", "",
                "com.elverel.domain.content.dataalerts.DataAlertCheckResults"), 972);
        ajc$tjp_53 = factory.makeSJP("method-call",
                factory.makeMethodSig("2", "updateDataAlertHistory",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:boolean:com.elverel.domain.content.dataalerts.DataAlertService$FailureCountAction",
                "user:dataAlertId:updateLastChecked:action", "", "boolean"), 997);
        ajc$tjp_54 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "takeSuspendAction",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:boolean", "user:alertId:manual", "", "void"),
                1039);
        ajc$tjp_55 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "updateDataAlertHistory",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:boolean:com.elverel.domain.content.dataalerts.DataAlertService$FailureCountAction",
                "user:dataAlertId:updateLastChecked:action", "", "boolean"), 1024);
        ajc$tjp_56 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "takeSuspendAction",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:boolean", "user:alertId:manual", "", "void"),
                1066);
        ajc$tjp_57 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "updateFailureCount",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.content.dataalerts.entity.DataAlert:com.elverel.domain.content.dataalerts.DataAlertService$FailureCountAction",
                "dataAlert:action", "", "int"), 1089);
        ajc$tjp_58 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "takeFailureCountAction",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataalerts.entity.DataAlert:int:int",
                "user:dataAlert:prevFailureCount:failureCount", "", "void"), 1112);
        // isAlertEvaluationFixed takes three ints: prevFailureCount, failureCount,
        // failureCountToWarnUser. The type string is just "int:int:int", so swapping two of these
        // parameters changes only the name string, and advice matching by type would not notice.
        ajc$tjp_59 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isAlertEvaluationFixed",
                "com.elverel.domain.content.dataalerts.DataAlertService", "int:int:int",
                "prevFailureCount:failureCount:failureCountToWarnUser", "", "boolean"), 1130);
        ajc$tjp_6 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createDataAlertForView",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.content.dataalerts.IDataAlertService$DataAlertCreateParams",
                "user:viewId:createParams", "", "int"), 242);
        ajc$tjp_60 = factory.makeSJP("method-call",
                factory.makeMethodSig("2", "cleanupOrphanCustomizedViewsTransactionalBatch",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:siteIds", "", "void"), 1147);
        ajc$tjp_61 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "cleanupOrphanCustomizedViews",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser", "user", "", "void"), 1138);
        ajc$tjp_62 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "cleanupOrphanCustomizedViewsTransactionalBatch",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:siteIds", "", "void"), 1162);
        ajc$tjp_63 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "createDataAlertEntity",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.content.views.IView:com.elverel.domain.content.customizedviews.ICustomizedView:java.lang.String:java.lang.Integer:com.elverel.domain.content.dataalerts.IDataAlert$DeviceType:boolean",
                "authUser:title:view:customizedView:dataSpecification:notificationIntervalInMinutes:deviceType:isPublic",
                "", "com.elverel.domain.content.dataalerts.entity.DataAlert"), 1190);
        ajc$tjp_64 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "createCheckDataAlertBackgroundJob",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int", "user:dataAlertId", "", "void"), 1235);
        ajc$tjp_65 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "hasNewData",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer", "user:dataAlertId", "",
                "boolean"), 1307);
        ajc$tjp_66 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "enableDataAlertsForSites",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:siteIds", "", "void"), 1372);
        ajc$tjp_67 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getDataAlertOrFail",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int", "user:id", "",
                "com.elverel.domain.content.dataalerts.entity.DataAlert"), 1393);
        ajc$tjp_68 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "createDataAlertsRecipient",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "int:java.lang.Integer:com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient$RecipientType:int",
                "dataAlertId:id:recipientType:siteId", "", "void"), 1404);
        ajc$tjp_69 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "dataAlertsCanBeProcessedOnUserSite",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser", "user", "", "boolean"), 1415);
        ajc$tjp_7 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "serializeDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:com.elverel.domain.content.views.IView:com.elverel.domain.content.customizedviews.ICustomizedView",
                "user:dataCondition:dataSpecification:view:cView", "", "java.lang.String"), 270);
        ajc$tjp_70 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "verifyDataAlertsEnabled",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser", "user", "", "void"), 1421);
        ajc$tjp_71 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addHiddenAdminToSite",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IUser", "user", "", "void"), 1429);
        ajc$tjp_72 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "verifyUserCanManageAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:int", "authUser:resourceId:ownerId", "", "void"),
                1456);
        ajc$tjp_73 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "verifyCapability",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.authorization.Cap",
                "user:capability", "", "void"), 1469);
        ajc$tjp_74 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "verifyOwnerOrAdmin",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataalerts.entity.DataAlert:java.lang.String",
                "user:dataAlert:action", "", "void"), 1477);
        ajc$tjp_75 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "verifySystemProcessUser",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "user:action", "", "void"), 1485);
        ajc$tjp_76 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "verifyUserIdsAndEmails",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:userIds", "", "void"),
                1493);
        ajc$tjp_77 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getIndividualDataAlert",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "authUser:dataAlertLuid", "",
                "com.elverel.domain.content.dataalerts.IDataAlert"), 1520);
        ajc$tjp_78 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDataAlertRecipients",
                "com.elverel.domain.content.dataalerts.DataAlertService", "int:java.util.List",
                "dataAlertId:sortOrderClauses", "", "java.util.List"), 1532);
        ajc$tjp_79 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "setDataAlertOwner",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:int", "user:dataAlertId:newOwnerId", "", "void"),
                1568);
        ajc$tjp_8 = factory.makeSJP("method-call",
                factory.makeMethodSig("2", "createDataAlertWithRecipients",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataalerts.IDataAlertService$DataAlertCreateParams:com.elverel.domain.content.customizedviews.ICustomizedView:com.elverel.domain.content.views.IView:java.lang.String",
                "user:createParams:cView:view:serializedDataAlert", "", "int"), 272);
        ajc$tjp_80 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "transferOwnership",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:int", "authUser:oldOwnerId:newOwnerId", "",
                "void"), 1555);
        ajc$tjp_9 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createDataAlertForCustomizedView",
                "com.elverel.domain.content.dataalerts.DataAlertService",
                "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.content.dataalerts.IDataAlertService$DataAlertCreateParams",
                "user:customizedViewId:createParams", "", "int"), 261);
    }

    /**
     * Rethrows the given throwable without requiring callers to declare it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime. Any Throwable, including a checked
        // exception, therefore leaves here unchanged, and the caller does not have to declare it.
        // The RuntimeException return type is never produced. It lets a caller write "throw
        // rethrow$(e)" so the compiler treats that path as ending.
        throw (T) thrown;
    }

    /**
     * Passed to updateDataAlertHistory and updateFailureCount, as their recorded signatures show.
     * The enum is package-private, so only code in this package can name its constants.
     */
    enum FailureCountAction {
        Reset, Increment, DontChange
    }
}
