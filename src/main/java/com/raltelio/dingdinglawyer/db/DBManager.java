/*
 * Seeds and reads a two-level lookup in SQLite: a Province table keyed by pro_id, and a City table
 * whose rows point back to a province through pro_id. Every method shares one SQLiteDatabase
 * handle. The constructor opens it, openDB reopens it and closeDB releases it.
 * initProvinceAndCityData fills both tables once, inside a single transaction, and skips the work
 * when Province already has rows. The query methods turn cursor rows into Province and City beans
 * or plain strings, and several of them close the shared handle before returning.
 */
package com.raltelio.dingdinglawyer.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltelio.dingdinglawyer.bean.City;
import com.raltelio.dingdinglawyer.bean.Province;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * All methods work through the single db field without any locking, so every call on an instance
 * sees the same handle in whatever state the previous call left it, open or closed.
 */
public class DBManager {

	/**
	 * Source of database handles. It is kept so openDB can ask it for a new writable database
	 * after closeDB has closed the previous one.
	 */
	private DBHelper helper;
	/**
	 * The handle that all queries and inserts run on. After the constructor it is open.
	 * initProvinceAndCityData, queryAllProvinceAndCity and queryIdByCityNmae leave it closed,
	 * while queryCityById, queryProvinceById and queryCityByProvinceId leave it as they found it.
	 */
	private SQLiteDatabase db;

	/**
	 * Opens the database right away, so a newly built manager can be queried or seeded without a
	 * separate openDB call.
	 */
	public DBManager(Context context) {
		// helper must be assigned before openDB runs, because openDB asks it for a database
		// whenever db is still null, as it is here.
		helper = new DBHelper(context);
		openDB();
	}

