CREATE TABLE IF NOT EXISTS users (
    user_name VARCHAR(255) PRIMARY KEY,
    full_name VARCHAR(255),
    email VARCHAR(255),
    password VARCHAR(255),
    enabled BOOLEAN,
    role VARCHAR(32),
    preferred_language VARCHAR(16),
    mobile VARCHAR(64),
    receive_email BOOLEAN,
    receive_sms BOOLEAN
);

CREATE TABLE IF NOT EXISTS verification_token (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    token VARCHAR(255),
    username VARCHAR(255),
    expiry_date TIMESTAMP
);
