-- MAC -> user index (MacIndexDAO), sharded by the last hex digit of the MAC: mac_index_0_0 .. mac_index_1_5 (mysql-mac-config.xml)
CREATE TABLE IF NOT EXISTS mac_index_0_0 (client_mac VARCHAR(64) NOT NULL, user_id VARCHAR(64) NOT NULL, update_time DATETIME NOT NULL, PRIMARY KEY (client_mac, user_id), KEY idx_time (update_time)) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS mac_index_0_1 LIKE mac_index_0_0;
CREATE TABLE IF NOT EXISTS mac_index_0_2 LIKE mac_index_0_0;
CREATE TABLE IF NOT EXISTS mac_index_0_3 LIKE mac_index_0_0;
CREATE TABLE IF NOT EXISTS mac_index_0_4 LIKE mac_index_0_0;
CREATE TABLE IF NOT EXISTS mac_index_0_5 LIKE mac_index_0_0;
CREATE TABLE IF NOT EXISTS mac_index_0_6 LIKE mac_index_0_0;
CREATE TABLE IF NOT EXISTS mac_index_0_7 LIKE mac_index_0_0;
CREATE TABLE IF NOT EXISTS mac_index_0_8 LIKE mac_index_0_0;
CREATE TABLE IF NOT EXISTS mac_index_0_9 LIKE mac_index_0_0;
CREATE TABLE IF NOT EXISTS mac_index_1_0 LIKE mac_index_0_0;
CREATE TABLE IF NOT EXISTS mac_index_1_1 LIKE mac_index_0_0;
CREATE TABLE IF NOT EXISTS mac_index_1_2 LIKE mac_index_0_0;
CREATE TABLE IF NOT EXISTS mac_index_1_3 LIKE mac_index_0_0;
CREATE TABLE IF NOT EXISTS mac_index_1_4 LIKE mac_index_0_0;
CREATE TABLE IF NOT EXISTS mac_index_1_5 LIKE mac_index_0_0;
