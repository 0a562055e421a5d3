-- Tables and views that the code's raw SQL reads, over the tables made from the metadata.
CREATE VIEW t_bd_currency_l AS SELECT id AS fid, name AS fname, 'zh_CN' AS flocaleid FROM t_bd_currency;