	/** 插入省份和城市数据   **/
	public void initProvinceAndCityData() {
		// 查询表中是否已经存在数据
		Cursor cursor = db.rawQuery("select pro_id from Province", null);
		// Only Province is checked: any row at all counts as already seeded, and City is never
		// inspected. moveToFirst returns false on an empty result, and that is the only path that
		// goes on to insert.
		if (cursor.moveToFirst()) {
			// The cursor is closed on this branch too, because the return below skips the close on
			// the other branch.
			cursor.close(); 
			// The already-seeded path still closes the shared database, so both ways out of this
			// method leave the handle closed. Call openDB before querying again on the same
			// instance.
			closeDB();
			return;
		} else {
			// Closes the check's cursor before any insert runs, so the read is finished before the
			// transaction starts.
			cursor.close();

		}
		// Any exception from the inserts lands in the catch below, and the finally block ends the
		// transaction and closes the handle on every path.
		try {
			// All inserts below run in one transaction. They are kept together when endTransaction
			// follows setTransactionSuccessful, and all are rolled back if any statement throws
			// first.
			db.beginTransaction();

			// Province ids are given explicitly, 1 through 34 in this order, because every City
			// insert below refers to its province by these exact numbers. Renumbering a province
			// here means changing the pro_id of each of its cities as well.
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(1,'北京市');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(2,'天津市');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(3,'河北省');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(4,'山西省');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(5,'内蒙古自治区');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(6,'辽宁省');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(7,'吉林省');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(8,'黑龙江省');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(9,'上海市');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(10,'江苏省');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(11,'浙江省');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(12,'安徽省');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(13,'福建省');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(14,'江西省');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(15,'山东省');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(16,'河南省');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(17,'湖北省');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(18,'湖南省');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(19,'广东省');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(20,'广西壮族自治区');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(21,'海南省');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(22,'重庆市');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(23,'四川省');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(24,'贵州省');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(25,'云南省');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(26,'西藏自治区');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(27,'陕西省');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(28,'甘肃省');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(29,'青海省');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(30,'宁夏回族自治区');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(31,'新疆维吾尔自治区');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(32,'香港特别行政区');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(33,'澳门特别行政区');");
			db.execSQL("INSERT INTO Province(pro_id,pro_name ) VALUES(34,'台湾省');");

			// City rows supply only the name and the owning pro_id. _id is not set here, yet
			// queryCityByProvinceId, queryCityById and queryIdByCityNmae all read it, so its value
			// comes from the table definition. For example, this first row is attached to pro_id
			// 1.
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('北京市',1);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('天津市',2);");
			// Cities are grouped in contiguous runs by province. pro_id 3 here starts the run for
			// the third Province row. A city whose pro_id has no Province row would never be
			// reached by queryAllProvinceAndCity, though queryCityById could still find it.
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('石家庄市',3);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('唐山市',3);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('秦皇岛市',3);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('邯郸市',3);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('邢台市',3);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('保定市',3);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('张家口市',3);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('承德市',3);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('沧州市',3);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('廊坊市',3);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('衡水市',3);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('太原市',4);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('大同市',4);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('阳泉市',4);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('长治市',4);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('晋城市',4);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('朔州市',4);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('晋中市',4);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('运城市',4);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('忻州市',4);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('临汾市',4);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('吕梁市',4);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('呼和浩特市',5);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('包头市',5);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('乌海市',5);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('赤峰市',5);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('通辽市',5);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('鄂尔多斯市',5);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('呼伦贝尔市',5);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('巴彦淖尔市',5);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('乌兰察布市',5);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('兴安盟',5);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('锡林郭勒盟',5);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('阿拉善盟',5);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('沈阳市',6);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('大连市',6);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('鞍山市',6);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('抚顺市',6);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('本溪市',6);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('丹东市',6);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('锦州市',6);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('营口市',6);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('阜新市',6);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('辽阳市',6);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('盘锦市',6);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('铁岭市',6);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('朝阳市',6);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('葫芦岛市',6);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('长春市',7);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('吉林市',7);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('四平市',7);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('辽源市',7);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('通化市',7);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('白山市',7);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('松原市',7);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('白城市',7);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('延边朝鲜族自治州',7);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('哈尔滨市',8);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('齐齐哈尔市',8);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('鸡西市',8);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('鹤岗市',8);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('双鸭山市',8);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('大庆市',8);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('伊春市',8);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('佳木斯市',8);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('七台河市',8);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('牡丹江市',8);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('黑河市',8);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('绥化市',8);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('大兴安岭地区',8);");
			// A province with a single city row whose name matches the province, as with ids 1, 2
			// and 22, so queryCityByProvinceId(9) returns one entry rather than an empty list.
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('上海市',9);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('南京市',10);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('无锡市',10);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('徐州市',10);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('常州市',10);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('苏州市',10);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('南通市',10);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('连云港市',10);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('淮安市',10);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('盐城市',10);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('扬州市',10);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('镇江市',10);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('泰州市',10);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('宿迁市',10);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('杭州市',11);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('宁波市',11);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('温州市',11);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('嘉兴市',11);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('湖州市',11);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('绍兴市',11);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('金华市',11);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('衢州市',11);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('舟山市',11);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('台州市',11);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('丽水市',11);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('合肥市',12);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('芜湖市',12);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('蚌埠市',12);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('淮南市',12);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('马鞍山市',12);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('淮北市',12);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('铜陵市',12);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('安庆市',12);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('黄山市',12);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('滁州市',12);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('阜阳市',12);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('宿州市',12);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('巢湖市',12);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('六安市',12);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('亳州市',12);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('池州市',12);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('宣城市',12);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('福州市',13);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('厦门市',13);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('莆田市',13);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('三明市',13);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('泉州市',13);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('漳州市',13);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('南平市',13);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('龙岩市',13);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('宁德市',13);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('南昌市',14);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('景德镇市',14);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('萍乡市',14);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('九江市',14);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('新余市',14);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('鹰潭市',14);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('赣州市',14);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('吉安市',14);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('宜春市',14);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('抚州市',14);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('上饶市',14);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('济南市',15);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('青岛市',15);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('淄博市',15);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('枣庄市',15);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('东营市',15);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('烟台市',15);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('潍坊市',15);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('济宁市',15);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('泰安市',15);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('威海市',15);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('日照市',15);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('莱芜市',15);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('临沂市',15);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('德州市',15);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('聊城市',15);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('滨州市',15);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('荷泽市',15);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('郑州市',16);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('开封市',16);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('洛阳市',16);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('平顶山市',16);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('安阳市',16);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('鹤壁市',16);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('新乡市',16);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('焦作市',16);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('濮阳市',16);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('许昌市',16);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('漯河市',16);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('三门峡市',16);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('南阳市',16);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('商丘市',16);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('信阳市',16);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('周口市',16);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('驻马店市',16);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('武汉市',17);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('黄石市',17);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('十堰市',17);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('宜昌市',17);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('襄樊市',17);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('鄂州市',17);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('荆门市',17);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('孝感市',17);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('荆州市',17);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('黄冈市',17);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('咸宁市',17);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('随州市',17);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('恩施土家族苗族自治州',17);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('神农架',17);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('长沙市',18);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('株洲市',18);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('湘潭市',18);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('衡阳市',18);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('邵阳市',18);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('岳阳市',18);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('常德市',18);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('张家界市',18);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('益阳市',18);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('郴州市',18);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('永州市',18);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('怀化市',18);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('娄底市',18);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('湘西土家族苗族自治州',18);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('广州市',19);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('韶关市',19);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('深圳市',19);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('珠海市',19);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('汕头市',19);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('佛山市',19);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('江门市',19);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('湛江市',19);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('茂名市',19);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('肇庆市',19);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('惠州市',19);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('梅州市',19);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('汕尾市',19);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('河源市',19);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('阳江市',19);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('清远市',19);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('东莞市',19);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('中山市',19);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('潮州市',19);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('揭阳市',19);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('云浮市',19);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('南宁市',20);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('柳州市',20);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('桂林市',20);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('梧州市',20);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('北海市',20);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('防城港市',20);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('钦州市',20);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('贵港市',20);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('玉林市',20);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('百色市',20);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('贺州市',20);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('河池市',20);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('来宾市',20);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('崇左市',20);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('海口市',21);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('三亚市',21);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('重庆市',22);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('成都市',23);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('自贡市',23);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('攀枝花市',23);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('泸州市',23);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('德阳市',23);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('绵阳市',23);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('广元市',23);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('遂宁市',23);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('内江市',23);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('乐山市',23);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('南充市',23);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('眉山市',23);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('宜宾市',23);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('广安市',23);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('达州市',23);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('雅安市',23);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('巴中市',23);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('资阳市',23);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('阿坝藏族羌族自治州',23);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('甘孜藏族自治州',23);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('凉山彝族自治州',23);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('贵阳市',24);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('六盘水市',24);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('遵义市',24);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('安顺市',24);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('铜仁地区',24);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('黔西南布依族苗族自治州',24);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('毕节地区',24);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('黔东南苗族侗族自治州',24);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('黔南布依族苗族自治州',24);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('昆明市',25);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('曲靖市',25);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('玉溪市',25);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('保山市',25);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('昭通市',25);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('丽江市',25);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('思茅市',25);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('临沧市',25);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('楚雄彝族自治州',25);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('红河哈尼族彝族自治州',25);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('文山壮族苗族自治州',25);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('西双版纳傣族自治州',25);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('大理白族自治州',25);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('德宏傣族景颇族自治州',25);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('怒江傈僳族自治州',25);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('迪庆藏族自治州',25);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('拉萨市',26);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('昌都地区',26);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('山南地区',26);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('日喀则地区',26);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('那曲地区',26);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('阿里地区',26);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('林芝地区',26);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('西安市',27);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('铜川市',27);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('宝鸡市',27);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('咸阳市',27);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('渭南市',27);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('延安市',27);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('汉中市',27);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('榆林市',27);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('安康市',27);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('商洛市',27);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('兰州市',28);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('嘉峪关市',28);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('金昌市',28);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('白银市',28);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('天水市',28);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('武威市',28);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('张掖市',28);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('平凉市',28);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('酒泉市',28);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('庆阳市',28);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('定西市',28);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('陇南市',28);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('临夏回族自治州',28);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('甘南藏族自治州',28);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('西宁市',29);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('海东地区',29);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('海北藏族自治州',29);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('黄南藏族自治州',29);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('海南藏族自治州',29);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('果洛藏族自治州',29);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('玉树藏族自治州',29);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('海西蒙古族藏族自治州',29);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('银川市',30);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('石嘴山市',30);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('吴忠市',30);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('固原市',30);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('中卫市',30);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('乌鲁木齐市',31);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('克拉玛依市',31);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('吐鲁番地区',31);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('哈密地区',31);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('昌吉回族自治州',31);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('博尔塔拉蒙古自治州',31);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('巴音郭楞蒙古自治州',31);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('阿克苏地区',31);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('克孜勒苏柯尔克孜自治州',31);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('喀什地区',31);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('和田地区',31);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('伊犁哈萨克自治州',31);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('塔城地区',31);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('阿勒泰地区',31);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('石河子市',31);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('阿拉尔市',31);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('图木舒克市',31);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('五家渠市',31);");
			// The last three provinces follow the same one-city pattern. With these rows, every
			// province id from 1 to 34 has at least one City row, so queryCityByProvinceId never
			// returns an empty list for a seeded province.
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('香港特别行政区',32);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('澳门特别行政区',33);");
			db.execSQL("INSERT INTO City(city_name,pro_id ) VALUES ('台湾省',34);");

			// This must stay the last statement in the try. If an insert throws, control jumps to
			// the catch without reaching it, and endTransaction then discards every row inserted
			// so far.
			db.setTransactionSuccessful();// 设置事务成功，end方法不会回滚数据

		} catch (Exception e) {
			// The exception is printed and swallowed, so the caller cannot tell a failed seed from
			// a successful one. After a rollback Province is still empty, so the next call to this
			// method attempts the full insert again.
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike. It commits when setTransactionSuccessful was
			// reached and rolls back otherwise, so the transaction is never left open on the
			// handle.
			db.endTransaction();
			// The handle is closed only after endTransaction, because the transaction has to be
			// finished on the still-open handle.
			closeDB();
		}

	}

