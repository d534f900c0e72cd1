-- The bundled colour database. Remake the asset parts from it (see README).
-- hue 0-360, saturation and level 0-100 (HSL) agree with the RGB; greys have saturation 0.
CREATE TABLE productcolor (_id INTEGER PRIMARY KEY, productcolortoner_id INTEGER, productcolor_red INTEGER,
  productcolor_green INTEGER, productcolor_blue INTEGER, productcolor_hue INTEGER,
  productcolor_saturation INTEGER, productcolor_level INTEGER);
INSERT INTO productcolor VALUES
  (1, 1, 200, 30, 40, 356, 74, 45), (2, 1, 240, 120, 40, 24, 87, 55), (3, 1, 245, 225, 60, 54, 90, 60),
  (4, 1, 70, 150, 70, 120, 36, 43), (5, 1, 30, 90, 180, 216, 71, 41), (6, 1, 150, 110, 200, 267, 45, 61),
  (7, 1, 220, 90, 120, 346, 65, 61), (8, 1, 245, 245, 245, 0, 0, 96), (9, 1, 128, 128, 128, 0, 0, 50),
  (10, 1, 50, 50, 50, 0, 0, 20), (11, 2, 150, 20, 30, 355, 76, 33);

CREATE TABLE searchkey (_id INTEGER PRIMARY KEY, searchkey_key TEXT, searchkey_name TEXT, searchkey_subtitle TEXT,
  searchkey_image TEXT, searchkey_bgcolor TEXT, searchkey_colors TEXT, searchkey_technical TEXT);
INSERT INTO searchkey VALUES
  (1, 'color_1', 'Cherry Red', 'Bright red', '', '#C81E28', '#C81E28', 'R200 G30 B40'),
  (2, 'color_2', 'Sunset Orange', 'Warm orange', '', '#F07828', '#F07828', 'R240 G120 B40'),
  (3, 'color_3', 'Lemon Yellow', 'Bright yellow', '', '#F5E13C', '#F5E13C', 'R245 G225 B60'),
  (4, 'color_4', 'Fern Green', 'Leaf green', '', '#469646', '#469646', 'R70 G150 B70'),
  (5, 'color_5', 'Ocean Blue', 'Deep blue', '', '#1E5AB4', '#1E5AB4', 'R30 G90 B180'),
  (6, 'color_6', 'Lavender Purple', 'Soft purple', '', '#966EC8', '#966EC8', 'R150 G110 B200'),
  (7, 'color_7', 'Rose Red', 'Soft pink', '', '#DC5A78', '#DC5A78', 'R220 G90 B120'),
  (8, 'color_8', 'Snow White', 'Light grey', '', '#F5F5F5', '#F5F5F5', 'R245 G245 B245'),
  (9, 'color_9', 'Ash Grey', 'Mid grey', '', '#808080', '#808080', 'R128 G128 B128'),
  (10, 'color_10', 'Charcoal Grey', 'Dark grey', '', '#323232', '#323232', 'R50 G50 B50'),
  (11, 'color_11', 'Deep Red', 'Dark red', '', '#96141E', '#96141E', 'R150 G20 B30');

CREATE TABLE searchword (_id INTEGER PRIMARY KEY, searchword_name TEXT);
INSERT INTO searchword VALUES (1, 'cherry'), (2, 'red'), (3, 'bright'), (4, 'sunset'), (5, 'orange'),
  (6, 'warm'), (7, 'lemon'), (8, 'yellow'), (9, 'fern'), (10, 'green'), (11, 'leaf'), (12, 'ocean'),
  (13, 'blue'), (14, 'deep'), (15, 'lavender'), (16, 'purple'), (17, 'soft'), (18, 'rose'), (19, 'pink'),
  (20, 'snow'), (21, 'white'), (22, 'light'), (23, 'grey'), (24, 'ash'), (25, 'mid'), (26, 'charcoal'),
  (27, 'dark');

-- Hits: 2 for a word of the name, 1 for a word of the subtitle.
CREATE TABLE searchindex (_id INTEGER PRIMARY KEY, searchword_id INTEGER, searchindex_key TEXT,
  searchindex_count INTEGER);
INSERT INTO searchindex (searchword_id, searchindex_key, searchindex_count) VALUES
  (1, 'color_1', 2), (2, 'color_1', 3), (3, 'color_1', 1),
  (4, 'color_2', 2), (5, 'color_2', 3), (6, 'color_2', 1),
  (7, 'color_3', 2), (8, 'color_3', 3), (3, 'color_3', 1),
  (9, 'color_4', 2), (10, 'color_4', 3), (11, 'color_4', 1),
  (12, 'color_5', 2), (13, 'color_5', 3), (14, 'color_5', 1),
  (15, 'color_6', 2), (16, 'color_6', 3), (17, 'color_6', 1),
  (18, 'color_7', 2), (2, 'color_7', 2), (17, 'color_7', 1), (19, 'color_7', 1),
  (20, 'color_8', 2), (21, 'color_8', 2), (22, 'color_8', 1), (23, 'color_8', 1),
  (24, 'color_9', 2), (23, 'color_9', 3), (25, 'color_9', 1),
  (26, 'color_10', 2), (23, 'color_10', 3), (27, 'color_10', 1),
  (14, 'color_11', 2), (2, 'color_11', 3), (27, 'color_11', 1);
