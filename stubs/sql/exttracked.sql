-- Stand-in for the tracked-retailers database (not part of this project): the table that
-- ExtTrackedRetailerLookup reads through the "exttracked" pool.
CREATE TABLE IF NOT EXISTS retailers (
  retailerId INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(100),
  shortname VARCHAR(50),
  storecount INT,
  lastimport DATETIME NULL,
  parseparams VARCHAR(255),
  lastreportdate DATETIME NULL,
  importTypeId INT,
  available CHAR(1) NOT NULL DEFAULT 't',
  WfcMinimumFigure INT,
  WfcMaximumFigure INT,
  formOrder INT NOT NULL DEFAULT 0,
  distributer CHAR(1) NOT NULL DEFAULT 'f'
);
