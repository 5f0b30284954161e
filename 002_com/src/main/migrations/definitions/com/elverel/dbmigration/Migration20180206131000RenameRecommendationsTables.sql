-- The recommendations tables under the names that the migrations from 2018 on and the entities use.
ALTER TABLE recommendations.rec_connection_fields RENAME TO connection_fields;
ALTER TABLE recommendations.rec_connection_tables RENAME TO connection_tables;
ALTER TABLE recommendations.rec_connections RENAME TO connections;
ALTER TABLE recommendations.rec_datasources RENAME TO datasources;
ALTER TABLE recommendations.rec_fields RENAME TO fields;
ALTER TABLE recommendations.rec_join_expressions RENAME TO join_expressions;
ALTER TABLE recommendations.rec_joins RENAME TO joins;
ALTER TABLE recommendations.rec_workbooks RENAME TO workbooks;
ALTER TABLE recommendations.rec_worksheets_fields RENAME TO worksheet_fields;
ALTER TABLE recommendations.rec_worksheets RENAME TO worksheets;
ALTER TABLE recommendations.join_expressions RENAME COLUMN left__rec_connection_fields_id TO left_rec_connection_fields_id;
ALTER TABLE recommendations.worksheets RENAME COLUMN rec_workbook_id TO rec_workbooks_id;
