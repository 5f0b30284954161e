package com.elverel.domain.content.flows;

import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.dao.IFlowModelDao;
import com.elverel.domain.content.flows.entity.FlowModel;
import com.elverel.domain.content.flows.grpcinternal.IFlowModelManager;

import java.util.Date;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Component
public class FlowModelManager implements IFlowModelManager {
    private final IFlowModelDao m_flowModelDao;
    private final IFlowDao      m_flowDao;
    /**
     * Set once in the static block below, before any call to createOrUpdateFlowModel can use it.
     */
    private static JoinPoint.StaticPart createOrUpdateFlowModelJoinPoint;

    @Autowired
    public FlowModelManager(IFlowModelDao flowModelDao, IFlowDao flowDao) {
        m_flowModelDao = flowModelDao;
        m_flowDao = flowDao;
    }

    /**
     * If dataId is null, this method sets up a flow model but does not set its
     * data id or generatedAt. Thus, a value may be null.
     *
     * @param flowId The id of flow or flow draft
     * @param dataId The dataId that need to be set in the data info
     * @param siteId The site of a newly created flow model
     * @param staleAt The time the flow model becomes stale
     * @return The flow model, or null if the flow does not exist
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IFlowModel createOrUpdateFlowModel(int flowId, String dataId, int siteId, Date staleAt) {
        // The transaction logger wraps the transaction advice, which wraps the body
        JoinPoint joinPoint = Factory.makeJP(createOrUpdateFlowModelJoinPoint, this, this, new Object[]{Conversions.intObject(flowId), dataId, Conversions.intObject(siteId), staleAt});
        // The closures read their state by position: 0 manager, 1 flowId, 2 dataId, 3 siteId, 4
        // staleAt, 5 joinPoint. Changing this order breaks both closures.
        return (IFlowModel) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CreateOrUpdateFlowModelAroundClosure(new Object[]{this, Conversions.intObject(flowId), dataId, Conversions.intObject(siteId), staleAt, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    @Override
    public IFlowModel getFlowModelForFlow(int flowId) {
        FlowModel flowModel = m_flowModelDao.getByFlowId(flowId);
        return flowModel == null ? null : new FlowModelImpl(flowModel);
    }

    @Override
    public List<String> getAllDataIds() {
        return m_flowModelDao.getAllDataIds();
    }

    /**
     * Returns null when the flow does not exist. siteId is used only when a new model is created
     * and is ignored for an existing model.
     */
    static final IFlowModel createOrUpdateFlowModelBody(FlowModelManager manager, int flowId, String dataId, int siteId, Date staleAt, JoinPoint joinPoint) {
        if (manager.m_flowDao.findById(flowId) == null) {
            return null;
        }

        FlowModel flowModel = manager.m_flowModelDao.getByFlowId(flowId);
        if (flowModel == null) {
            flowModel = new FlowModel();
            flowModel.setFlowId(flowId);
            flowModel.setSiteId(siteId);
        }

        // A null dataId keeps the previous dataId and generatedAt. generatedAt changes only
        // together with a new dataId.
        if (dataId != null) {
            flowModel.setDataId(dataId);
            flowModel.setGeneratedAt(new Date());
        }

        // staleAt is always overwritten, even with null.
        flowModel.setStaleAt(staleAt);
        manager.m_flowModelDao.persist(flowModel);
        return new FlowModelImpl(flowModel);
    }

    // Runs the body inside the Spring transaction advice
    static final IFlowModel createOrUpdateFlowModelAdvice(FlowModelManager manager, int flowId, String dataId, int siteId, Date staleAt, JoinPoint joinPoint) {
        // The body closure runs under the transaction advice and rolls back on any Exception, as
        // declared on createOrUpdateFlowModel.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IFlowModel) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(manager, new CreateOrUpdateFlowModelBodyClosure(new Object[]{manager, Conversions.intObject(flowId), dataId, Conversions.intObject(siteId), staleAt, joinPoint}), createOrUpdateFlowModelJoinPoint);
    }

    static {
        Factory factory = new Factory("FlowModelManager.java", FlowModelManager.class);
        // The parameter types and names here must match the signature of createOrUpdateFlowModel.
        createOrUpdateFlowModelJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createOrUpdateFlowModel", "com.elverel.domain.content.flows.FlowModelManager", "int:java.lang.String:int:java.util.Date", "flowId:dataId:siteId:staleAt", "", "com.elverel.domain.content.flows.IFlowModel"), 46);
    }
}
