CREATE TABLE LastServerUpdates (_id INTEGER PRIMARY KEY AUTOINCREMENT, attendeeId TEXT, type TEXT, locale TEXT, timestamp INTEGER);

CREATE TABLE MyContactExchanges (_id INTEGER PRIMARY KEY AUTOINCREMENT, myContactExchangeId TEXT, attendeeObjectId TEXT, attendeeId TEXT, qmActive INTEGER DEFAULT 1);
INSERT INTO MyContactExchanges (myContactExchangeId, attendeeObjectId, attendeeId, qmActive) VALUES ('A2A1', 'A2', 'A1', 1);
CREATE TABLE MyLeadGenerations (_id INTEGER PRIMARY KEY AUTOINCREMENT, myLeadGenerationId TEXT, attendeeObjectId TEXT, attendeeId TEXT, note TEXT, qmActive INTEGER DEFAULT 1);
INSERT INTO MyLeadGenerations (myLeadGenerationId, attendeeObjectId, attendeeId, note, qmActive) VALUES ('A3A1', 'A3', 'A1', 'Wants a quote on filter assortments.', 1);
CREATE TABLE MyLikeMindedAttendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, myLikeMindedAttendeeId TEXT, attendeeId TEXT, attendeeObjectId TEXT, score INTEGER DEFAULT 0, rank TEXT, qmActive INTEGER DEFAULT 1);
CREATE TABLE Messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, messageId TEXT, attendeeId TEXT, folderType TEXT, senderId TEXT, senderName TEXT, receipientId TEXT, receipientName TEXT, subject TEXT, body TEXT, sentTime TEXT, isRead INTEGER DEFAULT 0, qmActive INTEGER DEFAULT 1);
INSERT INTO Messages (messageId, attendeeId, folderType, senderId, senderName, receipientId, receipientName, subject, body, sentTime, isRead, qmActive) VALUES
 ('MSG1', 'A1', 'Inbox', 'A2', 'Sarah Chen', 'A1', 'John Miller', 'Lunch on Thursday?', 'Shall we meet after the marketing session?', '1443024000', 0, 1),
 ('MSG2', 'A1', 'Inbox', 'Admin', '', 'A1', 'John Miller', 'Welcome to NAPA Expo 2015', 'Badges are at the registration desk in the South Seas foyer.', '1443000000', 1, 1),
 ('MSG3', 'A1', 'Sent', 'A1', 'John Miller', 'A3', 'Mike Johnson', 'Filter quote', 'I will send you the quote after the Expo.', '1443030000', 1, 1);
CREATE TABLE MyScannedExhibitorDocuments (_id INTEGER PRIMARY KEY AUTOINCREMENT, attendeeId TEXT, documentId TEXT, exhibitorId TEXT, qmActive INTEGER DEFAULT 1);
INSERT INTO MyScannedExhibitorDocuments (attendeeId, documentId, exhibitorId, qmActive) VALUES ('A1', 'D4', 'X1', 1);

CREATE TABLE MyFavourites (_id INTEGER PRIMARY KEY AUTOINCREMENT, attendeeId TEXT, objectId TEXT, objectType TEXT, qmActive INTEGER DEFAULT 1);
INSERT INTO MyFavourites (attendeeId, objectId, objectType, qmActive) VALUES
 ('A1', 'X1', 'Exhibitors', 1);

CREATE TABLE MyNotes (_id INTEGER PRIMARY KEY AUTOINCREMENT, myNoteId TEXT, attendeeId TEXT, objectId TEXT, objectType TEXT, note TEXT, time INTEGER, qmActive INTEGER DEFAULT 1);
INSERT INTO MyNotes (myNoteId, attendeeId, objectId, objectType, note, time, qmActive) VALUES
 ('N1', 'A1', '', 'GENERAL_TYPE', 'Pick up the show specials order form.', 1443027600, 1),
 ('N2', 'A1', 'E1', 'EVENT_TYPE', 'Ask about the new training calendar.', 1443031200, 1);

