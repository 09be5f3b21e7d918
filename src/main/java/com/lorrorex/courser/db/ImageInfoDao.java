package com.lorrorex.courser.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.lorrorex.courser.model.contact.ImageInfo;

import java.sql.SQLException;

public class ImageInfoDao extends BaseDao<ImageInfo> {

  public ImageInfoDao(Context context) {
    super(context);
  }

  @Override
  public Dao<ImageInfo, Integer> getDao() throws SQLException {
    return this.dbHelper.getImageInfoDao();
  }

  /**
   * Deletes the row with the image's id; returns the rows deleted.
   */
  public int delete(ImageInfo image) throws SQLException {
    return this.delete2(image);
  }

  /**
   * Inserts the image, or updates its row when its id is already stored.
   */
  public void saveImage(ImageInfo image) throws SQLException {
    this.getDao().createOrUpdate(image);
  }

}
