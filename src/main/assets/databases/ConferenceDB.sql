CREATE TABLE UiStrings (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT);
INSERT INTO UiStrings (key, value) VALUES ('componentEventsTitle', 'Sessions');
INSERT INTO UiStrings (key, value) VALUES ('componentSpeakersTitle', 'Speakers');
INSERT INTO UiStrings (key, value) VALUES ('componentAttendeesTitle', 'Attendees');
INSERT INTO UiStrings (key, value) VALUES ('componentExhibitorsTitle', 'Exhibitors');
INSERT INTO UiStrings (key, value) VALUES ('componentDocumentsTitle', 'Documents');
INSERT INTO UiStrings (key, value) VALUES ('componentMyDocumentsTitle', 'My Briefcase');
INSERT INTO UiStrings (key, value) VALUES ('LABEL_DETAILS', 'Details');
INSERT INTO UiStrings (key, value) VALUES ('LABEL_SEARCH', 'Search');
INSERT INTO UiStrings (key, value) VALUES ('LABEL_ABOUT', 'About');
CREATE TABLE Literals (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, str TEXT, androidStr TEXT);
INSERT INTO Literals (key, str, androidStr) VALUES ('infoHtml', '<h2>NAPA Expo 2015</h2><p>September 23-25, 2015, Mandalay Bay Convention Center, Las Vegas.</p>', NULL);
INSERT INTO Literals (key, str, androidStr) VALUES ('forgotPasswordUrl', 'http://www.napaexpo.com/forgot-password', NULL);
CREATE TABLE LivePolls (_id INTEGER PRIMARY KEY AUTOINCREMENT, eventId TEXT, sessionId TEXT, isAnonymous INTEGER DEFAULT 0);
CREATE TABLE ComponentCategoryLinks (_id INTEGER PRIMARY KEY AUTOINCREMENT, componentId TEXT, categoryId TEXT, flag INTEGER DEFAULT 1, qmActive INTEGER DEFAULT 1);
-- every component visible to each category type (ComponentCategoryDAOImpl.categoryTypeForCategoryId: 1..6)
INSERT INTO ComponentCategoryLinks (componentId, categoryId, flag) SELECT c.column1, t.column1, 1 FROM
 (VALUES ('Home'), ('sessions'), ('speakers'), ('attendees'), ('exhibitors'), ('sponsors'), ('documents'), ('maps'), ('venues'), ('myschedule'), ('mynotes'), ('surveys'), ('polls'), ('mydocuments'), ('myexhibitors'), ('whatsonnow'), ('webview'), ('likeminded'), ('infobooths'), ('articles'), ('videos'), ('gallery'), ('tracks'), ('sessionqa'), ('speakouts'), ('joinin'), ('groupedattendees'), ('groupedexhibitors'), ('exhibitorcollateral'), ('myattendees'), ('sessionmapping'), ('contactexchange'), ('leadgeneration'), ('sessionattendance'), ('gamification'), ('messaging'), ('quickmeetings'), ('logon'), ('settings'), ('welcomevideo'), ('bannerads'), ('announcements'), ('twitter'), ('community'), ('search'), ('about'), ('exhibitorinfo'), ('tellafriend'), ('moreinfo'), ('activityfeed')) c,
 (VALUES ('1'), ('2'), ('3'), ('4'), ('5'), ('6')) t;

CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, eventId TEXT, title TEXT, description TEXT, eventDate TEXT, startTime TEXT, endTime TEXT, location TEXT, venueId TEXT, trackId TEXT, allowSessionQA INTEGER DEFAULT 0, checkInCode TEXT, sortOrder INTEGER DEFAULT 0, publish INTEGER DEFAULT 1, qmActive INTEGER DEFAULT 1);
INSERT INTO Events (eventId, title, description, eventDate, startTime, endTime, location, venueId, trackId, allowSessionQA, checkInCode, sortOrder, publish, qmActive) VALUES
 ('E1', 'Opening Keynote', 'The state of the aftermarket and what is new at NAPA this year.', '2015-09-23', '09:00:00', '10:00:00', 'South Seas Ballroom', 'V1', 'T1', 1, 'KEY15', 1, 1, 1),
 ('E2', 'Growing Your AutoCare Center', 'Shop owners share how they doubled their car count.', '2015-09-23', '10:30:00', '11:30:00', 'Room 101', 'V1', 'T2', 1, 'GROW15', 2, 1, 1),
 ('E3', 'Advanced Diagnostics Workshop', 'Hands-on scan tool and scope diagnostics for technicians.', '2015-09-23', '13:00:00', '15:00:00', 'Room 102', 'V1', 'T2', 0, 'DIAG15', 3, 1, 1),
 ('E4', 'Welcome Reception', 'Meet the NAPA team and fellow store owners.', '2015-09-23', '18:00:00', '20:00:00', 'Pool Terrace', 'V2', 'T1', 0, '', 4, 1, 1),
 ('E5', 'Marketing Your Store Online', 'Social media and local search for parts stores.', '2015-09-24', '09:30:00', '10:30:00', 'Room 101', 'V1', 'T1', 1, 'MKT15', 1, 1, 1),
 ('E6', 'Expo Hall Open', 'Visit the vendors of the Expo hall and the show specials.', '2015-09-24', '11:00:00', '16:00:00', 'Expo Hall', 'V1', 'T1', 0, '', 2, 1, 1);

