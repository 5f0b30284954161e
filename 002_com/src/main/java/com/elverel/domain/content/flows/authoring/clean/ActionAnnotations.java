/*
 * Groups a clean node's requested actions, each an ActionAnnotation pairing an ActionType with its
 * request body.
 */
package com.elverel.domain.content.flows.authoring.clean;

import java.util.List;

public class ActionAnnotations
{
    public ActionAnnotations(List<ActionAnnotation> actions)
    {
        this.m_actions = actions;
    }

    private final List<ActionAnnotation> m_actions;

    public List<ActionAnnotation> getActions()
    {
        return m_actions;
    }
}
