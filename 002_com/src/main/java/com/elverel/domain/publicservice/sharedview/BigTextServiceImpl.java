/*
 * Exposes BigText lookup, save and delete-by-base-view as Spring transactional operations that
 * hand each call straight to IBigTextDao.
 */
package com.elverel.domain.publicservice.sharedview;

import com.elverel.domain.publicservice.sharedview.entity.BigText;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BigTextServiceImpl implements IBigTextService {

    private final IBigTextDao m_bigTextDao;

    @Autowired
    public BigTextServiceImpl(IBigTextDao bigTextDao) {
        m_bigTextDao = bigTextDao;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public BigText findById(int bigTextId) {
        return m_bigTextDao.findById(bigTextId);
    }

    /**
     * rollbackFor = Exception.class also rolls back on checked exceptions, not just runtime ones.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void saveBigText(BigText bigText) {
        m_bigTextDao.persist(bigText);
    }


    /**
     * REQUIRED joins a caller's transaction, so the foreign key deferred inside the DAO stays
     * deferred until that outer commit. The commit then fails if shared views still reference the
     * deleted rows.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteByBaseView(int baseCaptionId) {
        m_bigTextDao.deleteByBaseView(baseCaptionId);
    }
}
