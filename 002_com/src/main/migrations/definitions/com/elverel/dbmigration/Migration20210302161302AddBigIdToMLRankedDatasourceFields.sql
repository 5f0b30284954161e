-- A bigint id beside the integer one of recommendations.ml_ranked_datasource_fields, which the migrations of
-- 2021-03-02 fill and index.
ALTER TABLE recommendations.ml_ranked_datasource_fields ADD COLUMN big_id bigint;
