package com.elverel.domain.authorization;

import com.google.common.collect.ListMultimap;

import java.util.Set;

/**
 * The multimap results are lists per key and keep duplicate pairs, so the same content ID can
 * appear twice under one key. The Set result holds each content ID at most once. Callers that need
 * distinct IDs per key must remove duplicates themselves.
 */
interface IStructureInfo
{
    /**
     * Collects project IDs from the structure info provided
     * Note that the returned multimap may contain duplicate entries.
     *
     * Multiple content nodes can be shared in the same project. This should return a mapping
     * of a project Id to a set of content ids.
     *
     * @return a projectId -> multiple contentIdentifers mapping.
     */
    ListMultimap<Integer, Integer> collectProjects();

    /**
     * Collects project owner IDs from the structure info.
     * Note that the returned multimap may contain duplicate entries.
     * owner id -> multiple contentIdentifer mappings.
     */
    ListMultimap<Integer, Integer> collectProjectOwners();

    /**
     * Collects content owner IDs from the structure info provided
     * Note that the returned multimap may contain duplicate entries.
     *
     * Multiple content can be shared by the same owner. This should return a mapping
     * of an owner id to a set of content identifers
     * owner id -> multiple contentIdentifer mappings.
     *
     * @return an ownerId -> multiple contentIdentifer mapping.
     */
    ListMultimap<Integer, Integer> collectContentOwners();

    /**
     * Collects all content ids which will not be managed by permissions via projects.
     */
    Set<Integer> collectContentWithDirectlyManagedPermissions();
}
