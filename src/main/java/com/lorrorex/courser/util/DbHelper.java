package com.lorrorex.courser.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorrorex.courser.bean.DownloadInfo;
import com.lorrorex.courser.db.DownloadInfoDao;
import com.lorrorex.courser.guide.CommonPrefs;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DbHelper {

	/**
	 * Column names and the date pattern must match the rows of the old download_info table. An
	 * unparsable date throws ParseException, which makes the caller skip that row.
	 */
	private static DownloadInfo parseDownloadInfo(Cursor c) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date createTime = df.parse(c.getString(c.getColumnIndex("createTime")));
		Date updateTime = df.parse(c.getString(c.getColumnIndex("updateTime")));

		DownloadInfo downloadInfo = new DownloadInfo(c.getString(c.getColumnIndex("videoId")), //video_id
					c.getString(c.getColumnIndex("title")), //title
					c.getInt(c.getColumnIndex("progress")), //progress
					c.getString(c.getColumnIndex("progressText")), //progress_text
					c.getInt(c.getColumnIndex("status")), //status
					createTime, //create_time
					c.getInt(c.getColumnIndex("definition")), //definition
					0,
					c.getInt(c.getColumnIndex("fileSize")), //file_size
					c.getString(c.getColumnIndex("imageUrl")), //image_url
					c.getString(c.getColumnIndex("downloadUrl")), //download_url
					c.getInt(c.getColumnIndex("currentSize")), //current_size
					updateTime,
					c.getInt(c.getColumnIndex("downloadId")),
					c.getString(c.getColumnIndex("userId")),
					c.getString(c.getColumnIndex("authorName")),
					c.getString(c.getColumnIndex("tag")));
		return downloadInfo;
	}
	
	/**
	 * Copies rows one by one into the DAO. A row that throws is skipped silently and the loop
	 * goes on with the next row.
	 */
	private static void migrateDownloadInfo(final Context context, final SQLiteDatabase db) {
		//迁移下载列表数据
		Cursor c = null;
		DownloadInfoDao downloadInfoDao = new DownloadInfoDao(context);
		try {
			c = db.rawQuery("SELECT * FROM download_info", null);
			c.moveToFirst();
			while(!c.isAfterLast()) {
				try {
					DownloadInfo downloadInfo = parseDownloadInfo(c);
					downloadInfoDao.insert(downloadInfo);
				} catch(Exception e) {
				}
				c.moveToNext();
			}
		} catch(Exception e) {
		} finally {
			if(c != null && !c.isClosed()) {
				c.close();
			}
		}
	}
	
	/**
	 * Runs only while the move flag is unset. The flag is written after the DELETE succeeds, so
	 * any failure before that point leaves the flag unset and the next call repeats the whole
	 * step.
	 */
	public static void clearDownloadDatabase(final Context context, final String dbName, final SQLiteDatabase.CursorFactory factory) {
		Cursor c = null;
		SQLiteDatabase db = null;
		//清空下载列表
		if(!CommonPrefs.getInstance(context).isMoveData()) {
			try {
				db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, factory);
				String sql = "select count(*) as c from Sqlite_master where type ='table' and name ='download_info' ";
				c = db.rawQuery(sql , null);
				//如果表存在，把数据迁移到新库中
				if(c != null && c.moveToFirst() && c.getInt(0) > 0) {
					LogUtils.debug("DBHelper", "table download_info exits");
					migrateDownloadInfo(context, db);
				}
				db.execSQL("DELETE FROM download_info");
				CommonPrefs.getInstance(context).setMoveData(true);
			} catch(Exception e) {
			} finally {
				if(c != null && !c.isClosed()) {
					c.close();
				}
				if(db != null && db.isOpen()) {
					db.close();
				}
			}
			
			try {//删掉旧的数据库
				File xdbfile = new File("/data/data/" + context.getPackageName() + "/databases/" + dbName);
				// The old database file is removed once its rows have moved; otherwise it stays for the next call.
				if(CommonPrefs.getInstance(context).isMoveData()) {
					xdbfile.delete();
				}
			} catch(Exception e) {
			}
		}
	}
	
    /**
     * 判断某张表中是否存在某字段
     * @param db 数据库对象
     * @param tableName 表名
     * @param columnName 字段名
     */
    public static boolean checkColumnExist(final SQLiteDatabase db,
            final String tableName, final String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns the column layout without reading rows. tableName goes into the SQL
            // as given, and any error (e.g. no such table) yields false.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            result = (cursor != null && cursor.getColumnIndex(columnName) != -1);
        } catch (Exception e) {
            LogUtils.error("DBHelper", "checkColumnExist..." + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

}
