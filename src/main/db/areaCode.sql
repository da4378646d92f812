-- The area database the app ships as assets/areaCode.db (the build creates it from this file).
-- Read by AreaSelector through DbUtils: table = entity class name, columns = its fields.
-- Codes: province 2 digits, city 4 digits, district 6 digits, each starting with its parent's
-- code. The municipalities' districts stand in City with 6-digit codes and have no districts.

CREATE TABLE Province (code TEXT PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE City (code TEXT PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE District (code TEXT PRIMARY KEY, name TEXT NOT NULL);

INSERT INTO Province (code, name) VALUES
	('11', '北京市'),
	('31', '上海市'),
	('33', '浙江省'),
	('44', '广东省'),
	('51', '四川省');

INSERT INTO City (code, name) VALUES
	('110101', '东城区'),
	('110102', '西城区'),
	('110105', '朝阳区'),
	('110108', '海淀区'),
	('310101', '黄浦区'),
	('310104', '徐汇区'),
	('310115', '浦东新区'),
	('3301', '杭州市'),
	('3302', '宁波市'),
	('4401', '广州市'),
	('4403', '深圳市'),
	('4404', '珠海市'),
	('5101', '成都市');

INSERT INTO District (code, name) VALUES
	('330102', '上城区'),
	('330106', '西湖区'),
	('330203', '海曙区'),
	('440103', '荔湾区'),
	('440104', '越秀区'),
	('440105', '海珠区'),
	('440106', '天河区'),
	('440303', '罗湖区'),
	('440304', '福田区'),
	('440305', '南山区'),
	('440402', '香洲区'),
	('510104', '锦江区'),
	('510107', '武侯区');
