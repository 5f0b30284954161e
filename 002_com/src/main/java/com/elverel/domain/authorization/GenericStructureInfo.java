/*
 * Groups raw structure rows into authorization lookups, where each row is an Object array of
 * content ID, project ID, project owner ID and project lock flag. Each collect method reads the
 * inherited m_structureInfo in one pass, and the InfoField constants give each column's array
 * index. A null project ID puts a row outside any project, and the lock flag splits project rows
 * between the locked mapping and the directly managed set.
 */
package com.elverel.domain.authorization;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class accepts a list of arrays of objects that contains content, project and project owner columns.
 * Each column is described by an {@link AbstractStructureInfo.InfoField}, whose constructor
 * assigns the index it'll use to read into each record array of the structure info {@link List}.
 */
class GenericStructureInfo extends AbstractStructureInfo
{
    /**
     * The highest column index read is 4 (PROJECT_LOCKED), so a record needs at least five slots;
     * this is checked only by the assert statements, which run only when assertions are enabled.
     */
    final static int MINIMAL_RECORD_LENGTH = 5;

    static final InfoField<Integer> PROJECT_ID = new InfoField<Integer>(2);

    static final InfoField<Integer> PROJECT_OWNER_ID = new InfoField<Integer>(3);

    static final InfoField<Boolean> PROJECT_LOCKED = new InfoField<Boolean>(4);

    GenericStructureInfo(List<Object[]> structureInfo)
    {
        super(structureInfo);
    }

    @Override
    public ListMultimap<Integer, Integer> collectProjects()
    {
        ListMultimap<Integer, Integer> projectToContentMapping = ArrayListMultimap.create();

        for (Object[] record : m_structureInfo)
        {
            assert record.length >= MINIMAL_RECORD_LENGTH;

            Integer contentId = CONTENT_ID.getValue(record);
            Integer projectId = PROJECT_ID.getValue(record);
            // Rows without a project are skipped, and repeated pairs stay as duplicate entries;
            // for example, rows (7, project 1) and (8, project 1) give 1 -> [7, 8].
            if (projectId != null)
            {
                projectToContentMapping.put(projectId, contentId);
            }
        }

        return projectToContentMapping;
    }

    @Override
    public ListMultimap<Integer, Integer> collectProjectOwners()
    {
        ListMultimap<Integer, Integer> projectOwnerToContentMapping = ArrayListMultimap.create();

        for (Object[] record : m_structureInfo)
        {
            assert record.length >= MINIMAL_RECORD_LENGTH;

            Integer contentId = CONTENT_ID.getValue(record);
            Integer projectOwnerId = PROJECT_OWNER_ID.getValue(record);
            Integer projectId = PROJECT_ID.getValue(record);
            // The filter is on the project ID, not the owner ID, so the owner ID is stored as
            // read, and one owner key gathers content from every project row with that owner.
            if (projectId != null)
            {
                projectOwnerToContentMapping.put(projectOwnerId, contentId);
            }
        }

        return projectOwnerToContentMapping;
    }

    ListMultimap<Integer, Integer> collectLockedProjects()
    {
        ListMultimap<Integer, Integer> projectContentMapping = ArrayListMultimap.create();

        for (Object[] record : m_structureInfo)
        {
            assert record.length >= MINIMAL_RECORD_LENGTH;

            // The null check comes first so the lock flag is only unboxed for rows in a project;
            // for example, row (7, project 1, locked) yields 1 -> [7].
            if (PROJECT_ID.getValue(record) != null && PROJECT_LOCKED.getValue(record))
            {
                Integer contentId = CONTENT_ID.getValue(record);
                Integer projectId = PROJECT_ID.getValue(record);
                projectContentMapping.put(projectId, contentId);
            }
        }

        return projectContentMapping;
    }

    public Set<Integer> collectContentInPersonalSpace()
    {
        Set<Integer> contents = new HashSet<Integer>();
        for (Object[] record : m_structureInfo)
        {
            assert record.length >= MINIMAL_RECORD_LENGTH;

            // A null project ID marks personal-space content, and the set drops repeated content
            // IDs.
            if (PROJECT_ID.getValue(record) == null)
            {
                Integer contentId = CONTENT_ID.getValue(record);
                contents.add(contentId);
            }
        }
        return contents;
    }

    @Override
    public Set<Integer> collectContentWithDirectlyManagedPermissions()
    {
        Set<Integer> unlockedContent = new HashSet<Integer>();

        for (Object[] record : m_structureInfo)
        {
            assert record.length >= MINIMAL_RECORD_LENGTH;

            // Together with the locked mapping this covers every project row; for example, (8,
            // project 1, unlocked) adds 8 here and not there.
            if (PROJECT_ID.getValue(record) != null && !PROJECT_LOCKED.getValue(record))
            {
                Integer contentId = CONTENT_ID.getValue(record);
                unlockedContent.add(contentId);
            }
        }

        return unlockedContent;
    }

}
