-- Placeholder catalogue for the app; germany.db beside it is made from this file:
--   cd src/main/assets && rm -f germany.db && sqlite3 germany.db < germany.sql
-- general: 12 sections (_id 0..11); subgeneral: 2 per section (_id = 2*id_general + 0/1);
-- monets: 6 coins per subgeneral (_id = 6*id_subgeneral + k, k 0..5), _id 0..143 without gaps.
-- k 0-2 and k 3-5 are two types (krauze); k 1 and k 4 are a second mint of the year before (show=0).
-- value (count owned) by k: 1,0,2,0,1 and for k 5 (id_subgeneral/4)%2.
-- raritet of k 5 is id_subgeneral%4 (1 very rare, 2 rare, 3 coin set); all other coins 0.
-- Pictures: assets/titul/<subgeneral _id>.gif, assets/rev_<id_general>.gif, assets/av_<id_general>.gif.

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE general (_id INTEGER PRIMARY KEY, name_en TEXT, name_de TEXT, name_ru TEXT);
INSERT INTO general VALUES
 (0, 'Federal Republic of Germany', 'Bundesrepublik Deutschland', 'ФРГ'),
 (1, 'German Democratic Republic', 'Deutsche Demokratische Republik', 'ГДР'),
 (2, 'Allied occupation', 'Alliierte Besatzung', 'Период оккупации Германии'),
 (3, 'Third Reich', 'Drittes Reich', 'Третий Рейх'),
 (4, 'Reichsmark', 'Reichsmark', 'Рейхсмарка'),
 (5, 'Rentenmark', 'Rentenmark', 'Рентенмарка'),
 (6, 'Mark (Weimar Republic)', 'Mark (Weimarer Republik)', 'Марка'),
 (7, 'German Empire', 'Deutsches Kaiserreich', 'Германская империя'),
 (8, 'German states', 'Deutsche Staaten', 'Германские государства'),
 (9, 'German states (gold)', 'Deutsche Staaten (Gold)', 'Германские государства (Золото)'),
 (10, 'Free City of Danzig', 'Freie Stadt Danzig', 'Вольный город Данциг'),
 (11, 'German colonies', 'Deutsche Kolonien', 'Германские колонии');

CREATE TABLE subgeneral (_id INTEGER PRIMARY KEY, id_general INTEGER NOT NULL,
 name_en TEXT, name_de TEXT, name_ru TEXT, pokaz INTEGER NOT NULL DEFAULT 1);
WITH part(p, en, de, ru) AS (VALUES
 (0, 'Circulation coins', 'Umlaufmünzen', 'Монеты регулярного чекана'),
 (1, 'Other coins', 'Weitere Münzen', 'Другие монеты'))
INSERT INTO subgeneral (_id, id_general, name_en, name_de, name_ru)
 SELECT 2 * g._id + p, g._id, g.name_en || '. ' || en, g.name_de || '. ' || de, g.name_ru || '. ' || ru
 FROM general g, part ORDER BY 1;

CREATE TABLE monets (_id INTEGER PRIMARY KEY, id_subgeneral INTEGER NOT NULL,
 name_en TEXT, name_de TEXT, name_ru TEXT,
 raritet INTEGER NOT NULL DEFAULT 0, price TEXT NOT NULL DEFAULT '0',
 nominal INTEGER, year INTEGER, dvor TEXT NOT NULL DEFAULT '', show INTEGER NOT NULL DEFAULT 1,
 value INTEGER NOT NULL DEFAULT 0, quality INTEGER NOT NULL DEFAULT 0, coment TEXT DEFAULT '',
 myprice TEXT NOT NULL DEFAULT '', auk TEXT NOT NULL DEFAULT '',
 krauze TEXT, kurt TEXT, tiraz TEXT, massa TEXT, diametr TEXT, tolshcina TEXT,
 splav_en TEXT, splav_de TEXT, splav_ru TEXT, gurt_en TEXT, gurt_ge TEXT, gurt_ru TEXT,
 pic_revers TEXT, pic_avers TEXT, http TEXT);