CREATE TABLE Attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, attendeeId TEXT, firstName TEXT, lastName TEXT, title TEXT, company TEXT, email TEXT, phone TEXT, bio TEXT, website TEXT, category TEXT, smallImageUrl TEXT, mediumImageUrl TEXT, largeImageUrl TEXT, allowEmail INTEGER DEFAULT 0, allowPhone INTEGER DEFAULT 0, allowMessage INTEGER DEFAULT 1, exchangeNumber TEXT, pinId TEXT, publish INTEGER DEFAULT 1, sortOrder INTEGER DEFAULT 0, qmActive INTEGER DEFAULT 1);
INSERT INTO Attendees (attendeeId, firstName, lastName, title, company, email, phone, bio, website, category, smallImageUrl, mediumImageUrl, largeImageUrl, allowEmail, allowPhone, allowMessage, exchangeNumber, pinId, publish, sortOrder, qmActive) VALUES
 ('A1', 'John', 'Miller', 'Store Owner', 'Miller Auto Parts', 'john.miller@example.com', '555-0101', 'Runs two NAPA stores in Ohio.', 'http://www.millerautoparts.example.com', 'Owner', '', '', '', 1, 1, 1, '1001', '1001', 1, 0, 1),
 ('A2', 'Sarah', 'Chen', 'Service Manager', 'Chen Automotive', 'sarah.chen@example.com', '555-0102', 'Manages a NAPA AutoCare Center in Oregon.', '', 'Technician', '', '', '', 1, 0, 1, '1002', '1002', 1, 0, 1),
 ('A3', 'Mike', 'Johnson', 'Parts Specialist', 'Johnson Supply', 'mike.johnson@example.com', '555-0103', '', '', 'Owner', '', '', '', 0, 0, 1, '1003', '1003', 1, 0, 1),
 ('A4', 'Emily', 'Davis', 'Marketing Director', 'Davis Fleet Services', 'emily.davis@example.com', '555-0104', 'Looks after fleet accounts in Texas.', '', 'Fleet', '', '', '', 0, 1, 0, '1004', '1004', 1, 0, 1);

CREATE TABLE AttendeeGroups (_id INTEGER PRIMARY KEY AUTOINCREMENT, attendeeGroupId TEXT, title TEXT, description TEXT, sortOrder INTEGER DEFAULT 0, publish INTEGER DEFAULT 1, qmActive INTEGER DEFAULT 1);
INSERT INTO AttendeeGroups (attendeeGroupId, title, description, sortOrder, publish, qmActive) VALUES
 ('AG1', 'Store Owners', '', 1, 1, 1),
 ('AG2', 'AutoCare Centers', '', 2, 1, 1);
CREATE TABLE AttendeeGroupAttendeeLinks (_id INTEGER PRIMARY KEY AUTOINCREMENT, attendeeGroupId TEXT, attendeeId TEXT);
INSERT INTO AttendeeGroupAttendeeLinks (attendeeGroupId, attendeeId) VALUES ('AG1', 'A1'), ('AG1', 'A3'), ('AG2', 'A2');

CREATE TABLE Exhibitors (_id INTEGER PRIMARY KEY AUTOINCREMENT, exhibitorId TEXT, company TEXT, description TEXT, boothNumber TEXT, country TEXT, email TEXT, phone TEXT, url TEXT, imageUrl TEXT, sortOrder INTEGER DEFAULT 0, publish INTEGER DEFAULT 1, qmActive INTEGER DEFAULT 1);
INSERT INTO Exhibitors (exhibitorId, company, description, boothNumber, country, email, phone, url, imageUrl, sortOrder, publish, qmActive) VALUES
 ('X1', 'NAPA Filters', 'Oil, air, fuel and cabin filters. Show specials on filter assortments.', '101', 'USA', 'info@napafilters.example.com', '704-555-0150', 'http://www.napafilters.com', '', 0, 1, 1),
 ('X2', 'NAPA Brakes', 'Pads, rotors and calipers for cars, trucks and fleets.', '205', 'USA', 'info@napabrakes.example.com', '800-555-0120', 'http://www.napaonline.com', '', 0, 1, 1),
 ('X3', 'Balkamp', 'Shop supplies, car care chemicals and accessories.', '310', 'USA', 'info@balkamp.example.com', '317-555-0170', 'http://www.balkamp.com', '', 0, 1, 1);

