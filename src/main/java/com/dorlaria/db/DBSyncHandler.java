/*
 * Sends one write request to ORMLite DAOs. push takes a raw SQL string, a DBHandleWrapper, or a
 * plain entity or list, decodes the operation code and hands the value to one private helper per
 * operation. Each helper finds its DAO through the VPClient DAO manager, from the value's class
 * or, for a list, from the class getListElementClass picks, so SQL strings can be mixed into
 * entity lists. The 0x20 bit asks for the table to be emptied first; only add and
 * createIfNotExists read that flag, and clearTableBeforeInsert handles 0x20 alone through
 * VPClient.clearBizTable.
 */
package com.dorlaria.db;

import com.j256.ormlite.dao.Dao;
import com.dorlaria.app.VPClient;

import java.sql.SQLException;
import java.util.List;

/**
 * DBSyncHandler的作用是综合了DAO的所有操作，用最简单的形式插入数据库
 */

public class DBSyncHandler {

    /**
     * Runs one database operation picked by the low five bits of the operation code, or by 0x20
     * alone. A DBHandleWrapper carries its own code, and the opType argument is then ignored.
     * Errors are printed and swallowed, never thrown.
     */
    public static void push(int opType, Object value) {
        // 插入的对象为空时，直接返回
        if (value == null)
            return;

        // 插入SQL语句时
        if (value instanceof String) {
            // A bare String is taken as SQL and run before any operation code is read, so opType
            // has no effect on it.
            executeSQL((String) value);
            return;
        }

        // The wrapper branch and the plain branch each set this from their own operation code.
        boolean clearTable = false;
        // 包装类型的对象
        if (value instanceof DBHandleWrapper) {
            DBHandleWrapper dbHandleWrapper = (DBHandleWrapper) value;
            // 0x20 标志位表示先清空表
            clearTable = ((dbHandleWrapper.opType & 0x20)) != 0;

            // Only the masked values 1, 2, 4, 8 and 16, or 32 alone, do anything. Any other value
            // skips the database step but still runs the callback.
            switch (dbHandleWrapper.opType == 0x20 ? 0x20 : dbHandleWrapper.opType & 0x1f) {
                case 1: // 插入
                    add(clearTable, dbHandleWrapper.data);
                    break;
                case 2: // 更新
                    update(clearTable, dbHandleWrapper.data);
                    break;
                case 4: // 删除
                    delete(clearTable, dbHandleWrapper.data);
                    break;
                case 32: // 先删除所有数据再插入
                    // The whole wrapper is passed, not its data, because clearTableBeforeInsert
                    // unwraps it itself and must tell a wrapper from a bare list.
                    clearTableBeforeInsert(value);
                    break;
                case 16: // 指定字段不重复才插入(根据ID)
                    createIfNotExists(clearTable, dbHandleWrapper.data);
                    break;
                case 8: // 如果不存在就插入，存在就更新
                    createOrUpdate(clearTable, dbHandleWrapper.data);
                    break;
            }

            // The callback gets the wrapper's unmasked code, e.g. 0x21 rather than 1, and also
            // runs after a failed database step, since the helpers print and drop their errors.
            if (dbHandleWrapper.callback != null) {
                dbHandleWrapper.callback.callback(dbHandleWrapper.opType, dbHandleWrapper.data);
            }
            return;
        }

        // 普通对象
        if ((opType & 0x20) != 0) {
            clearTable = true;
        }

        // Example: 0x21 has the 0x20 bit, so clearTable is true and the masked value 1 calls add,
        // which empties the table before inserting; 0x20 alone goes to case 32 instead, and 0 or 3
        // match no case and return without touching the database.
        switch (opType == 0x20 ? 0x20 : opType & 0x1f) {
            case 2:
                update(clearTable, value);
                return;
            case 1:
                add(clearTable, value);
                return;
            case 4:
                delete(clearTable, value);
                return;
            case 32:
                // clearTableBeforeInsert acts only on wrappers and lists, so a single plain entity
                // sent with 0x20 leaves the database unchanged.
                clearTableBeforeInsert(value);
                return;
            case 16:
                createIfNotExists(clearTable, value);
                return;
            case 8:
                createOrUpdate(clearTable, value);
                return;
        }
    }

