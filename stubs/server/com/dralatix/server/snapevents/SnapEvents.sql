-- Part of the conference-server stand-in: the events the server offers to the container app (getEvents), each with
-- the key a user types to find it (getEventSynopsis) and, for a locked event, its password (verifyEventPassword).
-- An event other than the server's own (napaexpo2015) has its package beside this file: <appId>/application.xml
-- and <appId>/ConferenceDB.sql (its rows; the tables are those of the shipped ConferenceDB).
CREATE TABLE SnapEvents (_id INTEGER PRIMARY KEY AUTOINCREMENT, appId TEXT, name TEXT, description TEXT, location TEXT, startDate TEXT, endDate TEXT, thumbnailUrl TEXT, status TEXT, platforms TEXT, locales TEXT, languages TEXT, qmActive INTEGER DEFAULT 1, eventKey TEXT, password TEXT);
INSERT INTO SnapEvents (appId, name, description, location, startDate, endDate, thumbnailUrl, status, platforms, locales, languages, qmActive, eventKey, password) VALUES
 ('napaexpo2015', 'NAPA Expo 2015', '<p>Sessions, training and the Expo hall of the NAPA family.</p>', 'Las Vegas, NV', '1442966400', '1443139200', '', 'active', 'android,ios', 'en', 'English', 1, 'NAPA2015', NULL),
 ('napasummit2016', 'NAPA AutoCare Summit 2016', '<p>The yearly meeting of the NAPA AutoCare Centers.</p>', 'Nashville, TN', '1468454400', '1468627200', '', 'locked', 'android,ios', 'en', 'English', 1, 'SUMMIT16', 'nashville');
