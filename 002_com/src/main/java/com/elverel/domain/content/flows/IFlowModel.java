/*
 * Read-only record of a model generated for a flow, with data id and times.
 */
package com.elverel.domain.content.flows;

import java.util.Date;

public interface IFlowModel {

    int getId();

    int getFlowId();

    String getDataId();

    Date getGeneratedAt();

    Date getStaleAt();
}
