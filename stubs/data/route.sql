create table MasterPengguna (UserID varchar(50) primary key, Email varchar(100), NamaLengkap varchar(100), Password varchar(100),
  IsAktif bit default 0, StatusProfil varchar(200) default '', Foto varchar(200) default '', Gender varchar(10) default '',
  Alamat varchar(200) default '', Latitude float default 0, Longitude float default 0, Education varchar(100) default '',
  Work varchar(100) default '', Place varchar(100) default '', TipeAkun varchar(20) default 'USER', NoHP varchar(30) default '',
  KodeVerifikasi varchar(20), KodeVerifikasiExpiryDate datetime);
create table DetailTeman (UserID varchar(50), TemanID varchar(50));
create table MasterGrup (KodeGrup varchar(60) primary key, NamaGrup varchar(100), Deskripsi varchar(200) default '', Foto varchar(200) default '',
  OwnerID varchar(50), CreateDate datetime default getdate());
create table DetailGrup (KodeGrup varchar(60), UserID varchar(50));
create table TalkCenterChannel (KodeChannel varchar(50) primary key, NamaCompany varchar(100), KodeCompany varchar(50), OwnerID varchar(50),
  LinkLogo varchar(200), hit int default 0);
create table DetailTalkCenterMember (KodeCompany varchar(50), MemberID varchar(50));
create table MasterFeeds (KodeFeeds varchar(80) primary key, UserID varchar(50), TipeFeeds varchar(10), TextFeeds varchar(500) default '',
  Gambar varchar(200) default '', JmlLike int default 0, JmlKomen int default 0, CreateDate datetime default getdate());
create table PendingRequest (SourceID varchar(50), DestinationID varchar(50), StatusRequest varchar(5), CreateDate datetime default getdate());
insert into MasterPengguna (UserID, Email, NamaLengkap, Password, IsAktif, StatusProfil) values ('ACM_1001', 'ani@example.com', 'Ani Lestari', 'ani123', 1, 'Hello, I am Ani');
insert into MasterPengguna (UserID, Email, NamaLengkap, Password, IsAktif, StatusProfil) values ('ACM_1002', 'budi@example.com', 'Budi Santoso', 'budi123', 1, 'Busy');
update MasterPengguna set Place='Bandung', Education='ITB', Work='Engineer' where UserID='ACM_1002';
insert into MasterPengguna (UserID, Email, NamaLengkap, Password, IsAktif, StatusProfil) values ('ACM_1003', 'citra@example.com', 'Citra Dewi', 'citra123', 1, '');
insert into MasterPengguna (UserID, Email, NamaLengkap, Password, IsAktif, KodeVerifikasi, KodeVerifikasiExpiryDate) values ('ACM_1004', 'dodi@example.com', 'Dodi Pratama', 'dodi123', 0, 'D0D1V3', dateadd(day, 30, getdate()));
insert into DetailTeman (UserID, TemanID) values ('ACM_1001', 'ACM_1002');
insert into DetailTeman (UserID, TemanID) values ('ACM_1002', 'ACM_1001');
insert into TalkCenterChannel (KodeChannel, NamaCompany, KodeCompany, OwnerID, LinkLogo, hit) values ('CMP01', 'Toko Maju Support', 'CMP01', 'ACM_1003', null, 10);
insert into TalkCenterChannel (KodeChannel, NamaCompany, KodeCompany, OwnerID, LinkLogo, hit) values ('CMP02', 'Maju Jaya Travel', 'CMP02', 'ACM_1003', '', 5);
insert into DetailTalkCenterMember (KodeCompany, MemberID) values ('CMP01', 'ACM_1003');
insert into MasterFeeds (KodeFeeds, UserID, TipeFeeds, TextFeeds, Gambar, JmlLike, JmlKomen, CreateDate) values ('RACM_1002/202607300915000000/K7Q2M9X4B1T8W3Z', 'ACM_1002', 'FMOMEN', 'Weekend at the beach', 'http://media.example/images/R1002-pantai.jpg', 3, 1, '2026-07-30 09:15:00');
insert into MasterFeeds (KodeFeeds, UserID, TipeFeeds, TextFeeds, CreateDate) values ('RACM_1002/202607280800000000/P4N8V2C6H1L5D9R', 'ACM_1002', 'FPLACE', 'Bandung', '2026-07-28 08:00:00');
insert into MasterFeeds (KodeFeeds, UserID, TipeFeeds, TextFeeds, JmlLike, CreateDate) values ('RACM_1001/202607291930000000/A3F7J1S5E9U2Y6G', 'ACM_1001', 'FSTATS', 'Hello, I am Ani', 2, '2026-07-29 19:30:00');