    /**
     * 直接执行SQL
     *
     * @param sql
     */
    private static void executeSQL(String sql) {
        try {
            // The DummyTable DAO serves only as a channel for updateRaw; the SQL itself may
            // address any table.
            VPClient.getDao(DummyTable.class).updateRaw(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void add(boolean clearTable, Object value) {
        if (isNull(value)) {
            return;
        }
        try {
            // 集合
            if ((value instanceof List)) {
                List list = (List) value;
                if (list.size() == 0) return;

                // The list is taken to hold one entity class: the DAO is chosen once from the
                // first entity and reused for every element.
                Dao dao = VPClient.getInstance().getDaoManager().getDao(
                        getListElementClass(list));
                // A delete builder with no where clause removes every row of that entity's table
                // before the inserts run.
                if (dao != null && clearTable) {
                    dao.delete(dao.deleteBuilder().prepare());
                }
                for (Object obj : list) {
                    // Strings inside the list run as raw SQL on the same DAO in list order, so a
                    // leading statement runs before the entities after it are created.
                    if (obj instanceof String) {
                        dao.updateRaw((String) obj);
                    } else {
                        dao.create(obj);
                    }
                }
            }
            // SQL语句
            else if (value instanceof String) {
                executeSQL((String) value);
            }
            // 普通对象
            else {
                VPClient.getInstance().getDaoManager().getDao(value.getClass())
                        .create(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts as empty: null, an empty String, an empty List, and a DBHandleWrapper whose data is
     * null or an empty List; a wrapper holding a single object counts as non-empty.
     */
    private static boolean isNull(Object value) {
        if (value == null)
            return true;

        if (value instanceof String) {
            return ((String) value).length() == 0 ? true : false;
        }

        if (value instanceof DBHandleWrapper) {
            DBHandleWrapper wrapper = (DBHandleWrapper) value;
            if (wrapper.data == null)
                return true;

            if (wrapper.data instanceof List) {
                return ((List) wrapper.data).size() == 0 ? true : false;
            }

        } else if (value instanceof List) {
            return ((List) value).size() == 0 ? true : false;
        }

        return false;
    }

    @SuppressWarnings({"rawtypes"})
    private static Class getListElementClass(List list) {
        // When the first element is a String (a SQL statement) the second element decides, so a
        // list such as [sql, userA, userB] maps to userA's class.
        if (list.get(0) instanceof String) {
            return list.get(1).getClass();
        } else {
            return list.get(0).getClass();
        }
    }

    @SuppressWarnings({"rawtypes"})
    private static void createIfNotExists(boolean clearTable, Object value) {
        if (isNull(value)) {
            return;
        }
        try {
            if ((value instanceof List)) {
                List list = (List) value;

                Dao dao = VPClient.getInstance().getDaoManager().getDao(getListElementClass(list));
                if (dao != null && clearTable) {
                    dao.delete(dao.deleteBuilder().prepare());
                }
                for (Object obj : list) {
                    if (obj instanceof String) {
                        dao.updateRaw((String) obj);
                    } else {
                        // createIfNotExists inserts only when no row with the same id exists, so
                        // rows already stored are left as they are.
                        dao.createIfNotExists(obj);
                    }
                }
            } else if (value instanceof String) {
                executeSQL((String) value);
            } else {
                VPClient.getInstance().getDaoManager().getDao(value.getClass())
                        .createIfNotExists(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings({"unchecked"})
    private static void createOrUpdate(boolean clearTable, Object value) {
        if (isNull(value)) {
            return;
        }
        try {
            if (value instanceof List) {
                List list = (List) value;

                // Unlike add, this path never empties the table; each entity is inserted or
                // updated by its id.
                Dao dao = VPClient.getInstance().getDaoManager().getDao(getListElementClass(list));

                for (Object obj : list) {
                    if (obj instanceof String) {
                        dao.updateRaw((String) obj);
                    } else {
                        dao.createOrUpdate(obj);
                    }
                }
            } else if (value instanceof String) {
                executeSQL((String) value);
            } else {
                VPClient.getInstance().getDaoManager().getDao(value.getClass())
                        .createOrUpdate(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings({"unchecked"})
    private static void delete(boolean clearTable, Object value) {
        if (isNull(value)) {
            return;
        }
        try {
            if (value instanceof String) {
                executeSQL((String) value);
            } else if (value instanceof List) {
                List list = (List) value;
                // Here the DAO comes straight from the first element's class, so a leading String
                // is not skipped as in the other list paths; the whole list goes to the DAO's
                // collection delete.
                VPClient.getInstance().getDaoManager().getDao(list.get(0).getClass())
                        .delete(list);
            } else {
                VPClient.getInstance().getDaoManager().getDao(value.getClass()).delete(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressWarnings({"rawtypes"})
    private static void clearTableBeforeInsert(Object value) {
        if (isNull(value)) {
            return;
        }
        if (value instanceof DBHandleWrapper) {
            DBHandleWrapper wrapper = (DBHandleWrapper) value;
            try {
                if (wrapper.data instanceof List) {
                    List data = (List) wrapper.data;
                    // The table is emptied through clearBizTable, which is why add is then called
                    // with false and does not delete a second time.
                    VPClient.getInstance().clearBizTable(getListElementClass(data));
                } else {
                    VPClient.getInstance().clearBizTable(wrapper.data.getClass());
                }
                add(false, wrapper.data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (value instanceof List) {
            try {
                List list = (List) value;
                VPClient.getInstance().clearBizTable(getListElementClass(list));
                add(false, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void update(boolean clearTable, Object value) {
        if (isNull(value)) {
            return;
        }
        try {
            if (value instanceof String) {
                executeSQL((String) value);
            } else if (value instanceof List) {
                List list = (List) value;
                // Each entity is updated by its id; clearTable is not read on this path.
                Dao dao = VPClient.getInstance().getDaoManager().getDao(getListElementClass(list));
                for (Object obj : list) {
                    if (obj instanceof String) {
                        dao.updateRaw((String) obj);
                    } else {
                        dao.update(obj);
                    }
                }
            } else {
                VPClient.getInstance().getDaoManager().getDao(value.getClass())
                        .update(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
