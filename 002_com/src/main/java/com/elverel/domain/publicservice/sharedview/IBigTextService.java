/*
 * Declares lookup by id, saving, and deletion by base view id for BigText records.
 */
package com.elverel.domain.publicservice.sharedview;

import com.elverel.domain.publicservice.sharedview.entity.BigText;

public interface IBigTextService {
    BigText findById(int id);
    
    void saveBigText(BigText bigText);
    
    void deleteByBaseView(int baseViewId);
}
