-- Stand-in for a Documentum repository's database (Oracle or SQL Server), for H2 in its default mode,
-- which stores unquoted table names in upper case as Oracle does. It holds a small repository:
--   cabinets /Projects (folders /Projects/Plans and /Projects/Plans/2024), /Archive, /Reports and /Temp;
--   plan-a, two versions of one document (i_chronicle_id 0900000180000301);
--   budget, a proj_document (a subtype of dm_document with project_code), with an aspect value;
--   inventory in /Archive, its content in an Atmos store;
--   minutes in /Reports, whose root version was deleted and stands in /Temp.
-- Types are views over dm_sysobject_s/_r as the _sp/_rp views of a repository are.
-- Create it: java -cp "target/lib/*" org.h2.tools.RunScript -url jdbc:h2:./target/repo -user dmadmin -password dmadmin -script stubs/repository.sql

CREATE TABLE dm_sysobject_s (r_object_id VARCHAR(16) PRIMARY KEY, r_object_type VARCHAR(32), object_name VARCHAR(255),
  owner_name VARCHAR(32), acl_domain VARCHAR(32), acl_name VARCHAR(32), i_cabinet_id VARCHAR(16), i_chronicle_id VARCHAR(16),
  r_policy_id VARCHAR(16), r_alias_set_id VARCHAR(16), a_content_type VARCHAR(32), r_content_size INT,
  r_modify_date TIMESTAMP, a_expiration_date TIMESTAMP);
CREATE TABLE dm_sysobject_r (r_object_id VARCHAR(16), i_position INT, i_folder_id VARCHAR(16), r_version_label VARCHAR(32),
  r_folder_path VARCHAR(255));
CREATE TABLE proj_document_s (r_object_id VARCHAR(16) PRIMARY KEY, project_code VARCHAR(16));

INSERT INTO dm_sysobject_s VALUES
('0c00000180000101', 'dm_cabinet', 'Projects', 'dmadmin', 'dmadmin', 'dm_45', '0c00000180000101', '0c00000180000101', NULL, NULL, NULL, 0, TIMESTAMP '2024-01-02 08:00:00', NULL),
('0c00000180000102', 'dm_cabinet', 'Archive', 'dmadmin', 'dmadmin', 'dm_45', '0c00000180000102', '0c00000180000102', NULL, NULL, NULL, 0, TIMESTAMP '2024-01-02 08:00:00', NULL),
('0c00000180000103', 'dm_cabinet', 'Temp', 'dmadmin', 'dmadmin', 'dm_45', '0c00000180000103', '0c00000180000103', NULL, NULL, NULL, 0, TIMESTAMP '2024-01-02 08:00:00', NULL),
('0c00000180000104', 'dm_cabinet', 'Reports', 'dmadmin', 'dmadmin', 'dm_45', '0c00000180000104', '0c00000180000104', NULL, NULL, NULL, 0, TIMESTAMP '2024-01-02 08:00:00', NULL),
('0b00000180000201', 'dm_folder', 'Plans', 'dmadmin', 'dmadmin', 'dm_45', '0c00000180000101', '0b00000180000201', NULL, NULL, NULL, 0, TIMESTAMP '2024-01-03 09:00:00', NULL),
('0b00000180000202', 'dm_folder', '2024', 'dmadmin', 'dmadmin', 'dm_45', '0c00000180000101', '0b00000180000202', NULL, NULL, NULL, 0, TIMESTAMP '2024-01-03 09:00:00', NULL),
-- H2 hands dates out through the proleptic Gregorian calendar and java.sql.Timestamp reads them through the
-- Julian one before 1582: 0000-12-30 is the value that reads back as 0001/01/01 00:00:00, the null-date placeholder.
('0900000180000301', 'dm_document', 'plan-a', 'jdoe', 'jdoe', 'plan_acl', '0c00000180000101', '0900000180000301', '4600000180000601', NULL, 'pdf', 1024, TIMESTAMP '2024-03-01 10:00:00', TIMESTAMP '0000-12-30 00:00:00'),
('0900000180000302', 'dm_document', 'plan-a', 'jdoe', 'jdoe', 'plan_acl', '0c00000180000101', '0900000180000301', '4600000180000601', NULL, 'pdf', 2048, TIMESTAMP '2024-03-05 16:30:00', NULL),
('0900000180000303', 'proj_document', 'budget', 'asmith', 'jdoe', 'plan_acl', '0c00000180000101', '0900000180000303', NULL, '6600000180000501', 'msw12', 4096, TIMESTAMP '2024-04-10 12:00:00', NULL),
('0900000180000304', 'dm_document', 'inventory', 'jdoe', 'jdoe', 'plan_acl', '0c00000180000102', '0900000180000304', NULL, NULL, 'crtext', 512, TIMESTAMP '2023-11-20 07:15:00', NULL),
('0900000180000305', 'dm_document', 'minutes', 'jdoe', 'jdoe', 'plan_acl', '0c00000180000103', '0900000180000305', NULL, NULL, 'crtext', 100, TIMESTAMP '2023-05-01 10:00:00', NULL),
('0900000180000306', 'dm_document', 'minutes', 'jdoe', 'jdoe', 'plan_acl', '0c00000180000104', '0900000180000305', NULL, NULL, 'crtext', 120, TIMESTAMP '2023-06-01 10:00:00', NULL);

