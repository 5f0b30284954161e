/*
 * Packs the arguments of the batch datasource exception handler so that around advice can continue
 * into handleBatchDatasourceOperationException_aroundBody100. Whatever that body returns is passed
 * straight back to the caller of run.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.extracts.BatchDatasourceOperationException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure101 extends AroundClosure {

        public ClientXmlTabCmdController$AjcClosure101(Object[] state) {
            super(state);
        }

        public Object run(Object[] state) {
            Object[] newState = super.state;
            // The slot order has to match the body's parameters: controller, exception, string,
            // language, then join point. An element of the wrong type fails here with a
            // ClassCastException.
            return ClientXmlTabCmdController.handleBatchDatasourceOperationException_aroundBody100((ClientXmlTabCmdController) newState[0], (BatchDatasourceOperationException) newState[1], (String) newState[2], (LanguageCode) newState[3], (JoinPoint) newState[4]);
        }
    }
