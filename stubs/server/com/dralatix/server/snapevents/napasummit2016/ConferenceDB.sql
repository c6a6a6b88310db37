INSERT INTO Events (eventId, title, description, eventDate, startTime, endTime, location, venueId, trackId, allowSessionQA, checkInCode, sortOrder, publish, qmActive) VALUES
 ('SE1', 'Summit Welcome', 'The year of the NAPA AutoCare Centers, and the awards.', '2016-07-14', '09:00:00', '10:00:00', 'Ryman Hall', '', '', 0, 'WELCOME16', 1, 1, 1),
 ('SE2', 'Customer Service That Brings Them Back', 'What the best centers do at the counter.', '2016-07-14', '10:30:00', '11:30:00', 'Room A', '', '', 0, 'SERVICE16', 2, 1, 1);
INSERT INTO Speakers (speakerId, firstName, lastName, title, company, description, email, smallImageUrl, mediumImageUrl, largeImageUrl, sortOrder, qmActive) VALUES
 ('SS1', 'Maria', 'Santos', 'AutoCare Program Manager', 'NAPA AutoCare', 'Maria runs the AutoCare Center program.', 'maria.santos@example.com', '', '', '', 1, 1),
 ('SS2', 'Tom', 'Harper', 'Owner', 'Harper Auto Service', 'Tom won the AutoCare Center of the Year award.', 'tom.harper@example.com', '', '', '', 2, 1);
