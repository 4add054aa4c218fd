package com.dorlaria.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Holds no data: its DAO only gives access to the database connection for raw SQL. The table need
 * not exist.
 */
@DatabaseTable(tableName = "DUMMY_TABLE")
public class DummyTable {

    @DatabaseField(id = true)
    String id;
}
