/*
 * Lets around advice proceed into withTags: run reads the arguments stored at construction and
 * passes them, cast by position, to the static body, returning its builder result.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.workbook.PublishWorkbookParams;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure193 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure193(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Slots are service, builder, tag set and join point, in that order; a mismatch throws
        // ClassCastException.
        return VizqlSessionWorkbookPublishingService.withTags_aroundBody192((VizqlSessionWorkbookPublishingService) state[0],
                                                                            (PublishWorkbookParams.Builder) state[1],
                                                                            (Set) state[2], (JoinPoint) state[3]);
    }
}
