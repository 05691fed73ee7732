INSERT INTO data_centers_topology (name, created_on) VALUES ('Data Center 1', CURRENT_TIMESTAMP);
INSERT INTO rows_topology (name, created_on, datacenter_id)
    SELECT 'Row 1', CURRENT_TIMESTAMP, id FROM data_centers_topology WHERE name = 'Data Center 1';
