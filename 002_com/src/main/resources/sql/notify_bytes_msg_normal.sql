-- Messages of the local-transaction publish (UniformEventPublisherAdapter.publishUniformEventWithLocalTx):
-- NotifySession inserts DeletableByteMessageEntity, columns in @Column index order
CREATE TABLE IF NOT EXISTS notify_bytes_msg_normal (
  message_id VARCHAR(64) NOT NULL,
  topic VARCHAR(256) NOT NULL,
  message_type VARCHAR(256),
  group_id VARCHAR(256),
  delivery_count SMALLINT NOT NULL,
  born_time BIGINT NOT NULL,
  gmt_create DATETIME(3) NOT NULL,
  committed VARCHAR(1) NOT NULL,
  time_to_live INT NOT NULL,
  host_name VARCHAR(256),
  post_time_out INT NOT NULL,
  flag INT NOT NULL,
  user_defined_properties TEXT,
  FAILED_TARGET VARCHAR(1024),
  gmt_last_delivery DATETIME(3) NOT NULL,
  dlq_time INT NOT NULL,
  server_tag VARCHAR(128),
  context_data TEXT,
  next_deliver_time BIGINT NOT NULL,
  bytes_body LONGBLOB,
  PRIMARY KEY (message_id)
) DEFAULT CHARSET=utf8mb4;