INSERT INTO dm_sysobject_r VALUES
('0c00000180000101', -1, NULL, NULL, '/Projects'),
('0c00000180000102', -1, NULL, NULL, '/Archive'),
('0c00000180000103', -1, NULL, NULL, '/Temp'),
('0c00000180000104', -1, NULL, NULL, '/Reports'),
('0b00000180000201', -1, '0c00000180000101', NULL, '/Projects/Plans'),
('0b00000180000202', -1, '0b00000180000201', NULL, '/Projects/Plans/2024'),
('0900000180000301', -1, '0b00000180000202', '1.0', NULL),
('0900000180000302', -1, '0b00000180000202', '1.1', NULL),
('0900000180000302', -2, NULL, 'CURRENT', NULL),
('0900000180000303', -1, '0b00000180000201', '1.0', NULL),
('0900000180000303', -2, NULL, 'CURRENT', NULL),
('0900000180000304', -1, '0c00000180000102', '1.0', NULL),
('0900000180000304', -2, NULL, 'CURRENT', NULL),
('0900000180000305', -1, '0c00000180000103', '1.0', NULL),
('0900000180000306', -1, '0c00000180000104', '1.1', NULL),
('0900000180000306', -2, NULL, 'CURRENT', NULL);
INSERT INTO proj_document_s VALUES ('0900000180000303', 'P-100');

CREATE VIEW dm_sysobject_sp AS SELECT * FROM dm_sysobject_s;
CREATE VIEW dm_sysobject_rp AS SELECT r_object_id, i_position, i_folder_id, r_version_label FROM dm_sysobject_r;
CREATE VIEW dm_document_sp AS SELECT * FROM dm_sysobject_s WHERE r_object_type IN ('dm_document', 'proj_document');
CREATE VIEW dm_document_rp AS SELECT r.r_object_id, r.i_position, r.i_folder_id, r.r_version_label FROM dm_sysobject_r r
  JOIN dm_document_sp s ON s.r_object_id = r.r_object_id;
CREATE VIEW proj_document_sp AS SELECT s.*, p.project_code FROM dm_sysobject_s s JOIN proj_document_s p ON p.r_object_id = s.r_object_id;
CREATE VIEW proj_document_rp AS SELECT r.r_object_id, r.i_position, r.i_folder_id, r.r_version_label FROM dm_sysobject_r r
  JOIN proj_document_s p ON p.r_object_id = r.r_object_id;
CREATE VIEW dm_folder_sp AS SELECT * FROM dm_sysobject_s WHERE r_object_type IN ('dm_folder', 'dm_cabinet');
CREATE VIEW dm_folder_rp AS SELECT r.r_object_id, r.i_position, r.i_folder_id, r.r_folder_path FROM dm_sysobject_r r
  JOIN dm_folder_sp s ON s.r_object_id = r.r_object_id;