CREATE TABLE ExhibitorGroups (_id INTEGER PRIMARY KEY AUTOINCREMENT, exhibitorGroupId TEXT, title TEXT, description TEXT, sortOrder INTEGER DEFAULT 0, publish INTEGER DEFAULT 1, qmActive INTEGER DEFAULT 1);
INSERT INTO ExhibitorGroups (exhibitorGroupId, title, description, sortOrder, publish, qmActive) VALUES ('XG1', 'Parts', '', 1, 1, 1), ('XG2', 'Supplies', '', 2, 1, 1);
CREATE TABLE ExhibitorGroupExhibitorLinks (_id INTEGER PRIMARY KEY AUTOINCREMENT, exhibitorGroupId TEXT, exhibitorId TEXT);
INSERT INTO ExhibitorGroupExhibitorLinks (exhibitorGroupId, exhibitorId) VALUES ('XG1', 'X1'), ('XG1', 'X2'), ('XG2', 'X3');

CREATE TABLE Documents (_id INTEGER PRIMARY KEY AUTOINCREMENT, documentId TEXT, title TEXT, description TEXT, documentUrl TEXT, categoryType TEXT, eventId TEXT, exhibitorId TEXT, sortOrder INTEGER DEFAULT 0, publish INTEGER DEFAULT 1, qmActive INTEGER DEFAULT 1);
INSERT INTO Documents (documentId, title, description, documentUrl, categoryType, eventId, exhibitorId, sortOrder, publish, qmActive) VALUES
 ('D1', 'Expo Floor Plan', 'The Expo hall with the booths of the vendors.', 'http://www.napaexpo.com/docs/floorplan.pdf', 'General', '', '', 1, 1, 1),
 ('D2', 'Keynote Slides', 'The slides of the opening keynote.', 'http://www.napaexpo.com/docs/keynote.pdf', 'Sessions', 'E1', '', 2, 1, 1),
 ('D3', 'Diagnostics Workbook', 'Exercises of the diagnostics workshop.', 'http://www.napaexpo.com/docs/diagnostics.pdf', 'Sessions', 'E3', '', 3, 1, 1),
 ('D4', 'Filter Show Specials', 'The show specials of NAPA Filters.', 'http://www.napaexpo.com/docs/filters.pdf', 'Vendors', '', 'X1', 4, 1, 1);

CREATE TABLE Maps (_id INTEGER PRIMARY KEY AUTOINCREMENT, mapId TEXT, name TEXT, description TEXT, imageURL TEXT, mimeType TEXT, isDefault INTEGER DEFAULT 0, sortOrder INTEGER DEFAULT 0, qmActive INTEGER DEFAULT 1);
INSERT INTO Maps (mapId, name, description, imageURL, mimeType, isDefault, sortOrder, qmActive) VALUES
 ('MAP1', 'Expo Hall', 'The Expo hall and the session rooms of the Mandalay Bay Convention Center.', '/download/maps/expo-hall.png', 'image/png', 1, 1, 1);

CREATE TABLE Landmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, landmarkId TEXT, mapId TEXT, name TEXT, description TEXT, x INTEGER DEFAULT 0, y INTEGER DEFAULT 0, objectType TEXT, tableId TEXT, sortOrder INTEGER DEFAULT 0, qmActive INTEGER DEFAULT 1);
INSERT INTO Landmarks (landmarkId, mapId, name, description, x, y, objectType, tableId, sortOrder, qmActive) VALUES
 ('L1', 'MAP1', 'Booth 101', 'NAPA Filters', 120, 200, 'Exhibitors', 'X1', 1, 1),
 ('L2', 'MAP1', 'Booth 205', 'NAPA Brakes', 320, 200, 'Exhibitors', 'X2', 2, 1),
 ('L3', 'MAP1', 'Booth 310', 'Balkamp', 520, 200, 'Exhibitors', 'X3', 3, 1),
 ('L4', 'MAP1', 'Room 101', 'Training room', 120, 420, 'Events', 'E2', 4, 1);

CREATE TABLE Articles (_id INTEGER PRIMARY KEY AUTOINCREMENT, articleId TEXT, title TEXT, description TEXT, link TEXT, pubDate TEXT, sortOrder INTEGER DEFAULT 0, qmActive INTEGER DEFAULT 1);
INSERT INTO Articles (articleId, title, description, link, pubDate, sortOrder, qmActive) VALUES
 ('AR1', 'NAPA Expo 2015 opens in Las Vegas', '<p>Thousands of store owners and technicians meet at the Expo.</p>', 'http://www.napaexpo.com/news/opening', '2015-09-23', 0, 1),
 ('AR2', 'New training calendar announced', '<p>NAPA Autotech adds forty courses for 2016.</p>', 'http://www.napaexpo.com/news/training', '2015-09-22', 0, 1),
 ('AR3', 'Show specials in the Expo hall', '<p>Order during the Expo for the best prices of the year.</p>', '', '0000-00-00', 0, 1);

