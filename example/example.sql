-- Example rows for the example web app (after src/main/sql/schema.sql)
create table if not exists cl_example_news (
	id int not null primary key,
	title varchar(100),
	type_id int
) default charset=utf8mb4;
delete from cl_example_news;
insert into cl_example_news (id, title, type_id) values (1, '第一条新闻', 1), (2, '一条公告', 0), (3, '第二条新闻', 1);

-- grants for the users of stubs/users.txt: zhang (uid 7) may use app 1001 and its two pages; li (uid 8) has none
delete from cl_user_app where user_id in (7, 8);
delete from cl_user_url where user_id in (7, 8);
insert into cl_user_app (user_id, app_id) values (7, '1001');
insert into cl_user_url (user_id, app_id, url, method_type, url_param) values
	(7, '1001', '/index.jsp', '1', ''),
	(7, '1001', '/admin/index.jsp', '1', '');