CREATE VIEW dm_cabinet_sp AS SELECT * FROM dm_sysobject_s WHERE r_object_type = 'dm_cabinet';
CREATE VIEW dm_cabinet_rp AS SELECT r.r_object_id, r.i_position, r.i_folder_id, r.r_folder_path FROM dm_sysobject_r r
  JOIN dm_cabinet_sp s ON s.r_object_id = r.r_object_id;

CREATE TABLE dm_type_s (r_object_id VARCHAR(16), name VARCHAR(32), super_name VARCHAR(32));
INSERT INTO dm_type_s VALUES ('0300000180000001', 'dm_sysobject', NULL), ('0300000180000002', 'dm_document', 'dm_sysobject'),
('0300000180000003', 'dm_folder', 'dm_sysobject'), ('0300000180000004', 'dm_cabinet', 'dm_folder'),
('0300000180000005', 'proj_document', 'dm_document'), ('0300000180000006', 'dmc_rps_retainer', 'dm_sysobject'),
('0300000180000007', 'dm_atmos_store', 'dm_store'), ('0300000180000008', 'dmc_aspect_type', 'dm_sysobject');
CREATE VIEW dm_type_sp AS SELECT * FROM dm_type_s;

CREATE TABLE dm_docbase_config_sp (r_object_id VARCHAR(16), object_name VARCHAR(32), owner_name VARCHAR(32));
INSERT INTO dm_docbase_config_sp VALUES ('3c00000180000001', 'repo1', 'dmadmin');

CREATE TABLE dm_user_sp (r_object_id VARCHAR(16), user_name VARCHAR(32), user_address VARCHAR(64), user_group_name VARCHAR(32));
CREATE TABLE dm_user_rp (r_object_id VARCHAR(16), i_position INT, restricted_folder_ids VARCHAR(16));
INSERT INTO dm_user_sp VALUES ('1100000180000001', 'dmadmin', 'dmadmin@example.com', NULL),
('1100000180000002', 'jdoe', 'jdoe@example.com', 'engineering'), ('1100000180000003', 'asmith', 'asmith@example.com', 'engineering');
INSERT INTO dm_user_rp VALUES ('1100000180000001', -1, NULL), ('1100000180000002', -1, '0c00000180000101'),
('1100000180000002', -2, '0c00000180000102'), ('1100000180000003', -1, NULL);

CREATE TABLE dm_group_sp (r_object_id VARCHAR(16), group_name VARCHAR(32));
CREATE TABLE dm_group_rp (r_object_id VARCHAR(16), i_position INT, users_names VARCHAR(32));
INSERT INTO dm_group_sp VALUES ('1200000180000001', 'engineering');
INSERT INTO dm_group_rp VALUES ('1200000180000001', -1, 'jdoe'), ('1200000180000001', -2, 'asmith');

CREATE TABLE dm_acl_sp (r_object_id VARCHAR(16), object_name VARCHAR(32), owner_name VARCHAR(32));
CREATE TABLE dm_acl_rp (r_object_id VARCHAR(16), i_position INT, r_accessor_name VARCHAR(32), r_accessor_permit INT);
INSERT INTO dm_acl_sp VALUES ('4500000180000001', 'dm_45', 'dmadmin'), ('4500000180000002', 'plan_acl', 'jdoe'),
('4500000180000003', 'unused_acl', 'jdoe');
INSERT INTO dm_acl_rp VALUES ('4500000180000001', -1, 'dm_world', 3), ('4500000180000002', -1, 'dm_world', 2),
('4500000180000002', -2, 'engineering', 6), ('4500000180000003', -1, 'dm_world', 1);

CREATE TABLE dm_alias_set_sp (r_object_id VARCHAR(16), object_name VARCHAR(32));
CREATE TABLE dm_alias_set_rp (r_object_id VARCHAR(16), i_position INT, alias_name VARCHAR(32), alias_value VARCHAR(32));
INSERT INTO dm_alias_set_sp VALUES ('6600000180000501', 'project_aliases');
INSERT INTO dm_alias_set_rp VALUES ('6600000180000501', -1, 'approver', 'asmith');

