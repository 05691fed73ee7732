CREATE TABLE IF NOT EXISTS alarms_meta_data (
    id BIGINT PRIMARY KEY,
    name VARCHAR(255),
    description VARCHAR(1024),
    object_type VARCHAR(32),
    severity VARCHAR(32),
    is_enabled BOOLEAN DEFAULT TRUE,
    factory_default_value REAL,
    user_define_value REAL,
    threshold VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS alarm_meta_data_actions (
    alarm_meta_data_id BIGINT NOT NULL,
    actions VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS alarms (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    alarm_meta_data_id BIGINT,
    topology_id BIGINT,
    admin_status VARCHAR(32) NOT NULL,
    operational_status VARCHAR(32) NOT NULL,
    closed_by VARCHAR(255),
    created_on TIMESTAMP,
    updated_on TIMESTAMP,
    closed_on TIMESTAMP,
    "value" VARCHAR(255),
    information VARCHAR(1000000)
);
