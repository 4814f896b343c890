-- Example tables polled by the JDBC poller endpoint of conf/servicemix.xml (setup.sh loads this
-- file into the database smx; it can be loaded again).
CREATE TABLE IF NOT EXISTS POLLER_ORDERS (
	ID INT NOT NULL PRIMARY KEY,
	CUSTOMER VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS POLLER_ORDER_LINES (
	ORDER_ID INT NOT NULL,
	LINE_NO INT NOT NULL,
	ITEM VARCHAR(100),
	PRIMARY KEY (ORDER_ID, LINE_NO)
);
INSERT IGNORE INTO POLLER_ORDERS (ID, CUSTOMER) VALUES (1, 'Rossi'), (2, 'Bianchi');
INSERT IGNORE INTO POLLER_ORDER_LINES (ORDER_ID, LINE_NO, ITEM) VALUES (1, 1, 'pen'), (1, 2, 'paper'), (2, 1, 'ink');