CREATE TABLE dm_assembly_sp (r_object_id VARCHAR(16), book_id VARCHAR(16), component_id VARCHAR(16));
INSERT INTO dm_assembly_sp VALUES ('0d00000180000001', '0900000180000303', '0900000180000302');
CREATE TABLE dmr_containment_sp (r_object_id VARCHAR(16), parent_id VARCHAR(16), component_id VARCHAR(16), order_no INT);
INSERT INTO dmr_containment_sp VALUES ('0500000180000001', '0900000180000303', '0900000180000302', 1);

CREATE TABLE dmr_content_sp (r_object_id VARCHAR(16), storage_id VARCHAR(16), full_format VARCHAR(32), content_size INT,
  full_content_size INT, set_time TIMESTAMP);
CREATE TABLE dmr_content_rp (r_object_id VARCHAR(16), i_position INT, parent_id VARCHAR(16), page INT);
INSERT INTO dmr_content_sp VALUES
('0600000180000301', '2800000180000701', 'pdf', 1024, 1024, TIMESTAMP '2024-03-01 10:00:00'),
('0600000180000302', '2800000180000701', 'pdf', 2048, NULL, TIMESTAMP '2024-03-05 16:30:00'),
('0600000180000303', '2800000180000701', 'msw12', 4096, 0, TIMESTAMP '2024-04-10 12:00:00'),
('0600000180000304', '2800000180000702', 'crtext', 512, 512, TIMESTAMP '2023-11-20 07:15:00'),
('0600000180000305', '2800000180000701', 'crtext', 100, 100, TIMESTAMP '2023-05-01 10:00:00'),
('0600000180000306', '2800000180000701', 'crtext', 120, 120, TIMESTAMP '2023-06-01 10:00:00');
INSERT INTO dmr_content_rp VALUES ('0600000180000301', -1, '0900000180000301', 0), ('0600000180000302', -1, '0900000180000302', 0),
('0600000180000303', -1, '0900000180000303', 0), ('0600000180000304', -1, '0900000180000304', 0),
('0600000180000305', -1, '0900000180000305', 0), ('0600000180000306', -1, '0900000180000306', 0);

CREATE TABLE dm_format_sp (r_object_id VARCHAR(16), name VARCHAR(32), dos_extension VARCHAR(8));
INSERT INTO dm_format_sp VALUES ('2700000180000001', 'pdf', 'pdf'), ('2700000180000002', 'msw12', 'docx'),
('2700000180000003', 'crtext', 'txt'), ('2700000180000004', 'jpeg', 'jpg');
CREATE TABLE dm_filestore_sp (r_object_id VARCHAR(16), name VARCHAR(32));
INSERT INTO dm_filestore_sp VALUES ('2800000180000701', 'filestore_01'), ('2800000180000703', 'filestore_02');
CREATE TABLE dm_atmos_store_sp (r_object_id VARCHAR(16), name VARCHAR(32));
INSERT INTO dm_atmos_store_sp VALUES ('2800000180000702', 'atmos_01');

CREATE TABLE dm_policy_sp (r_object_id VARCHAR(16), object_name VARCHAR(32));
CREATE TABLE dm_policy_rp (r_object_id VARCHAR(16), i_position INT, state_name VARCHAR(32));
INSERT INTO dm_policy_sp VALUES ('4600000180000601', 'doc_lifecycle');
INSERT INTO dm_policy_rp VALUES ('4600000180000601', -1, 'Draft'), ('4600000180000601', -2, 'Approved');
CREATE TABLE dm_relation_sp (r_object_id VARCHAR(16), relation_name VARCHAR(32), parent_id VARCHAR(16), child_id VARCHAR(16));
INSERT INTO dm_relation_sp VALUES ('3700000180000001', 'see_also', '0900000180000302', '0900000180000303'),
('3700000180000002', 'see_also', '0900000180000304', '0900000180000306');

