/*
 * Gives access to PageStyleItem rows through the DAO that the shared database helper provides.
 */
package com.lorrorex.courser.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.lorrorex.courser.model.contact.PageStyleItem;

import java.sql.SQLException;

public class PageStyleItemDao extends BaseDao<PageStyleItem> {

  public PageStyleItemDao(Context context) {
    super(context);
  }

  @Override
  public Dao<PageStyleItem, Integer> getDao() throws SQLException {
    // The DAO is fetched from the helper on every call rather than kept in a field here.
    return this.dbHelper.getPageStyleItemDao();
  }

  /**
   * Deletes the row with the item's id; returns the rows deleted.
   */
  public int delete(PageStyleItem item) throws SQLException {
    return this.delete2(item);
  }

}
