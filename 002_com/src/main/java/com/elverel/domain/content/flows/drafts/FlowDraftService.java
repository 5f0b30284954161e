package com.elverel.domain.content.flows.drafts;

import com.vallalor.core.config.IAppConfig;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.flows.FlowKeychainHelper;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.util.UrlBuilder;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring component that is also registered as a content provider and content permission provider.
 * Every public operation shown here runs inside a Spring transaction and is passed through
 * TransactionLoggerAspect as a closure, so the aspect sees and times each call.
 */
@Component
public class FlowDraftService implements IFlowDraftService, IContentProvider, IContentPermissionProvider {

    /**
     * Assigned in the static block only after ajc$preClinit() has run, so nothing in class
     * initialisation may log before that point.
     */
    private static final Logger LOGGER;

    private final IFlowService m_flowService;
    private final IProjectService m_projectService;
    private final FlowDraftParamValidator m_flowDraftParamValidator;
    private final FlowDraftPublishHelper m_flowDraftPublishHelper;
    private final FlowDraftManager m_flowDraftManager;
    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;
    private final UrlBuilder m_urlBuilder;
    private final FlowKeychainHelper m_flowKeychainHelper;
    private final FlowDraftPermissionsManager m_flowDraftPermissionsManager;
    private final FlowDraftFileHandler m_flowDraftFileHandler;
    private final IAuditService m_auditService;
    private final IAdminService m_adminService;
    private final FlowDraftEncryptionHelper m_flowDraftEncryptionHelper;
    private final FlowDraftLockManager m_flowDraftLockManager;
    private final ISchedulingService m_schedulingService;
    private final ILocalizedStrings m_localizedStrings;
    private final IAppConfig m_app;

    private static final String FLOW_DRAFT_OBJECT_TYPE = "Flow Draft";

    // Join point static parts, initialized by ajc$preClinit()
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

    static {
        // Must run first in the static block. It fills the ajc$tjp_* static parts, and each public
        // method passes one of these to Factory.makeJP, so they must be set before any instance
        // method is called.
        ajc$preClinit();
        LOGGER = LoggerFactory.getLogger(FlowDraftService.class);
    }

    /**
     * Constructor injection into final fields. The parameter order differs from the field order
     * (app comes first), so a new dependency needs both a parameter and a matching assignment.
     */
    @Autowired
    public FlowDraftService(IAppConfig app, IFlowService flowService, IProjectService projectService,
            FlowDraftParamValidator flowDraftParamValidator, FlowDraftPublishHelper flowDraftPublishHelper,
            FlowDraftManager flowDraftManager, IAuthorizationService authorizationService,
            ISiteService siteService, UrlBuilder urlBuilder, FlowKeychainHelper flowKeychainHelper,
            FlowDraftPermissionsManager flowDraftPermissionsManager, FlowDraftFileHandler flowDraftFileHandler,
            IAuditService auditService, IAdminService adminService, FlowDraftEncryptionHelper flowDraftEncryptionHelper,
            FlowDraftLockManager flowDraftLockManager, ISchedulingService schedulingService,
            ILocalizedStrings localizedStrings) {
        this.m_app = app;
        this.m_flowService = flowService;
        this.m_projectService = projectService;
        this.m_flowDraftParamValidator = flowDraftParamValidator;
        this.m_flowDraftPublishHelper = flowDraftPublishHelper;
        this.m_flowDraftManager = flowDraftManager;
        this.m_authorizationService = authorizationService;
        this.m_siteService = siteService;
        this.m_urlBuilder = urlBuilder;
        this.m_flowKeychainHelper = flowKeychainHelper;
        this.m_flowDraftPermissionsManager = flowDraftPermissionsManager;
        this.m_flowDraftFileHandler = flowDraftFileHandler;
        this.m_auditService = auditService;
        this.m_adminService = adminService;
        this.m_flowDraftEncryptionHelper = flowDraftEncryptionHelper;
        this.m_flowDraftLockManager = flowDraftLockManager;
        this.m_schedulingService = schedulingService;
        this.m_localizedStrings = localizedStrings;
    }