-- first year of each subgeneral, inside the year ranges of the tables (TableList)
WITH RECURSIVE
 firstyear(s, y) AS (VALUES (0, 1950), (1, 1992), (2, 1960), (3, 1970), (4, 1945), (5, 1945),
  (6, 1933), (7, 1938), (8, 1924), (9, 1930), (10, 1923), (11, 1925), (12, 1919), (13, 1921),
  (14, 1874), (15, 1900), (16, 1850), (17, 1860), (18, 1850), (19, 1860), (20, 1923), (21, 1932),
  (22, 1890), (23, 1909)),
 nom(i, v) AS (VALUES (0, 1), (1, 2), (2, 4), (3, 5), (4, 10), (5, 20), (6, 25), (7, 50), (8, 100),
  (9, 200), (10, 300), (11, 500), (12, 1000), (13, 2000), (14, 20000), (15, 50000)),
 n(id) AS (SELECT 0 UNION ALL SELECT id + 1 FROM n WHERE id < 143),
 c AS (SELECT id, id / 6 AS s, id / 12 AS g, id % 6 AS k, (id / 6) % 4 AS rar,
        (SELECT v FROM nom WHERE i = (2 * (id / 6) + (id % 6) / 3) % 16) AS nominal,
        (SELECT y FROM firstyear WHERE s = id / 6) AS y0,
        id / 12 IN (8, 9, 10) AS nomint FROM n)
INSERT INTO monets SELECT id, s,
 nominal || ' Mark', nominal || ' Mark', nominal || ' марок',
 CASE WHEN k = 5 THEN rar ELSE 0 END,
 CASE WHEN k = 5 AND rar = 3 THEN '0' WHEN k = 5 AND rar = 2 THEN '500'
      ELSE CAST((g + 1) * (k + 1) * 1.5 AS TEXT) END,
 nominal,
 y0 + CASE WHEN nomint THEN k ELSE substr('001223', k + 1, 1) END,
 CASE WHEN nomint THEN '' ELSE substr('ADAFJA', k + 1, 1) END,
 CASE WHEN NOT nomint AND k IN (1, 4) THEN 0 ELSE 1 END,
 CASE k WHEN 0 THEN 1 WHEN 2 THEN 2 WHEN 4 THEN 1 WHEN 5 THEN (s / 4) % 2 ELSE 0 END,
 CASE WHEN k = 2 THEN 5 WHEN k = 0 AND s % 2 = 0 THEN 7 ELSE 0 END,
 CASE WHEN k = 2 AND s % 3 = 0 THEN 'Bought at a coin fair' ELSE '' END,
 '', '',
 CASE WHEN k = 5 AND rar = 3 THEN 1000 + s ELSE 100 + 2 * s + k / 3 END,
 CAST(200 + id AS TEXT),
 CASE WHEN nomint THEN '' ELSE CAST(100000 * (k + 1) * (s + 1) AS TEXT) END,
 CAST(2.5 + k AS TEXT), CAST(16 + 2 * k AS TEXT), '1.5',
 CASE WHEN g = 9 THEN 'Gold' WHEN k >= 3 THEN 'Silver' ELSE 'Copper-nickel' END,
 CASE WHEN g = 9 THEN 'Gold' WHEN k >= 3 THEN 'Silber' ELSE 'Kupfernickel' END,
 CASE WHEN g = 9 THEN 'Золото' WHEN k >= 3 THEN 'Серебро' ELSE 'Медно-никелевый сплав' END,
 CASE WHEN k >= 3 THEN 'Reeded' ELSE 'Plain' END,
 CASE WHEN k >= 3 THEN 'Geriffelt' ELSE 'Glatt' END,
 CASE WHEN k >= 3 THEN 'Рифлёный' ELSE 'Гладкий' END,
 'rev_' || g, 'av_' || g,
 CASE WHEN k = 5 THEN NULL ELSE CAST(id AS TEXT) END
FROM c ORDER BY id;
