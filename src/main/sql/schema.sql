-- Tables that calnevik-core reads and writes (MySQL/MariaDB)

-- ExportExcelUtil: one row per SQL to Excel export
create table if not exists cl_export_log (
	id int not null auto_increment primary key,
	export_sql text,
	user_id int,
	export_status varchar(2),
	export_path varchar(500),
	create_date datetime,
	export_name varchar(200)
) default charset=utf8mb4;

-- UserUrlTag.canDoApp: the apps a user may use
create table if not exists cl_user_app (
	user_id int not null,
	app_id varchar(50) not null,
	primary key (user_id, app_id)
) default charset=utf8mb4;

-- UserUrlTag.canDo: the URLs a user may request; method_type 1 GET, 2 POST; url_param a=1&b=2 or empty
create table if not exists cl_user_url (
	id int not null auto_increment primary key,
	user_id int not null,
	app_id varchar(50) not null,
	url varchar(500) not null,
	method_type varchar(2) not null,
	url_param varchar(500)
) default charset=utf8mb4;