	/** 从数据库中查询所有的省份和城市  **/
	public ArrayList<Province> queryAllProvinceAndCity() {
		// Loads every province together with its cities in one call. There is no ORDER BY, so the
		// list follows whatever order SQLite returns the rows in.
		Cursor c1 = db.rawQuery("SELECT * FROM Province", null);
		// The list is returned as built; an empty Province table gives an empty list, not null.
		ArrayList<Province> provinceList = new ArrayList<Province>();
		// A new cursor sits before the first row, so moveToNext makes the body run once per row,
		// and not at all when the table is empty.
		while (c1.moveToNext()) {
			Province pro = new Province();
			// Columns are found by name, so the code does not depend on the column order of SELECT
			// *. A renamed column makes getColumnIndex return -1, and the read then fails.
			int id = c1.getInt(c1.getColumnIndex("pro_id"));
			pro.setId(id);
			pro.setName(c1.getString(c1.getColumnIndex("pro_name")));
			// Runs one more query per province while c1 is still open on the same handle. That is
			// why queryCityByProvinceId leaves the database open: the remaining loop iterations
			// still need it.
			pro.setCitys(queryCityByProvinceId(id));
			provinceList.add(pro);
		}
		// The cursor is closed first; closing the handle while a cursor on it is still in use is
		// avoided by this order.
		c1.close();
		// Closing here makes this a one-shot call. The returned list is fully built in memory, but
		// the manager must be reopened with openDB before any further query.
		closeDB();
		return provinceList;
	}

