/*
 * Stores, reads and purges flow events behind a message-queue interface. enqueueMessages checks
 * each FlowEventParams against the flow table for its site and persists a FlowEvent for those that
 * pass, dequeueMessages pages events out as FlowEventImpl views, and deleteFlowEvents removes
 * events by creation date and returns the count. Both writing methods pass their bodies through a
 * chain: the transaction logger aspect runs an outer closure, which calls the Advised method,
 * which hands an inner closure to the transaction aspect, which finally runs the Body or Dao
 * method. The static join-point descriptors those steps use are set once by the static
 * initializer.
 */
package com.elverel.domain.content.flows;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.dao.IFlowEventDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.entity.FlowEvent;
import com.elverel.domain.observation.IMessageQueue;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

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
public class FlowEventManager implements IMessageQueue<IFlowEvent> {

  /**
   * Read only for the features.MaestroInDataCatalog switch that decides whether enqueueMessages
   * does anything.
   */
  private final IAppConfig m_app;
  private final IFlowEventDao m_flowEventDao;
  private final IFlowDao m_flowDao;
  private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
  /**
   * Used only to pick which DAO query dequeueMessages runs.
   */
  private final IFeatureFlagService m_featureFlagService;
  /**
   * Static descriptors for the two advised method executions, shared by all instances; null until
   * the static block has run.
   */
  private static JoinPoint.StaticPart s_deleteFlowEventsPart;
  private static JoinPoint.StaticPart s_enqueueMessagesPart;

  static {
    // Must complete before any call to deleteFlowEvents or enqueueMessages, since both pass these
    // descriptors into the aspects.
    initJoinPointParts();
  }

  @Autowired
  public FlowEventManager(IAppConfig app,
                          IFlowEventDao flowEventDao,
                          IFlowDao flowDao,
                          ISingleSiteQueryHandler singleSiteQueryHandler,
                          IFeatureFlagService featureFlagService) {
    m_app = app;
    m_flowEventDao = flowEventDao;
    m_flowDao = flowDao;
    m_singleSiteQueryHandler = singleSiteQueryHandler;
    m_featureFlagService = featureFlagService;
  }

  /**
   * Package-private. Captures manager, date and join point in a three-slot array that every
   * closure in this chain reads by index, and returns the row count from deleteByCreationDate,
   * unboxed from the chain's Object result.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  int deleteFlowEvents(Date earliestCreationDate) {
    // Runs the body through the transaction logger aspect, then the transaction aspect.
    JoinPoint joinPoint = Factory.makeJP(s_deleteFlowEventsPart, this, this, earliestCreationDate);
    TransactionLoggerAspect loggerAspect = TransactionLoggerAspect.aspectOf();
    Object[] state = new Object[3];
    state[0] = this;
    state[1] = earliestCreationDate;
    state[2] = joinPoint;
    return Conversions.intValue(loggerAspect.trackLongRunningTransaction(
        new FlowEventManager$AjcClosure3(state).linkClosureAndJoinPoint(69648)));
  }

  /**
   * The PrometheusFlows flag selects getFlowEventsForNonHiddenFlows instead of getFlowEvents; both
   * get the same filter, sort and paging arguments.
   */
  public List<IFlowEvent> dequeueMessages(FilterParams searchParams,
                                          List<SortOrderClause> sortOrderClauses,
                                          PagingParams pagingParams) {
    List<FlowEvent> listOfFlowEvents;
    if (m_featureFlagService.isEnabled("PrometheusFlows", null)) {
      listOfFlowEvents = m_flowEventDao.getFlowEventsForNonHiddenFlows(
              searchParams, sortOrderClauses, pagingParams);
    } else {
      listOfFlowEvents = m_flowEventDao.getFlowEvents(
              searchParams, sortOrderClauses, pagingParams);
    }

    // A new list with one FlowEventImpl per entity in the DAO's order; an empty DAO result gives
    // an empty list.
    return listOfFlowEvents.stream()
            .map(flowEvent -> new FlowEventImpl(flowEvent))
            .collect(Collectors.toList());
  }

  /**
   * Uses the same three-slot state layout as deleteFlowEvents; the Object the aspect chain returns
   * is discarded because the body returns nothing.
   */
  @org.springframework.transaction.annotation.Transactional(
      rollbackFor = Exception.class,
      propagation = Propagation.REQUIRED)
  public void enqueueMessages(List<Object> messages) {
    // Runs the body through the transaction logger aspect, then the transaction aspect.
    JoinPoint joinPoint = Factory.makeJP(s_enqueueMessagesPart, this, this, messages);
    TransactionLoggerAspect loggerAspect = TransactionLoggerAspect.aspectOf();
    Object[] state = new Object[3];
    state[0] = this;
    state[1] = messages;
    state[2] = joinPoint;
    loggerAspect.trackLongRunningTransaction(
        new FlowEventManager$AjcClosure7(state).linkClosureAndJoinPoint(69648));
  }

