/*
 * Binds BaseDao's generic queries and deletes to Banner rows, using the ORMLite DAO that
 * DatabaseHelper creates and caches for Banner.
 */
package com.lorrorex.courser.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.lorrorex.courser.model.contact.Banner;

import java.sql.SQLException;

/**
 * Banner数据库操作类.
 */
public class BannerDao extends BaseDao<Banner> {

  public BannerDao(Context context) {
    super(context);
  }

  @Override
  public Dao<Banner, Integer> getDao() throws SQLException {
    return this.dbHelper.getBannerDao();
  }

}