CREATE TABLE GameActivities (_id INTEGER PRIMARY KEY AUTOINCREMENT, gameActivityId TEXT, actionCode TEXT, referenceValue TEXT, points INTEGER DEFAULT 0, isActive INTEGER DEFAULT 1, qmActive INTEGER DEFAULT 1);
INSERT INTO GameActivities (gameActivityId, actionCode, referenceValue, points, isActive, qmActive) VALUES
 ('GA1', 'checkCode', '', 10, 1, 1),
 ('GA2', 'quiz', 'SS1', 20, 1, 1),
 ('GA3', 'mySchedule', '', 5, 1, 1);
CREATE TABLE GameSurveyLinks (_id INTEGER PRIMARY KEY AUTOINCREMENT, gameSurveyLinkId TEXT, gameActivityId TEXT, surveySessionId TEXT, qmActive INTEGER DEFAULT 1);
INSERT INTO GameSurveyLinks (gameSurveyLinkId, gameActivityId, surveySessionId, qmActive) VALUES ('GSL1', 'GA2', 'SS2', 1);
CREATE TABLE GameDates (_id INTEGER PRIMARY KEY AUTOINCREMENT, gameDateId TEXT, gameStartTime TEXT, gameEndTime TEXT, qmActive INTEGER DEFAULT 1);
INSERT INTO GameDates (gameDateId, gameStartTime, gameEndTime, qmActive) VALUES ('GD1', '2015-09-23 08:00:00', '2015-09-24 17:00:00', 1);
CREATE TABLE GameInstructions (_id INTEGER PRIMARY KEY AUTOINCREMENT, gameInstructionId TEXT, gameInstructionKey TEXT, icon TEXT, title TEXT, content TEXT, sortOrder INTEGER DEFAULT 0, qmActive INTEGER DEFAULT 1);
INSERT INTO GameInstructions (gameInstructionId, gameInstructionKey, icon, title, content, sortOrder, qmActive) VALUES
 ('GI1', 'howToPlay', '', 'How to play', 'Earn points from #gameStartDateTime# to #gameEndDateTime#.', 1, 1),
 ('GI2', 'prizes', '', 'Prizes', 'The top three players win a NAPA tool set.', 2, 1);

CREATE TABLE LikeMindedLiterals (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT);
INSERT INTO LikeMindedLiterals (key, value) VALUES ('likeMindedSurveySession', 'SS4');

CREATE TABLE Speakers (_id INTEGER PRIMARY KEY AUTOINCREMENT, speakerId TEXT, firstName TEXT, lastName TEXT, title TEXT, company TEXT, description TEXT, email TEXT, smallImageUrl TEXT, mediumImageUrl TEXT, largeImageUrl TEXT, sortOrder INTEGER DEFAULT 0, qmActive INTEGER DEFAULT 1);
INSERT INTO Speakers (speakerId, firstName, lastName, title, company, description, email, smallImageUrl, mediumImageUrl, largeImageUrl, sortOrder, qmActive) VALUES
 ('S1', 'Dan', 'Askin', 'President', 'NAPA Auto Parts', 'Dan leads the NAPA Auto Parts business and opens the Expo.', 'dan.askin@example.com', '', '', '', 1, 1),
 ('S2', 'Laura', 'Mendez', 'Director of Training', 'NAPA Autotech', 'Laura runs the technician training programs of NAPA Autotech.', 'laura.mendez@example.com', '', '', '', 2, 1),
 ('S3', 'Kevin', 'Brooks', 'Owner', 'Brooks Auto Care', 'Kevin owns a NAPA AutoCare Center and shares how he grew his shop.', 'kevin.brooks@example.com', '', '', '', 3, 1);

CREATE TABLE SpeakerEventLinks (_id INTEGER PRIMARY KEY AUTOINCREMENT, speakerId TEXT, eventId TEXT, sortOrder INTEGER DEFAULT 0, qmActive INTEGER DEFAULT 1);
INSERT INTO SpeakerEventLinks (speakerId, eventId, sortOrder, qmActive) VALUES
 ('S1', 'E1', 1, 1),
 ('S2', 'E1', 2, 1),
 ('S3', 'E2', 1, 1);

