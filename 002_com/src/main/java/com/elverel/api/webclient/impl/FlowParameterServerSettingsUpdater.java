/*
 * Updates one of two flow-parameter global settings, chosen by name, inside a transaction with
 * long-running transaction tracking around it. updateServerSetting builds a join point from the
 * static part prepared when the class loads, then hands a closure to TransactionLoggerAspect. That
 * closure runs updateServerSetting_aroundBody2, which hands a second closure to the annotation
 * transaction aspect, and that one finally runs updateServerSetting_aroundBody0. The innermost
 * body maps the name to a GlobalSetting and delegates to the flow parameter service.
 * getValidSettingNames reports the same two names the body accepts.
 */
package com.elverel.api.webclient.impl;

import com.google.common.collect.Lists;
import com.elverel.api.webclient.util.IServerSettingUpdater;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Component
public class FlowParameterServerSettingsUpdater implements IServerSettingUpdater<Boolean>
{
    protected Logger m_logger = LoggerFactory.getLogger(FlowParameterServerSettingsUpdater.class);

    private final IFlowParameterService m_flowParameterService;

    /**
     * Static description of the updateServerSetting execution join point; ajc$preClinit must set
     * it before any call, which is why the static block runs first.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    static
    {
        ajc$preClinit();
    }

    @Autowired
    public FlowParameterServerSettingsUpdater(final IFlowParameterService flowParameterService)
    {
        m_flowParameterService = flowParameterService;
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void updateServerSetting(final IAuthenticatedUser user, final String name, final Boolean value)
    {
        // Runs the body inside the long-running transaction tracking advice, which in turn applies the transaction advice
        final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, new Object[] { user, name, value });
        final TransactionLoggerAspect transactionLoggerAspect = TransactionLoggerAspect.aspectOf();
        final Object[] closureState = new Object[] { this, user, name, value, joinPoint };
        // The state order {this, user, name, value, joinPoint} matches the indexes AjcClosure3.run
        // reads back, so reordering either side breaks its casts.
        transactionLoggerAspect.trackLongRunningTransaction(
                new FlowParameterServerSettingsUpdater$AjcClosure3(closureState).linkClosureAndJoinPoint(69648));
    }

    @Override
    public Collection<String> getValidSettingNames()
    {
        // These are the only names the body maps; any other name is logged and ignored.
        return Lists.newArrayList(ServerSetting.FLOW_PARAMETERS_ENABLED.getName(), ServerSetting.FLOW_PARAMETERS_ANY_TYPE_ENABLED.getName());
    }

    static final void updateServerSetting_aroundBody0(final FlowParameterServerSettingsUpdater updater,
                                                      final IAuthenticatedUser user,
                                                      final String name,
                                                      final Boolean value,
                                                      final JoinPoint joinPoint)
    {
        final GlobalSetting.Setting setting;
        // Matching is exact and case-sensitive through String.equals; a null name throws
        // NullPointerException here.
        if (name.equals(ServerSetting.FLOW_PARAMETERS_ENABLED.getName()))
        {
            setting = GlobalSetting.Setting.FLOW_PARAMETERS_ENABLED;
        }
        else if (name.equals(ServerSetting.FLOW_PARAMETERS_ANY_TYPE_ENABLED.getName()))
        {
            setting = GlobalSetting.Setting.FLOW_PARAMETERS_ANY_TYPE_ENABLED;
        }
        else
        {
            // Returns normally instead of throwing, so callers get no error for an unknown name.
            updater.m_logger.warn("Unrecognized server setting for flow parameters: " + name);
            return;
        }
        
        updater.m_flowParameterService.updateServerSetting(user, setting, value);
    }

    static final void updateServerSetting_aroundBody2(final FlowParameterServerSettingsUpdater updater,
                                                      final IAuthenticatedUser user,
                                                      final String name,
                                                      final Boolean value,
                                                      final JoinPoint joinPoint)
    {
        // Wraps the body in the transaction advice
        final AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        // Same state order as in updateServerSetting, read back by AjcClosure1.run.
        final Object[] closureState = new Object[] { updater, user, name, value, joinPoint };
        transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(updater,
                new FlowParameterServerSettingsUpdater$AjcClosure1(closureState), ajc$tjp_0);
    }

    private static void ajc$preClinit()
    {
        final Factory factory = new Factory("FlowParameterServerSettingsUpdater.java", FlowParameterServerSettingsUpdater.class);
        // Records the method-execution signature of updateServerSetting with its parameter types
        // and names, used as the static part of every join point built above.
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateServerSetting",
                        "com.elverel.api.webclient.impl.FlowParameterServerSettingsUpdater",
                        "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.Boolean",
                        "user:name:value", "", "void"), 53);
    }
}