	/** 根据省份的ID查询该省份的所有城市  **/
	private LinkedList<City> queryCityByProvinceId(int id) {
		// The int is turned into text for the bind argument (3 becomes "3"), and the ? placeholder
		// keeps the value out of the SQL string.
		Cursor c2 = db.rawQuery("SELECT * FROM City where pro_id=? ", new String[] { id + "" });
		// Starts empty, so a province with no City rows yields an empty list rather than null.
		LinkedList<City> cityList = new LinkedList<City>();
		while (c2.moveToNext()) {
			City city = new City();
			// Reads _id as the bean's id, so these ids are the same values that queryCityById
			// accepts.
			city.setId(c2.getInt(c2.getColumnIndex("_id")));
			city.setName(c2.getString(c2.getColumnIndex("city_name")));
			cityList.add(city);
		}
		// Only the cursor is closed here. The shared handle stays open for the caller's loop in
		// queryAllProvinceAndCity.
		c2.close();
		return cityList;
	}

	/** 根据城市ID查询城市所在的名称 **/
	public String queryCityById(int cityId) {
		// Returns the city name for a City _id, or null when no row matches. Unlike
		// queryIdByCityNmae, it leaves the database open, so it can be called repeatedly without
		// openDB.
		Cursor c3 = db.rawQuery("SELECT * FROM City where _id=? ", new String[] { cityId + "" });
		String city = null;
		// Only the first row is read. Any further rows with the same _id would be ignored.
		if (c3.moveToFirst()) {
			city = c3.getString(c3.getColumnIndex("city_name"));
		}
		// Runs on both the found and not-found paths, so the cursor is always released before
		// returning.
		c3.close();
		return city;
	}

