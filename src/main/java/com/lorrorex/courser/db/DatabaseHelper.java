/*
 * Opens the app's SQLite database through ORMLite, hands out one lazily created DAO per entity,
 * and owns table creation and version upgrades. BaseDao subclasses call the typed getters, each of
 * which caches its DAO in a field on first use. onCreate creates the content tables and, in a
 * separate step, the download table. onUpgrade drops the content tables, migrates the download
 * table when the old version is below 9, and then calls onCreate to rebuild what was dropped, so
 * download records survive while other cached content is discarded.
 */
package com.lorrorex.courser.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lorrorex.courser.bean.DownloadInfo;
import com.lorrorex.courser.model.contact.Banner;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.EntryItem;
import com.lorrorex.courser.model.contact.FilterElement;
import com.lorrorex.courser.model.contact.FilterSection;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.model.contact.Message;
import com.lorrorex.courser.model.contact.MessageWrapper;
import com.lorrorex.courser.model.contact.PageStyleItem;
import com.lorrorex.courser.model.contact.Subject;
import com.lorrorex.courser.model.contact.TeacherSubject;
import com.lorrorex.courser.util.LogUtils;

import java.sql.SQLException;

/**
 * Extends OrmLiteSqliteOpenHelper, so Android's open-helper lifecycle calls onCreate for a new
 * database file and onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

  private static final String TAG = DatabaseHelper.class.getSimpleName();

  /**
   * File name of the SQLite database in the app's private databases directory.
   */
  private static final String DATABASE_NAME = "courser.db";

  // any time you make changes to your database objects, you may have to
  // increase the database version,
  // so it will force upgrade
  private static final int DATABASE_VERSION = 10;

  /**
   * Each DAO field starts null and is filled on the first call to its getter, so repeated getter
   * calls reuse one DAO object.
   */
  private Dao<DownloadInfo, Integer> downloadInfoDao = null;
  private Dao<MessageWrapper, Integer> messageWrapperDao = null;
  private Dao<Message, Integer> messageDao = null;
  private Dao<ImageInfo, Integer> imageInfoDao = null;
  private Dao<Banner, Integer> bannerDao = null;
  private Dao<Subject, Integer> subjectDao = null;
  private Dao<TeacherSubject, Integer> teacherSubjectDao = null;
  private Dao<Course, Integer> courseDao = null;
  private Dao<EntryItem, Integer> entryItemDao = null;
  private Dao<FilterSection, Integer> filterSectionDao = null;
  private Dao<FilterElement, Integer> filterElementDao = null;
  private Dao<PageStyleItem, Integer> pageStyleItemDao = null;

  public DatabaseHelper(Context context) {
    // A null cursor factory selects the default; the version passed here is what the stored
    // version is compared with to decide on onUpgrade.
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  /**
   * getDao is OrmLiteSqliteOpenHelper's DAO lookup; caching its result here avoids repeating that
   * lookup on every BaseDao call.
   */
  public Dao<DownloadInfo, Integer> getDownloadInfoDao() throws SQLException {
    if (this.downloadInfoDao == null) {
      this.downloadInfoDao = this.getDao(DownloadInfo.class);
    }
    return this.downloadInfoDao;
  }

  public Dao<MessageWrapper, Integer> getMessageWrapperDao() throws SQLException {
    if (this.messageWrapperDao == null) {
      this.messageWrapperDao = this.getDao(MessageWrapper.class);
    }
    return this.messageWrapperDao;
  }

  public Dao<Message, Integer> getMessageDao() throws SQLException {
    if (this.messageDao == null) {
      this.messageDao = this.getDao(Message.class);
    }
    return this.messageDao;
  }

  /**
   * Closes the connection source first, then drops the DAO references assigned below, so the
   * getters for those entities look up a new DAO on their next call.
   */
  @Override
  public void close() {
    super.close();
    this.downloadInfoDao = null;

    this.messageWrapperDao = null;
    this.messageDao = null;

    this.imageInfoDao = null;
    this.bannerDao = null;
    this.subjectDao = null;
    this.courseDao = null;
    this.entryItemDao = null;
    this.filterSectionDao = null;
  }

  public Dao<ImageInfo, Integer> getImageInfoDao() throws SQLException {
    if (this.imageInfoDao == null) {
      this.imageInfoDao = this.getDao(ImageInfo.class);
    }
    return this.imageInfoDao;
  }

  public Dao<Banner, Integer> getBannerDao() throws SQLException {
    if (this.bannerDao == null) {
      this.bannerDao = this.getDao(Banner.class);
    }
    return this.bannerDao;
  }

  public Dao<Subject, Integer> getSubjectDao() throws SQLException {
    if (this.subjectDao == null) {
      this.subjectDao = this.getDao(Subject.class);
    }
    return this.subjectDao;
  }

  public Dao<TeacherSubject, Integer> getTeacherSubjectDao() throws SQLException {
    if (this.teacherSubjectDao == null) {
      this.teacherSubjectDao = this.getDao(TeacherSubject.class);
    }
    return this.teacherSubjectDao;
  }

  public Dao<Course, Integer> getCourseDao() throws SQLException {
    if (this.courseDao == null) {
      this.courseDao = this.getDao(Course.class);
    }
    return this.courseDao;
  }

  public Dao<EntryItem, Integer> getEntryItemDao() throws SQLException {
    if (this.entryItemDao == null) {
      this.entryItemDao = this.getDao(EntryItem.class);
    }
    return this.entryItemDao;
  }

  public Dao<FilterSection, Integer> getFilterSectionDao() throws SQLException {
    if (this.filterSectionDao == null) {
      this.filterSectionDao = this.getDao(FilterSection.class);
    }
    return this.filterSectionDao;
  }

  public Dao<FilterElement, Integer> getFilterElementDao() throws SQLException {
    if (this.filterElementDao == null) {
      this.filterElementDao = this.getDao(FilterElement.class);
    }
    return this.filterElementDao;
  }


  public Dao<PageStyleItem, Integer> getPageStyleItemDao() throws SQLException {
    if (this.pageStyleItemDao == null) {
      this.pageStyleItemDao = this.getDao(PageStyleItem.class);
    }
    return this.pageStyleItemDao;
  }


  /**
   * Runs when the database file is first created and again at the end of onUpgrade;
   * createTableIfNotExists leaves tables that already exist untouched, so the repeat call keeps
   * the download table and its rows.
   */
  @Override
  public void onCreate(SQLiteDatabase sqLiteDatabase,
      ConnectionSource connectionSource) {

    // An SQLException on any table in this block is only printed, and the tables after it in the
    // block are then skipped.
    try {
      LogUtils.info(TAG, "onCreate");
      TableUtils.createTableIfNotExists(connectionSource, ImageInfo.class);
      TableUtils.createTableIfNotExists(connectionSource,
          Message.class);
      TableUtils.createTableIfNotExists(connectionSource,
          MessageWrapper.class);
      TableUtils.createTableIfNotExists(connectionSource, Banner.class);
      TableUtils.createTableIfNotExists(connectionSource, Subject.class);
      TableUtils.createTableIfNotExists(connectionSource, Course.class);
      TableUtils.createTableIfNotExists(connectionSource, EntryItem.class);
      TableUtils.createTableIfNotExists(connectionSource, FilterElement.class);
      TableUtils.createTableIfNotExists(connectionSource, FilterSection.class);
      TableUtils.createTableIfNotExists(connectionSource, PageStyleItem.class);
    } catch (SQLException e) {
      e.printStackTrace();
    }
    // The download table has its own try, so it is still created when a content table fails above.
    try {
      TableUtils.createTableIfNotExists(connectionSource,
          DownloadInfo.class);
    } catch (SQLException e) {
      e.printStackTrace();
    }

  }

  /**
   * Content tables are discarded and rebuilt empty, while the download table is kept and only
   * altered.
   */
  @Override
  public void onUpgrade(SQLiteDatabase sqliteDatabase,
      ConnectionSource connectionSource, int oldVersion, int newVersion) {
    // The third argument true makes dropTable ignore errors, so a table that does not exist does
    // not abort the upgrade.
    try {
      LogUtils.info(TAG, "onUpgrade");
      TableUtils.dropTable(connectionSource,
          ImageInfo.class, true);
      TableUtils.dropTable(connectionSource,
          Message.class, true);
      TableUtils.dropTable(connectionSource,
          MessageWrapper.class, true);
      TableUtils.dropTable(connectionSource,
          Banner.class, true);
      TableUtils.dropTable(connectionSource,
          Subject.class, true);
      TableUtils.dropTable(connectionSource,
          Course.class, true);
      TableUtils.dropTable(connectionSource,
          EntryItem.class, true);
      TableUtils.dropTable(connectionSource,
          FilterElement.class, true);
      TableUtils.dropTable(connectionSource,
          FilterSection.class, true);
      TableUtils.dropTable(connectionSource,
          PageStyleItem.class, true);
      // the download table is kept and only migrated, so downloads survive the upgrade
      if (oldVersion < 9) {
        // Example: upgrading from version 8 to 10 runs this ADD migration on the download table,
        // while upgrading from 9 to 10 skips it and leaves that table as is.
        DatabaseUpgradeHelper.upgradeTable(sqliteDatabase, connectionSource, DownloadInfo.class,
            DatabaseUpgradeHelper.OperationType.ADD);
      }
      // after we drop the old databases, we create the new ones
      this.onCreate(sqliteDatabase, connectionSource);
    } catch (SQLException e) {
      // An SQLException from the migration is only logged, not rethrown, and the onCreate call
      // above is then skipped.
      e.printStackTrace();
      LogUtils.error(TAG, "Can't drop databases");
    }
  }

}
