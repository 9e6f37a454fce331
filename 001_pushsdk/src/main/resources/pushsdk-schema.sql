CREATE TABLE IF NOT EXISTS push_subscriber (
    push_app_id VARCHAR(100) NOT NULL,
    id VARCHAR(100) NOT NULL,
    address VARCHAR(100) NOT NULL,
    status VARCHAR(20) NOT NULL,
    os_version VARCHAR(50),
    model VARCHAR(50),
    subscribe_date DATETIME,
    unsubscribe_date DATETIME,
    suspend_date DATETIME,
    resume_date DATETIME,
    failed_push_count INT NOT NULL DEFAULT 0,
    PRIMARY KEY (push_app_id, id),
    INDEX push_subscriber_address (address)
);
