/*
 * Runs one database job on a background-priority thread: the wrapper field, which must be set
 * before run, holds either a raw SQL string or a DBHandleWrapper whose opType picks create,
 * createIfNotExists, createOrUpdate, delete, update or clear-then-insert. run decodes the code,
 * calls one private method, then passes the original opType and data to the wrapper's callback.
 * Each private method checks isNull first, then handles data that is a single entity, a raw SQL
 * string, or a List of entities that may include SQL strings, using getListElementClass to choose
 * the DAO for lists. Exceptions are printed inside each method, so the callback still fires after
 * a failed write.
 */
package com.dorlaria.db;

import com.j256.ormlite.dao.Dao;
import com.dorlaria.app.VPClient;

import java.sql.SQLException;
import java.util.List;

public class DBHandleRunnable implements Runnable {

	/**
	 * Either a SQL String or a DBHandleWrapper; any other type makes run do nothing.
	 */
	Object wrapper;
	@Override
	public void run() {
		// Lowers the priority of whatever thread runs this job so database work does not compete
		// with foreground work.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND); 
		if(wrapper instanceof String){
			executeSQL((String)wrapper);
		}else if(wrapper instanceof DBHandleWrapper){
			DBHandleWrapper dbWrapper = (DBHandleWrapper)wrapper;
			// Bit 0x20 asks the create paths to empty the table first; for example opType 0x21
			// (33) runs add with replace set.
			boolean replace = (dbWrapper.opType & 0x20) != 0 ? true:false; 
			// A bare 0x20 stays 32 and selects clearTableBeforeInsert; otherwise the low five bits
			// pick the operation, so 0x21 becomes 1 and 0x28 becomes 8. Codes outside the cases,
			// such as 3, skip the switch but still reach the callback.
			int opType = dbWrapper.opType == 0x20 ? 0x20 : dbWrapper.opType & 0x1F;
			switch (opType) {
			case 1:
				add(replace);
				break;
			case 16:
				createIfNotExists(replace);
				break;
			case 8:
				createOrUpdate(replace);
				break;
			case 4:
				delete(replace);
				break;
			case 2:
				update(replace);
				break;
			case 32:
				clearTableBeforeInsert();
				break;
			}
			// The callback gets the undecoded opType, including the 0x20 bit, and runs whether or
			// not the write succeeded.
			if(dbWrapper.callback != null){
				dbWrapper.callback.callback(dbWrapper.opType,dbWrapper.data);
			}
		}
	}
	