CREATE TABLE Sponsors (_id INTEGER PRIMARY KEY AUTOINCREMENT, sponsorId TEXT, company TEXT, type TEXT, description TEXT, imageUrl TEXT, url TEXT, contactTitle TEXT, contactFullName TEXT, contactEmail TEXT, contactPhone TEXT, contactStreet TEXT, contactCity TEXT, contactState TEXT, contactPostalCode TEXT, contactCountry TEXT, sortOrder INTEGER DEFAULT 0, qmActive INTEGER DEFAULT 1);
INSERT INTO Sponsors (sponsorId, company, type, description, imageUrl, url, contactTitle, contactFullName, contactEmail, contactPhone, contactStreet, contactCity, contactState, contactPostalCode, contactCountry, sortOrder, qmActive) VALUES
 ('SP1', 'Genuine Parts Company', 'Platinum', 'The parent company of NAPA Auto Parts.', '', 'http://www.genpt.com', 'Marketing Manager', 'Anne Carter', 'anne.carter@example.com', '770-555-0100', '2999 Circle 75 Parkway', 'Atlanta', 'GA', '30339', 'USA', 1, 1),
 ('SP2', 'NAPA Filters', 'Gold', 'Oil, air, fuel and cabin filters for cars and trucks.', '', 'http://www.napafilters.com', 'Sales Director', 'Mark Ellis', 'mark.ellis@example.com', '704-555-0150', '1 Filter Way', 'Gastonia', 'NC', '28052', 'USA', 2, 1),
 ('SP3', 'NAPA Batteries', 'Gold', 'Batteries for every vehicle.', '', 'http://www.napaonline.com', 'Account Manager', 'Rita Gomez', 'rita.gomez@example.com', '800-555-0199', '100 Power Street', 'Atlanta', 'GA', '30301', 'USA', 3, 1);

CREATE TABLE Venues (_id INTEGER PRIMARY KEY AUTOINCREMENT, venueId TEXT, name TEXT, venueType TEXT, description TEXT, address TEXT, city TEXT, state TEXT, zip TEXT, country TEXT, phone TEXT, website TEXT, latitude REAL DEFAULT 0, longitude REAL DEFAULT 0, mapFileUrl TEXT, sortOrder INTEGER DEFAULT 0, qmActive INTEGER DEFAULT 1);
INSERT INTO Venues (venueId, name, venueType, description, address, city, state, zip, country, phone, website, latitude, longitude, mapFileUrl, sortOrder, qmActive) VALUES
 ('V1', 'Mandalay Bay Convention Center', 'Expo Venue', 'The Expo hall, the general sessions and the training rooms.', '3950 Las Vegas Blvd S', 'Las Vegas', 'NV', '89119', 'USA', '702-632-7777', 'http://www.mandalaybay.com', 36.0909, -115.1761, '', 1, 1),
 ('V2', 'Delano Las Vegas', 'Hotel', 'The official hotel of the Expo.', '3940 Las Vegas Blvd S', 'Las Vegas', 'NV', '89119', 'USA', '702-632-7888', 'http://www.delanolasvegas.com', 36.0921, -115.1764, '', 2, 1);

CREATE TABLE Surveys (_id INTEGER PRIMARY KEY AUTOINCREMENT, surveyId TEXT, title TEXT, isPoll INTEGER DEFAULT 0, sortOrder INTEGER DEFAULT 0, qmActive INTEGER DEFAULT 1);
INSERT INTO Surveys (surveyId, title, isPoll, sortOrder, qmActive) VALUES
 ('SV1', 'NAPA Expo 2015 Feedback', 0, 1, 1),
 ('PL1', 'Keynote Poll', 1, 2, 1);

CREATE TABLE SurveySessions (_id INTEGER PRIMARY KEY AUTOINCREMENT, surveySessionId TEXT, surveyId TEXT, eventId TEXT, sortOrder INTEGER DEFAULT 0, qmActive INTEGER DEFAULT 1);
INSERT INTO SurveySessions (surveySessionId, surveyId, eventId, sortOrder, qmActive) VALUES
 ('SS1', 'SV1', '', 1, 1),
 ('SS2', 'SV1', 'E2', 2, 1),
 ('SS3', 'PL1', 'E1', 1, 1);

CREATE TABLE SurveyQuestions (_id INTEGER PRIMARY KEY AUTOINCREMENT, surveyQuestionId TEXT, question TEXT, type TEXT, sortOrder INTEGER DEFAULT 0, qmActive INTEGER DEFAULT 1);
INSERT INTO SurveyQuestions (surveyQuestionId, question, type, sortOrder, qmActive) VALUES
 ('Q1', 'How would you rate the Expo?', 'RADIO_BUTTONS', 1, 1),
 ('Q2', 'What should we add next year?', 'OPEN_ENDED', 2, 1),
 ('Q3', 'Which product lines interest you most?', 'CHECK_BOXES', 1, 1);

