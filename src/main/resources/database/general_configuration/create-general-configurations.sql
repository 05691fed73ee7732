CREATE TABLE IF NOT EXISTS general_configurations (
    "key" VARCHAR(255) PRIMARY KEY,
    configuration_group VARCHAR(255),
    "value" VARCHAR(1024),
    comment VARCHAR(1024),
    default_value VARCHAR(1024),
    index INT,
    type VARCHAR(32),
    min_value VARCHAR(64),
    max_value VARCHAR(64)
);
