/*
 * Rejects a command before it runs when the current authenticated user has no token left in their
 * bucket for the configured metric. preProcess builds a join point and hands it to the transaction
 * aspect, whose closure calls preProcess_aroundBody2. That method runs the instrumentation aspect
 * around a second closure, which finally calls preProcess_aroundBody0 to do the check. postProcess
 * and postFinally leave the command and its result unchanged. The static initializer must set
 * ajc$tjp_0 before any preProcess call, because preProcess builds its join point from it.
 */
package com.elverel.model.vizql.service.command;

import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.domain.exceptions.ThrottledApiException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.vizql.util.State;
import com.elverel.tokenbucket.ITokenBucket;
import com.elverel.tokenbucket.ITokenBucketFactory;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

public class UserThrottlingCommandInterceptor implements ICommandInterceptor
{
    // ===============  Constructors  =========================================

    public UserThrottlingCommandInterceptor(
        ITokenBucketFactory bucketFactory,
        String metric)
    {
        // The factory and the metric name together select the bucket that each user's commands
        // draw from.
        m_bucketFactory = bucketFactory;
        m_metric = metric;
    }

    // =============== ICommandInterceptor Methods ============================

    @Override
    @Transactional(rollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
    @Instrumented("UserThrottlingCommandInterceptor.preProcess")
    public CommandParams preProcess(final CommandParams p)
    {
        // The transaction aspect wraps the instrumentation aspect, which wraps the throttling check
        final JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, p);
        // The aspect joins an existing transaction or starts one, because of REQUIRED propagation,
        // and rolls back on any Exception, including a ThrottledApiException.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // The closures read this array by index, so the order interceptor, params, join point must
        // stay as it is.
        final Object[] state = new Object[] { this, p, point };
        // Returns the params unchanged from the end of the chain unless the check throws, in which
        // case the command never runs.
        return (CommandParams) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            this, new UserThrottlingCommandInterceptor$AjcClosure3(state), ajc$tjp_0);
    }

    @Override
    public VizqlWorkerCommand.CommandResult postProcess(CommandParams p, VizqlWorkerCommand.CommandResult result)
    {
        // Throttling only happens before the command, so the result passes through untouched.
        return result;
    }

    @Override
    public void postFinally(CommandParams p)
    {
        // nop
    }

    // =============== Woven Bodies ===========================================

    static final CommandParams preProcess_aroundBody0(
        final UserThrottlingCommandInterceptor interceptor,
        final CommandParams p,
        final JoinPoint point)
    {
        // With no user for the current request the command is not throttled at all, and only an
        // info line is logged.
        final IAuthenticatedUser authUser = State.getAuthUser();
        if (authUser != null)
        {

            // The guard skips building the debug arguments when debug logging is off.
            if(interceptor.m_logger.isDebugEnabled())
                interceptor.m_logger.debug("Checking throttling: {}  for user {}",
                    interceptor.m_metric, authUser.getName());

            // There is one bucket per metric and user id, so users never share a budget.
            final ITokenBucket bucket = interceptor.m_bucketFactory.bucket(interceptor.m_metric, authUser.getUserId());
            // Takes one token if one is present; false means this user has used up the budget for
            // the metric.
            final boolean canRun = bucket.consumeOneTokenIfAvailable();
            if (!canRun)
            {
                interceptor.m_logger.info("Throttled: {} user id:{} user name:{} site: {} request id: {} vql-session: {}",
                    interceptor.m_metric,
                    authUser.getUserId(), authUser.getName(), authUser.getSiteId(),
                    State.getRequestId(), State.getVqlSessionId().toString());
                // The retry hint is the bucket's time until one token is back, so the client can
                // tell when to try again.
                throw ThrottledApiException.forMetricAndRetry(interceptor.m_metric, bucket.getTimeToRefill(1));
            }
        }
        else
        {
            interceptor.m_logger.info("UserThrottlingCommandInterceptor.preProcess: No user");
        }
        return p;
    }

    static final CommandParams preProcess_aroundBody2(
        final UserThrottlingCommandInterceptor interceptor,
        final CommandParams params,
        final JoinPoint point)
    {
        try
        {
            // The instrumentation aspect wraps only the throttling check, and it runs inside the
            // transaction started by preProcess.
            final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            final Object[] state = new Object[] { interceptor, params, point };
            final AroundClosure closure = new UserThrottlingCommandInterceptor$AjcClosure1(state);
            // Links the closure, so that proceeding from this join point runs
            // preProcess_aroundBody0.
            final ProceedingJoinPoint proceedingPoint = closure.linkClosureAndJoinPoint(69648);
            // The annotation is looked up once and cached
            Annotation annotation = ajc$anno$0;
            if (annotation == null)
            {
                // The first call finds @Instrumented on preProcess(CommandParams) by reflection;
                // later calls read it from the static field.
                annotation = UserThrottlingCommandInterceptor.class.getDeclaredMethod("preProcess", CommandParams.class)
                    .getAnnotation(Instrumented.class);
                ajc$anno$0 = annotation;
            }
            return (CommandParams) aspect.aroundAnnotatedMethod(proceedingPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            // Any throwable from the aspects, checked ones included, goes up as is, without being
            // wrapped or declared.
            throw rethrow$(thrown);
        }
    }

    private static void ajc$preClinit()
    {
        final Factory factory = new Factory("UserThrottlingCommandInterceptor.java", UserThrottlingCommandInterceptor.class);
        // Describes the public preProcess method, which has one CommandParams parameter named p
        // and returns CommandParams; the aspects see it through the join point.
        ajc$tjp_0 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "preProcess",
                "com.elverel.model.vizql.service.command.UserThrottlingCommandInterceptor",
                "com.elverel.model.vizql.service.command.CommandParams", "p", "",
                "com.elverel.model.vizql.service.command.CommandParams"), 53);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
    {
        // The cast to the type parameter is unchecked, so the original throwable is thrown
        // unchanged. The RuntimeException return type only lets callers write throw rethrow$(...).
        throw (T) thrown;
    }

// ===============  Data Members  ==========================================

    protected Logger m_logger = LoggerFactory.getLogger(UserThrottlingCommandInterceptor.class);
    
    private final ITokenBucketFactory m_bucketFactory;
    private final String m_metric;

    private static JoinPoint.StaticPart ajc$tjp_0;
    /**
     * Null until the first preProcess call fills it.
     */
    private static Annotation ajc$anno$0;

    /**
     * Runs when the class loads, so ajc$tjp_0 is set before any instance can call preProcess.
     */
    static
    {
        ajc$preClinit();
    }
}