  /**
   * Runs the findById lookup through the single-site query handler with the message's site id, so
   * the existence check is made in that site's context.
   */
  private boolean messageIsValid(FlowEventParams message) {
    // Only queue a new flow event if the flow event type is "DELETED"
    // AND the associated flow is no longer in the database or
    // if the flow event type is not "DELETED" and the flow exists
    // in the database
    Flow flow = this.m_singleSiteQueryHandler.makeSingleSiteQuery(
        message.getSiteId(), () -> m_flowDao.findById(message.getFlowId()));
    // This parses as (type == DELETED) == (flow == null). A DELETED event with no flow passes, and
    // a non-DELETED event with an existing flow passes. The other two cases are dropped, as is a
    // message with no event type.
    return message.getEventType() != null
        && message.getEventType() == IFlowEvent.EventType.DELETED == (flow == null);
  }

  /**
   * Tells queue users which message type dequeueMessages hands out.
   */
  public Class<IFlowEvent> getMessageClass() {
    return IFlowEvent.class;
  }

  /**
   * Last step of the delete chain, reached through AjcClosure1; the join point parameter is not
   * read here.
   */
  static final int deleteFlowEventsDao(FlowEventManager manager, Date earliestCreationDate, JoinPoint joinPoint) {
    return manager.m_flowEventDao.deleteByCreationDate(earliestCreationDate);
  }

  static final int deleteFlowEventsAdvised(FlowEventManager manager, Date earliestCreationDate, JoinPoint joinPoint) {
    AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
    Object[] state = new Object[3];
    state[0] = manager;
    state[1] = earliestCreationDate;
    state[2] = joinPoint;
    return Conversions.intValue(
        transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            manager, new FlowEventManager$AjcClosure1(state), s_deleteFlowEventsPart));
  }

  /**
   * Body of enqueueMessages. Messages are handled one at a time in list order, and each must be a
   * FlowEventParams or Preconditions throws IllegalArgumentException, ending the loop after
   * earlier valid messages were already persisted in the same transaction.
   */
  static final void enqueueMessagesBody(FlowEventManager manager, List<?> messages, JoinPoint joinPoint) {
    // If the MaestroInDataCatalog feature is disabled don't enqueue Flow events.
    if (!manager.m_app.getBool("features.MaestroInDataCatalog")) {
      return;
    }

    // Reached only with the config switch on, so with it off even non-FlowEventParams elements are
    // ignored rather than rejected; an empty list persists nothing.
    messages.forEach(message -> {
      Preconditions.checkArgument(message instanceof FlowEventParams);
      FlowEventParams flowEventParams = (FlowEventParams) message;

      // Messages that fail validation are dropped silently, with no error or count reported.
      if (manager.messageIsValid(flowEventParams)) {
        final FlowEvent flowEvent = new FlowEvent();
        flowEvent.setFlowId(flowEventParams.getFlowId());
        // Stored as the enum's integer form; getEventType is non-null here because messageIsValid
        // rejects a null type.
        flowEvent.setEventType(flowEventParams.getEventType().toInteger());
        // The timestamp is the moment of enqueueing, not a value taken from the message.
        flowEvent.setEventCreatedAt(new Date());
        flowEvent.setSiteId(flowEventParams.getSiteId());
        manager.m_flowEventDao.persist(flowEvent);
      }
    });
  }

  static final void enqueueMessagesAdvised(FlowEventManager manager, List<?> messages, JoinPoint joinPoint) {
    AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
    Object[] state = new Object[3];
    state[0] = manager;
    state[1] = messages;
    state[2] = joinPoint;
    transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
        manager, new FlowEventManager$AjcClosure5(state), s_enqueueMessagesPart);
  }

  /**
   * Describes deleteFlowEvents and enqueueMessages by name, declaring type, parameter type and
   * name, and return type; these strings must stay in step with the real method signatures.
   */
  private static void initJoinPointParts() {
    Factory factory = new Factory("FlowEventManager.java", FlowEventManager.class);
    s_deleteFlowEventsPart = factory.makeSJP("method-execution",
        factory.makeMethodSig("0", "deleteFlowEvents",
            "com.elverel.domain.content.flows.FlowEventManager", "java.util.Date", "earliestCreationDate",
            "", "int"), 64);
    s_enqueueMessagesPart = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "enqueueMessages",
            "com.elverel.domain.content.flows.FlowEventManager", "java.util.List", "messages", "", "void"),
        85);
  }

}
