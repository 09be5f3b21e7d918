/*
 * Binds BaseDao's generic queries and deletes to FilterElement rows through the DAO that
 * DatabaseHelper creates and caches for FilterElement.
 */
package com.lorrorex.courser.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.lorrorex.courser.model.contact.FilterElement;

import java.sql.SQLException;

/**
 * Filter元素.
 */
public class FilterElementDao extends BaseDao<FilterElement> {

  public FilterElementDao(Context context) {
    super(context);
  }

  @Override
  public Dao<FilterElement, Integer> getDao() throws SQLException {
    return this.dbHelper.getFilterElementDao();
  }

}
