CREATE TABLE IF NOT EXISTS data_centers_topology (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    created_on TIMESTAMP,
    updated_on TIMESTAMP
);

CREATE TABLE IF NOT EXISTS rows_topology (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    created_on TIMESTAMP,
    updated_on TIMESTAMP,
    datacenter_id BIGINT
);

CREATE TABLE IF NOT EXISTS racks_topology (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    created_on TIMESTAMP,
    updated_on TIMESTAMP,
    num_of_rows INT,
    row_id BIGINT,
    simulator BOOLEAN DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS hrus_topology (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    created_on TIMESTAMP,
    updated_on TIMESTAMP,
    type VARCHAR(32),
    ip_address VARCHAR(64),
    row_id BIGINT
);

CREATE TABLE IF NOT EXISTS hrutopology_racks_id (
    hrutopology_id BIGINT NOT NULL,
    racks_id BIGINT
);
