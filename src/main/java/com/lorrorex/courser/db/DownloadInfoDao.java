/*
 * Binds BaseDao's generic queries, updates and deletes to DownloadInfo rows through
 * DatabaseHelper's cached DAO; DownloadManager reaches the download table through it.
 */
package com.lorrorex.courser.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.lorrorex.courser.bean.DownloadInfo;

import java.sql.SQLException;

/**
 * 下载信息数据库操作.
 */
public class DownloadInfoDao extends BaseDao<DownloadInfo> {

    public DownloadInfoDao(Context context) {
        super(context);
    }

    @Override
    public Dao<DownloadInfo, Integer> getDao() throws SQLException {
        return this.dbHelper.getDownloadInfoDao();
    }
}
