-- Identity store of JDBCIdentityFetcher: database cfg, table keys and the procedures the
-- fetcher calls. Load (again) with: mariadb < src/main/resources/sql/cfg.sql
CREATE DATABASE IF NOT EXISTS cfg;
USE cfg;

CREATE TABLE IF NOT EXISTS `keys` (
    keys_id         INT AUTO_INCREMENT PRIMARY KEY,
    name            VARCHAR(255),
    version         INT NOT NULL,
    expiration_date DATETIME,
    serial          VARCHAR(64) NOT NULL,
    issuer_name     VARBINARY(1024),
    login           VARCHAR(255),
    cert            LONGBLOB,
    public_key      LONGBLOB,
    private_key     LONGBLOB,
    INDEX (serial)
);

DELIMITER //

CREATE OR REPLACE PROCEDURE lp_get_all_keys1(OUT errMsg VARCHAR(255))
BEGIN
    SET errMsg = NULL;
    SELECT login, version, serial FROM `keys` ORDER BY keys_id;
END //

-- The newest keys stored under the serial number; an unknown serial number is an error.
CREATE OR REPLACE PROCEDURE lp_get_current_keys2(IN p_serial VARCHAR(64), OUT errMsg VARCHAR(255))
BEGIN
    SET errMsg = NULL;
    IF NOT EXISTS (SELECT 1 FROM `keys` WHERE serial = p_serial) THEN
        SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'no keys for this serial number';
    END IF;
    SELECT login, version, issuer_name, cert, public_key, private_key FROM `keys`
        WHERE serial = p_serial ORDER BY keys_id DESC LIMIT 1;
END //

-- Adds a row without certificate and keys (the fetcher writes them next) and returns its key.
-- The expiration date comes as text such as 'Jan 05 2030 10:15AM'.
CREATE OR REPLACE PROCEDURE lp_inst_keys3(IN p_name VARCHAR(255), IN p_version INT,
        IN p_expiration VARCHAR(32), IN p_serial VARBINARY(64), IN p_issuer VARBINARY(1024),
        IN p_login VARCHAR(255), OUT objKey INT, OUT errMsg VARCHAR(255))
BEGIN
    INSERT INTO `keys` (name, version, expiration_date, serial, issuer_name, login)
        VALUES (p_name, p_version, STR_TO_DATE(p_expiration, '%b %d %Y %h:%i%p'), p_serial,
                p_issuer, p_login);
    SET objKey = LAST_INSERT_ID(), errMsg = NULL;
END //

DELIMITER ;
