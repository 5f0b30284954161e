/*
 * Closure for the advised setupKeychainAttributesInParams call, which takes a
 * PublishingNonEncryptedKeychainSetup, a builder, PublishSessionParams and an EncryptedAttribute.
 * Proceeding replays that call through setupKeychainAttributesInParams_aroundBody166.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.user.auth.EncryptedAttribute;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure167 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure167(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        // Slot 0 is the service, slots 1 to 4 are the call's arguments and slot 5 is the join
        // point, six slots in all.
        return VizqlSessionWorkbookPublishingService.setupKeychainAttributesInParams_aroundBody166((VizqlSessionWorkbookPublishingService)state[0], (PublishingNonEncryptedKeychainSetup)state[1], (PublishWorkbookParams.Builder)state[2], (PublishSessionParams)state[3], (EncryptedAttribute)state[4], (JoinPoint)state[5]);
    }
    
}