CREATE TABLE SurveyQuestionsSurveys (_id INTEGER PRIMARY KEY AUTOINCREMENT, surveyId TEXT, surveyQuestionId TEXT, sortOrder INTEGER DEFAULT 0, qmActive INTEGER DEFAULT 1);
INSERT INTO SurveyQuestionsSurveys (surveyId, surveyQuestionId, sortOrder, qmActive) VALUES
 ('SV1', 'Q1', 1, 1),
 ('SV1', 'Q2', 2, 1),
 ('PL1', 'Q3', 1, 1);

CREATE TABLE SurveyAnswers (_id INTEGER PRIMARY KEY AUTOINCREMENT, surveyAnswerId TEXT, surveyQuestionId TEXT, title TEXT, sortOrder INTEGER DEFAULT 0, qmActive INTEGER DEFAULT 1);
INSERT INTO SurveyAnswers (surveyAnswerId, surveyQuestionId, title, sortOrder, qmActive) VALUES
 ('SA1', 'Q1', 'Excellent', 1, 1),
 ('SA2', 'Q1', 'Good', 2, 1),
 ('SA3', 'Q1', 'Fair', 3, 1),
 ('SA4', 'Q3', 'Filters', 1, 1),
 ('SA5', 'Q3', 'Batteries', 2, 1),
 ('SA6', 'Q3', 'Brakes', 3, 1);

CREATE TABLE BannerAds (_id INTEGER PRIMARY KEY AUTOINCREMENT, bannerAdId TEXT, title TEXT, imageUrl TEXT, link TEXT, bannerType TEXT, rotateInterval INTEGER DEFAULT 0, sortOrder INTEGER DEFAULT 0, qmActive INTEGER DEFAULT 1);
INSERT INTO BannerAds (bannerAdId, title, imageUrl, link, bannerType, rotateInterval, sortOrder, qmActive) VALUES
 ('B1', 'NAPA AutoCare', 'http://www.example.com/napaexpo2015/banners/autocare.png', 'http://www.napaonline.com', 'banner', 5, 1, 1),
 ('B2', 'NAPA Autotech Training', 'http://www.example.com/napaexpo2015/banners/autotech.png', 'http://www.napaautotech.com', 'banner', 5, 2, 1);


CREATE TABLE Tracks (_id INTEGER PRIMARY KEY AUTOINCREMENT, trackId TEXT, title TEXT, sortOrder INTEGER DEFAULT 0, qmActive INTEGER DEFAULT 1);
INSERT INTO Tracks (trackId, title, sortOrder, qmActive) VALUES
 ('T1', 'Business', 1, 1),
 ('T2', 'Technical', 2, 1);

CREATE TABLE InfoBooths (_id INTEGER PRIMARY KEY AUTOINCREMENT, infoBoothId TEXT, title TEXT, description TEXT, url TEXT, sortOrder INTEGER DEFAULT 0, qmActive INTEGER DEFAULT 1);
INSERT INTO InfoBooths (infoBoothId, title, description, url, sortOrder, qmActive) VALUES
 ('IB1', 'Registration Desk', '<h3>Registration Desk</h3><p>Pick up your badge and show bag in the South Seas Foyer. Open 7:00 AM to 6:00 PM each day.</p>', '', 1, 1),
 ('IB2', 'Lost and Found', '<h3>Lost and Found</h3><p>Items found in the Expo Hall are kept at the Registration Desk until the end of the show.</p>', '', 2, 1),
 ('IB3', 'Shuttle Service', '<h3>Shuttle Service</h3><p>Shuttles run between the hotels and the convention center every 20 minutes from 7:00 AM.</p>', '', 3, 1);

CREATE TABLE Galleries (_id INTEGER PRIMARY KEY AUTOINCREMENT, galleryId TEXT, title TEXT, description TEXT, smallImageUrl TEXT, sortOrder INTEGER DEFAULT 0, qmActive INTEGER DEFAULT 1);
INSERT INTO Galleries (galleryId, title, description, smallImageUrl, sortOrder, qmActive) VALUES
 ('G1', 'Expo Highlights', 'Photos of the keynote and the Expo floor.', 'http://media.napaexpo.example/galleries/G1/small.jpg', 1, 1),
 ('G2', 'Attendee Photos', 'Photos shared by the attendees.', 'http://media.napaexpo.example/galleries/G2/small.jpg', 2, 1);

