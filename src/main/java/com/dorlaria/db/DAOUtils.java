/*
 * Wraps ORMLite DAOs, looked up per entity class through VPClient.getDao, in static helpers that
 * build queries, counts, deletes and updates from flat varargs arrays. Condition arrays come in
 * two shapes: column,value pairs joined with AND by equality, or column,value,operator triples
 * whose operator is one of the DAO_OPERATOR_ codes. The first-row helpers delegate to the list
 * queries, and saveTopicMsg chains queryDataSimple4First, deleteEntity and saveEntity. Helpers
 * that touch a DAO catch their own exceptions, print the stack trace and return null, 0, -1 or
 * nothing, so a failed count reads as 0.
 */
package com.dorlaria.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpGroupMsgHis;
import com.dorlaria.beans.gen.MpGroupTopicMsgHis;

import java.util.List;

/**
 * 数据库统一操作
 *
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class DAOUtils {

	// Returns the first row matched by the column,value pairs, or null when nothing matched or the
	// query failed, since queryDataSimple returns null on error; row order is whatever the
	// database returns.
	@SuppressWarnings("unchecked")
	public static Object queryDataSimple4First(Class clazz,Object ...values){
    	List data = queryDataSimple(clazz,values);
    	if(data == null ||data.size() == 0){
    		return null;
    	}
    	return data.get(0);
	}
	
	// Same as queryDataSimple4First but with column,value,operator triples; null covers both no
	// match and an error.
	@SuppressWarnings("unchecked")
	public static Object queryDataWithOperator4First(Class clazz,Object ...values){
    	List data = queryDataWithOperator(clazz,values);
    	if(data == null ||data.size() == 0){
    		return null;
    	}
    	return data.get(0);
	}
	

	// Counts rows matching column,value equality pairs; with no pairs it counts the whole table.
	// Returns 0 on any error, including an odd-length array whose last column has no value is
	// simply ignored, not an error.
	public static long countDataSimple(Class clazz,Object ...values){
    	try {
			Dao dao = VPClient.getDao(clazz);
			// A null or empty values array skips the WHERE clause entirely and falls through to
			// the unfiltered countOf().
			if(values != null && values.length > 0){
				QueryBuilder PB = dao.queryBuilder();
				Where where = PB.where();
				
				String column = null;
				for(int i=0;i<values.length;i++){
					// Even indexes carry the column name, which is held until the following odd
					// index supplies its value; a null column name throws here and the method
					// returns 0.
					if(i %2 == 0 ){ //如果ＩＤ是偶数则是字段名,奇数是为值
						column = values[i].toString();
						continue;
					}
					
					// The first pair (i == 1) must be added without and(), because and() needs an
					// earlier clause to join to; every later pair is chained with AND.
					if(i <2){
						where.eq(column, values[i]);
					}else{
						where.and().eq(column, values[i]);
					}
				}
				// countOf(PreparedQuery) only accepts a count query, so the builder must be
				// switched to COUNT before prepare or the call fails.
				PB.setCountOf(true);
				return dao.countOf(PB.prepare());
			}else{
				return dao.countOf();
			}
    	} catch (Exception e) {
    		// The error is only printed; callers get 0 below, the same as an empty match.
    		e.printStackTrace();
    	}
    	return 0;
	}

	/**
	 * 带运算符计数,条件每三项一组：column,value,operator
	 */
	public static long countDataWithOperator(Class clazz,Object ...values){
    	try {
			Dao dao = VPClient.getDao(clazz);
			if(values != null && values.length > 0){
				QueryBuilder PB = dao.queryBuilder();
				Where where = PB.where();
				
				String column = null;
				int opt;
				for(int i=0;i<values.length;i++){
					// Each triple is consumed in one pass: for i = 0 the operator is read from
					// values[2], i moves to 1 to read the value, then the loop's i++ lands on 2,
					// which fails i % 3 == 0 and is skipped, so the next triple starts at 3. The
					// array length must be a multiple of three or values[i+2] throws and 0 is
					// returned.
					if(i %3 == 0 ){ //如果ＩＤ是3的倍数则是字段名,+1为值,+2为操作符
						column = values[i].toString();
						// The operator code must be boxed as Integer or Long; any other type
						// throws ClassCastException, which is caught and yields 0.
						opt = values[i+2] instanceof Integer ? (Integer)values[i+2] : ((Long)values[i+2]).intValue();
						i++;
						
						// i is already advanced to the value slot, so i < 3 means i == 1, the
						// first triple, which cannot be prefixed with and().
						if(i<3){
							switch(opt){
							case DAO_OPERATOR_EQ : where.eq(column, values[i]);break;
							case DAO_OPERATOR_NE : where.ne(column, values[i]);break;
							case DAO_OPERATOR_GT : where.gt(column, values[i]);break;
							case DAO_OPERATOR_LT : where.lt(column, values[i]);break;
							case DAO_OPERATOR_GE : where.ge(column, values[i]);break;
							case DAO_OPERATOR_LE : where.le(column, values[i]);break;
							case DAO_OPERATOR_LIKE : where.like(column, values[i]);break;
							case DAO_OPERATOR_IN : where.in(column, values[i]);break;
							// The NULL and NOT_NULL operators ignore the value slot, but it must
							// still be present to keep the triples aligned.
							case DAO_OPERATOR_NULL : where.isNull(column);break;
							case DAO_OPERATOR_NOT_NULL : where.isNotNull(column);break;
							// An unknown operator code falls back to equality.
							default:where.eq(column, values[i]);break;
							}
						}else{
							switch(opt){
							case DAO_OPERATOR_EQ : where.and().eq(column, values[i]);break;
							case DAO_OPERATOR_NE : where.and().ne(column, values[i]);break;
							case DAO_OPERATOR_GT : where.and().gt(column, values[i]);break;
							case DAO_OPERATOR_LT : where.and().lt(column, values[i]);break;
							case DAO_OPERATOR_GE : where.and().ge(column, values[i]);break;
							case DAO_OPERATOR_LE : where.and().le(column, values[i]);break;
							case DAO_OPERATOR_LIKE : where.and().like(column, values[i]);break;
							case DAO_OPERATOR_IN : where.and().in(column, values[i]);break;
							case DAO_OPERATOR_NULL : where.and().isNull(column);break;
							case DAO_OPERATOR_NOT_NULL : where.and().isNotNull(column);break;
							default:where.and().eq(column, values[i]);break;
							}
						}
					}
				}
				PB.setCountOf(true);
				return dao.countOf(PB.prepare());
			}else{
				return  dao.countOf();
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return 0;
	}

	// Operator codes read from the third item of each triple; the numbering is fixed, so GE is 3
	// and LT is 4, not in the order the switches list them.
	public static final int DAO_OPERATOR_EQ = 0;
	public static final int DAO_OPERATOR_NE = 1;
	public static final int DAO_OPERATOR_GT = 2;
	public static final int DAO_OPERATOR_GE = 3;
	public static final int DAO_OPERATOR_LT = 4;
	public static final int DAO_OPERATOR_LE = 5;
	public static final int DAO_OPERATOR_LIKE = 6;
	public static final int DAO_OPERATOR_IN = 7;
	public static final int DAO_OPERATOR_NULL = 8;
	public static final int DAO_OPERATOR_NOT_NULL = 9;
	
	/**
	 * queryDataSimple(CommContacts.class,
				CommContacts.FILED_CONTACTID,contactMobile); 按字段从实体类查询数据集合.
	 * @param clazz 实体类
	 * @param values 查询条件数组，值要成对出现,字段名 -> 字段值 ，示例：column,value或column,value,column,value.....
	 * @return 实体类集合(出错时返回null)
	 */
	public static List queryDataSimple(Class clazz,Object ...values){
    	try {
			Dao dao = VPClient.getDao(clazz);
			// With no conditions every row of the table is returned.
			if(values != null && values.length > 0){
				QueryBuilder PB = dao.queryBuilder();
				Where where = PB.where();
				
				String column = null;
				for(int i=0;i<values.length;i++){
					if(i %2 == 0 ){ //如果ＩＤ是偶数则是字段名,奇数是为值
						column = values[i].toString();
					}else{
						if(i <2){
							where.eq(column, values[i]);
						}else{
							where.and().eq(column, values[i]);
						}
					}
				}
				return dao.query(PB.prepare());
			}else{
				return dao.queryForAll();
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	// Reached only after an exception; an empty match returns an empty list instead, so
    	// callers can tell the two apart.
    	return null;
	}
	
	/**
	 * 数据查询(查询带分页,排序)
	 * @param clazz 实体类
	 * @param offset 偏移量
	 * @param limit 数额
	 * @param orderBy 排序字段名
	 * @param ascending 是否升序 (true/false)
	 * @param values 查询条件，每三项一组，示例：column,value,operator或column,value,operator,column,value,operator.....
	 * @return 实体类集合(出错时返回null)
	 */
	public static List queryDataWithOperatorAndPager(Class clazz,int offset,int limit,String orderBy,boolean ascending,Object ...values){
    	try {
			Dao dao = VPClient.getDao(clazz);
			if(values != null && values.length > 0){
				QueryBuilder PB = dao.queryBuilder();
				Where where = PB.where();
				
				String column = null;
				int opt;
				for(int i=0;i<values.length;i++){
					if(i %3 == 0 ){ //如果ＩＤ是3的倍数则是字段名,+1为值,+2为操作符
						column = values[i].toString();
						opt = values[i+2] instanceof Integer ? (Integer)values[i+2] : ((Long)values[i+2]).intValue();
						i++;
						
						if(i<3){
							switch(opt){
							case DAO_OPERATOR_EQ : where.eq(column, values[i]);break;
							case DAO_OPERATOR_NE : where.ne(column, values[i]);break;
							case DAO_OPERATOR_GT : where.gt(column, values[i]);break;
							case DAO_OPERATOR_LT : where.lt(column, values[i]);break;
							case DAO_OPERATOR_GE : where.ge(column, values[i]);break;
							case DAO_OPERATOR_LE : where.le(column, values[i]);break;
							case DAO_OPERATOR_LIKE : where.like(column, values[i]);break;
							case DAO_OPERATOR_IN : where.in(column, values[i]);break;
							case DAO_OPERATOR_NULL : where.isNull(column);break;
							case DAO_OPERATOR_NOT_NULL : where.isNotNull(column);break;
							default:where.eq(column, values[i]);break;
							}
						}else{
							switch(opt){
							case DAO_OPERATOR_EQ : where.and().eq(column, values[i]);break;
							case DAO_OPERATOR_NE : where.and().ne(column, values[i]);break;
							case DAO_OPERATOR_GT : where.and().gt(column, values[i]);break;
							case DAO_OPERATOR_LT : where.and().lt(column, values[i]);break;
							case DAO_OPERATOR_GE : where.and().ge(column, values[i]);break;
							case DAO_OPERATOR_LE : where.and().le(column, values[i]);break;
							case DAO_OPERATOR_LIKE : where.and().like(column, values[i]);break;
							case DAO_OPERATOR_IN : where.and().in(column, values[i]);break;
							case DAO_OPERATOR_NULL : where.and().isNull(column);break;
							case DAO_OPERATOR_NOT_NULL : where.and().isNotNull(column);break;
							default:where.and().eq(column, values[i]);break;
							}
						}
					}
				}
				
				// Paging and ordering are applied after the WHERE clause, so offset and limit
				// count only matching rows, sorted by orderBy.
				PB.offset(offset).limit(limit).orderBy(orderBy, ascending);
				return dao.query(PB.prepare());
			}else{
				// With no conditions the same paging and ordering are applied over the whole
				// table.
				QueryBuilder PB = dao.queryBuilder();
				PB.offset(offset).limit(limit).orderBy(orderBy, ascending);
				return dao.query(PB.prepare());
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
	}
	// Deletes one entity by its id through the DAO of its runtime class; a null item throws inside
	// the try and is only printed.
	public static void deleteEntity(Object item){
    	try {
			VPClient.getDao(item.getClass()).delete(item);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	/**
	 * deleteDataSimple(CommContacts.class,
				CommContacts.FILED_CONTACTID,contactMobile); 按字段从实体类删除数据.
	 * @param clazz 实体类
	 * @param values 删除条件，值要成对出现,字段名 -> 字段值 ，示例：column,value或column,value,column,value.....
	 */
	public static void deleteDataSimple(Class clazz,Object ...values){
    	try {
			Dao dao = VPClient.getDao(clazz);
			// With no conditions nothing is deleted, unlike the query helpers, which fall back to
			// the whole table.
			if(values != null && values.length > 0){
				DeleteBuilder DB = dao.deleteBuilder();
				Where where = DB.where();
				
				String column = null;
				for(int i=0;i<values.length;i++){
					if(i %2 == 0 ){ //如果ＩＤ是偶数则是字段名,奇数是为值
						column = values[i].toString();
					}else{
						if(i <2){
							where.eq(column, values[i]);
						}else{
							where.and().eq(column, values[i]);
						}
					}
				}
				// One DELETE with all pairs joined by AND, so every column must match for a row to
				// be removed.
				dao.delete(DB.prepare());
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	
	/**
	 * 带运算符查询,查询条件每三项一组，示例：column,value,operator或column,value,operator,column,value,operator.....
	 * @param clazz 实体类
	 * @param values 查询条件，每三项一组，示例：column,value,operator或column,value,operator,column,value,operator.....
	 * @return 实体类集合(出错时返回null)
	 */
	public static List queryDataWithOperator(Class clazz,Object ...values){
    	try {
			Dao dao = VPClient.getDao(clazz);
			// Triples are parsed exactly as in countDataWithOperator; with no conditions every row
			// is returned.
			if(values != null && values.length > 0){
				QueryBuilder PB = dao.queryBuilder();
				Where where = PB.where();
				
				String column = null;
				int opt;
				for(int i=0;i<values.length;i++){
					if(i %3 == 0 ){ //如果ＩＤ是3的倍数则是字段名,+1为值,+2为操作符
						column = values[i].toString();
						opt = values[i+2] instanceof Integer ? (Integer)values[i+2] : ((Long)values[i+2]).intValue();
						i++;
						
						if(i<3){
							switch(opt){
							case DAO_OPERATOR_EQ : where.eq(column, values[i]);break;
							case DAO_OPERATOR_NE : where.ne(column, values[i]);break;
							case DAO_OPERATOR_GT : where.gt(column, values[i]);break;
							case DAO_OPERATOR_LT : where.lt(column, values[i]);break;
							case DAO_OPERATOR_GE : where.ge(column, values[i]);break;
							case DAO_OPERATOR_LE : where.le(column, values[i]);break;
							case DAO_OPERATOR_LIKE : where.like(column, values[i]);break;
							case DAO_OPERATOR_IN : where.in(column, values[i]);break;
							case DAO_OPERATOR_NULL : where.isNull(column);break;
							case DAO_OPERATOR_NOT_NULL : where.isNotNull(column);break;
							default:where.eq(column, values[i]);break;
							}
						}else{
							switch(opt){
							case DAO_OPERATOR_EQ : where.and().eq(column, values[i]);break;
							case DAO_OPERATOR_NE : where.and().ne(column, values[i]);break;
							case DAO_OPERATOR_GT : where.and().gt(column, values[i]);break;
							case DAO_OPERATOR_LT : where.and().lt(column, values[i]);break;
							case DAO_OPERATOR_GE : where.and().ge(column, values[i]);break;
							case DAO_OPERATOR_LE : where.and().le(column, values[i]);break;
							case DAO_OPERATOR_LIKE : where.and().like(column, values[i]);break;
							case DAO_OPERATOR_IN : where.and().in(column, values[i]);break;
							case DAO_OPERATOR_NULL : where.and().isNull(column);break;
							case DAO_OPERATOR_NOT_NULL : where.and().isNotNull(column);break;
							default:where.and().eq(column, values[i]);break;
							}
						}
					}
				}
				return dao.query(PB.prepare());
			}else{
				return dao.queryForAll();
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
	}
	
	// The DummyTable DAO only serves as a handle for executeRaw, so the SQL may touch any table;
	// errors are printed and not reported to the caller.
	public static void executeRawSQL(String sql){
		try {
			VPClient.getDao(DummyTable.class).executeRaw(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param item
	 * @param saveMethod 保存方式：1 create, 16 createIfNotExists, 8 createOrUpdate, 4 delete, 2 update, 32 清表后 create
	 */
	public static void saveEntity(Object item,int saveMethod){
    	try {
			Dao dao = VPClient.getDao(item.getClass());
			// The codes match the opType values that DBHandleRunnable dispatches on; any other
			// code does nothing.
			if(saveMethod == 1){ 
				dao.create(item);
			}else if(saveMethod == 16){
				dao.createIfNotExists(item);
			}else if(saveMethod == 8){
				dao.createOrUpdate(item);
			}else if(saveMethod == 4){
				dao.delete(item);
			}else if(saveMethod == 2){
				dao.update(item);
			}else if(saveMethod == 32 && item != null){ 
				VPClient.getInstance().clearBizTable(item.getClass()); //先删除后插入
				dao.create(item);
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}

	// Looks an entity up by primary key; the float is boxed to Float for queryForId, and null
	// comes back both for a missing id and for an error.
	public static Object getEntity(Class clazz,float id){
    	try {
			Dao dao  = VPClient.getDao(clazz);
    		return dao.queryForId(id);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		return null;
	}
	// Double-keyed variant of getEntity, boxing the id as Double; returns null when missing or on
	// error.
	public static Object getEntity(Class clazz,double id){
    	try {
			Dao dao  = VPClient.getDao(clazz);
    		return dao.queryForId(id);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		return null;
	}
	// String-keyed variant of getEntity; returns null when missing or on error.
	public static Object getEntity(Class clazz,String id){
    	try {
			Dao dao  = VPClient.getDao(clazz);
    		return dao.queryForId(id);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		return null;
	}

	// Single-column equality lookup straight through the DAO's queryForEq; null only on error.
	public static List queryForEQ(Class clazz,String column,Object columnValue){
    	try {
			Dao dao = VPClient.getDao(clazz);
    		return dao.queryForEq(column, columnValue);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
	}
	
	public static List queryForAll(Class clazz){
    	try {
			Dao dao = VPClient.getDao(clazz);
    		return dao.queryForAll();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
	}
	
	// Returns rows whose column equals any of the given values, one IN clause over the array.
	public static List queryColumnIn(Class clazz,String column,Object[] values){
    	try {
			Dao dao = VPClient.getDao(clazz);
			QueryBuilder queryBuilder = dao.queryBuilder();
			queryBuilder.where().in(column, values);
    		return dao.query(queryBuilder.prepare());
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
	}
	
	/**
	 * @param clazz  实体类
	 * @param column where字段
	 * @param columnValue where字段值
	 * @param values 要更新的字段及值(列名和字段需成对出现)
	 */
	public static void uploadColoumns(Class clazz,String column,Object columnValue,Object ...values)
	{
		try {
			Dao dao = VPClient.getDao(clazz);
			UpdateBuilder UB = dao.updateBuilder();
			// Only rows whose column equals columnValue are updated; if several rows match, all of
			// them get the new values.
			UB.where().eq(column, columnValue); //uplaod哪一条数据 
			
			String upColumn = null;
			// values holds column,value pairs like the query helpers; an odd-length array leaves
			// its last column without a value, and it is not set.
			for(int i=0;i<values.length;i++){
				if(i %2 == 0 ){ //如果ＩＤ是偶数则是字段名,奇数是为值
					upColumn = values[i].toString();
				}else{
					UB.updateColumnValue(upColumn, values[i]); //要更新的字段及值
				}
			}
			// The count of updated rows is discarded, so a WHERE that matches nothing passes
			// silently.
			UB.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Keeps at most one topic row per user and group: only messages whose type is TOPIC, ignoring
	// case, are stored, and the previous row for the same key is removed first.
	public static void saveTopicMsg(MpGroupMsgHis msg){
		if(msg != null && msg.msgType.equalsIgnoreCase("TOPIC")){
			// The key joins the current user id and the group id with an underscore, for example
			// user "u1" in group "g9" gives "u1_g9".
			String topicId = VPClient.getUserId() + "_" + msg.groupId;
			MpGroupTopicMsgHis topic = (MpGroupTopicMsgHis)queryDataSimple4First(MpGroupTopicMsgHis.class, "TOPICID",topicId);
			if(topic != null){
				deleteEntity(topic);
			}

			// The history message is converted to a topic row and inserted with save code 1, plain
			// create, which relies on the old row having been deleted above.
			MpGroupTopicMsgHis gMsg = MpGroupTopicMsgHis.cast2MpGroupTopicMsgHis(msg);
			saveEntity(gMsg,1);
		}
	}
	
	// Deletes only rows whose CONTENT column is not null and returns how many were removed, or -1
	// on error; the entity class must have a CONTENT column for this to succeed.
	public static int deleteAllData(Class clazz){
		try {
			Dao dao = VPClient.getDao(clazz);
			DeleteBuilder builder = dao.deleteBuilder();
			Where where = builder.where();
			where.isNotNull("CONTENT");
			
			return builder.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	// A delete builder with no WHERE clause removes every row of the table; returns the deleted
	// count, or -1 on error.
	public static int clearAllData(Class clazz){
		try {
			Dao dao = VPClient.getDao(clazz);
			DeleteBuilder builder = dao.deleteBuilder();
			return builder.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
}
