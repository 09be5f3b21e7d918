/*
 * Binds BaseDao's generic queries and deletes to Course rows through the DAO that DatabaseHelper
 * creates and caches for Course.
 */
package com.lorrorex.courser.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.lorrorex.courser.model.contact.Course;

import java.sql.SQLException;

/**
 * 课程数据库操作.
 */
public class CourseDao extends BaseDao<Course> {

  public CourseDao(Context context) {
    super(context);
  }

  @Override
  public Dao<Course, Integer> getDao() throws SQLException {
    return this.dbHelper.getCourseDao();
  }

}
