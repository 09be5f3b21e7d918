/*
 * Binds BaseDao's generic queries and deletes to FilterSection rows through the DAO that
 * DatabaseHelper creates and caches for FilterSection.
 */
package com.lorrorex.courser.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.lorrorex.courser.model.contact.FilterSection;

import java.sql.SQLException;

/**
 * 筛选条件.
 */
public class FilterSectionDao extends BaseDao<FilterSection> {

  public FilterSectionDao(Context context) {
    super(context);
  }

  @Override
  public Dao<FilterSection, Integer> getDao() throws SQLException {
    return this.dbHelper.getFilterSectionDao();
  }

}
