package com.elverel.domain.commenting.jpa;

import com.elverel.domain.FilterClause;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.commenting.exceptions.errorcodes.CommentingErrorCode;
import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.exceptions.InvalidParameterException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to provide functions for generating JPA predicates for filter and sort orders
 * <br> We are looking to build queries similar to the following example:
 * <br>
 * <pre>{@code
 * // Let's use CriteriaBuilder to create a Query object:
 * CriteriaQuery<Object> criteria =
 *   entityManager.getCriteriaBuilder().createQuery();
 *
 * root root = criteria.from(User.class);
 * root.fetch("nickname", JoinType.LEFT);
 *
 * // Then we use CriteriaBuilder to create a Predicate parameter.
 * // It's the query criteria.
 * criteria.where(
 *   entityManager.getCriteriaBuilder().equal(
 *     root.get("name"), "example"));
 *
 * List result = entityManager
 *   .createQuery(criteria)
 *   .getResultList();
 * }</pre>
 */
public final class PredicateHelper<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(PredicateHelper.class);
    private final CriteriaBuilder m_criteriaBuilder;
    private final Root<T> m_entityQueryRoot;

    /**
     * All paths are resolved by attribute name against this root, so names must match the entity's
     * attribute names exactly.
     */
    public PredicateHelper(CriteriaBuilder criteriaBuilder, Root<T> entityQueryRoot) {
        m_criteriaBuilder = criteriaBuilder;
        m_entityQueryRoot = entityQueryRoot;
    }

    /**
     * This function will create a JPA Predicate which can be used to add filter for use in JPA as well
     *  support filtering on date fields.
     *
     * @param operator Represents the filter operator type
     * @param criteriaName Represents the filter criteria
     * @param criteriaValue Represents the filter value
     *
     * @return Returns constructed predicate if the filter operator string is valid, empty otherwise
     */
    public <Y extends Comparable<Y>> Optional<Predicate> getFilterPredicate(FilterClause.Operator operator, String criteriaName,
            Y criteriaValue) {
        Predicate predicate = null;
        // A null operator or criteria name yields an empty Optional rather than an exception.
        if (operator != null && criteriaName != null) {
            // The name is not checked here; JPA throws IllegalArgumentException when the root has
            // no attribute of that name.
            Path<Y> criteria = m_entityQueryRoot.<Y>get(criteriaName);

            switch (operator) {
                case EQUALS:
                    predicate = m_criteriaBuilder.equal(criteria, criteriaValue);
                    break;
                case LESS_THAN:
                    predicate = m_criteriaBuilder.lessThan(criteria, criteriaValue);
                    break;
                case LESS_THAN_OR_EQUALS:
                    predicate = m_criteriaBuilder.lessThanOrEqualTo(criteria, criteriaValue);
                    break;
                case GREATER_THAN:
                    predicate = m_criteriaBuilder.greaterThan(criteria, criteriaValue);
                    break;
                case GREATER_THAN_OR_EQUALS:
                    predicate = m_criteriaBuilder.greaterThanOrEqualTo(criteria, criteriaValue);
                    break;
                // Any operator not listed above leaves the predicate null, so the caller gets an
                // empty Optional.
                default:
                    // There is nothing to do here in this case
            }
        }
        return Optional.ofNullable(predicate);
    }

    /**
     * This function will create a list of JPA Order Predicates which are used for
     * sort results
     *
     * @param sortOrderClauses List of sort order clauses
     *
     * @return Returns constructed predicates list if the predicates are valid, empty list otherwise
     */
    public List<Order> getOrderPredicates(List<SortOrderClause> sortOrderClauses) {
        // Always returns a list and never null; a null input gives an empty list. The order of
        // clauses is kept, so the first clause is the primary sort key.
        List<Order> orderPredicates = new ArrayList<>();
        if (sortOrderClauses != null) {
            Order orderPredicate;
            for (SortOrderClause sortOrderClause : sortOrderClauses) {
                String criteriaName = sortOrderClause.fieldShortName;
                // A clause with a null field name is skipped without error, and the remaining
                // clauses still apply.
                if (criteriaName != null) {
                    // Typed as String only to satisfy the generic signature; no conversion
                    // happens, so any attribute type can be sorted.
                    Path<String> criteria = m_entityQueryRoot.<String>get(criteriaName);
                    if (sortOrderClause.ascending) {
                        orderPredicate = m_criteriaBuilder.asc(criteria);
                    }
                    else {
                        orderPredicate = m_criteriaBuilder.desc(criteria);
                    }
                    orderPredicates.add(orderPredicate);
                }
            }
        }
        return orderPredicates;
    }

    /**
     * This function will create a JPA Predicate for filtering on date values.
     * By using this function, the date values can now be filtered by users
     * specifying ISO 8601 date value as the filter input
     *
     * @param operator Represents the filter operator type
     * @param criteriaName Represents the filter criteria
     * @param dateValue Represents the filter string value to parse
     *
     * @return Returns constructed predicate if the filter operator string is valid, empty otherwise
     */
    public Optional<Predicate> getDatePredicate(FilterClause.Operator operator, String criteriaName,
            String dateValue) {
        // The text must match the TimeFormats.ISO8601 pattern, including milliseconds and a zone
        // offset. A parse failure is logged and rethrown as InvalidParameterException with
        // INVALID_FILTER, so callers never see ParseException.
        try {
            Date criteriaValue = TimeFormats.ISO8601.parseDate(dateValue);
            // A null operator or name still gives an empty Optional, even when the date parses.
            return getFilterPredicate(operator, criteriaName, criteriaValue);
        } catch (ParseException e) {
            LOGGER.warn(String.format("Unable to parse date value: %s", dateValue));
            throw new InvalidParameterException(CommentingErrorCode.INVALID_FILTER,
                    String.format("Invalid filter value for date - %s", dateValue));
        }
    }
}
