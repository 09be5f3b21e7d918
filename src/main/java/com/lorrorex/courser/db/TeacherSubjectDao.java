/*
 * getDao fetches the TeacherSubject DAO from the inherited database helper on each call; this
 * class adds no queries of its own.
 */
package com.lorrorex.courser.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.lorrorex.courser.model.contact.TeacherSubject;

import java.sql.SQLException;

public class TeacherSubjectDao extends BaseDao<TeacherSubject> {

  public TeacherSubjectDao(Context context) {
    super(context);
  }

  @Override
  public Dao<TeacherSubject, Integer> getDao() throws SQLException {
    return this.dbHelper.getTeacherSubjectDao();
  }

}
