-- Part of the conference-server stand-in: the locales the sample event comes in (LocaleMethods) and the UI
-- strings of each locale other than the event's default one (the ConferenceDB holds the default's).
CREATE TABLE Locales (locale TEXT PRIMARY KEY, name TEXT, sortOrder INTEGER);
INSERT INTO Locales VALUES ('en', 'English', 1);
INSERT INTO Locales VALUES ('fr', 'Français', 2);
CREATE TABLE UiStrings (locale TEXT, key TEXT, value TEXT);
INSERT INTO UiStrings VALUES ('fr', 'componentEventsTitle', 'Sessions');
INSERT INTO UiStrings VALUES ('fr', 'componentSpeakersTitle', 'Intervenants');
INSERT INTO UiStrings VALUES ('fr', 'componentAttendeesTitle', 'Participants');
INSERT INTO UiStrings VALUES ('fr', 'componentExhibitorsTitle', 'Exposants');
INSERT INTO UiStrings VALUES ('fr', 'componentDocumentsTitle', 'Documents');
INSERT INTO UiStrings VALUES ('fr', 'componentMyDocumentsTitle', 'Mon porte-documents');
INSERT INTO UiStrings VALUES ('fr', 'LABEL_DETAILS', 'Détails');
INSERT INTO UiStrings VALUES ('fr', 'LABEL_SEARCH', 'Rechercher');
INSERT INTO UiStrings VALUES ('fr', 'LABEL_ABOUT', 'À propos');
