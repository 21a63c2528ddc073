create table if not exists diamo_cost (id int auto_increment primary key, reason int, uid int, gid int, pay int, diamo int, groupId int, pid int, time int);
create table if not exists room_rec_log (id int auto_increment primary key, uid int, gid int, roomid varchar(32), rec_key varchar(64), time int);
