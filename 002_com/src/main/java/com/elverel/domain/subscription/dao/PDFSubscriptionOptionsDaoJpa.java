/*
 * Spring repository for PDFSubscriptionOptions entities; all behaviour comes from BaseDaoJpa,
 * which the constructor gives the entity class.
 */
package com.elverel.domain.subscription.dao;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.subscription.entity.PDFSubscriptionOptions;

import org.springframework.stereotype.Repository;

@Repository
public class PDFSubscriptionOptionsDaoJpa extends BaseDaoJpa<PDFSubscriptionOptions> implements IPDFSubscriptionOptionsDao
{
	protected PDFSubscriptionOptionsDaoJpa()
	{
		super(PDFSubscriptionOptions.class);
	}
}