CREATE TABLE MySchedule (_id INTEGER PRIMARY KEY AUTOINCREMENT, myScheduleId TEXT, objectId TEXT, objectType TEXT, attendeeId TEXT, title TEXT, date TEXT, startTime TEXT, endTime TEXT, userAdded INTEGER DEFAULT 1, qmActive INTEGER DEFAULT 1);
INSERT INTO MySchedule (myScheduleId, objectId, objectType, attendeeId, title, date, startTime, endTime, userAdded, qmActive) VALUES
 ('E1-A1', 'E1', 'Events', 'A1', '', '', '', '', 1, 1);

CREATE TABLE CompletedSurveys (_id INTEGER PRIMARY KEY AUTOINCREMENT, completedSurveyId TEXT, attendeeId TEXT, surveySessionId TEXT, state TEXT, qmActive INTEGER DEFAULT 1);

CREATE TABLE CompletedPolls (_id INTEGER PRIMARY KEY AUTOINCREMENT, completedPollId TEXT, attendeeId TEXT, surveySessionId TEXT, surveyQuestionId TEXT, state TEXT, qmActive INTEGER DEFAULT 1);

CREATE TABLE Meetings (_id INTEGER PRIMARY KEY AUTOINCREMENT, meetingId TEXT, ownerId TEXT, ownerType TEXT, attendeeId TEXT, title TEXT, meetingDate TEXT, startTime TEXT, endTime TEXT, status TEXT, description TEXT, location TEXT, additional1 TEXT, sortOrder INTEGER DEFAULT 0, qmActive INTEGER DEFAULT 1);
INSERT INTO Meetings (meetingId, ownerId, ownerType, attendeeId, title, meetingDate, startTime, endTime, status, description, location, additional1, sortOrder, qmActive) VALUES
 ('M1', 'A2', 'Attendee', 'A2', 'Filter line review', '2015-09-24', '1443114000', '1443117600', 'Activated', 'A look at the new filter line.', 'Booth 101', '', 1, 1);

CREATE TABLE AttendeeMeetingsLinks (_id INTEGER PRIMARY KEY AUTOINCREMENT, attendeeMeetingsLinkId TEXT, meetingId TEXT, attendeeId TEXT, status TEXT, response TEXT, ownerHasViewedResponse TEXT, qmActive INTEGER DEFAULT 1);
INSERT INTO AttendeeMeetingsLinks (attendeeMeetingsLinkId, meetingId, attendeeId, status, response, ownerHasViewedResponse, qmActive) VALUES
 ('M1-A1', 'M1', 'A1', 'Pending', '', '0', 1);

CREATE TABLE MySessionAttendances (_id INTEGER PRIMARY KEY AUTOINCREMENT, mySessionAttendanceId TEXT, eventObjectId TEXT, attendeeId TEXT, qmActive INTEGER DEFAULT 1);
INSERT INTO MySessionAttendances (mySessionAttendanceId, eventObjectId, attendeeId, qmActive) VALUES ('E1A1', 'E1', 'A1', 1);

CREATE TABLE SpeakOuts (_id INTEGER PRIMARY KEY AUTOINCREMENT, speakOutId TEXT, attendeeId TEXT, content TEXT, sentTime TEXT, objectId TEXT, objectType TEXT, qmActive INTEGER DEFAULT 1);
INSERT INTO SpeakOuts (speakOutId, attendeeId, content, sentTime, objectId, objectType, qmActive) VALUES
 ('SO1', 'A2', 'Great keynote this morning! Who is going to the aftermarket panel?', '1446570000', '', '', 1),
 ('SO2', 'A3', 'The filter demo at booth X1 is worth a visit.', '1446580800', '', '', 1),
 ('SO3', 'A1', 'Looking forward to the networking reception tonight.', '1446591600', '', '', 1);

