/*
 * Presents a LinkedTaskEntity as an ILinkedTask, passing scalar fields through and wrapping its
 * step entities as LinkedTaskStepImpl objects on first request.
 */
package com.elverel.domain.linkedtasks;

import com.elverel.domain.linkedtasks.entity.LinkedTaskEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class LinkedTaskImpl implements ILinkedTask{

  private LinkedTaskEntity m_linkedTask;
  /**
   * Cache for getSteps; null means the list has not been built yet.
   */
  private List<ILinkedTaskStep> m_steps = null;

  public LinkedTaskImpl(LinkedTaskEntity linkedTask) {
    m_linkedTask = linkedTask;
  }

  @Override
  public int getId() { return m_linkedTask.getId(); }

  @Override
  public String getLuid() { return m_linkedTask.getLuid(); }

  @Override
  public int getSiteId() { return m_linkedTask.getSiteId(); }

  @Override
  public Integer getCreatorId() { return m_linkedTask.getCreatorId(); }

  @Override
  public Integer getTotalSteps() {
    // Counts the entity's steps on every call, so a null list gives 0, and once getSteps has
    // cached its list this count can differ from that list's size.
    return m_linkedTask.getSteps() == null ? 0 : m_linkedTask.getSteps().size();
  }

  @Override
  public List<ILinkedTaskStep> getSteps() {
    if (m_steps == null) {
      m_steps = m_linkedTask.getSteps() == null ? new ArrayList<>() : m_linkedTask.getSteps().stream()
        .map(entity -> new LinkedTaskStepImpl(entity, null))
        .collect(Collectors.toList());
    }

    return m_steps;
  }
}