CREATE TABLE dmc_rps_retainer_sp (r_object_id VARCHAR(16), object_name VARCHAR(32), retainer_root_id VARCHAR(16));
INSERT INTO dmc_rps_retainer_sp VALUES ('0800000180000001', 'ret_plan_a', '0900000180000302');
CREATE TABLE dmc_rps_retention_policy_sp (r_object_id VARCHAR(16), object_name VARCHAR(32));
INSERT INTO dmc_rps_retention_policy_sp VALUES ('0800000180000002', 'keep_7_years');
CREATE TABLE dmc_rps_phase_rel_sp (r_object_id VARCHAR(16), name VARCHAR(32), policy_name VARCHAR(32), rp_name VARCHAR(32));
INSERT INTO dmc_rps_phase_rel_sp VALUES ('3700000180000101', 'active', 'keep_7_years', 'ret_plan_a');
CREATE TABLE dmc_rps_condition_sp (r_object_id VARCHAR(16), object_name VARCHAR(32));
INSERT INTO dmc_rps_condition_sp VALUES ('0800000180000003', 'closed');
CREATE TABLE dmc_rps_contact_sp (r_object_id VARCHAR(16), object_name VARCHAR(32));
INSERT INTO dmc_rps_contact_sp VALUES ('0800000180000004', 'records_office');
CREATE TABLE dmc_rps_event_sp (r_object_id VARCHAR(16), object_name VARCHAR(32));
INSERT INTO dmc_rps_event_sp VALUES ('0800000180000005', 'project_end');
CREATE TABLE dmc_rps_retainer_event_rel_sp (r_object_id VARCHAR(16), parent_id VARCHAR(16), child_id VARCHAR(16));
INSERT INTO dmc_rps_retainer_event_rel_sp VALUES ('3700000180000102', '0800000180000001', '0800000180000005');
CREATE TABLE dmc_rps_applied_markup_rel_sp (r_object_id VARCHAR(16), parent_id VARCHAR(16), child_id VARCHAR(16));
INSERT INTO dmc_rps_applied_markup_rel_sp VALUES ('3700000180000103', '0900000180000302', '0800000180000006');
CREATE TABLE dmc_rps_markup_retainer_sp (r_object_id VARCHAR(16), object_name VARCHAR(32));
INSERT INTO dmc_rps_markup_retainer_sp VALUES ('0800000180000007', 'hold_retainer');
CREATE TABLE dmc_rps_retention_markup_sp (r_object_id VARCHAR(16), object_name VARCHAR(32));
INSERT INTO dmc_rps_retention_markup_sp VALUES ('0800000180000006', 'legal_hold');

CREATE TABLE dmc_aspect_type_sp (r_object_id VARCHAR(16), object_name VARCHAR(32), i_attr_def VARCHAR(32));
INSERT INTO dmc_aspect_type_sp VALUES ('0300000180000101', 'approval', 'dmi_approval');
CREATE TABLE dmi_approval_sp (r_object_id VARCHAR(16), approver VARCHAR(32));
CREATE TABLE dmi_approval_rp (r_object_id VARCHAR(16), i_position INT, reviewers VARCHAR(32));
INSERT INTO dmi_approval_sp VALUES ('0900000180000303', 'asmith');
INSERT INTO dmi_approval_rp VALUES ('0900000180000303', -1, 'jdoe'), ('0900000180000303', -2, 'dmadmin');

CREATE TABLE dm_audittrail_sp (r_object_id VARCHAR(16), event_name VARCHAR(32), audited_obj_id VARCHAR(16),
  attribute_list_id VARCHAR(16), time_stamp TIMESTAMP);
INSERT INTO dm_audittrail_sp VALUES
('5f00000180000001', 'dm_destroy', '0900000180000399', '0000000180000001', TIMESTAMP '2024-05-01 09:00:00'),
('5f00000180000002', 'dm_save', '0900000180000302', '0000000180000002', TIMESTAMP '2024-03-05 16:30:00');
CREATE TABLE dmi_audittrail_attrs_sp (r_object_id VARCHAR(16), attribute_list VARCHAR(255));
INSERT INTO dmi_audittrail_attrs_sp VALUES ('0000000180000001', 'object_name=old-draft'),
('0000000180000002', 'object_name=plan-a');

-- a registered table
CREATE TABLE project_codes (code VARCHAR(16), description VARCHAR(64));
INSERT INTO project_codes VALUES ('P-100', 'Headquarters renovation'), ('P-200', 'Warehouse');