	/** 根据城市的名称查找城市的ID以及所在省份的ID  **/
	public String queryIdByCityNmae(String cityName) {
		// Looks a city up by its exact name. The match is plain equality, so a partial or
		// differently written name finds nothing.
		Cursor c = db.rawQuery("SELECT * FROM City where city_name=? ", new String[] { cityName });
		// When several City rows share the name, only the first one returned is used.
		if (c.moveToFirst()) {
			// Both ids are read as strings, so no numeric conversion happens here and the values
			// are joined exactly as SQLite renders them.
			String cityId = c.getString(c.getColumnIndex("_id"));
			String pro_id = c.getString(c.getColumnIndex("pro_id"));
			c.close();
			// Both exits close the shared database: the found path here and the not-found path
			// below.
			closeDB();
			// The province id comes first. A row with pro_id 3 and _id 5 yields "3;5", so a caller
			// splitting on ";" gets the province at index 0 and the city at index 1.
			return pro_id + ";" + cityId;
		}
		c.close();
		closeDB();
		// null means no city has this name; the database has still been closed by this point.
		return null;
	}

	/** 根据省份的ID查询省份  **/
	public String queryProvinceById(int proId) {
		// Returns the province name for a pro_id, or null if there is none, and leaves the handle
		// open. With the seeded data, proId 1 returns the name inserted first in
		// initProvinceAndCityData.
		Cursor c = db.rawQuery("SELECT * FROM Province where pro_id=? ", new String[] { proId + "" });
		String proName = null;
		// pro_id values are inserted one per province, so at most the first row matters here.
		if (c.moveToFirst()) {
			proName = c.getString(c.getColumnIndex("pro_name"));
		}
		// Only the cursor is released; the shared database stays open for further queries.
		c.close();
		return proName;
	}

	/** 打开数据库 **/
	public void openDB() {
		// Reopens only when there is no handle yet or the current one has been closed. Calling
		// openDB on an already open manager does nothing and keeps the same handle.
		if (db == null || !db.isOpen()) {
			// Replaces the closed handle with a new one from the helper, which every later query
			// on this instance then uses.
			db = helper.getWritableDatabase();
		}
	}

	/** 关闭数据库 **/
	public void closeDB() {
		// Checking isOpen first lets closeDB be called more than once, for example after
		// initProvinceAndCityData has already closed the handle. db is not reset to null, so
		// openDB sees a closed handle and asks the helper again.
		if (db.isOpen()) {
			db.close();
		}
	}

}
