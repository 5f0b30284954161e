package com.elverel.domain.authorization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BinaryOperator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread-safe collector for Effective Permission results. Call applyReasonToCells() to add results
 * across one or more cells, and isComplete() to determine whether all cells are accounted for.
 * <p>
 * Note that the application of reasons follows a tree structure which is how isComplete() gives a meaningful result.
 * If users apply one layer it is up to them to ensure all relevant cells have been included.
 * <p>Effective Permissions calculation does not store empty cells. If it makes sense in a given
 * application for them to exist - e.g. as a WorkbookEffectivePermission of NONE, apply the NONE reason to
 * their cells first before any non-NONE reasons are applied.</p>
 * <pre>
 * {@code Map<User, Map<Workbook, Map<Cap, Reason>>>}
 * </pre>
 */
public class ConcurrentEffectivePermissionsResultHolder {
    /**
     * Logs through SLF4J; each apply method checks isDebugEnabled first so the message string is
     * only built when debug is on.
     */
    final static Logger LOGGER = LoggerFactory.getLogger(ConcurrentEffectivePermissionsResultHolder.class);

    // Reason is wrapped in a holder to make it easier to take the max Reason when
    // updating existing Permission cells.
    static class ReasonHolder {
        /**
         * Concurrent updates to one cell go through accumulateAndGet on this reference, so the
         * stored reason can only move to a higher-ranked one, never lower.
         */
        final AtomicReference<IPermission.EffectivePermissionReason> m_ref;

        ReasonHolder(IPermission.EffectivePermissionReason reason) {
            Objects.requireNonNull(reason);
            this.m_ref = new AtomicReference<>(reason);
        }

        /**
         * A holder made this way starts at IMPLICIT_DENY until a higher-ranked reason is applied.
         */
        ReasonHolder() {
            this(IPermission.EffectivePermissionReason.IMPLICIT_DENY);
        }

        /**
         * Rank is enum ordinal, so later constants win. The comparator never returns 0; on equal
         * ordinals maxBy keeps the current value. accumulateAndGet may rerun the function under
         * contention, which is harmless because it has no side effects.
         */
        void replaceIfHigherRank(IPermission.EffectivePermissionReason another) {
            Objects.requireNonNull(another);
            m_ref.accumulateAndGet(another, BinaryOperator.maxBy(
                    (va1, va2) -> va1.ordinal() >= va2.ordinal() ? 1 : -1));
        }

        IPermission.EffectivePermissionReason get() {
            return m_ref.get();
        }
    }

    /**
     * Maps user id to content id to cap to reason. The outer HashMap is only filled in the
     * constructor and only read afterwards. The inner maps are ConcurrentHashMaps because
     * runnables add to them from several threads.
     */
    private final Map<Integer, Map<Integer, Map<Cap, ReasonHolder>>> m_map;
    /**
     * Only the sizes of the content and cap sets are kept. isComplete therefore counts entries and
     * never checks which ids they are.
     */
    private final int m_contentCount;
    private final int m_capCount;

    public ConcurrentEffectivePermissionsResultHolder(
            Set<Integer> userIds,
            Set<Integer> contentIds,
            Set<Cap> caps) {
        Objects.requireNonNull(userIds);
        Objects.requireNonNull(contentIds);
        Objects.requireNonNull(caps);

        this.m_map = new HashMap<>();
        // Every user gets an empty content map up front, so a user with no applied reasons still
        // counts in isComplete.
        userIds.stream().forEach(id -> m_map.put(id, new ConcurrentHashMap<>()));
        this.m_contentCount = contentIds.size();
        this.m_capCount = caps.size();
    }

