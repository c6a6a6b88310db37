CREATE TABLE SnapEvents (_id INTEGER PRIMARY KEY AUTOINCREMENT, appId TEXT, name TEXT, description TEXT, location TEXT, startDate TEXT, endDate TEXT, thumbnailUrl TEXT, status TEXT, platforms TEXT, locales TEXT, languages TEXT, qmActive INTEGER DEFAULT 1);
INSERT INTO SnapEvents (appId, name, description, location, startDate, endDate, thumbnailUrl, status, platforms, locales, languages, qmActive) VALUES
 ('napaexpo2015', 'NAPA Expo 2015', '<p>Sessions, training and the Expo hall of the NAPA family.</p>', 'Las Vegas, NV', '1442966400', '1443139200', '', 'active', 'android,ios', 'en', 'English', 1);

CREATE TABLE MySnapEvents (_id INTEGER PRIMARY KEY AUTOINCREMENT, appId TEXT, name TEXT, description TEXT, location TEXT, startDate TEXT, endDate TEXT, thumbnailUrl TEXT, status TEXT, platforms TEXT, locales TEXT, languages TEXT, qmActive INTEGER DEFAULT 1);
INSERT INTO MySnapEvents (appId, name, description, location, startDate, endDate, thumbnailUrl, status, platforms, locales, languages, qmActive) VALUES
 ('napaexpo2015', 'NAPA Expo 2015', '<p>Sessions, training and the Expo hall of the NAPA family.</p>', 'Las Vegas, NV', '1442966400', '1443139200', '', 'active', 'android,ios', 'en', 'English', 1);