CREATE TABLE Photos (_id INTEGER PRIMARY KEY AUTOINCREMENT, photoId TEXT, galleryId TEXT, comment TEXT, smallImageUrl TEXT, mediumImageUrl TEXT, largeImageUrl TEXT, sortOrder INTEGER DEFAULT 0, modifiedTime TEXT, qmActive INTEGER DEFAULT 1);
INSERT INTO Photos (photoId, galleryId, comment, smallImageUrl, mediumImageUrl, largeImageUrl, sortOrder, modifiedTime, qmActive) VALUES
 ('P1', 'G1', 'The Opening Keynote on the main stage.', 'http://media.napaexpo.example/photos/P1/small.jpg', 'http://media.napaexpo.example/photos/P1/medium.jpg', 'http://media.napaexpo.example/photos/P1/large.jpg', 1, '2015-09-23 09:15:00', 1),
 ('P2', 'G1', 'The Expo floor opens.', 'http://media.napaexpo.example/photos/P2/small.jpg', 'http://media.napaexpo.example/photos/P2/medium.jpg', 'http://media.napaexpo.example/photos/P2/large.jpg', 2, '2015-09-23 10:05:00', 1),
 ('P3', 'G1', 'Scan tools at the Advanced Diagnostics Workshop.', 'http://media.napaexpo.example/photos/P3/small.jpg', 'http://media.napaexpo.example/photos/P3/medium.jpg', 'http://media.napaexpo.example/photos/P3/large.jpg', 3, '2015-09-23 13:30:00', 1),
 ('P4', 'G2', 'Welcome Reception on the Pool Terrace.', 'http://media.napaexpo.example/photos/P4/small.jpg', 'http://media.napaexpo.example/photos/P4/medium.jpg', 'http://media.napaexpo.example/photos/P4/large.jpg', 1, '2015-09-23 18:40:00', 1);

CREATE TABLE Videos (_id INTEGER PRIMARY KEY AUTOINCREMENT, videoId TEXT, title TEXT, androidUrl TEXT, imageUrl TEXT, duration INTEGER DEFAULT 0, sortOrder INTEGER DEFAULT 0, qmActive INTEGER DEFAULT 1);
INSERT INTO Videos (videoId, title, androidUrl, imageUrl, duration, sortOrder, qmActive) VALUES
 ('VD1', 'Welcome to NAPA Expo 2015', 'http://media.napaexpo.example/videos/welcome.mp4', 'http://media.napaexpo.example/videos/welcome.jpg', 95, 1, 1),
 ('VD2', 'Opening Keynote Recap', 'http://media.napaexpo.example/videos/keynote.mp4', 'http://media.napaexpo.example/videos/keynote.jpg', 312, 2, 1),
 ('VD3', 'NAPA AutoCare on YouTube', 'https://www.youtube.com/watch?v=napaexpo2015', '', 0, 3, 1);

CREATE TABLE Announcements (_id INTEGER PRIMARY KEY AUTOINCREMENT, announcementId TEXT, title TEXT, description TEXT, scheduledDate TEXT, scheduledTime TEXT, announcementImageUrl TEXT, sortOrder INTEGER DEFAULT 0, publish INTEGER DEFAULT 1, qmActive INTEGER DEFAULT 1);
INSERT INTO Announcements (announcementId, title, description, scheduledDate, scheduledTime, announcementImageUrl, sortOrder, publish, qmActive) VALUES
 ('AN1', 'Welcome to NAPA Expo 2015', 'Pick up your badge at the registration desk in the <b>South Seas</b> foyer.', '2015-09-22', '08:00:00', '', 1, 1, 1),
 ('AN2', 'Keynote moved', 'The Opening Keynote now starts at 9:00 in the South Seas Ballroom.', '2015-09-23', '07:30:00', '', 2, 1, 1),
 ('AN3', 'Store owners breakfast', 'Store owners: breakfast is served in Room 101 before the keynote.', '2015-09-23', '07:00:00', '', 3, 1, 1),
 ('AN4', 'Fleet buyers meetup', 'Fleet accounts meet at the NAPA booth at 16:00.', '2015-09-23', '12:00:00', '', 4, 1, 1),
 ('AN5', 'Closing reception', 'Join us for the closing reception on the terrace.', '2099-12-31', '18:00:00', '', 5, 1, 1);

CREATE TABLE AnnouncementTargetings (_id INTEGER PRIMARY KEY AUTOINCREMENT, announcementTargetingId TEXT, announcementId TEXT, targetType TEXT, targetId TEXT, qmActive INTEGER DEFAULT 1);
INSERT INTO AnnouncementTargetings (announcementTargetingId, announcementId, targetType, targetId, qmActive) VALUES
 ('ANT1', 'AN3', 'AttendeeGroup', 'AG1', 1),
 ('ANT2', 'AN4', 'AttendeeCategory', 'Fleet', 1);

CREATE TABLE SurveyExhibitorLinks (_id INTEGER PRIMARY KEY AUTOINCREMENT, surveyExhibitorLinkId TEXT, surveySessionId TEXT, exhibitorId TEXT, sortOrder INTEGER DEFAULT 0, qmActive INTEGER DEFAULT 1);
INSERT INTO SurveyExhibitorLinks (surveyExhibitorLinkId, surveySessionId, exhibitorId, sortOrder, qmActive) VALUES
 ('SXL1', 'SS1', 'X1', 1, 1),
 ('SXL2', 'SS1', 'X2', 1, 1);

