/*
 * Binds BaseDao's generic queries and deletes to EntryItem rows through the DAO that
 * DatabaseHelper creates and caches for EntryItem.
 */
package com.lorrorex.courser.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.lorrorex.courser.model.contact.EntryItem;

import java.sql.SQLException;

/**
 * EntryItem数据库操作类.
 */
public class EntryItemDao extends BaseDao<EntryItem> {

  public EntryItemDao(Context context) {
    super(context);
  }

  @Override
  public Dao<EntryItem, Integer> getDao() throws SQLException {
    return this.dbHelper.getEntryItemDao();

  }

}