	/**
	 * Runs a bare SQL string through the DummyTable DAO, which serves only as a handle; failures
	 * are printed and dropped.
	 */
	private void executeSQL(String sql) {
		try {
			Dao dao = VPClient.getDao(DummyTable.class);
			dao.updateRaw(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Treats a null wrapper, an empty SQL string, null data or an empty list as nothing to do, so
	 * the operations return before touching a DAO.
	 */
	private boolean isNull(){
		if(wrapper ==null){
			return true;
		}
		
		if(wrapper instanceof String){
			return ((String)wrapper).length() == 0;
		}else if(wrapper instanceof DBHandleWrapper){
			Object data = ((DBHandleWrapper) wrapper).data;
			if(data == null){
				return true;
			}
			
			if(data instanceof List){
				List list = (List)data;
				
				if(list.size() ==0){
					return true;
				}
			}	
			
		}
		return false;
	}
	
	/**
	 * 数组的element可能是javabean或string
	 * @param list
	 * @return
	 */
	private Class getListElementClass(List list){
		// A list may start with a SQL string, in which case the class comes from the second
		// element; such a list needs at least two items or this throws, and the caller's catch
		// ends the operation.
		Class clazz = null;
		if(list.get(0) instanceof String){
			clazz = list.get(1).getClass();
		}else{
			clazz = list.get(0).getClass();
		}
		return clazz;
	}
	
	/**
	 * insert into table (column) values (value);
	 */
	@SuppressWarnings("unchecked")
	private void add(boolean replace){
		// Adds one entity, runs one SQL string, or inserts each list element in order, running
		// string elements as raw SQL through the same DAO.
		if(isNull()){
			return ;
		}
		
		DBHandleWrapper item = (DBHandleWrapper)wrapper;
		
		try {
			if(item.data instanceof List){
				List list = (List)item.data;
				Class clazz = getListElementClass(list);
				Dao dao = VPClient.getInstance().getDaoManager().getDao(clazz);
				
				//删除后插入
				if(dao != null && replace){
					// With the replace bit, every row of the element class's table is deleted
					// before any list element is processed, including SQL strings at the head of
					// the list.
					dao.delete(dao.deleteBuilder().prepare());
				}
				for(Object listItem:list){
					if(listItem instanceof String){
						dao.updateRaw((String)listItem);
					}else{
						dao.create(listItem);
					}
				}
			}else if(item.data instanceof String){
				String sql = (String)item.data;
				Dao dao = VPClient.getDao(DummyTable.class);
				dao.updateRaw(sql);
			}else{
				Class clazz = item.data.getClass();
				Dao dao = VPClient.getInstance().getDaoManager().getDao(clazz);
				dao.create(item.data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * insert into table (column) values (value);
	 */
	@SuppressWarnings("unchecked")
	private void createIfNotExists(boolean replace){
		// Same flow as add, but each entity is inserted only if its id is not already present.
		if(isNull()){
			return ;
		}
		
		DBHandleWrapper item = (DBHandleWrapper)wrapper;
		
		try {
			if(item.data instanceof List){
				List list = (List)item.data;
				Class clazz = getListElementClass(list);
				Dao dao = VPClient.getInstance().getDaoManager().getDao(clazz);
				
				//删除后插入
				if(dao != null && replace){
					dao.delete(dao.deleteBuilder().prepare());
				}
				for(Object listItem:list){
					if(listItem instanceof String){
						dao.updateRaw((String)listItem);
					}else{
						dao.createIfNotExists(listItem);
					}
				}
			}else if(item.data instanceof String){
				String sql = (String)item.data;
				Dao dao = VPClient.getDao(DummyTable.class);
				dao.updateRaw(sql);
			}else{
				Class clazz = item.data.getClass();
				Dao dao = VPClient.getInstance().getDaoManager().getDao(clazz);
				
				dao.createIfNotExists(item.data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as add but each entity is inserted or updated by id; the replace flag is not used
	 * here, so the table is never emptied on this path.
	 */
	@SuppressWarnings("unchecked")
	private void createOrUpdate(boolean replace){
		if(isNull()){
			return ;
		}
		
		DBHandleWrapper item = (DBHandleWrapper)wrapper;
		
		try {
			if(item.data instanceof List){
				List list = (List)item.data;
				Class clazz = getListElementClass(list);
				Dao dao = VPClient.getInstance().getDaoManager().getDao(clazz);
				
				for(Object listItem:list){
					if(listItem instanceof String){
						dao.updateRaw((String)listItem);
					}else{
						dao.createOrUpdate(listItem);
					}
				}	
			}else if(item.data instanceof String){
				String sql = (String)item.data;
				Dao dao = VPClient.getDao(DummyTable.class);
				dao.updateRaw(sql);
			}else{
				Class clazz = item.data.getClass();
				Dao dao = VPClient.getInstance().getDaoManager().getDao(clazz);
				dao.createOrUpdate(item.data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * delete item
	 */
	@SuppressWarnings("unchecked")
	private void delete(boolean replace){
		if(isNull()){
			return ;
		}
		
		DBHandleWrapper item = (DBHandleWrapper)wrapper;
		
		try {
			// A single SQL string is run as is; lists must hold entities only, since the whole
			// list goes to one bulk delete on the DAO of the first element's class.
			if(item.data instanceof String){
				String sql = (String) item.data;
				Dao dao = VPClient.getDao(DummyTable.class);
				dao.updateRaw(sql);
			}else if(item.data instanceof List){
				List list = (List)item.data;
				
				Dao dao = VPClient.getInstance().getDaoManager().getDao(list.get(0).getClass());
				dao.delete(list);
			}else{
				Dao dao = VPClient.getInstance().getDaoManager().getDao(item.data.getClass());
				dao.delete(item.data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * create data with delete all data in the table in once operation
	 */
	@SuppressWarnings("unchecked")
	private void clearTableBeforeInsert(){
		// Empties the target table with clearBizTable, then calls add(false) so the insert does
		// not clear the table a second time.
		if(isNull()){
			return ;
		}
		
		DBHandleWrapper item = (DBHandleWrapper)wrapper;
		
		try {
			if(item.data instanceof List){
				List list = (List)item.data;
				Class clazz = getListElementClass(list);
				
				VPClient.getInstance().clearBizTable(clazz);
			}else{
				VPClient.getInstance().clearBizTable(item.data.getClass());
			}
			
			//插入
			add(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * update data
	 */
	@SuppressWarnings("unchecked")
	private void  update(boolean replace){
		if(isNull()){
			return ;
		}
		
		DBHandleWrapper item = (DBHandleWrapper)wrapper;
		try {
			// Raw SQL is run directly; list elements are updated one by one by id, with any string
			// elements run as SQL in their place in the list.
			if(item.data instanceof String){
				String sql = (String) item.data;
				Dao dao = VPClient.getDao(DummyTable.class);
				dao.updateRaw(sql);
			}else if(item.data instanceof List){
				List list = (List)item.data;
				
				Class clazz = getListElementClass(list);
				Dao dao = VPClient.getInstance().getDaoManager().getDao(clazz);
				
				for(Object listItem:list){
					if(listItem instanceof String){
						dao.updateRaw((String)listItem);
					}else{				
						dao.update(listItem);
					}
				}
			}else{
				Dao dao = VPClient.getInstance().getDaoManager().getDao(item.data.getClass());
				dao.update(item.data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
