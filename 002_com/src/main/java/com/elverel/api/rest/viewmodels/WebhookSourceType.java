package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for webhookSourceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webhookSourceType", propOrder = {"webhookSourceEventDatasourceCreated", "webhookSourceEventDatasourceDeleted", "webhookSourceEventDatasourceRefreshFailed", "webhookSourceEventDatasourceRefreshStarted", "webhookSourceEventDatasourceRefreshSucceeded", "webhookSourceEventDatasourceUpdated", "webhookSourceEventFlowCompleted", "webhookSourceEventViewDeleted", "webhookSourceEventWorkbookCreated", "webhookSourceEventWorkbookDeleted", "webhookSourceEventWorkbookRefreshFailed", "webhookSourceEventWorkbookRefreshStarted", "webhookSourceEventWorkbookRefreshSucceeded", "webhookSourceEventWorkbookUpdated"})
public class WebhookSourceType {

    protected WebhookSourceEventDatasourceCreatedType webhookSourceEventDatasourceCreated;
    protected WebhookSourceEventDatasourceDeletedType webhookSourceEventDatasourceDeleted;
    protected WebhookSourceEventDatasourceRefreshFailedType webhookSourceEventDatasourceRefreshFailed;
    protected WebhookSourceEventDatasourceRefreshStartedType webhookSourceEventDatasourceRefreshStarted;
    protected WebhookSourceEventDatasourceRefreshSucceededType webhookSourceEventDatasourceRefreshSucceeded;
    protected WebhookSourceEventDatasourceUpdatedType webhookSourceEventDatasourceUpdated;
    protected WebhookSourceEventFlowCompletedType webhookSourceEventFlowCompleted;
    protected WebhookSourceEventViewDeletedType webhookSourceEventViewDeleted;
    protected WebhookSourceEventWorkbookCreatedType webhookSourceEventWorkbookCreated;
    protected WebhookSourceEventWorkbookDeletedType webhookSourceEventWorkbookDeleted;
    protected WebhookSourceEventWorkbookRefreshFailedType webhookSourceEventWorkbookRefreshFailed;
    protected WebhookSourceEventWorkbookRefreshStartedType webhookSourceEventWorkbookRefreshStarted;
    protected WebhookSourceEventWorkbookRefreshSucceededType webhookSourceEventWorkbookRefreshSucceeded;
    protected WebhookSourceEventWorkbookUpdatedType webhookSourceEventWorkbookUpdated;

    /**
     * Gets the value of the webhookSourceEventDatasourceCreated property.
     */
    public WebhookSourceEventDatasourceCreatedType getWebhookSourceEventDatasourceCreated() {
        return webhookSourceEventDatasourceCreated;
    }

    /**
     * Sets the value of the webhookSourceEventDatasourceCreated property.
     */
    public void setWebhookSourceEventDatasourceCreated(WebhookSourceEventDatasourceCreatedType value) {
        this.webhookSourceEventDatasourceCreated = value;
    }

    /**
     * Gets the value of the webhookSourceEventDatasourceDeleted property.
     */
    public WebhookSourceEventDatasourceDeletedType getWebhookSourceEventDatasourceDeleted() {
        return webhookSourceEventDatasourceDeleted;
    }

    /**
     * Sets the value of the webhookSourceEventDatasourceDeleted property.
     */
    public void setWebhookSourceEventDatasourceDeleted(WebhookSourceEventDatasourceDeletedType value) {
        this.webhookSourceEventDatasourceDeleted = value;
    }

    /**
     * Gets the value of the webhookSourceEventDatasourceRefreshFailed property.
     */
    public WebhookSourceEventDatasourceRefreshFailedType getWebhookSourceEventDatasourceRefreshFailed() {
        return webhookSourceEventDatasourceRefreshFailed;
    }

    /**
     * Sets the value of the webhookSourceEventDatasourceRefreshFailed property.
     */
    public void setWebhookSourceEventDatasourceRefreshFailed(WebhookSourceEventDatasourceRefreshFailedType value) {
        this.webhookSourceEventDatasourceRefreshFailed = value;
    }

    /**
     * Gets the value of the webhookSourceEventDatasourceRefreshStarted property.
     */
    public WebhookSourceEventDatasourceRefreshStartedType getWebhookSourceEventDatasourceRefreshStarted() {
        return webhookSourceEventDatasourceRefreshStarted;
    }

    /**
     * Sets the value of the webhookSourceEventDatasourceRefreshStarted property.
     */
    public void setWebhookSourceEventDatasourceRefreshStarted(WebhookSourceEventDatasourceRefreshStartedType value) {
        this.webhookSourceEventDatasourceRefreshStarted = value;
    }

    /**
     * Gets the value of the webhookSourceEventDatasourceRefreshSucceeded property.
     */
    public WebhookSourceEventDatasourceRefreshSucceededType getWebhookSourceEventDatasourceRefreshSucceeded() {
        return webhookSourceEventDatasourceRefreshSucceeded;
    }

