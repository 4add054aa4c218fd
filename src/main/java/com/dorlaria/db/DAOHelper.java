/*
 * Opens the ORMLite-backed SQLite database and builds or migrates its schema from XML resources,
 * not from the version numbers SQLite passes in. onCreate and onUpgrade run the same routine,
 * which reads the last applied version from shared preferences per USER_ID. With no stored version
 * it parses the "install" resource, creating a table for each TABLE entry and collecting the SQL
 * entries. Otherwise it parses "upgrade" and applies only entries whose version attribute exceeds
 * the stored one. The collected SQL then runs on one connection and DATABASE_VERSION is saved, so
 * later entries count as upgrades next time. DAOs are cached by class name.
 */
package com.dorlaria.db;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DAOHelper<T> extends OrmLiteSqliteOpenHelper {

    public static String DATABASE_NAME = "xb.db";
    /**
     * Passed to the superclass, so raising it makes Android call onUpgrade on an existing
     * database. It is also the number saved after a successful run and compared against the
     * version attributes of upgrade entries.
     */
    public static int DATABASE_VERSION = 1;

    /**
     * Part of the preference key, so each id tracks its own last applied version; an id with no
     * stored value is treated as a fresh install.
     */
    public static String USER_ID = "0";

    /**
     * SQL语句在XML文件中的类型节点
     */
    public final static String NODE_TYPE_SQL = "SQL";
    /**
     * Table在XML文件中的类型节点
     */
    public final static String NODE_TYPE_TABLE = "TABLE";
    /**
     * Field在XML文件中的类型节点
     */
    public final static String NODE_TYPE_FILED = "FIELD";
    /**
     * Table在XML文件中的创建数据表操作类型节点
     */
    public final static String OPERATION_TYPE_CREATE_TABLE = "create";
    /**
     * Table在XML文件中的删除数据表操作类型节点
     */
    public final static String OPERATION_TYPE_DROP_TABLE = "drop";
    /**
     * Table在XML文件中的清空数据表操作类型节点
     */
    public final static String OPERATION_TYPE_TRUNCATE_TABLE = "truncate";
    /**
     * Field在XML文件中的添加字段操作类型节点
     */
    public final static String OPERATION_TYPE_ADD_FIELD = "add";

    /**
     * 首次安装时使用的数据表配置文件
     */
    public static String DDL_CONFIG_FILE_NEW_INSTALL = "install";

    /**
     * App升级时使用的数据更新配置文件
     */
    public static String DDL_CONFIG_FILE_UPGRADE = "upgrade";

    /**
     * Keyed by fully qualified class name and shared by both getDao overloads, so each entity
     * class gets a single cached DAO.
     */
    private HashMap<String, Dao<T, Integer>> allDao = new HashMap<String, Dao<T, Integer>>();

    /**
     * Reloaded from preferences at the start of each run and read by checkUpgradeVersion; -1 means
     * no version has been recorded.
     */
    private int lastDBVersion = -1;


    public DAOHelper(Context context) {
        // The raw ormlite_config resource is handed to ORMLite as its table configuration file.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);

    }

    @Override
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        // The first request for a class creates the DAO through the superclass and stores it;
        // later requests return that same instance.
        D d = (D) allDao.get(clazz.getName());
        if (d == null) {
            d = super.getDao(clazz);
            allDao.put(clazz.getName(), (Dao) d);
        }
        return d;
    }

    public <D extends Dao<T, ?>, T> D getDao(String clazzname) throws SQLException,
        ClassNotFoundException {
        Dao dao = allDao.get(clazzname);
        if (dao == null) {
            // An unknown class name throws ClassNotFoundException before anything is cached.
            dao = super.getDao(Class.forName(clazzname));
            allDao.put(clazzname, dao);
        }
        return (D) dao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, final ConnectionSource connectionSource) {

        // The versions are passed as 0 because the routine ignores them and decides from the
        // stored preference. A newly created database file whose preference still holds a version
        // is therefore handled as an upgrade.
        onUpgrade(database, connectionSource, 0, 0);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        // The list must exist before parsing starts, because the parse methods add SQL text to it.
        if (statements == null) {
            statements = new ArrayList<String>();
        } else {
            statements.clear();
        }
        lastDBVersion = SharedPreferencesUtils
                .getInt("last_db_version_" + USER_ID, -1);
        XmlResourceParser parser = null;
        if (lastDBVersion == -1)// 新安装
        {
            parser = loadDDLXML(DDL_CONFIG_FILE_NEW_INSTALL);
        } else// 更新安装
        {
            parser = loadDDLXML(DDL_CONFIG_FILE_UPGRADE);
        }

        // When the resource is missing, nothing runs and the stored version stays unchanged, so
        // the next open tries again.
        if (parser != null) {
            try {
                if (lastDBVersion == -1)// 新安装
                {
                    parseNewInstallConfig(parser);
                } else// 更新安装
                {
                    parseUpgradeConfig(database, connectionSource, parser);
                }
                // Runs after every table operation in the file, so the SQL can refer to tables
                // created above.
                initData(connectionSource);// 初始化数据

                // Saved only when parsing and initData finish. A parse error caught below leaves
                // the old value, so the same entries run again on the next open.
                SharedPreferencesUtils.setInt("last_db_version_" + USER_ID, DATABASE_VERSION);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs even when createTable or initData throws a RuntimeException, closing the
                // parser and discarding the collected SQL.
                parser.close();
                if (statements != null) {
                    statements.clear();
                    statements = null;
                }
            }
        }
    }

    /**
     * 执行SQL脚本以初始化数据表基础数据
     */
    private void initData(final ConnectionSource connectionSource) {
        if (statements == null || statements.size() < 0) {
            return;
        }

        try {
            // All statements run on one read-write connection, which is released in finally. The
            // first failing statement is rethrown as a RuntimeException, and the statements after
            // it are skipped.
            final DatabaseConnection connection = connectionSource.getReadWriteConnection();
            try {
                for (String statement : statements)
                    connection.executeStatement(statement, DatabaseConnection.DEFAULT_RESULT_FLAGS);
            } finally {
                connectionSource.releaseConnection(connection);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Holds the text of accepted SQL entries and is null outside a run, so the parse methods may
     * only be called while onUpgrade has it set.
     */
    private ArrayList<String> statements;

    /**
     * 加载指定名称的XML并返回XmlResourceParser对象
     * 
     * @param xmlName
     *            xml文件名称，不包含后缀
     */
    private XmlResourceParser loadDDLXML(String xmlName) {
        XmlResourceParser parser = null;
        // Looks up res/xml/<name> through the VPClient application context. getIdentifier returns
        // 0 when there is no such resource, so null is returned.
        int rId = VPClient.getInstance().getApplicationContext().getResources().getIdentifier(xmlName, "xml",
                VPClient.getInstance().getApplicationContext().getPackageName());
        if (rId > 0) {
            parser = VPClient.getInstance().getApplicationContext().getResources().getXml(rId);
        }

        return parser;
    }

    /**
     * 创建新类数据表
     */
    private void createTable(String className) {
        try {
            // The class name is trimmed, so whitespace in the attribute is tolerated. A missing
            // attribute or an unknown class aborts the whole run with a RuntimeException.
            TableUtils.createTable(connectionSource, Class.forName(className.trim()));
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    private void parseNewInstallConfig(XmlResourceParser parser)
            throws XmlPullParserException, IOException {

        // The event starts at -1, so the first pass only calls next() to move off the document
        // start.
        int event = -1;
        // 遍历XML节点：TABLE标签建表，SQL标签加入待执行语句
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String nodeName = parser.getName();
                if (NODE_TYPE_TABLE.equalsIgnoreCase(nodeName)) {
                    String entityClass = parser.getAttributeValue(null, "entityClass");
                    createTable(entityClass);
                } else if (NODE_TYPE_SQL.equalsIgnoreCase(nodeName)) {
                    // The whole element text becomes one entry, which initData executes as a
                    // single statement. nextText leaves the parser on the end tag, from which
                    // next() continues.
                    String SQLStatements = parser.nextText();
                    statements.add(SQLStatements);
                }
            }
            event = parser.next();
        }

        parser.close();
    }

    private void dropTable(String className) {
        try {
            // The true flag tells ORMLite to ignore drop errors. Other failures are only printed,
            // so the upgrade continues.
            TableUtils.dropTable(connectionSource, Class.forName(className.trim()), true);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void truncateTable(String className) {
        try {
            // Deletes all rows but keeps the table. Errors are printed, not thrown, so callers
            // such as clearBizTableOnExit carry on with the next table.
            TableUtils.clearTable(connectionSource, Class.forName(className.trim()));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void truncateTable(Class className) {
        try {
            TableUtils.clearTable(connectionSource, className);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void addFiled(SQLiteDatabase database, ConnectionSource connectionSource,
                          String table, String column,
                          String dataType) {
        StringBuilder builder = new StringBuilder();
        // A FIELD entry with table="msg", column="read" and dataType="INTEGER" yields "ALTER TABLE
        // msg ADD COLUMN read INTEGER". The attribute values are inserted as written, and an
        // execSQL failure propagates out of the run.
        builder.append("ALTER TABLE ").append(table);
        builder.append(" ADD COLUMN ").append(column).append(" ").append(dataType);
        database.execSQL(builder.toString());
    }

    private void parseUpgradeConfig(SQLiteDatabase database, ConnectionSource connectionSource,
                                    XmlResourceParser parser)
                                    throws XmlPullParserException, IOException {

        int event = -1;
        // 遍历XML节点，执行版本号高于上次版本的升级操作
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String nodeName = parser.getName();
                if (NODE_TYPE_SQL.equalsIgnoreCase(nodeName)) {
                    // Each entry is gated on its own version attribute, so one upgrade file can
                    // hold the steps for several versions.
                    if (checkUpgradeVersion(parser)) {
                        String SQLStatements = parser.nextText();
                        statements.add(SQLStatements);
                    }
                } else if (NODE_TYPE_TABLE.equalsIgnoreCase(nodeName)) {
                    if (checkUpgradeVersion(parser)) {
                        String opType = parser.getAttributeValue(null, "operation");
                        // An operation value other than create, drop or truncate is ignored, as is
                        // a missing one.
                        if (OPERATION_TYPE_CREATE_TABLE.equalsIgnoreCase(opType)) {
                            String entityClass = parser.getAttributeValue(null, "entityClass");
                            createTable(entityClass);
                        } else if (OPERATION_TYPE_DROP_TABLE.equalsIgnoreCase(opType)) {
                            String entityClass = parser.getAttributeValue(null, "entityClass");
                            dropTable(entityClass);
                        } else if (OPERATION_TYPE_TRUNCATE_TABLE.equalsIgnoreCase(opType)) {
                            String entityClass = parser.getAttributeValue(null, "entityClass");
                            truncateTable(entityClass);
                        }
                    }
                } else if (NODE_TYPE_FILED.equalsIgnoreCase(nodeName)) {
                    if (checkUpgradeVersion(parser)) {
                        String opType = parser.getAttributeValue(null, "operation");
                        // Only "add" is handled for FIELD entries.
                        if (OPERATION_TYPE_ADD_FIELD.equalsIgnoreCase(opType)) {
                            String tableName = parser.getAttributeValue(null, "table");
                            String colunmName = parser.getAttributeValue(null, "column");
                            String dateType = parser.getAttributeValue(null, "dataType");
                            addFiled(database, connectionSource, tableName, colunmName, dateType);
                        }
                    }
                }
            }
            event = parser.next();
        }
    }

    /**
     * 清空业务数据库
     */
    public void clearBizTableOnExit() {
        if (statements == null) {
            statements = new ArrayList<String>();
        } else {
            statements.clear();
        }
        lastDBVersion = SharedPreferencesUtils
                .getInt("last_db_version_" + USER_ID, -1);
        XmlResourceParser parser = null;
        // The TABLE entries of the install resource decide which tables are cleared; the upgrade
        // resource is not read here.
        parser = loadDDLXML(DDL_CONFIG_FILE_NEW_INSTALL);

        if (parser != null) {
            try {
                int event = -1;
                // 遍历TABLE标签，clearOnExit不为N的表被清空
                while (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG) {
                        String nodeName = parser.getName();
                        if (NODE_TYPE_TABLE.equalsIgnoreCase(nodeName)) {
                            String entityClass = parser.getAttributeValue(null, "entityClass");
                            String clearOnExit = parser.getAttributeValue(null, "clearOnExit");
                            // A missing clearOnExit gives null, which is not "N", so the table is
                            // cleared; only "N" or "n" keeps its rows.
                            if(!"N".equalsIgnoreCase(clearOnExit)){
                                truncateTable(entityClass);
                            }
                        }
                    }
                    event = parser.next();
                }
                parser.close();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (statements != null) {
                    statements.clear();
                    statements = null;
                }
            }

        }

    }

    /**
     * 版本升级脚本确认 ,检查xml节点数据库版本号是否大于上次更新最后的版本号
     */
    protected boolean checkUpgradeVersion(XmlResourceParser parser) {
        // A missing or empty version counts as 0, so with any stored version of 0 or more the
        // entry is skipped. Non-numeric text throws NumberFormatException.
        String verStr = parser.getAttributeValue(null, "version");
        int version = 0;
        if (!StringUtils.isNullOrEmpty(verStr)) {
            version = Integer.parseInt(verStr);
        }

        // With a stored version of 1, an entry with version "2" is applied and one with version
        // "1" is skipped.
        return version > lastDBVersion;
    }

    /**
     * 清空待执行的SQL语句列表
     */
    public void clear() {

        for (String key : allDao.keySet()) {
            Dao<T, Integer> dao = allDao.get(key);
        }

        // Leaves the list as an empty, non-null list; the cached DAOs are not changed.
        if (statements == null) {
            statements = new ArrayList<String>();
        }
        statements.clear();
    }
}
