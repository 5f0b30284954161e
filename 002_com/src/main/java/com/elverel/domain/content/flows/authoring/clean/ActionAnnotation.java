package com.elverel.domain.content.flows.authoring.clean;

/**
 * Class to associate the requested action to the corresponding request body.
 */
public class ActionAnnotation
{
    public ActionAnnotation(ActionType actionType, Object action)
    {
        this.m_actionType = actionType;
        this.m_action = action;
    }

    private final ActionType m_actionType;
    /**
     * The action is untyped. Callers pick its class from the action type, and nothing here checks
     * that the two match.
     */
    private final Object m_action;

    /**
     * @return the action type
     */
    public ActionType getActionType()
    {
        return m_actionType;
    }

    /**
     * @return the action requested details
     */
    public Object getAction()
    {
        return m_action;
    }
}
