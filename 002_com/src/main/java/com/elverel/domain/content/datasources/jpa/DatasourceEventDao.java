/*
 * Stores and queries datasource events through JPA. Enqueueing uses a native insert that skips
 * rows hitting a unique constraint, and listing goes through the shared filter, sort and page
 * builder using a private field mapper. A deleteDatasourceEvents call passes through two
 * around-advice layers: the transaction logger aspect runs closure 3, which calls aroundBody2.
 * That method hands closure 1 to the transaction aspect, which finally runs aroundBody0 with the
 * JPQL delete. Both layers use the one static join-point part built in the static initializer.
 */
package com.elverel.domain.content.datasources.jpa;

import com.google.common.collect.ImmutableMap;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.common.jpa.FieldInfo;
import com.elverel.domain.common.jpa.FilterSortPageQueryBuilder;
import com.elverel.domain.common.jpa.IFieldMapper;
import com.elverel.domain.content.datasources.DatasourceEventParams;
import com.elverel.domain.content.datasources.dao.IDatasourceEventDao;
import com.elverel.domain.content.datasources.entity.DatasourceEvent;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Repository
public class DatasourceEventDao extends BaseDaoJpa<DatasourceEvent> implements IDatasourceEventDao {
  private static JoinPoint.StaticPart ajc$tjp_0;

  static {
    ajc$preClinit();
  }

  public DatasourceEventDao() {
    super(DatasourceEvent.class);
  }

  /**
   * Returns the executeUpdate row count: 1 when the row is inserted, and 0 when the named unique
   * constraint is hit, because the conflict clause drops the insert instead of raising an error.
   * The event type is stored in its integer form.
   */
  @Override
  public int tryEnqueueDatasourceEvent(DatasourceEventParams eventParams, Date eventTime) {
    m_entityManager.flush();    // write pending changes before the native query
    String sql = "INSERT INTO datasource_events " +
        "(datasource_id, site_id, event_time, event_type) " +
        "VALUES (:datasourceId, :siteId, :eventTime, :eventType) " +
        "ON CONFLICT ON CONSTRAINT unique_event_time_datasource_id DO NOTHING";
    return m_entityManager.createNativeQuery(sql)
        .setParameter("datasourceId", eventParams.getDatasourceId())
        .setParameter("siteId", eventParams.getSiteId())
        .setParameter("eventTime", eventTime)
        .setParameter("eventType", eventParams.getEventType().toInteger())
        .executeUpdate();
  }

  /**
   * The private mapper resolves only id and eventTime; any other API field name converts to null.
   */
  @Override
  public List<DatasourceEvent> getDatasourceEvents(FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
    String selectClause = "datasourceEvent";
    return new FilterSortPageQueryBuilder()
        .select(selectClause)
        .fromEntity(DatasourceEvent.class.getName(), "datasourceEvent")
        .withFieldMapper(new DatasourceEventFieldMapper())
        .withFiltering(filterParams)
        .withSorting(sortOrderClauses)
        .withPaging(pagingParams)
        .buildTypedQuery(DatasourceEvent.class, m_entityManager)
        .getResultList();
  }

  @Transactional
  @Override
  public int deleteDatasourceEvents(Date filter) {
    // Woven entry: the transaction logger wraps the transactional execution
    JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, filter);
    TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
    // The array order (target, filter, join point) must match the indexes that the closures' run
    // methods read.
    Object[] args = new Object[3];
    args[0] = this;
    args[1] = filter;
    args[2] = point;
    return Conversions.intValue(aspect.trackLongRunningTransaction(
        new DatasourceEventDao$AjcClosure3(args).linkClosureAndJoinPoint(69648)));
  }

  /**
   * Innermost body: deletes every event whose eventTime is at or before filter and returns the
   * number of rows removed. For example, a filter of noon removes events stamped noon and earlier,
   * and keeps later ones.
   */
  static final int deleteDatasourceEvents_aroundBody0(DatasourceEventDao dao, Date filter, JoinPoint point) {
    String deleteQueryString = "DELETE FROM DatasourceEvent event WHERE event.eventTime <= :filter";

    Query query;
    query = dao.m_entityManager.createQuery(deleteQueryString);
    query.setParameter("filter", filter);
    return query.executeUpdate();
  }

  static final int deleteDatasourceEvents_aroundBody2(DatasourceEventDao dao, Date filter, JoinPoint point) {
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    Object[] args = new Object[3];
    args[0] = dao;
    args[1] = filter;
    args[2] = point;
    return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao,
        new DatasourceEventDao$AjcClosure1(args), ajc$tjp_0));
  }

  /**
   * Builds the static description of deleteDatasourceEvents (modifier 1, which is public; one Date
   * parameter; int return) that both aspect layers receive. It runs from the static initializer,
   * so it is set before any call.
   */
  private static void ajc$preClinit() {
    Factory factory = new Factory("DatasourceEventDao.java", DatasourceEventDao.class);
    ajc$tjp_0 = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "deleteDatasourceEvents",
            "com.elverel.domain.content.datasources.jpa.DatasourceEventDao", "java.util.Date", "filter", "",
            "int"), 100);
  }

  /**
   * Translates API field names into JPQL paths and value types for the query builder. The table is
   * built once as an immutable copy, and any name not in it returns null.
   */
  private static class DatasourceEventFieldMapper implements IFieldMapper {
    private static final Map<String, FieldInfo> MAP;

    static {
      Map<String, FieldInfo> map = new HashMap<>();
      map.put("id", new FieldInfo("datasourceEvent.id", Long.class));
      map.put("eventTime", new FieldInfo("datasourceEvent.eventTime", Date.class));
      MAP = ImmutableMap.copyOf(map);
    }

    @Override
    public FieldInfo convert(String apiField) {
      return MAP.get(apiField);
    }
  }
}
