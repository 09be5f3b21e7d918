package com.lorrorex.courser.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Migrates a kept table to its entity class without dropping its rows.
 */
public class DatabaseUpgradeHelper {

  public enum OperationType {
    /** Adds the columns the class declares and the table lacks. */
    ADD
  }

  public static <T> void upgradeTable(SQLiteDatabase db, ConnectionSource connectionSource,
      Class<T> clazz, OperationType type) throws SQLException {
    // TableInfo derives the table name and the field-to-column mapping from the class's
    // annotations.
    TableInfo<T, Object> tableInfo = new TableInfo<T, Object>(connectionSource, null, clazz);
    String table = tableInfo.getTableName();
    Set<String> columns = new HashSet<String>();
    Cursor cursor = db.rawQuery("PRAGMA table_info(`" + table + "`)", null);
    try {
      while (cursor.moveToNext()) {
        columns.add(cursor.getString(cursor.getColumnIndex("name")));
      }
    } finally {
      cursor.close();
    }
    // A missing table is created whole by onCreate.
    if (columns.isEmpty()) {
      return;
    }
    // Columns the table has but the class lacks are left in place; only the ADD operation causes
    // any change.
    for (FieldType field : tableInfo.getFieldTypes()) {
      if (type == OperationType.ADD && !columns.contains(field.getColumnName())) {
        StringBuilder sql = new StringBuilder("ALTER TABLE `").append(table).append("` ADD COLUMN ");
        List<String> unused = new ArrayList<String>();
        // The database type appends the column name and type definition; the extra statements it
        // collects go into the discarded list, so only this ALTER runs.
        connectionSource.getDatabaseType().appendColumnArg(table, sql, field, unused, unused, unused, unused);
        db.execSQL(sql.toString());
      }
    }
  }
}