INSERT INTO Documents (documentId, title, description, documentUrl, categoryType, eventId, exhibitorId, sortOrder, publish, qmActive) VALUES
 ('D5', 'Brake Pad Catalog', 'The 2015 catalog of NAPA brake pads.', 'http://www.napaexpo.com/docs/brakes.pdf', 'Vendors', '', 'X2', 5, 1, 1);
CREATE TABLE ExhibitorDocumentCodes (_id INTEGER PRIMARY KEY AUTOINCREMENT, documentId TEXT, code TEXT);
INSERT INTO ExhibitorDocumentCodes (documentId, code) VALUES ('D4', 'NAPA-D4-FILTERS'), ('D5', 'NAPA-D5-BRAKES');

INSERT INTO GameActivities (gameActivityId, actionCode, referenceValue, points, isActive, qmActive) VALUES
 ('GA4', 'checkCode', 'BOOTH7', 15, 1, 1),
 ('GA5', 'checkCode', 'NAPA2015', 25, 1, 1);

INSERT INTO Surveys (surveyId, title, isPoll, sortOrder, qmActive) VALUES
 ('SV2', 'Get to Know You', 0, 3, 1);
INSERT INTO SurveySessions (surveySessionId, surveyId, eventId, sortOrder, qmActive) VALUES
 ('SS4', 'SV2', '', 3, 1);
INSERT INTO SurveyQuestions (surveyQuestionId, question, type, sortOrder, qmActive) VALUES
 ('Q4', 'What is your main line of business?', 'RADIO_BUTTONS', 1, 1),
 ('Q5', 'Which topics interest you?', 'CHECK_BOXES', 2, 1);
INSERT INTO SurveyQuestionsSurveys (surveyId, surveyQuestionId, sortOrder, qmActive) VALUES
 ('SV2', 'Q4', 1, 1),
 ('SV2', 'Q5', 2, 1);
INSERT INTO SurveyAnswers (surveyAnswerId, surveyQuestionId, title, sortOrder, qmActive) VALUES
 ('SA7', 'Q4', 'Parts store', 1, 1),
 ('SA8', 'Q4', 'Service and repair', 2, 1),
 ('SA9', 'Q4', 'Fleet', 3, 1),
 ('SA10', 'Q5', 'Marketing', 1, 1),
 ('SA11', 'Q5', 'Training', 2, 1),
 ('SA12', 'Q5', 'Technology', 3, 1);
CREATE TABLE SurveyResponses (_id INTEGER PRIMARY KEY AUTOINCREMENT, attendeeId TEXT, surveySessionId TEXT, surveyQuestionId TEXT, response TEXT);
INSERT INTO SurveyResponses (attendeeId, surveySessionId, surveyQuestionId, response) VALUES
 ('A3', 'SS4', 'Q4', 'SA7'),
 ('A3', 'SS4', 'Q5', 'SA10'),
 ('A3', 'SS4', 'Q5', 'SA11'),
 ('A2', 'SS4', 'Q4', 'SA8'),
 ('A2', 'SS4', 'Q5', 'SA11'),
 ('A4', 'SS4', 'Q4', 'SA9'),
 ('A4', 'SS4', 'Q5', 'SA12');
INSERT INTO LivePolls (eventId, sessionId, isAnonymous) VALUES ('E1', 'LP1', 0);

INSERT INTO Literals (key, str, androidStr) VALUES ('aboutExpoHtml', '<h2>About NAPA Expo 2015</h2><p>Three days of training, product launches and the Expo floor for NAPA store owners and technicians.</p>', NULL);
INSERT INTO Literals (key, str, androidStr) VALUES ('cityGuideHtml', '<h2>Las Vegas City Guide</h2><p>The Strip is a short walk from Mandalay Bay; the tram runs to Luxor and Excalibur every few minutes.</p>', NULL);
INSERT INTO Literals (key, str, androidStr) VALUES ('exhibitorInfoHtml', '<h2>Exhibitor Info</h2><p>Move-in starts September 21 at 8:00 at the South Hall loading docks.</p>', NULL);

INSERT INTO Landmarks (landmarkId, mapId, name, description, x, y, objectType, tableId, sortOrder, qmActive) VALUES
 ('L4', 'MAP1', 'Room 101', 'Training room', 120, 420, 'Events', 'E5', 4, 1),
 ('L5', 'MAP2', 'Room 102', 'Workshop room', 220, 150, 'Events', 'E3', 1, 1);
INSERT INTO Maps (mapId, name, description, imageURL, mimeType, isDefault, sortOrder, qmActive) VALUES
 ('MAP2', 'Conference Level', 'The workshop rooms above the Expo hall.', '/download/maps/conference-level.png', 'image/png', 0, 2, 1);

