-- Tables and views that the code's raw SQL reads, over the tables made from the metadata.
CREATE VIEW t_bd_currency_l AS SELECT id AS fid, name AS fname, 'zh_CN' AS flocaleid FROM t_bd_currency;
-- Calls to services that cannot be had here (standin.Calls).
CREATE TABLE t_standin_call (id BIGINT AUTO_INCREMENT PRIMARY KEY, service VARCHAR(255), method VARCHAR(255), args VARCHAR(4000));
