/*
 * Generic CRUD layer over one ORMLite DAO: each subclass supplies getDao() for its entity, and
 * every method here builds its query or delete on that DAO. The constructor obtains the shared
 * DatabaseHelper first, because subclasses read it through dbHelper inside getDao(). Query helpers
 * build AND-joined equality, LIKE or range conditions with QueryBuilder and run them through
 * queryPrepared. The delete helpers first query the matching rows and then delete that list.
 * SQLExceptions propagate to callers, and the name/value array methods also throw a plain
 * Exception when the two arrays differ in length.
 */
package com.lorrorex.courser.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.util.TextUtils;

/**
 * DAO基类.
 */
public abstract class BaseDao<T> {

  /**
   * Set by the constructor through getHelper(); subclasses' getDao() dereferences it directly, so
   * it has to be non-null before any data method runs.
   */
  protected DatabaseHelper dbHelper = null;
  protected Context context = null;

  public BaseDao(Context context) {
    super();
    this.context = context;
    // Obtained here, before any getDao() call, because the subclass overrides read dbHelper
    // without going through getHelper().
    this.getHelper();
  }

  /**
   * 获取泛型的DAO对象
   *
   * @return DAO对象
   * @throws SQLException 异常
   */
  public abstract Dao<T, Integer> getDao() throws SQLException;

  /**
   * @return DatabaseHelper对象
   */
  public DatabaseHelper getHelper() {
    // Asks OpenHelperManager for the DatabaseHelper only the first time; later calls on this
    // object return the cached instance.
    if (this.dbHelper == null) {
      this.dbHelper =
          OpenHelperManager.getHelper(this.context, DatabaseHelper.class);
    }
    return this.dbHelper;
  }

  /**
   * Returns ORMLite's count of created rows; DownloadManager.add reloads its lists only when this
   * is greater than 0.
   */
  public int insert(T bean) throws SQLException {
    return this.getDao().create(bean);
  }

  /**
   * Deletes by the bean's id field and returns the number of rows removed, 0 when no row has that
   * id.
   */
  public int delete2(T bean) throws SQLException {
    return this.getDao().delete(bean);
  }

  public int update(T bean) throws SQLException {
    return this.getDao().update(bean);
  }

  /**
   * Shared by the builder-based helpers below, so each of them returns whatever this prepared
   * query yields.
   */
  public List<T> queryPrepared(PreparedQuery<T> preparedQuery)
      throws SQLException {
    return this.getDao().query(preparedQuery);
  }

  /**
   * @param fileName name of field
   * @param value value of field
   */
  public List<T> queryByField(String fileName, String value)
      throws SQLException {
    // Exact-match shortcut: the same as queryByFieldMatch with like set to false.
    return this.queryByFieldMatch(fileName, value, false);
  }

  public List<T> queryByFieldMatch(String fileName, String value, boolean like)
      throws SQLException {
    QueryBuilder<T, Integer> queryBuilder = this.getDao().queryBuilder();
    // With like set, value is used as the LIKE pattern itself, so callers must add any wildcards,
    // e.g. "%java%" to match a substring.
    if (!like) {
      queryBuilder.where().eq(fileName, value);
    } else {
      queryBuilder.where().like(fileName, value);
    }
    return this.queryPrepared(queryBuilder.prepare());
  }

  public List<T> queryByFields(Map<String, Object> param) throws SQLException {
    QueryBuilder<T, Integer> queryBuilder = this.getDao().queryBuilder();
    // An empty map adds no WHERE clause, so the query returns every row of the table.
    if (!param.isEmpty()) {
      Where<T, Integer> where = queryBuilder.where();
      Set<String> keys = param.keySet();
      // Keys are copied into a list so each condition can be addressed by index; they follow the
      // map's iteration order, which does not change an AND result.
      List<String> keysList = new ArrayList<String>();
      keysList.addAll(keys);
      for (int i = 0; i < keysList.size(); i++) {
        // The first condition is added directly and each later one through and(), which joins it
        // with the previous clause; e.g. {a=1, b=2} yields a = 1 AND b = 2.
        if (i == 0) {
          where.eq(keysList.get(i), param.get(keysList.get(i)));
        } else {
          where.and().eq(keysList.get(i), param.get(keysList.get(i)));
        }
      }
    }
    return this.queryPrepared(queryBuilder.prepare());

  }