    /**
     * userId must be one of the constructor's userIds. Any other id finds no map and fails with a
     * NullPointerException.
     */
    public void applyReasonToCell(Integer userId, Integer contentId, Cap cap, IPermission.EffectivePermissionReason reason) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Applying reason " + reason + " to user [" + userId + "] for content [" + contentId + "] for cap [" + cap + "]");
        }
        Map<Integer, Map<Cap, ReasonHolder>> contentForUser = m_map.get(userId);
        Map<Cap, ReasonHolder> capsForContent = findOrCreateMappingForContent(contentForUser, contentId);
        addOrReplaceReasonForCap(capsForContent, cap, reason);
    }

    public void applyReasonToCells(Collection<Integer> userIds, Collection<Integer> contentIds, Collection<Cap> caps, IPermission.EffectivePermissionReason reason) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Applying reason " + reason + " to user(s) " + userIds + " for content(s) " + contentIds + " for cap(s) " + caps);
        }
        for (Integer userId : userIds) {
            Map<Integer, Map<Cap, ReasonHolder>> contentForUser = m_map.get(userId);
            for (Integer contentId : contentIds) {
                Map<Cap, ReasonHolder> capsForContent = findOrCreateMappingForContent(contentForUser, contentId);
                for (Cap cap : caps) {
                    addOrReplaceReasonForCap(capsForContent, cap, reason);
                }
            }
        }
    }

    /**
     * putIfAbsent returns null when our new map went in, so the follow-up get returns that map.
     * Otherwise it returns the map another thread created first. A spare map is allocated on every
     * call.
     */
    private Map<Cap, ReasonHolder> findOrCreateMappingForContent(Map<Integer, Map<Cap, ReasonHolder>> contentForUser, Integer contentId) {
        final Map<Cap, ReasonHolder> capsForContent = contentForUser.putIfAbsent(contentId, new ConcurrentHashMap<>());
        return capsForContent != null ? capsForContent : contentForUser.get(contentId);
    }

    private void addOrReplaceReasonForCap(Map<Cap, ReasonHolder> capsForContent, Cap cap, IPermission.EffectivePermissionReason reason) {
        // If another thread created the cell first, the new holder is discarded and this reason is
        // merged into the existing one by rank.
        ReasonHolder existingReason = capsForContent.putIfAbsent(cap, new ReasonHolder(reason));
        if (existingReason != null) {
            existingReason.replaceIfHigherRank(reason);
        }
    }

    /**
     * Iteration over the concurrent inner maps is weakly consistent: cells added meanwhile may or
     * may not appear. Cells never applied produce no entry.
     */
    public List<IEffectivePermission> toListOfEffectivePermissions() {
        List<IEffectivePermission> result = new ArrayList<>();
        for (Map.Entry<Integer, Map<Integer, Map<Cap, ReasonHolder>>> userData : m_map.entrySet()) {
            final Integer userId = userData.getKey();
            for (Map.Entry<Integer, Map<Cap, ReasonHolder>> contentData : userData.getValue().entrySet()) {
                final Integer contentId = contentData.getKey();
                for (Map.Entry<Cap, ReasonHolder> capData : contentData.getValue().entrySet()) {
                    final Cap cap = capData.getKey();
                    final ReasonHolder reasonHolder = capData.getValue();
                    result.add(new EffectivePermission(userId, contentId, cap, reasonHolder.get()));
                }
            }
        }
        return result;
    }

    /**
     * Complete means each user has exactly contentCount content entries, each with exactly
     * capCount caps. For example, with 2 content ids and 3 caps, every user needs 2 entries of 3
     * caps each.
     */
    public boolean isComplete() {
        for (Map.Entry<Integer, Map<Integer, Map<Cap, ReasonHolder>>> userEntry : m_map.entrySet()) {
            if (userEntry.getValue().size() != m_contentCount) return false;
            for (Map.Entry<Integer, Map<Cap, ReasonHolder>> contentEntry : userEntry.getValue().entrySet()) {
                if (contentEntry.getValue().size() != m_capCount) return false;
            }
        }
        return true;
    }

    /**
     * True when there is at most one user and at most one content id; the number of caps does not
     * matter.
     */
    public boolean isSimple() {
        return !(m_map.size() > 1 || m_contentCount > 1);
    }
}
