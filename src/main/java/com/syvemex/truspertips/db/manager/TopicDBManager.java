/*
 * Reads and writes rows of the tr_topic table through DBHelper, turning each row into a TopicModel
 * built from the same ten columns. Each public method opens the database itself and stores the
 * handle in the shared db field. Its finally block then closes the cursor, the database and the
 * helper, so no connection outlives a call. Topics form a tree through parent_id, where 0 marks a
 * root, and several readers filter by topic_type and tag each result with needType set to 10 plus
 * the requested type. getTopicTypesMap closes its own query and then calls getParentAndChlidTopic
 * once per root, while getTopicTypesList builds the same kind of tree from one query.
 */
package com.syvemex.truspertips.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.db.DBHelper;
import com.syvemex.truspertips.model.TopicModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TopicDBManager {
	// 实例变量
	private DBHelper dbHelper;
	/**
	 * Holds the handle opened by whichever method ran last; every method reassigns it before use
	 * and closes it in finally, so it carries no data from one call to the next.
	 */
	private SQLiteDatabase db;
	/**
	 * Set once by getInstance and never cleared; the public constructor still allows separate
	 * instances, each with its own DBHelper.
	 */
	private static TopicDBManager dbManager;

	// 构造器
	public TopicDBManager(Context mContext) {
		// Only the helper is created here; no database is opened until a method asks for one.
		dbHelper = new DBHelper(mContext);
	}

	// 批量保存主题
	public boolean saveTopic(List<TopicModel> topicList) {
		// Null or empty input returns false without opening the database.
		if(topicList==null||topicList.size()<1){
			return false;
		}
		try {
			db = dbHelper.getWritableDatabase();
			String sql = "insert into tr_topic (topic_id,shore_name,mail_url,thumbnail_url,parent_id,is_miscellaneous,is_my_interest,characters,is_hidden,topic_type) values(?,?,?,?,?,?,?,?,?,?)";
			// The insert is compiled once and rebound for each topic; the ten placeholders map to
			// the columns in the order written in sql.
			SQLiteStatement stmt = db.compileStatement(sql);
			// 手动设置开始事务
			db.beginTransaction();
			// Each topic overwrites all ten bindings before executeInsert, so no value from the
			// previous row carries over.
			for (TopicModel topic:topicList) {
				stmt.bindLong(1, topic.getTopicID());
				bindStringOrNull(stmt, 2, topic.getShoreName());
				bindStringOrNull(stmt, 3, topic.getMailURL());
				bindStringOrNull(stmt, 4, topic.getThumbnailURL());
				stmt.bindLong(5, topic.getParentID());
				stmt.bindLong(6, topic.getIsMiscellaneous());
				stmt.bindLong(7, topic.getIsMyInterest());
				bindStringOrNull(stmt, 8, topic.getCharacters());
				stmt.bindLong(9, topic.getIsHidden());
				stmt.bindLong(10, topic.getTopicType());
				// A negative row id returns here before setTransactionSuccessful, so
				// endTransaction in finally rolls back the whole batch. Example: if the third of
				// five topics fails, none of the five stay in the table.
				if (stmt.executeInsert() < 0) {
					return false;
				}
			}
			// 设置事务处理成功，不设置会自动回滚不提交
			db.setTransactionSuccessful();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			// An exception also returns false, and because the transaction was never marked
			// successful, no row from this call is kept.
			return false;
		} finally {
			// 结束事务并关闭数据库
			try {
				// endTransaction has to run before close; an error in either is printed and
				// swallowed so that the helper below is still closed.
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	
	/**
	 * Stores SQL NULL for a null string, since SQLiteStatement.bindString does not accept null.
	 */
	private static void bindStringOrNull(SQLiteStatement stmt, int index, String value) {
		if (value == null) {
			stmt.bindNull(index);
		} else {
			stmt.bindString(index, value);
		}
	}

	// 查询所有
	public List<TopicModel> getAllTopic() {
		// On an exception the rows read so far, possibly none, are returned; the result is never
		// null.
		List<TopicModel> topicList = new ArrayList<TopicModel>();
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			// Only types 0 and 1 are read; ordering by topic_type desc puts type 1 rows before
			// type 0 rows, with no order set within a type.
			cursor = db.rawQuery("SELECT * FROM tr_topic where topic_type in (0,1) order by topic_type desc", null);
			while (cursor.moveToNext()) {
				TopicModel topic=new TopicModel();
				topic.setTopicID(cursor.getInt(cursor.getColumnIndexOrThrow("topic_id")));
				topic.setShoreName(cursor.getString(cursor.getColumnIndexOrThrow("shore_name")));
				topic.setMailURL(cursor.getString(cursor.getColumnIndexOrThrow("mail_url")));
				topic.setThumbnailURL(cursor.getString(cursor.getColumnIndexOrThrow("thumbnail_url")));
				topic.setParentID(cursor.getInt(cursor.getColumnIndexOrThrow("parent_id")));
				topic.setIsMiscellaneous(cursor.getInt(cursor.getColumnIndexOrThrow("is_miscellaneous")));
				topic.setIsMyInterest(cursor.getInt(cursor.getColumnIndexOrThrow("is_my_interest")));
				topic.setCharacters(cursor.getString(cursor.getColumnIndexOrThrow("characters")));
				topic.setIsHidden(cursor.getInt(cursor.getColumnIndexOrThrow("is_hidden")));
				topic.setTopicType(cursor.getInt(cursor.getColumnIndexOrThrow("topic_type")));
				topicList.add(topic);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return topicList;
	}

	// 查询根据topicType
	public List<TopicModel> getTopicTypes(int topicType) {
		// Returns only root rows (parent_id 0); the list is empty, not null, when the query fails.
		List<TopicModel> topicList = new ArrayList<>();
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			// topicType 2 drops the type filter, so roots of every type are returned.
			if(topicType!=2){
				cursor = db.rawQuery("SELECT * FROM tr_topic where  parent_id=0 and topic_type="+topicType, null);
			}else{
				cursor = db.rawQuery("SELECT * FROM tr_topic where  parent_id=0", null);
			}
			while (cursor.moveToNext()) {
				TopicModel topic=new TopicModel();
				topic.setTopicID(cursor.getInt(cursor.getColumnIndexOrThrow("topic_id")));
				topic.setShoreName(cursor.getString(cursor.getColumnIndexOrThrow("shore_name")));
				topic.setMailURL(cursor.getString(cursor.getColumnIndexOrThrow("mail_url")));
				topic.setThumbnailURL(cursor.getString(cursor.getColumnIndexOrThrow("thumbnail_url")));
				topic.setParentID(cursor.getInt(cursor.getColumnIndexOrThrow("parent_id")));
				topic.setIsMiscellaneous(cursor.getInt(cursor.getColumnIndexOrThrow("is_miscellaneous")));
				// isMyInterest is forced to 0 and topicType to 1 whatever is stored, while
				// needType keeps the requested type plus ten; for topicType 2 every row gets
				// needType 12.
				topic.setIsMyInterest(0);
				topic.setCharacters(cursor.getString(cursor.getColumnIndexOrThrow("characters")));
				topic.setIsHidden(cursor.getInt(cursor.getColumnIndexOrThrow("is_hidden")));
				topic.setTopicType(1);
				topic.setNeedType(10+topicType);
				topicList.add(topic);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (db != null) {
				db.close();
			}

			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return topicList;
	}

	// 查询根据topicType
	public Map<TopicModel,List<TopicModel>> getTopicTypesMap(int topicType) {
		// LinkedHashMap keeps the roots in query order, so callers iterating the map see them in
		// that order.
		Map<TopicModel,List<TopicModel>> allTopic=new LinkedHashMap<>();
		Map<String ,TopicModel> tempMap=new HashMap<>();
		List<TopicModel> topicList = new ArrayList<>();
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			// Only roots of the requested type are read here; their children come from separate
			// queries below.
			cursor = db.rawQuery("SELECT * FROM tr_topic where parent_id=0 and topic_type="+topicType, null);
			while (cursor.moveToNext()) {
				TopicModel topic=new TopicModel();
				topic.setTopicID(cursor.getInt(cursor.getColumnIndexOrThrow("topic_id")));
				topic.setShoreName(cursor.getString(cursor.getColumnIndexOrThrow("shore_name")));
				topic.setMailURL(cursor.getString(cursor.getColumnIndexOrThrow("mail_url")));
				topic.setThumbnailURL(cursor.getString(cursor.getColumnIndexOrThrow("thumbnail_url")));
				topic.setParentID(cursor.getInt(cursor.getColumnIndexOrThrow("parent_id")));
				topic.setIsMiscellaneous(cursor.getInt(cursor.getColumnIndexOrThrow("is_miscellaneous")));
				topic.setIsMyInterest(cursor.getInt(cursor.getColumnIndexOrThrow("is_my_interest")));
				topic.setCharacters(cursor.getString(cursor.getColumnIndexOrThrow("characters")));
				topic.setIsHidden(cursor.getInt(cursor.getColumnIndexOrThrow("is_hidden")));
				topic.setTopicType(cursor.getInt(cursor.getColumnIndexOrThrow("topic_type")));
				topic.setNeedType(10+topicType);
				topicList.add(topic);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (db != null) {
				db.close();
			}

			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		List<TopicModel> childList=new ArrayList<>();

		// Runs after this method's cursor and database are closed, because getParentAndChlidTopic
		// opens and closes its own connection. Three roots therefore cost three further queries.
		for(int i=0;i<topicList.size();i++){
			List<TopicModel> topicReList=getParentAndChlidTopic(topicType,topicList.get(i).getTopicID());
			// getParentAndChlidTopic returns a list that may be empty but is not null, so a root
			// with no children maps to an empty list and a count of 0.
			if(topicReList!=null){
				topicList.get(i).setChlidNum(topicReList.size());
			}else{
				topicList.get(i).setChlidNum(0);
			}
			allTopic.put(topicList.get(i),topicReList);
		}

		return allTopic;
	}


	// 查询根据topicType
	public List<TopicModel> getTopicTypesList(int topicType) {
		List<TopicModel> topicList = new ArrayList<>();
		Map<Integer ,List<TopicModel>> childrenByParent=new HashMap<>();
		List<TopicModel> roots = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			// A single query reads every row of the type; grouping by parent_id in memory turns
			// them into a two-level tree.
			cursor = db.rawQuery("SELECT * FROM tr_topic where topic_type="+topicType+" order by parent_id asc ", null);
			while (cursor.moveToNext()) {
				TopicModel topic=new TopicModel();
				topic.setTopicID(cursor.getInt(cursor.getColumnIndexOrThrow("topic_id")));
				topic.setShoreName(cursor.getString(cursor.getColumnIndexOrThrow("shore_name")));
				topic.setMailURL(cursor.getString(cursor.getColumnIndexOrThrow("mail_url")));
				topic.setThumbnailURL(cursor.getString(cursor.getColumnIndexOrThrow("thumbnail_url")));
				topic.setParentID(cursor.getInt(cursor.getColumnIndexOrThrow("parent_id")));
				topic.setIsMiscellaneous(cursor.getInt(cursor.getColumnIndexOrThrow("is_miscellaneous")));
				topic.setIsMyInterest(cursor.getInt(cursor.getColumnIndexOrThrow("is_my_interest")));
				topic.setCharacters(cursor.getString(cursor.getColumnIndexOrThrow("characters")));
				topic.setIsHidden(cursor.getInt(cursor.getColumnIndexOrThrow("is_hidden")));
				topic.setTopicType(cursor.getInt(cursor.getColumnIndexOrThrow("topic_type")));
				// A row is a root when parent_id is 0 or equals its own id. Example: topic 5 with
				// parent 5 becomes a root, not its own child.
				if(topic.getParentID()==0||topic.getParentID()==topic.getTopicID()){
					topicList.add(topic);
				}else{
					if(childrenByParent.containsKey(topic.getParentID())){
						List<TopicModel> children=childrenByParent.get(topic.getParentID());
						// A list is made only when the stored one is null or empty; otherwise the
						// child is appended to the existing list. Example: rows 7 and 8 with
						// parent 3 end in one list under key 3.
						if(children==null||children.size()==0){
							children=new ArrayList<>();
						}
						children.add(topic);
						childrenByParent.put(topic.getParentID(),children);
					}else{
						List<TopicModel> children=new ArrayList<>();
						children.add(topic);
						childrenByParent.put(topic.getParentID(),children);
					}
				}


			}

			// Children whose parent_id matches no root in this result are grouped but never
			// attached, so they are absent from the returned list.
			roots=new ArrayList<>();
			for(TopicModel topic:topicList){
				// A root without children gets null as its child list and keeps TopicModel's
				// default child count.
				if(childrenByParent.get(topic.getTopicID())!=null){
					topic.setChlidNum(childrenByParent.get(topic.getTopicID()).size());
				}
				topic.setChlidTopicList(childrenByParent.get(topic.getTopicID()));
				roots.add(topic);
			}


		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (db != null) {
				db.close();
			}

			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		// Stays null if the query throws before roots is assigned, so callers can get null here.
		// The other list methods return an empty list instead.
		return roots;
	}

	// 查询根据父节点
	public List<TopicModel> getParentTopic(int needType, int parentId) {
		List<TopicModel> topicList = new ArrayList<TopicModel>();
		Cursor cursor = null;
		String condition=null;
		// needType 0 accepts both types, 1 only topic_type 0 and 2 only topic_type 1, so needType
		// and topic_type differ for 1 and 2.
		if(needType==0){
			condition=" where topic_type in (1,0) and parent_id="+parentId;
		}else if(needType==1){
			condition=" where topic_type=0 and parent_id="+parentId;
		}else if(needType==2){
			condition=" where topic_type=1 and parent_id="+parentId;
		}
		// needType must be 0, 1 or 2; any other value leaves condition null, the query text
		// becomes invalid, and an empty list is returned.
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("SELECT * FROM tr_topic"+condition, null);
			while (cursor.moveToNext()) {
				TopicModel topic=new TopicModel();
				topic.setTopicID(cursor.getInt(cursor.getColumnIndexOrThrow("topic_id")));
				topic.setShoreName(cursor.getString(cursor.getColumnIndexOrThrow("shore_name")));
				topic.setMailURL(cursor.getString(cursor.getColumnIndexOrThrow("mail_url")));
				topic.setThumbnailURL(cursor.getString(cursor.getColumnIndexOrThrow("thumbnail_url")));
				topic.setParentID(cursor.getInt(cursor.getColumnIndexOrThrow("parent_id")));
				topic.setIsMiscellaneous(cursor.getInt(cursor.getColumnIndexOrThrow("is_miscellaneous")));
				topic.setIsMyInterest(cursor.getInt(cursor.getColumnIndexOrThrow("is_my_interest")));
				topic.setCharacters(cursor.getString(cursor.getColumnIndexOrThrow("characters")));
				topic.setIsHidden(cursor.getInt(cursor.getColumnIndexOrThrow("is_hidden")));
				topic.setTopicType(cursor.getInt(cursor.getColumnIndexOrThrow("topic_type")));
				// Marks each row with 10 plus needType; needType 2 gives 12.
				topic.setNeedType(10+needType);
				topicList.add(topic);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return topicList;
	}

	// 查询根据父节点
	public List<TopicModel> getParentAndChlidTopic(int needType, int parentId) {
		List<TopicModel> topicList = new ArrayList<TopicModel>();
		Cursor cursor = null;
		String condition=null;
		// Unlike getParentTopic, needType here is the topic_type itself, and rows with
		// is_miscellaneous set are left out. Example: needType 1 and parentId 4 give the
		// non-miscellaneous type 1 rows whose parent is 4.
		condition=" where is_miscellaneous=0 and topic_type="+needType+" and parent_id="+parentId;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("SELECT * FROM tr_topic"+condition, null);
			while (cursor.moveToNext()) {
				TopicModel topic=new TopicModel();
				topic.setTopicID(cursor.getInt(cursor.getColumnIndexOrThrow("topic_id")));
				topic.setShoreName(cursor.getString(cursor.getColumnIndexOrThrow("shore_name")));
				topic.setMailURL(cursor.getString(cursor.getColumnIndexOrThrow("mail_url")));
				topic.setThumbnailURL(cursor.getString(cursor.getColumnIndexOrThrow("thumbnail_url")));
				topic.setParentID(cursor.getInt(cursor.getColumnIndexOrThrow("parent_id")));
				topic.setIsMiscellaneous(cursor.getInt(cursor.getColumnIndexOrThrow("is_miscellaneous")));
				topic.setIsMyInterest(cursor.getInt(cursor.getColumnIndexOrThrow("is_my_interest")));
				topic.setCharacters(cursor.getString(cursor.getColumnIndexOrThrow("characters")));
				topic.setIsHidden(cursor.getInt(cursor.getColumnIndexOrThrow("is_hidden")));
				topic.setTopicType(cursor.getInt(cursor.getColumnIndexOrThrow("topic_type")));
				topic.setNeedType(10+needType);
				topicList.add(topic);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return topicList;
	}

	// 查询根据主题
	public TopicModel getTopicByID(int topicId) {
		// When no row matches or the query fails, this new TopicModel comes back with its default
		// values rather than null.
		TopicModel topic = new TopicModel();
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("SELECT * FROM tr_topic where topic_id="+topicId, null);
			// Only the first matching row is read.
			if (cursor.moveToNext()) {
				topic.setTopicID(cursor.getInt(cursor.getColumnIndexOrThrow("topic_id")));
				topic.setShoreName(cursor.getString(cursor.getColumnIndexOrThrow("shore_name")));
				topic.setMailURL(cursor.getString(cursor.getColumnIndexOrThrow("mail_url")));
				topic.setThumbnailURL(cursor.getString(cursor.getColumnIndexOrThrow("thumbnail_url")));
				topic.setParentID(cursor.getInt(cursor.getColumnIndexOrThrow("parent_id")));
				topic.setIsMiscellaneous(cursor.getInt(cursor.getColumnIndexOrThrow("is_miscellaneous")));
				topic.setIsMyInterest(cursor.getInt(cursor.getColumnIndexOrThrow("is_my_interest")));
				topic.setCharacters(cursor.getString(cursor.getColumnIndexOrThrow("characters")));
				topic.setIsHidden(cursor.getInt(cursor.getColumnIndexOrThrow("is_hidden")));
				topic.setTopicType(cursor.getInt(cursor.getColumnIndexOrThrow("topic_type")));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return topic;
	}
	
	// 查询根据主题ids
	public List<TopicModel> getTopicModelByIDS(String ids) {
		List<TopicModel> topicList = new ArrayList<TopicModel>();
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			// ids goes into the SQL text as written, so it must be a comma-separated list of
			// numeric ids such as "3,7,12".
			cursor = db.rawQuery("SELECT * FROM tr_topic where topic_id in ("+ids+")", null);
			while (cursor.moveToNext()) {
				TopicModel topic=new TopicModel();
				topic.setTopicID(cursor.getInt(cursor.getColumnIndexOrThrow("topic_id")));
				topic.setShoreName(cursor.getString(cursor.getColumnIndexOrThrow("shore_name")));
				topic.setMailURL(cursor.getString(cursor.getColumnIndexOrThrow("mail_url")));
				topic.setThumbnailURL(cursor.getString(cursor.getColumnIndexOrThrow("thumbnail_url")));
				topic.setParentID(cursor.getInt(cursor.getColumnIndexOrThrow("parent_id")));
				topic.setIsMiscellaneous(cursor.getInt(cursor.getColumnIndexOrThrow("is_miscellaneous")));
				topic.setIsMyInterest(cursor.getInt(cursor.getColumnIndexOrThrow("is_my_interest")));
				topic.setCharacters(cursor.getString(cursor.getColumnIndexOrThrow("characters")));
				topic.setIsHidden(cursor.getInt(cursor.getColumnIndexOrThrow("is_hidden")));
				topic.setTopicType(cursor.getInt(cursor.getColumnIndexOrThrow("topic_type")));
				topicList.add(topic);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return topicList;
	}

	// 更新TopicModel
	public boolean batchUpdateTopic(String[] topicIds) {
		// A null topicIds array throws inside the try and returns false.
		try {
			db=dbHelper.getReadableDatabase();
			ContentValues cv = new ContentValues();
			// Only sets is_my_interest to 1; ids not in the array keep their current value.
			cv.put("is_my_interest", 1);
			// Each id is updated on its own with no transaction, so a failure partway leaves the
			// earlier ids already marked. An id that matches no row updates 0 rows and still
			// counts as success.
			for(int i =0; i<topicIds.length; i++){
				if(db.update("tr_topic",cv,"topic_id=?",new String[]{topicIds[i]})<0){
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}


	// 全部删除
	public int deleteAllTopic() {
		try {
			db=dbHelper.getReadableDatabase();
			// Removes every row; the method returns 0 whether or not the delete succeeded.
			db.execSQL("delete from tr_topic");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return 0;
	}

	
	/**
	 * Prefers the parent's name: with a nonzero parentID, the parent's shore_name is returned if
	 * that row exists and is not miscellaneous, otherwise the topic's own. Example: (12, 4) gives
	 * topic 4's name if present, else topic 12's.
	 */
	public String getTopicName(int topicId,int parentID){
		if(parentID!=0){
			db = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			// There is no catch, so a query exception reaches the caller after finally has closed
			// the cursor, database and helper.
			try {
				cursor = db.rawQuery("SELECT * FROM tr_topic where is_miscellaneous=0 and topic_id="+parentID, null);
				while (cursor.moveToNext()) {
					// The return inside while makes this act as an if: only the first row is read.
					return cursor.getString(cursor.getColumnIndexOrThrow("shore_name"));
				}
				// The first cursor is closed before the variable is reused, since finally only
				// closes the last one assigned.
				cursor.close();
				cursor = db.rawQuery("SELECT * FROM tr_topic where is_miscellaneous=0 and topic_id="+topicId, null);
				while (cursor.moveToNext()) {
					return cursor.getString(cursor.getColumnIndexOrThrow("shore_name"));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
				dbHelper.close();
			}
		}
		// Skipped when parentID is nonzero, because the block above has either returned or found
		// no row for either id.
		if(parentID==0&&topicId!=0){
			db = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			try {
				cursor=db.rawQuery("SELECT * FROM tr_topic where is_miscellaneous=0 and topic_id="+topicId, null);
				while (cursor.moveToNext()) {
					return cursor.getString(cursor.getColumnIndexOrThrow("shore_name"));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
				dbHelper.close();
			}
		}
		// Reached when no matching row exists, or when both ids are 0.
		return "";
	}

	
	// 永远只使用一个实例
		public static TopicDBManager getInstance(){
			// Locking on the class makes the null check and the creation atomic, so concurrent
			// first calls share one instance built with the Context that
			// ChajiApplication.getInstance() returns.
			synchronized(TopicDBManager.class) {
				if(dbManager==null)
					dbManager=new TopicDBManager(ChajiApplication.getInstance());
			}
			return dbManager;
		}
		
		
		
}
