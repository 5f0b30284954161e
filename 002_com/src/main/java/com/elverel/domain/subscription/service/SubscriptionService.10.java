package com.elverel.domain.subscription.service;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.subscription.ISubscriptionService;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Component;

/**
 * Other beans must look this one up under the name given here, not the class name. The
 * justification on the next line records that the delayed instantiation proxy exists because of
 * circular references with the admin service.
 */
@Component(value = "VizPortalSubscriptionService")
@UseDelayedInstantiationProxy(justification = "because of admin service having circulars.")
public class SubscriptionService implements ISubscriptionService {

    /**
     * Each field holds the descriptor of one method-execution join point. None of them is set
     * until ajc$preClinit runs, and each is assigned exactly once there. The suffix does not
     * follow declaration order: ajc$tjp_2 describes getSubscriptionByLuid, and ajc$tjp_19
     * describes setScheduleForSubscription.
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

    // Builds the static join point descriptors used for method-execution advice.
    private static void ajc$preClinit() {
        // The file name and class given here are what every descriptor built below reports as its
        // source, so they must keep matching the real file and class.
        Factory factory = new Factory("SubscriptionService.java", SubscriptionService.class);
        // Factory.makeMethodSig takes, in order: the modifiers as a decimal string, the method
        // name, the declaring type, colon-separated parameter types, colon-separated parameter
        // names, exceptions, and the return type. Here "1" is the java.lang.reflect.Modifier
        // PUBLIC bit, and the two types "IAuthenticatedUser:int" pair with the two names
        // "authUser:id". The last makeSJP argument is the source position reported for the join
        // point.
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findById", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int", "authUser:id", "", "com.elverel.domain.subscription.ISubscription"), 254);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "toDomainSubscriptionBatch", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "authUser:subscriptions", "", "java.util.List"), 272);
        // The return type is written as the primitive "int", while the parameter types use fully
        // qualified names. Primitives and qualified classes have to keep these forms to describe
        // the method correctly.
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteAllSubscriptionsForFlow", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int", "authUser:flowId", "", "int"), 478);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteAllSubscriptionsForSchedule", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:scheduleId", "", "void"), 512);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSubscriptions", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.PagingParams", "user:pagingParams", "", "com.elverel.domain.PageOfItems"), 520);
        // Nested types are written with "$", as in ISubscription$TargetType, not with a dot. Any
        // new parameter of a nested type has to follow the same form.
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExtractRefreshSubscriptionsBySiteIdTargetIdsAndTargetType", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List:com.elverel.domain.subscription.ISubscription$TargetType:int", "authUser:targetIds:targetType:siteId", "", "java.util.List"), 774);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resumeSubscription", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int", "authUser:subscriptionId", "", "void"), 852);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteSubscription", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int", "authUser:subscriptionId", "", "void"), 917);
        // This descriptor is one of the few private methods here, and it has no IAuthenticatedUser
        // parameter. Its parameter list starts with the site id instead.
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "deleteOrphanSubscriptionTasksTransactional", "com.elverel.domain.subscription.service.SubscriptionService", "int:java.util.List", "siteId:subscriptionIds", "", "void"), 956);
        // This signature lists twelve types and twelve names. The two colon-separated lists must
        // stay the same length and in the same order, or names get paired with the wrong types.
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateSubscription", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String:java.lang.Integer:java.lang.Integer:com.elverel.domain.subscription.ISubscription$DataConditionType:java.lang.Boolean:java.lang.Boolean:java.lang.Boolean:java.lang.Boolean:com.elverel.domain.subscription.PageOrientation:com.elverel.domain.subscription.PageSizeOption", "authUser:subscriptionId:subject:scheduleId:creatorId:dataConditionType:attachImage:attachPdf:refreshExtractTriggered:setSuspended:pageOrientation:pageSizeOption", "", "com.elverel.domain.subscription.ISubscription"), 986);
        // The third parameter is named "result" in the descriptor. Parameter names here must track
        // any rename of the real parameters.
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "suspendSubscription", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.subscription.ISubscriptionStatus", "user:subscriptionId:result", "", "void"), 1056);
        ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setScheduleForSubscription", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:int:java.lang.Boolean", "authUser:subscriptionId:scheduleId:refreshExtractTriggered", "", "void"), 1107);
        // The assignments appear in string order of the suffix (0, 1, 10 to 19, 2, 20 ...), not
        // numeric order. Look for a given descriptor by its field name rather than by its place in
        // this list.
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSubscriptionByLuid", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "authUser:subscriptionLuid", "", "com.elverel.domain.subscription.ISubscription"), 330);
        ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSubscriptionSubject", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "authUser:subscriptionId:subject", "", "void"), 1154);
        ajc$tjp_21 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSubscriptionDataCondition", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.subscription.ISubscription$DataConditionType", "authUser:subscriptionId:dataConditionType", "", "void"), 1161);
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createSubscriptions", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.subscription.SubscriptionParameter", "authUser:parameters", "", "com.elverel.domain.subscription.SubscriptionResult"), 1257);
        ajc$tjp_23 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createSubscriptionLegacy", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String:java.util.List:com.elverel.domain.content.ContentType:int:java.lang.String:com.elverel.domain.subscription.ISubscription$DataConditionType", "user:scheduleId:subject:customizedViewIds:targetType:targetId:repositoryUrl:dataConditionType", "", "int"), 1354);
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createSubscriptionForWorkbook", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String:java.lang.Integer:int", "user:scheduleId:subject:customizedViewId:workbookId", "", "int"), 1435);
        ajc$tjp_25 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createSubscriptionForView", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String:java.lang.Integer:int:com.elverel.domain.subscription.ISubscription$DataConditionType", "user:scheduleId:subject:customizedViewId:viewId:dataConditionType", "", "int"), 1485);
        ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "runSubscriptionsForServerSchedule", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:scheduleId", "", "int"), 1831);
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "runSubscriptionsForSchedule", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:scheduleId", "", "int"), 1857);
        // A modifier string of "0" means no modifier bits are set, which is package-private
        // access. This matches findSubscriptionsForSchedule, which takes only the schedule id and
        // no user.
        ajc$tjp_28 = factory.makeSJP("method-execution", factory.makeMethodSig("0", "findSubscriptionsForSchedule", "com.elverel.domain.subscription.service.SubscriptionService", "int", "scheduleId", "", "java.util.List"), 1939);
        // The return type is java.lang.Integer rather than int, so the descriptor records a boxed
        // return. Switching the method to a primitive would leave this string out of date.
        ajc$tjp_29 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSubscriptionSerialId", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:int", "authUser:scheduleId:subscriptionId", "", "java.lang.Integer"), 1945);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSubscriptionTargetIds", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.ContentType:com.elverel.domain.FilterParams", "authenticatedUser:targetType:filterParams", "", "java.util.List"), 358);
        ajc$tjp_30 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "runExtractRefreshSubscriptionsForEmbeddedDatasource", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:boolean:int", "authUser:workbookId:extractFailed:siteId", "", "void"), 1993);
        ajc$tjp_31 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "runExtractRefreshSubscriptionsForPublishedDatasource", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:boolean:int", "authUser:datasourceId:extractFailed:siteId", "", "void"), 2002);
        ajc$tjp_32 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "hasUnderlyingWorkbookBeenUpdated", "com.elverel.domain.subscription.service.SubscriptionService", "int:java.util.Date", "subscriptionId:lastFailure", "", "boolean"), 2027);
        // The return type is recorded as the raw java.util.Optional, without its element type.
        // Generic arguments never appear in these signature strings.
        ajc$tjp_33 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getMostRecentSubscriptionRun", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int", "authUser:subscriptionId", "", "java.util.Optional"), 2076);
        ajc$tjp_34 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateMostRecentSubscriptionRunResult", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:int:java.lang.Boolean:java.lang.String:java.util.Date", "authUser:siteId:subscriptionId:isFailure:details:completedAt", "", "void"), 2090);
        // The parameter type here is the entity class
        // com.elverel.domain.subscription.entity.Subscription, not the ISubscription
        // interface. A change to that method's argument type has to be mirrored in this string.
        ajc$tjp_35 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "addCustomViewsToSerialId", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.subscription.entity.Subscription:int", "subscription:serialId", "", "int"), 2161);
        ajc$tjp_36 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "sendSuspendSubscriptionEmailIfNecessary", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.subscription.ISubscriptionStatus", "authUser:subscriptionId:result", "", "void"), 2299);
        ajc$tjp_37 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteByUser", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer", "user:userId", "", "void"), 2534);
        ajc$tjp_38 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSubscriptionContentHasUserReferences", "com.elverel.domain.subscription.service.SubscriptionService", "int:boolean", "subscriptionId:contentHasUserReferences", "", "void"), 2569);
        ajc$tjp_39 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteIfOrphan", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int", "authUser:subscriptionId", "", "boolean"), 2598);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSubscriptionTargetIdsBySiteIdAndType", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.content.ContentType", "authenticatedUser:siteId:targetType", "", "java.util.List"), 373);
        ajc$tjp_40 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "isExtractRefreshSubscription", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:subscriptionId", "", "boolean"), 2632);
        ajc$tjp_41 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSubscriptionFormat", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.Boolean:java.lang.Boolean:com.elverel.domain.subscription.PageOrientation:com.elverel.domain.subscription.PageSizeOption", "authUser:subscriptionId:attachImage:attachPdf:pageOrientation:pageSizeOption", "", "void"), 2642);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSubscriptionCountPerTargetIdBySiteIdAndType", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.content.ContentType", "authUser:siteId:targetType", "", "java.util.Map"), 390);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteViewAndCustomizedViewSubscriptions", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "authUser:viewIds", "", "void"), 404);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteSubscriptions", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:subIds", "", "void"), 422);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteAllSubscriptionsForCustomizedView", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:customizedViewId", "", "void"), 442);
        // This is the last of the 42 assignments, covering ajc$tjp_0 through ajc$tjp_41. A new
        // descriptor field needs both its own declaration above and its own assignment in this
        // method, or it stays null.
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteAllSubscriptionsForWorkbook", "com.elverel.domain.subscription.service.SubscriptionService", "com.elverel.domain.user.IAuthenticatedUser:int", "authUser:workbookId", "", "void"), 452);
    }
}