    /**
     * REQUIRED joins a caller's transaction or starts a new one. rollbackFor = Exception.class
     * also rolls back on checked exceptions, not just runtime ones. As with any Spring proxy, a
     * call from inside this class skips the transaction.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IFlowDraft save(IAuthenticatedUser user, FlowDraftSaveParams flowDraftSaveParams) {
        // Each public method uses its own static part (3 here). Sharing one between methods would
        // make the aspect report the wrong signature.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, user, flowDraftSaveParams);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        // The closure array is laid out as this, then the method arguments in declaration order,
        // then the join point. Its length and order must stay in step with the closure class built
        // from it.
        Object[] closureArgs = new Object[4];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = flowDraftSaveParams;
        closureArgs[3] = joinPoint;
        // The aspect runs the closure and returns its result as Object, so the cast to the
        // declared return type happens here.
        return (IFlowDraft) aspect.trackLongRunningTransaction(
                new FlowDraftService$AjcClosure9(closureArgs).linkClosureAndJoinPoint(69648));
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public boolean deleteDraftByLuid(IAuthenticatedUser user, String draftLuid) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, user, draftLuid);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = draftLuid;
        closureArgs[3] = joinPoint;
        // The aspect returns a boxed Boolean, and Conversions.booleanValue turns it back into the
        // primitive result.
        return Conversions.booleanValue(aspect.trackLongRunningTransaction(
                new FlowDraftService$AjcClosure13(closureArgs).linkClosureAndJoinPoint(69648)));
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteDraftById(IAuthenticatedUser user, int draftId) {
        // The int is boxed with Conversions.intObject, for both the join point and the closure
        // array, because both hold only Objects.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, user, Conversions.intObject(draftId));
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(draftId);
        closureArgs[3] = joinPoint;
        // The return value is discarded because this method is void, but the call still has to go
        // through the aspect so the body runs.
        aspect.trackLongRunningTransaction(
                new FlowDraftService$AjcClosure17(closureArgs).linkClosureAndJoinPoint(69648));
    }

    /**
     * The draft ids arrive as a collection of boxed Integers. The int result is unboxed from the
     * aspect's return value with Conversions.intValue.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int deleteDraftsById(IAuthenticatedUser user, Collection<Integer> draftIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, user, draftIds);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = draftIds;
        closureArgs[3] = joinPoint;
        return Conversions.intValue(aspect.trackLongRunningTransaction(
                new FlowDraftService$AjcClosure21(closureArgs).linkClosureAndJoinPoint(69648)));
    }

    @SuppressWarnings("unchecked")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Optional<IFlowDraft> findDraftForFlow(IAuthenticatedUser user, String flowLuid) {
        // Static part 7 belongs to this method. The numbering skips values here, so the index
        // cannot be derived from the method's position in the class.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, user, flowLuid);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = flowLuid;
        closureArgs[3] = joinPoint;
        // Unchecked cast: the aspect returns Object, and the generic Optional type cannot be
        // checked at runtime.
        return (Optional<IFlowDraft>) aspect.trackLongRunningTransaction(
                new FlowDraftService$AjcClosure25(closureArgs).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IFlowDraft getDraftById(IAuthenticatedUser user, int draftId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, user, Conversions.intObject(draftId));
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(draftId);
        closureArgs[3] = joinPoint;
        return (IFlowDraft) aspect.trackLongRunningTransaction(
                new FlowDraftService$AjcClosure31(closureArgs).linkClosureAndJoinPoint(69648));
    }

    @SuppressWarnings("unchecked")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IFlowDraft> getDraftsByIdsInternal(IAuthenticatedUser user, Collection<Integer> draftIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this, user, draftIds);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = draftIds;
        closureArgs[3] = joinPoint;
        // Unchecked cast for the same reason. The element type of the List is not verified when it
        // is returned.
        return (List<IFlowDraft>) aspect.trackLongRunningTransaction(
                new FlowDraftService$AjcClosure35(closureArgs).linkClosureAndJoinPoint(69648));
    }

    /**
     * This overload takes three arguments, so the join point arguments are first gathered into an
     * array. Factory.makeJP has fixed overloads for at most two arguments.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IFlowDraft getDraftByLuid(IAuthenticatedUser user, String draftLuid, FlowDraftAction action) {
        Object[] joinPointArgs = new Object[3];
        joinPointArgs[0] = user;
        joinPointArgs[1] = draftLuid;
        joinPointArgs[2] = action;
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_12, this, this, joinPointArgs);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        // Five slots: this, the three arguments, then the join point, which is always last.
        Object[] closureArgs = new Object[5];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = draftLuid;
        closureArgs[3] = action;
        closureArgs[4] = joinPoint;
        return (IFlowDraft) aspect.trackLongRunningTransaction(
                new FlowDraftService$AjcClosure41(closureArgs).linkClosureAndJoinPoint(69648));
    }

    /**
     * The two-argument overload has its own static part (14) and its own closure. It does not
     * delegate to the three-argument overload, so both must be kept in step by hand.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IFlowDraft getDraftByLuid(IAuthenticatedUser user, String draftLuid) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_14, this, this, user, draftLuid);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = draftLuid;
        closureArgs[3] = joinPoint;
        return (IFlowDraft) aspect.trackLongRunningTransaction(
                new FlowDraftService$AjcClosure47(closureArgs).linkClosureAndJoinPoint(69648));
    }

    /**
     * Takes the numeric flow id, while findDraftForFlow takes a flow luid. Both run in the
     * caller's transaction when one exists.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IFlowDraft getOrCreateDraftForFlow(IAuthenticatedUser user, int flowId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_16, this, this, user, Conversions.intObject(flowId));
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(flowId);
        closureArgs[3] = joinPoint;
        return (IFlowDraft) aspect.trackLongRunningTransaction(
                new FlowDraftService$AjcClosure53(closureArgs).linkClosureAndJoinPoint(69648));
    }

    /**
     * The publish result is an IFlow, not a draft. Under rollbackFor = Exception.class, a failure
     * anywhere in the body rolls back the whole transaction.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IFlow publish(IAuthenticatedUser user, FlowDraftPublishParams flowDraftPublishParams) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_18, this, this, user, flowDraftPublishParams);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = flowDraftPublishParams;
        closureArgs[3] = joinPoint;
        return (IFlow) aspect.trackLongRunningTransaction(
                new FlowDraftService$AjcClosure59(closureArgs).linkClosureAndJoinPoint(69648));
    }

    /**
     * The two cutoff dates are the same type, so swapping them still compiles but changes which
     * date is applied to which kind of draft. Keep the argument order identical in the join point
     * and closure arrays.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int reapFlowDrafts(IAuthenticatedUser user, Date earliestDraftUpdateDate,
            Date earliestVirtualDraftUpdateDate) {
        // Three arguments, so an array is needed for Factory.makeJP, as in the three-argument
        // getDraftByLuid.
        Object[] joinPointArgs = new Object[3];
        joinPointArgs[0] = user;
        joinPointArgs[1] = earliestDraftUpdateDate;
        joinPointArgs[2] = earliestVirtualDraftUpdateDate;
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_19, this, this, joinPointArgs);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[5];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = earliestDraftUpdateDate;
        closureArgs[3] = earliestVirtualDraftUpdateDate;
        closureArgs[4] = joinPoint;
        return Conversions.intValue(aspect.trackLongRunningTransaction(
                new FlowDraftService$AjcClosure63(closureArgs).linkClosureAndJoinPoint(69648)));
    }

    /**
     * The user is named serviceProcessUser here. The result is an int unboxed from the aspect,
     * like the other counting methods.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int removeOldSessionIds(IAuthenticatedUser serviceProcessUser, Date earliestUpdatedAtDate) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_21, this, this, serviceProcessUser, earliestUpdatedAtDate);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = this;
        closureArgs[1] = serviceProcessUser;
        closureArgs[2] = earliestUpdatedAtDate;
        closureArgs[3] = joinPoint;
        return Conversions.intValue(aspect.trackLongRunningTransaction(
                new FlowDraftService$AjcClosure69(closureArgs).linkClosureAndJoinPoint(69648)));
    }

}
