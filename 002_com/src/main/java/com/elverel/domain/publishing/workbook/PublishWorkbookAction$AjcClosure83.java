/*
 * Replays setEmbeddedAndAssetKey on a workbook with the captured EncryptedAttribute, via
 * setEmbeddedAndAssetKey_aroundBody82, when around advice proceeds.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.user.auth.EncryptedAttribute;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure83 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure83(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		Workbook workbook = (Workbook) state[1];
		EncryptedAttribute encryptedKey = (EncryptedAttribute) state[2];
		JoinPoint thisJoinPoint = (JoinPoint) state[3];
		// The body returns nothing, so run hands back null. The key object is passed on as stored,
		// with no conversion.
		PublishWorkbookAction.setEmbeddedAndAssetKey_aroundBody82(ajc$this, workbook, encryptedKey, thisJoinPoint);
		return null;
	}
}
