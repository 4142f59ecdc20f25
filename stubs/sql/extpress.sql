-- Stand-in for the press system's database (not part of this project): what the stand-in query
-- classes in stubs/java/com/prilazo/extpress read through the "extpress" pool.
CREATE TABLE IF NOT EXISTS news (
  newsId INT AUTO_INCREMENT PRIMARY KEY,
  newsTypeId INT NOT NULL,
  siteId INT NOT NULL,
  languageCode VARCHAR(10) NOT NULL,
  headline VARCHAR(255),
  standfirst TEXT,
  body TEXT,
  releaseDate DATE,
  hidden CHAR(1) NOT NULL DEFAULT 'f'
);

CREATE TABLE IF NOT EXISTS skus (
  skuId INT AUTO_INCREMENT PRIMARY KEY,
  titleId INT NOT NULL,
  siteId INT NOT NULL,
  languageCode VARCHAR(10) NOT NULL,
  skuTitle VARCHAR(255),
  platformName VARCHAR(50),
  oneLiner VARCHAR(255),
  productInfo TEXT,
  streetDate DATE NULL,
  hidden CHAR(1) NOT NULL DEFAULT 'f'
);

CREATE TABLE IF NOT EXISTS entities (
  entityId INT AUTO_INCREMENT PRIMARY KEY,
  entityTypeId INT NOT NULL,
  entityName VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS skuEntities (
  skuId INT NOT NULL,
  entityId INT NOT NULL
);

CREATE TABLE IF NOT EXISTS titleEntities (
  titleId INT NOT NULL,
  entityId INT NOT NULL
);

CREATE TABLE IF NOT EXISTS assets (
  assetId INT AUTO_INCREMENT PRIMARY KEY,
  ownerId INT NOT NULL,
  locationId INT NOT NULL,
  assetTypeId INT NOT NULL,
  fileName VARCHAR(255)
);
