/*
 * Applies one set of output options to the subscription whose id is passed to applyTo: the image
 * and PDF attachment flags, the page orientation and the page size. The constructor fixes the
 * options and the user, so every applyTo call sends the same six-argument setSubscriptionFormat
 * call. A system admin's call is wrapped by the cross-site query handler, and other users' calls
 * go directly to the subscription service.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.util.IWebClientOnIdActionDelegate;
import com.elverel.domain.subscription.PageOrientation;
import com.elverel.domain.subscription.PageSizeOption;
import com.elverel.domain.user.IAuthenticatedUser;

class SetSubscriptionFormatDelegate implements IWebClientOnIdActionDelegate
{

    final WebClientSubscriptionAppService appService;
    final IAuthenticatedUser user;
    /**
     * Both attachment flags are boxed and forwarded unchecked, so null values pass straight
     * through to the subscription service.
     */
    final Boolean attachImage;
    final Boolean attachPdf;
    final PageOrientation pageOrientation;
    final PageSizeOption pageSizeOption;

    SetSubscriptionFormatDelegate(WebClientSubscriptionAppService appService, IAuthenticatedUser user, Boolean attachImage, Boolean attachPdf,PageOrientation pageOrientation, PageSizeOption pageSizeOption){
        this.appService=appService;
        this.user=user;
        this.attachImage = attachImage;
        this.attachPdf=attachPdf;
        this.pageOrientation=pageOrientation;
        this.pageSizeOption=pageSizeOption;
    }
    @Override
    public void applyTo(final Integer id) throws Exception
    {
        if(user.isSystemAdmin()){
            appService.m_crossSiteQueryHandler.makeCrossSiteQuery("System Admin allowed to query subscriptions cross site",
                    ()->appService.m_subscriptionService.setSubscriptionFormat(user, id, attachImage, attachPdf, pageOrientation, pageSizeOption));
        }
        else{
            appService.m_subscriptionService.setSubscriptionFormat(user, id, attachImage, attachPdf, pageOrientation, pageSizeOption);
        }
    }

}
