-- The application's tables for MariaDB. Every statement can run again on a loaded database.
-- Flags hold the character 't' for true.

CREATE TABLE IF NOT EXISTS objTypes (
  objTypeId INT AUTO_INCREMENT PRIMARY KEY,
  typeHandle VARCHAR(50) NOT NULL UNIQUE
);

CREATE TABLE IF NOT EXISTS metaObjects (
  metaObjectId INT AUTO_INCREMENT PRIMARY KEY,
  typeId INT NOT NULL,
  objName VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS objMetaTypes (
  objMetaTypeId INT AUTO_INCREMENT PRIMARY KEY,
  objTypeId INT NOT NULL,
  typeName VARCHAR(100) NOT NULL,
  metaGroupId INT NULL,
  groupType CHAR(1) NOT NULL DEFAULT 'T',
  formOrder INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS objMetaChoices (
  objMetaChoiceId INT AUTO_INCREMENT PRIMARY KEY,
  metaTypeId INT NOT NULL,
  choiceValue VARCHAR(255),
  choiceImage VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS objMetaBigTexts (
  objMetaBigTextId INT AUTO_INCREMENT PRIMARY KEY,
  metaObjectId INT NOT NULL,
  metaTypeId INT NOT NULL,
  bigTextValue TEXT,
  FOREIGN KEY (metaObjectId) REFERENCES metaObjects (metaObjectId) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS objMetaData (
  metaObjectId INT NOT NULL,
  metaTypeId INT NOT NULL,
  choiceId INT NULL,
  data VARCHAR(255) NULL,
  bigTextId INT NULL,
  FOREIGN KEY (metaObjectId) REFERENCES metaObjects (metaObjectId) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS users (
  userId INT AUTO_INCREMENT PRIMARY KEY,
  metaObjectId INT NOT NULL,
  siteId INT NOT NULL DEFAULT -1,
  userName VARCHAR(100) NOT NULL,
  email VARCHAR(255),
  passwd VARCHAR(100),
  accessCount INT NOT NULL DEFAULT 0,
  lastAccess DATETIME NULL,
  mtbv DOUBLE NOT NULL DEFAULT 0,
  rawUserAgent VARCHAR(500),
  userAgent VARCHAR(100),
  operatingSystem VARCHAR(100),
  FOREIGN KEY (metaObjectId) REFERENCES metaObjects (metaObjectId) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS userGroups (
  userGroupId INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(100),
  handle VARCHAR(50) NOT NULL UNIQUE,
  sessionTimeout INT NOT NULL DEFAULT -1
);

CREATE TABLE IF NOT EXISTS userGroupXref (
  userId INT NOT NULL,
  groupId INT NOT NULL,
  FOREIGN KEY (userId) REFERENCES users (userId) ON DELETE CASCADE,
  FOREIGN KEY (groupId) REFERENCES userGroups (userGroupId) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS assetTypes (
  assetTypeId INT AUTO_INCREMENT PRIMARY KEY,
  assetTypeHandle VARCHAR(50),
  assetTypeName VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS assets (
  assetId INT AUTO_INCREMENT PRIMARY KEY,
  assetTypeId INT NOT NULL,
  fileName VARCHAR(100) NOT NULL,
  fileByteSize BIGINT,
  fileExtension VARCHAR(20),
  fileCaption VARCHAR(250),
  assetWidth INT,
  assetHeight INT
);

CREATE TABLE IF NOT EXISTS imagePostProcesses (
  postProcessId INT AUTO_INCREMENT PRIMARY KEY,
  processName VARCHAR(50) NOT NULL,
  landscapeX INT NULL,
  landscapeY INT NULL,
  square INT NULL,
  squareAspectTolerance DOUBLE NULL,
  portraitX INT NULL,
  portraitY INT NULL,
  fileExtension VARCHAR(10) NOT NULL,
  quality INT NULL,
  backFill VARCHAR(100) NULL
);

CREATE TABLE IF NOT EXISTS assetTypePostProcesses (
  assetTypeId INT NOT NULL,
  postProcessId INT NOT NULL,
  PRIMARY KEY (assetTypeId, postProcessId)
);

CREATE TABLE IF NOT EXISTS bannerTypes (
  bannerTypeId INT AUTO_INCREMENT PRIMARY KEY,
  bannerTypeName VARCHAR(100),
  assetTypeId INT,
  displayWidth INT,
  displayHeight INT
);

CREATE TABLE IF NOT EXISTS banners (
  bannerId INT AUTO_INCREMENT PRIMARY KEY,
  bannerTypeId INT NOT NULL,
  bannerName VARCHAR(100),
  linkUrl VARCHAR(500),
  displayed INT NOT NULL DEFAULT 0,
  clicked INT NOT NULL DEFAULT 0,
  assetId INT,
  dateLive DATETIME,
  dateRemove DATETIME NULL
);

CREATE TABLE IF NOT EXISTS chartType (
  chartTypeId INT AUTO_INCREMENT PRIMARY KEY,
  chartTypeHandle VARCHAR(50) NOT NULL UNIQUE,
  chartTypeName VARCHAR(100),
  weekStartId INT,
  chartLength INT NOT NULL,
  col1Name VARCHAR(50) NULL,
  col2Name VARCHAR(50) NULL,
  col3Name VARCHAR(50) NULL,
  col4Name VARCHAR(50) NULL,
  chartFormatId INT NOT NULL DEFAULT 0,
  chartCountryId INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS chart (
  chartId INT AUTO_INCREMENT PRIMARY KEY,
  chartTypeId INT NOT NULL,
  yearNo INT NOT NULL,
  weekNo INT NOT NULL,
  weekDesc VARCHAR(255),
  importId VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS chartEntry (
  chartEntryId INT AUTO_INCREMENT PRIMARY KEY,
  chartId INT NOT NULL,
  lastWeekPos INT,
  thisWeekPos INT,
  col1Val VARCHAR(255),
  col2Val VARCHAR(255),
  col3Val VARCHAR(255),
  col4Val VARCHAR(255),
  FOREIGN KEY (chartId) REFERENCES chart (chartId) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS externalLinkTypes (
  externalLinkTypeId INT AUTO_INCREMENT PRIMARY KEY,
  externalPoolName VARCHAR(50),
  lookupClass VARCHAR(255),
  layoutJsp VARCHAR(255),
  handle VARCHAR(50) NOT NULL UNIQUE
);

CREATE TABLE IF NOT EXISTS listTypes (
  listTypeId INT AUTO_INCREMENT PRIMARY KEY,
  listName VARCHAR(100),
  listHandle VARCHAR(50) NOT NULL UNIQUE,
  orderColumn VARCHAR(50) NOT NULL DEFAULT '',
  titleLabel VARCHAR(100),
  standfirstLabel VARCHAR(100),
  bodyLabel VARCHAR(100),
  dateLabel VARCHAR(100),
  updateTimestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  externalLinkTypeId INT NULL
);

CREATE TABLE IF NOT EXISTS listTypeGroupXref (
  listTypeId INT NOT NULL,
  groupId INT NOT NULL,
  FOREIGN KEY (listTypeId) REFERENCES listTypes (listTypeId) ON DELETE CASCADE,
  FOREIGN KEY (groupId) REFERENCES userGroups (userGroupId) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS listTypeAssetTypes (
  listTypeAssetTypeId INT AUTO_INCREMENT PRIMARY KEY,
  listTypeId INT NOT NULL,
  assetTypeName VARCHAR(100),
  defaultType CHAR(1) NOT NULL DEFAULT 'f'
);

CREATE TABLE IF NOT EXISTS listItems (
  listItemId INT AUTO_INCREMENT PRIMARY KEY,
  listTypeId INT NOT NULL,
  formOrder INT NOT NULL DEFAULT 0,
  title VARCHAR(255),
  standfirst TEXT,
  body TEXT,
  fromDate DATETIME NULL,
  toDate DATETIME NULL,
  liveDate DATETIME NULL,
  removeDate DATE NULL
);

CREATE TABLE IF NOT EXISTS externalLinks (
  externalLinkId INT AUTO_INCREMENT PRIMARY KEY,
  listItemId INT NOT NULL,
  externalLinkTypeId INT NOT NULL,
  remoteItemId INT NOT NULL,
  FOREIGN KEY (listItemId) REFERENCES listItems (listItemId) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS listItemFiles (
  listItemFileId INT AUTO_INCREMENT PRIMARY KEY,
  listItemId INT NOT NULL,
  fileType INT NOT NULL,
  title VARCHAR(255),
  listTypeAssetTypeId INT NOT NULL,
  assetId INT NOT NULL,
  defaultFile CHAR(1) NOT NULL DEFAULT 'f',
  FOREIGN KEY (listItemId) REFERENCES listItems (listItemId) ON DELETE CASCADE
);

-- One row an item; ExtraFields.properties names the columns that a list type uses.
CREATE TABLE IF NOT EXISTS listItemExtraFields (
  listItemId INT PRIMARY KEY,
  field1 VARCHAR(255),
  field2 VARCHAR(255),
  field3 VARCHAR(255),
  field4 VARCHAR(255),
  FOREIGN KEY (listItemId) REFERENCES listItems (listItemId) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS textPages (
  textPageId INT AUTO_INCREMENT PRIMARY KEY,
  pageName VARCHAR(100),
  pageHandle VARCHAR(50) NOT NULL UNIQUE,
  pageContent TEXT,
  updateTimestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS textPageGroupXref (
  textPageId INT NOT NULL,
  groupId INT NOT NULL,
  FOREIGN KEY (textPageId) REFERENCES textPages (textPageId) ON DELETE CASCADE,
  FOREIGN KEY (groupId) REFERENCES userGroups (userGroupId) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS newsletterTypes (
  newsletterTypeId INT AUTO_INCREMENT PRIMARY KEY,
  newsletterTypeName VARCHAR(100),
  newsletterTypeHandle VARCHAR(50) NOT NULL UNIQUE,
  description TEXT,
  htmlHeader TEXT,
  textHeader TEXT,
  htmlFooter TEXT,
  textFooter TEXT,
  fromAddress VARCHAR(255),
  fromAddressPerSend CHAR(1) NOT NULL DEFAULT 'f'
);

CREATE TABLE IF NOT EXISTS newsletterSubs (
  userId INT NOT NULL,
  newsletterTypeId INT NOT NULL,
  newsletterFormat VARCHAR(10) NOT NULL,
  FOREIGN KEY (userId) REFERENCES users (userId) ON DELETE CASCADE,
  FOREIGN KEY (newsletterTypeId) REFERENCES newsletterTypes (newsletterTypeId) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS newsletters (
  newsletterId INT AUTO_INCREMENT PRIMARY KEY,
  newsletterTypeId INT NOT NULL,
  status CHAR(1),
  fromAddress VARCHAR(255),
  htmlHeader TEXT,
  htmlFooter TEXT,
  textHeader TEXT,
  textFooter TEXT
);

CREATE TABLE IF NOT EXISTS newsletterStories (
  newsletterStoryId INT AUTO_INCREMENT PRIMARY KEY,
  newsletterId INT NOT NULL,
  newsletterSection VARCHAR(50) NOT NULL,
  listItemId INT NOT NULL,
  storyPresentation VARCHAR(50),
  itemOrder INT NOT NULL,
  FOREIGN KEY (newsletterId) REFERENCES newsletters (newsletterId) ON DELETE CASCADE
);

-- What the application needs and has no screen to create: the user groups the DataDictionary
-- names, the user object type, and the first admin account (admin / admin).
INSERT IGNORE INTO userGroups (userGroupId, name, handle, sessionTimeout) VALUES
  (1, 'Administrators', 'admin', 3600),
  (2, 'Ultra users', 'ultra', 3600),
  (3, 'Denied', 'denied', -1),
  (4, 'Users', 'user', 1800);

INSERT IGNORE INTO objTypes (objTypeId, typeHandle) VALUES (1, 'usr');

INSERT IGNORE INTO metaObjects (metaObjectId, typeId, objName) VALUES (1, 1, 'admin');
INSERT IGNORE INTO users (userId, metaObjectId, userName, email, passwd) VALUES (1, 1, 'admin', 'admin@localhost', 'admin');
INSERT INTO userGroupXref (userId, groupId) SELECT 1, 1 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM userGroupXref WHERE userId=1 AND groupId=1);

-- a chart type to import into (configuration with no screen): a zip entry singles.txt fills it
INSERT IGNORE INTO chartType (chartTypeId, chartTypeHandle, chartTypeName, weekStartId, chartLength, col1Name, col2Name) VALUES
  (1, 'singles', 'Singles', 1, 40, 'Artist', 'Title');

-- asset types and their image post-processes (configuration with no screen): images get a jpg
-- thumbnail within 100 x 100 and a png boxed to 200 x 150 on a transparent
-- backfill; files get none
INSERT IGNORE INTO assetTypes (assetTypeId, assetTypeHandle, assetTypeName) VALUES
  (1, 'images', 'Images'),
  (2, 'files', 'Files');
INSERT IGNORE INTO imagePostProcesses (postProcessId, processName, landscapeX, landscapeY, square, squareAspectTolerance, portraitX, portraitY, fileExtension, quality, backFill) VALUES
  (1, 'thumb', NULL, NULL, 100, 0.1, NULL, NULL, 'jpg', 80, NULL),
  (2, 'box', 200, 150, NULL, 0, NULL, NULL, 'png', 256, '#ffffff');
INSERT IGNORE INTO assetTypePostProcesses (assetTypeId, postProcessId) VALUES (1, 1), (1, 2);

-- banners: one banner type, whose images are assets of the banner asset type
INSERT IGNORE INTO assetTypes (assetTypeId, assetTypeHandle, assetTypeName) VALUES (3, 'banners', 'Banners');
INSERT IGNORE INTO bannerTypes (bannerTypeId, bannerTypeName, assetTypeId, displayWidth, displayHeight) VALUES (1, 'Top banner', 3, 468, 60);

-- the outside databases' item types: the pool each is read through, its lookup class and the
-- JSP that draws one item (configuration with no screen)
INSERT IGNORE INTO externalLinkTypes (externalLinkTypeId, externalPoolName, lookupClass, layoutJsp, handle) VALUES
  (1, 'exttracked', 'com.prilazo.extsite.external.exttracked.sql.ExtTrackedRetailerLookup', '/external/retailer.jsp', 'retailers'),
  (2, 'extpress', 'com.prilazo.extsite.external.extpressint.sql.ExtPressIntNewsLookup', '/external/news.jsp', 'pressnews'),
  (3, 'extpress', 'com.prilazo.extsite.external.extpressint.sql.ExtPressIntSkuLookup', '/external/sku.jsp', 'pressproducts');

-- the list type whose extra fields ExtraFields.properties names (listTypeId 1)
INSERT IGNORE INTO listTypes (listTypeId, listName, listHandle, orderColumn, titleLabel, standfirstLabel, bodyLabel, dateLabel) VALUES
  (1, 'Events', 'events', 'formOrder', 'Event', 'Summary', 'Details', 'When');