    /**
     * Sets the value of the webhookSourceEventDatasourceRefreshSucceeded property.
     */
    public void setWebhookSourceEventDatasourceRefreshSucceeded(WebhookSourceEventDatasourceRefreshSucceededType value) {
        this.webhookSourceEventDatasourceRefreshSucceeded = value;
    }

    /**
     * Gets the value of the webhookSourceEventDatasourceUpdated property.
     */
    public WebhookSourceEventDatasourceUpdatedType getWebhookSourceEventDatasourceUpdated() {
        return webhookSourceEventDatasourceUpdated;
    }

    /**
     * Sets the value of the webhookSourceEventDatasourceUpdated property.
     */
    public void setWebhookSourceEventDatasourceUpdated(WebhookSourceEventDatasourceUpdatedType value) {
        this.webhookSourceEventDatasourceUpdated = value;
    }

    /**
     * Gets the value of the webhookSourceEventFlowCompleted property.
     */
    public WebhookSourceEventFlowCompletedType getWebhookSourceEventFlowCompleted() {
        return webhookSourceEventFlowCompleted;
    }

    /**
     * Sets the value of the webhookSourceEventFlowCompleted property.
     */
    public void setWebhookSourceEventFlowCompleted(WebhookSourceEventFlowCompletedType value) {
        this.webhookSourceEventFlowCompleted = value;
    }

    /**
     * Gets the value of the webhookSourceEventViewDeleted property.
     */
    public WebhookSourceEventViewDeletedType getWebhookSourceEventViewDeleted() {
        return webhookSourceEventViewDeleted;
    }

    /**
     * Sets the value of the webhookSourceEventViewDeleted property.
     */
    public void setWebhookSourceEventViewDeleted(WebhookSourceEventViewDeletedType value) {
        this.webhookSourceEventViewDeleted = value;
    }

    /**
     * Gets the value of the webhookSourceEventWorkbookCreated property.
     */
    public WebhookSourceEventWorkbookCreatedType getWebhookSourceEventWorkbookCreated() {
        return webhookSourceEventWorkbookCreated;
    }

    /**
     * Sets the value of the webhookSourceEventWorkbookCreated property.
     */
    public void setWebhookSourceEventWorkbookCreated(WebhookSourceEventWorkbookCreatedType value) {
        this.webhookSourceEventWorkbookCreated = value;
    }

    /**
     * Gets the value of the webhookSourceEventWorkbookDeleted property.
     */
    public WebhookSourceEventWorkbookDeletedType getWebhookSourceEventWorkbookDeleted() {
        return webhookSourceEventWorkbookDeleted;
    }

    /**
     * Sets the value of the webhookSourceEventWorkbookDeleted property.
     */
    public void setWebhookSourceEventWorkbookDeleted(WebhookSourceEventWorkbookDeletedType value) {
        this.webhookSourceEventWorkbookDeleted = value;
    }

    /**
     * Gets the value of the webhookSourceEventWorkbookRefreshFailed property.
     */
    public WebhookSourceEventWorkbookRefreshFailedType getWebhookSourceEventWorkbookRefreshFailed() {
        return webhookSourceEventWorkbookRefreshFailed;
    }

    /**
     * Sets the value of the webhookSourceEventWorkbookRefreshFailed property.
     */
    public void setWebhookSourceEventWorkbookRefreshFailed(WebhookSourceEventWorkbookRefreshFailedType value) {
        this.webhookSourceEventWorkbookRefreshFailed = value;
    }

    /**
     * Gets the value of the webhookSourceEventWorkbookRefreshStarted property.
     */
    public WebhookSourceEventWorkbookRefreshStartedType getWebhookSourceEventWorkbookRefreshStarted() {
        return webhookSourceEventWorkbookRefreshStarted;
    }

    /**
     * Sets the value of the webhookSourceEventWorkbookRefreshStarted property.
     */
    public void setWebhookSourceEventWorkbookRefreshStarted(WebhookSourceEventWorkbookRefreshStartedType value) {
        this.webhookSourceEventWorkbookRefreshStarted = value;
    }

    /**
     * Gets the value of the webhookSourceEventWorkbookRefreshSucceeded property.
     */
    public WebhookSourceEventWorkbookRefreshSucceededType getWebhookSourceEventWorkbookRefreshSucceeded() {
        return webhookSourceEventWorkbookRefreshSucceeded;
    }

    /**
     * Sets the value of the webhookSourceEventWorkbookRefreshSucceeded property.
     */
    public void setWebhookSourceEventWorkbookRefreshSucceeded(WebhookSourceEventWorkbookRefreshSucceededType value) {
        this.webhookSourceEventWorkbookRefreshSucceeded = value;
    }

    /**
     * Gets the value of the webhookSourceEventWorkbookUpdated property.
     */
    public WebhookSourceEventWorkbookUpdatedType getWebhookSourceEventWorkbookUpdated() {
        return webhookSourceEventWorkbookUpdated;
    }

    /**
     * Sets the value of the webhookSourceEventWorkbookUpdated property.
     */
    public void setWebhookSourceEventWorkbookUpdated(WebhookSourceEventWorkbookUpdatedType value) {
        this.webhookSourceEventWorkbookUpdated = value;
    }
}
