-- Tables that the code's raw SQL reads and no entity describes.
CREATE TABLE t_am_dormantset (fid BIGINT PRIMARY KEY, ftradecount INT, fdatarange VARCHAR(255));