  /**
   * 多个属性区间查询
   *
   * @param eqParam 等于WHERE条件
   * @param gtParam 大于WHERE条件
   * @param ltParam 小于WHERE条件
   * @return List集合
   * @throws SQLException 异常
   */
  public List<T> queryByRanges(Map<String, Object> eqParam, Map<String, Object> gtParam,
      Map<String, Object> ltParam) throws SQLException {
    QueryBuilder<T, Integer> queryBuilder = this.getDao().queryBuilder();
    Where<T, Integer> where = queryBuilder.where();
    // Equality conditions come first; the eq, gt and lt maps all end up in one AND chain.
    if (!eqParam.isEmpty()) {
      Set<String> keys = eqParam.keySet();
      List<String> keysList = new ArrayList<String>();
      keysList.addAll(keys);
      for (int i = 0; i < keysList.size(); i++) {
        if (i == 0) {
          where.eq(keysList.get(i), eqParam.get(keysList.get(i)));
        } else {
          where.and().eq(keysList.get(i), eqParam.get(keysList.get(i)));
        }
      }
    }
    if (!gtParam.isEmpty()) {
      Set<String> keys = gtParam.keySet();
      List<String> keysList = new ArrayList<String>();
      keysList.addAll(keys);
      for (int i = 0; i < keysList.size(); i++) {
        // A gt condition opens the chain only when no equality was added; e.g. eq {} with gt
        // {age=18} gives age > 18, while eq {type=1} gives type = 1 AND age > 18.
        if (eqParam.isEmpty() && i == 0) {
          where.gt(keysList.get(i), gtParam.get(keysList.get(i)));
        } else {
          where.and().gt(keysList.get(i), gtParam.get(keysList.get(i)));
        }
      }
    }
    if (!ltParam.isEmpty()) {
      Set<String> keys = ltParam.keySet();
      List<String> keysList = new ArrayList<String>();
      keysList.addAll(keys);
      for (int i = 0; i < keysList.size(); i++) {
        // An lt condition opens the chain only when both earlier maps were empty, so every
        // condition after the first is joined with and().
        if (eqParam.isEmpty() && gtParam.isEmpty() && i == 0) {
          where.lt(keysList.get(i), ltParam.get(keysList.get(i)));
        } else {
          where.and().lt(keysList.get(i), ltParam.get(keysList.get(i)));
        }
      }
    }
    return this.queryPrepared(queryBuilder.prepare());
  }

  /**
   * Returns the first match in the database's result order, since no ORDER BY is applied, or null
   * when nothing matches.
   */
  public T queryFirstByField(String fileName, String value) throws SQLException {
    List<T> list = this.queryByField(fileName, value);
    if (list != null && !list.isEmpty()) {
      return list.get(0);
    }
    return null;
  }

  /**
   * see queryByFieldsOrdered.
   */
  public List<T> queryByFieldsAnd(String[] fileName, String[] values) throws SQLException, Exception {
    // Equality on every name/value pair, with no ordering.
    return this.queryByFieldsOrdered(fileName, values, null, true);
  }

  /**
   * @param fileName name of field
   * @param values value of field
   * @param orderedField ordered field name
   * @param ascending whether ordered is ASC or DESC
   */
  public List<T> queryByFieldsOrdered(String[] fileName, String[] values,
      String orderedField, boolean ascending) throws SQLException, Exception {
    // Checked before any query is built; a length mismatch throws a plain Exception rather than
    // SQLException.
    if (fileName.length != values.length) {
      throw new Exception("params size is not equal");
    }
    QueryBuilder<T, Integer> queryBuilder = this.getDao().queryBuilder();
    Where<T, Integer> where = queryBuilder.where();
    // Pairs are matched by index, e.g. {"userId","status"} with {"7","32"} gives userId = 7 AND
    // status = 32.
    for (int i = 0; i < fileName.length; i++) {
      if (i == 0) {
        where.eq(fileName[i], values[i]);
      } else {
        where.and().eq(fileName[i], values[i]);
      }
    }
    // Ordering is added only for a non-null, non-empty field name; DownloadManager passes "id"
    // with ascending false to get the highest ids first.
    if (!TextUtils.isEmpty(orderedField)) {
      queryBuilder.orderBy(orderedField, ascending);
    }
    return this.queryPrepared(queryBuilder.prepare());
  }

  public List<T> queryAll() throws SQLException {
    return this.getDao().queryForAll();
  }

  /**
   * Deletes by the ids of the given beans and returns how many rows were removed.
   */
  public int deleteList(List<T> list) throws SQLException {
    return this.getDao().delete(list);
  }

  public int deleteByQuery(PreparedDelete<T> deletePrepareQuery) throws SQLException {
    return this.getDao().delete(deletePrepareQuery);
  }

  /**
   * delete by where condition.
   *
   * @param param names of field
   * @param value values of field
   */
  public int deleteByFields(String[] param, String[] value) throws SQLException, Exception {
    // Deletes by querying the matching rows and then deleting that list; returns 0 when none
    // match, and the length-mismatch Exception from queryByFieldsOrdered propagates.
    List<T> list = this.queryByFieldsAnd(param, value);
    if (list != null && !list.isEmpty()) {
      return this.deleteList(list);
    }
    return 0;
  }

  public int deleteFirstByField(String param, String value) throws SQLException, Exception {
    // Removes only the first matching row; other rows with the same value stay.
    T bean = this.queryFirstByField(param, value);
    if (bean != null) {
      return this.delete2(bean);
    }
    return 0;
  }

  public int deleteAll() throws SQLException {
    // Clears the table by loading every row and deleting that list; an empty table returns 0
    // without issuing a delete.
    List<T> list = this.queryAll();
    if (list != null && !list.isEmpty()) {
      return this.deleteList(list);
    }
    return 0;
  }

  public boolean tableExists() throws SQLException {
    return this.getDao().isTableExists();
  }

  public long count() throws SQLException {
    return this.getDao().countOf();
  }
}
