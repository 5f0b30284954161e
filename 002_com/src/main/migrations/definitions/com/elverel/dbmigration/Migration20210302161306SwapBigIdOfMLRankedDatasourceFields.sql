-- The filled and indexed bigint id of recommendations.ml_ranked_datasource_fields takes the place of the integer
-- one, as the entity maps it.
ALTER TABLE recommendations.ml_ranked_datasource_fields DROP CONSTRAINT ml_ranked_datasource_fields_pkey;
ALTER TABLE recommendations.ml_ranked_datasource_fields DROP COLUMN id;
ALTER TABLE recommendations.ml_ranked_datasource_fields RENAME COLUMN big_id TO id;
ALTER TABLE recommendations.ml_ranked_datasource_fields ADD PRIMARY KEY (id);
