/*
 * getDao fetches the Subject DAO from the inherited database helper on each call; this class adds
 * no queries of its own.
 */
package com.lorrorex.courser.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.lorrorex.courser.model.contact.Subject;

import java.sql.SQLException;

public class SubjectDao extends BaseDao<Subject> {

  public SubjectDao(Context context) {
    super(context);
  }

  @Override
  public Dao<Subject, Integer> getDao() throws SQLException {
    return this.dbHelper.getSubjectDao();
  }

}
