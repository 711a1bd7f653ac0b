-- The route database, built into the asset mumbairoutes5 by build-res.sh.
-- stations: one column per line code holds the station's stop number on that line, or ''.
-- x and y are pixels on the picture of assets/mumbaimap.html.
CREATE TABLE stations (stn TEXT PRIMARY KEY, name TEXT, namehi TEXT, namemr TEXT, latitude, longitude,
    zone TEXT, x, y, live TEXT, c1 TEXT, w1 TEXT, h1 TEXT, t1 TEXT);
INSERT INTO stations VALUES ('CCG', 'Churchgate', 'चर्चगेट', 'चर्चगेट', 18.9322, 72.8264, 'W', 42, 743, 'Y', '', '1', '', '');
INSERT INTO stations VALUES ('MEL', 'Marine Lines', 'मरीन लाइन्स', 'मरीन लाइन्स', 18.9457, 72.8237, 'W', 38, 713, 'Y', '', '2', '', '');
INSERT INTO stations VALUES ('BCT', 'Mumbai Central', 'मुंबई सेंट्रल', 'मुंबई सेंट्रल', 18.9690, 72.8195, 'W', 31, 662, 'Y', '', '3', '', '');
INSERT INTO stations VALUES ('DR', 'Dadar', 'दादर', 'दादर', 19.0186, 72.8429, 'C', 69, 553, 'Y', '3', '4', '', '');
INSERT INTO stations VALUES ('BA', 'Bandra', 'बांद्रा', 'वांद्रे', 19.0544, 72.8405, 'W', 65, 474, 'Y', '', '5', '', '');
INSERT INTO stations VALUES ('ADH', 'Andheri', 'अंधेरी', 'अंधेरी', 19.1197, 72.8464, 'W', 74, 331, 'Y', '', '6', '', '');
INSERT INTO stations VALUES ('BVI', 'Borivali', 'बोरीवली', 'बोरिवली', 19.2290, 72.8573, 'W', 92, 90, 'Y', '', '7', '', '');
INSERT INTO stations VALUES ('CSMT', 'CSMT', 'सीएसएमटी', 'सीएसएमटी', 18.9398, 72.8355, 'C', 57, 726, 'Y', '1', '', '1', '');
INSERT INTO stations VALUES ('BY', 'Byculla', 'भायखला', 'भायखळा', 18.9793, 72.8328, 'C', 52, 640, 'Y', '2', '', '', '');
INSERT INTO stations VALUES ('WDL', 'Wadala', 'वडाला', 'वडाळा', 19.0166, 72.8589, 'H', 94, 557, 'Y', '', '', '2', '');
INSERT INTO stations VALUES ('CLA', 'Kurla', 'कुर्ला', 'कुर्ला', 19.0652, 72.8793, 'C', 127, 451, 'Y', '4', '', '3', '');
INSERT INTO stations VALUES ('GC', 'Ghatkopar', 'घाटकोपर', 'घाटकोपर', 19.0858, 72.9081, 'C', 173, 405, 'Y', '5', '', '', '');
INSERT INTO stations VALUES ('TNA', 'Thane', 'ठाणे', 'ठाणे', 19.1860, 72.9758, 'C', 281, 185, 'Y', '6', '', '', '1');
INSERT INTO stations VALUES ('KYN', 'Kalyan', 'कल्याण', 'कल्याण', 19.2437, 73.1305, 'C', 529, 58, 'Y', '7', '', '', '');
INSERT INTO stations VALUES ('CMR', 'Chembur', 'चेंबूर', 'चेंबूर', 19.0622, 72.9010, 'H', 162, 457, 'Y', '', '', '4', '');
INSERT INTO stations VALUES ('VSH', 'Vashi', 'वाशी', 'वाशी', 19.0771, 72.9987, 'H', 318, 424, 'Y', '', '', '5', '7');
INSERT INTO stations VALUES ('CBD', 'Belapur', 'बेलापुर', 'बेलापूर', 19.0190, 73.0390, 'H', 382, 552, 'Y', '', '', '6', '');
INSERT INTO stations VALUES ('PNVL', 'Panvel', 'पनवेल', 'पनवेल', 18.9894, 73.1175, 'H', 508, 617, 'Y', '', '', '7', '');
INSERT INTO stations VALUES ('DIGH', 'Digha Gaon', 'दिघा गाँव', 'दिघा गाव', 19.1440, 73.0030, 'T', 325, 277, 'N', '', '', '', '2');
INSERT INTO stations VALUES ('AIRL', 'Airoli', 'ऐरोली', 'ऐरोली', 19.1590, 72.9990, 'T', 318, 244, 'Y', '', '', '', '3');
INSERT INTO stations VALUES ('GNSL', 'Ghansoli', 'घणसोली', 'घणसोली', 19.1170, 73.0070, 'T', 331, 337, 'Y', '', '', '', '4');
INSERT INTO stations VALUES ('TUH', 'Turbhe', 'तुर्भे', 'तुर्भे', 19.0760, 73.0170, 'T', 347, 427, 'Y', '', '', '', '5');
INSERT INTO stations VALUES ('SNPD', 'Sanpada', 'सानपाडा', 'सानपाडा', 19.0620, 73.0090, 'T', 334, 458, 'Y', '', '', '', '6');

-- lines: the first letter of the code is the line type; callline is the timetable app's line code.
CREATE TABLE lines (line TEXT PRIMARY KEY, name TEXT, namehi TEXT, namemr TEXT, shortname TEXT,
    branfrom TEXT, branto TEXT, include TEXT, callline TEXT);
INSERT INTO lines VALUES ('c1', 'Central', 'सेन्ट्रल', 'सेंट्रल', 'CR', 'CSMT', 'KYN', 'ON', 'c');
INSERT INTO lines VALUES ('w1', 'Western', 'वेस्टर्न', 'वेस्टर्न', 'WR', 'CCG', 'BVI', 'ON', 'w');
INSERT INTO lines VALUES ('h1', 'Harbour', 'हारबर', 'हारबर', 'HR', 'CSMT', 'PNVL', 'ON', 'h');
INSERT INTO lines VALUES ('t1', 'Trans-Harbour', 'ट्रान्स-हार्बर', 'ट्रान्स-हार्बर', 'TH', 'TNA', 'VSH', 'ON', '');

-- connections: one row for each ordered pair of lines that meet at station constn.
CREATE TABLE connections (fline TEXT, tline TEXT, constn TEXT);
INSERT INTO connections VALUES ('c1', 'w1', 'DR'), ('w1', 'c1', 'DR'),
    ('c1', 'h1', 'CSMT'), ('h1', 'c1', 'CSMT'), ('c1', 'h1', 'CLA'), ('h1', 'c1', 'CLA'),
    ('c1', 't1', 'TNA'), ('t1', 'c1', 'TNA'), ('h1', 't1', 'VSH'), ('t1', 'h1', 'VSH');
