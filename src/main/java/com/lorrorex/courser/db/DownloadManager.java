/*
 * Keeps an in-memory, per-user view of download records on top of DownloadInfoDao, held in static
 * lists shared by the whole app. load() has to run before the cache-based methods: it creates the
 * DAO, reads the signed-in user's rows with the highest ids first, deletes status-8 rows whose
 * video file is gone, and splits the rest into finished (status 8) and pending lists. Writing
 * methods bring the lists back in step afterwards, mostly by calling load() again. The find and
 * has methods query the database directly, print caught exceptions only when LogUtils.debugEnabled
 * is set, and return null or false instead of throwing.
 */
package com.lorrorex.courser.db;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.bean.DownloadInfo;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.util.LogUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class DownloadManager {

    /**
     * Created anew on every load(); the database methods here dereference it, so load() must have
     * run before any of them.
     */
    private static DownloadInfoDao downloadDao;
    /**
     * pendingList and finishedList split allList by status after each load; all three are replaced
     * rather than cleared, so a reference kept from an earlier call still holds the old contents.
     */
    private static List<DownloadInfo> pendingList;
    private static List<DownloadInfo> finishedList;
    private static List<DownloadInfo> allList;

    /**
     * Static synchronized, so it takes the same DownloadManager.class lock that add() and
     * isNoneActive() hold.
     */
    public static synchronized void load() {
        downloadDao = new DownloadInfoDao(CourserApplication.getAppContext());
        allList = new ArrayList<DownloadInfo>();
        pendingList = new ArrayList<DownloadInfo>();
        finishedList = new ArrayList<DownloadInfo>();
        // Without a signed-in user whose id is non-empty, the three lists stay empty and no query
        // runs.
        if (SignInUser.getInstance().isSignIn() && !TextUtils.isEmpty(SignInUser.getInstance().getUserId())) {
            allList = loadUserDownloads();
            // Runs after allList is filled and before the split, so rows deleted for missing files
            // never reach finishedList.
            removeMissingFiles();
            for (DownloadInfo downloadInfo : allList) {
                // status 8 marks a finished download
                if (downloadInfo.getStatus() == 8) {
                    finishedList.add(downloadInfo);
                } else {
                    pendingList.add(downloadInfo);
                }
            }
        }
    }

    /**
     * Checks the current user's cached allList, not the database, and needs load() to have set
     * allList.
     */
    public static boolean containsVideo(String videoId) {
        for (DownloadInfo info : allList) {
            if (info.getVideoId().equals(videoId)) {
                return true;
            }
        }
        return false;
    }

    public static void add(DownloadInfo downloadInfo) {
        synchronized (DownloadManager.class) {
            // A videoId already in the cached list is ignored without notice; load() below takes
            // the lock already held here, which Java's reentrant monitors allow.
            if (!containsVideo(downloadInfo.getVideoId())) {
                try {
                    // The lists reload only when the insert reports at least one created row.
                    if (downloadDao.insert(downloadInfo) > 0) {
                        load();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 更新下载信息并重新加载列表.
     *
     * @param downloadInfo 下载信息
     */
    public static void remove(DownloadInfo downloadInfo) {
        // Writes the bean's current fields to its row by id, then reloads the lists even when the
        // update failed.
        try {
            downloadDao.update(downloadInfo);
        } catch (SQLException e) {
            if (LogUtils.debugEnabled) {
                e.printStackTrace();
            }
        }

        load();
    }

    /**
     * 按照videoid 查找下载信息 .
     *
     * @param videoId id
     * @return 下载信息
     */
    public static DownloadInfo findFirstByVideoId(int videoId) {
        List<DownloadInfo> list = null;
        String[] fileNames = {"userId", "videoId"};
        // The int id becomes its decimal text, e.g. 105 becomes "105", to fit the String-based
        // query helpers; only the current user's rows match.
        String[] values = {SignInUser.getInstance().getUserId(), String.valueOf(videoId)};
        try {
            list = downloadDao.queryByFieldsAnd(fileNames, values);
        } catch (Exception e) {
            if (LogUtils.debugEnabled) {
                e.printStackTrace();
            }
        }
        if (list == null) {
            list = new ArrayList<DownloadInfo>();
        }
        // Returns the first match in database order, or null when nothing matched or the query
        // failed.
        return list == null || list.size() == 0 ? null : list.get(0);
    }

    /**
     * 按照下载ID查找下载信息.
     *
     * @param downloadId id
     * @return 下载信息
     */
    public static DownloadInfo findByDownloadId(int downloadId) {
        List<DownloadInfo> list = null;
        try {
            // Unlike the videoId lookup, this matches downloadId across every user's rows.
            list = downloadDao.queryByField("downloadId", String.valueOf(downloadId));
        } catch (SQLException e) {
            if (LogUtils.debugEnabled) {
                e.printStackTrace();
            }
        }
        return list == null || list.size() == 0 ? null : list.get(0);
    }

    /**
     * 按照下载ID查找下载信息.
     *
     * @param downloadId id
     * @return 下载信息
     */
    public static DownloadInfo findByDownloadIdStr(String downloadId) {
        List<DownloadInfo> list = null;
        try {
            // The same lookup as findByDownloadId for an id already in text form; only
            // SQLException is caught here.
            list = downloadDao.queryByField("downloadId", downloadId);
        } catch (SQLException e) {
            if (LogUtils.debugEnabled) {
                e.printStackTrace();
            }
        }
        return list == null || list.size() == 0 ? null : list.get(0);
    }


    /**
     * 返回下载列表.
     *
     * @return 下载列表
     */
    public static List<DownloadInfo> loadUserDownloads() {
        List<DownloadInfo> list = null;
        try {
            String[] fileNames = {"userId"};
            String[] values = {SignInUser.getInstance().getUserId()};
            // Ordered by id descending, so ids 3, 7, 5 come back as 7, 5, 3; an error or no rows
            // yields an empty list, never null.
            list = downloadDao.queryByFieldsOrdered(fileNames, values, "id", false);
        } catch (Exception e) {
            if (LogUtils.debugEnabled) {
                e.printStackTrace();
            }
        }
        if (list == null) {
            list = new ArrayList<DownloadInfo>();
        }
        return list;
    }

    /**
     * 查找第一个状态为32的下载信息.
     *
     * @return 下载信息
     */
    public static DownloadInfo findFirstWaiting() {
        List<DownloadInfo> list = null;
        String[] fileNames = {"userId", "status"};
        // Returns the current user's first status-32 row in database order, since no ordering is
        // applied, or null.
        String[] values = {SignInUser.getInstance().getUserId(), String.valueOf(32)};
        try {
            list = downloadDao.queryByFieldsAnd(fileNames, values);
        } catch (Exception e) {
            if (LogUtils.debugEnabled) {
                e.printStackTrace();
            }
        }
        return list == null || list.size() == 0 ? null : list.get(0);
    }

    /**
     * 按videoId 移除下载信息.
     *
     * @param videoId id
     * @return true/false
     */
    public static boolean removeByVideoId(String videoId) {
        int result = 0;
        try {
            // Deletes the current user's row with this videoId.
            result = downloadDao.deleteByFields(new String[]{"userId", "videoId"},
                    new String[]{SignInUser.getInstance().getUserId(), videoId});
        } catch (Exception e) {
            if (LogUtils.debugEnabled) {
                e.printStackTrace();
            }
        }
        // Returns true and reloads only when exactly one row was deleted; zero rows, more than one
        // row, or an exception returns false without reloading.
        if (result == 1) {
            load();
            return true;
        }
        return false;
    }

    /**
     * 是否没有状态为4或16的下载.
     *
     * @return true/false
     */
    public static boolean isNoneActive() {
        // Before load() has set allList this returns false; otherwise it scans the cached list
        // under the class lock. Example: statuses 8, 2, 32 give true, while any 4 or 16 gives
        // false.
        if (allList != null) {
            synchronized (DownloadManager.class) {
                boolean noneActive = true;
                for (DownloadInfo info : allList) {
                    if (info.getStatus() == 4 ||
                            info.getStatus() == 16) {
                        noneActive = false;
                        break;
                    }
                }
                return noneActive;
            }
        }
        return false;
    }

    /**
     * 当前用户是否有状态为2的下载.
     *
     * @return true/false
     */
    public static boolean hasInProgressTask() {
        // Queries the database rather than the cached lists, so it also sees status-2 rows written
        // since the last load().
        List<DownloadInfo> list = null;
        String[] fileNames = {"userId", "status"};
        String[] values = {SignInUser.getInstance().getUserId(), String.valueOf(2)};
        try {
            list = downloadDao.queryByFieldsAnd(fileNames, values);
        } catch (Exception e) {
            if (LogUtils.debugEnabled) {
                e.printStackTrace();
            }
        }
        if (list == null || list.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * 获取等待队列列表.
     *
     * @return 列表
     */
    public static List<DownloadInfo> getPendingList() {
        // Creates an empty list when none exists so callers never get null before load(); load()
        // later swaps in a new list instead of filling this one.
        if (pendingList == null) {
            pendingList = new ArrayList<DownloadInfo>();
        }
        return pendingList;
    }

    /**
     * 获取所有列表.
     *
     * @return 列表
     */
    public static List<DownloadInfo> getAllList() {
        if (allList == null) {
            allList = new ArrayList<DownloadInfo>();
        }
        return allList;
    }

    /**
     * 获取已完成列表.
     *
     * @return 列表
     */
    public static List<DownloadInfo> getFinishedList() {
        if (finishedList == null) {
            finishedList = new ArrayList<DownloadInfo>();
        }
        return finishedList;
    }

    /**
     * 移除丢失的文件，避免文件在SD卡中被删除，APP内没有相应的显示.
     */
    public static void removeMissingFiles() {
        // Rows are collected first and deleted afterwards, so allList is not modified while the
        // loop iterates over it.
        List<DownloadInfo> arrayList = new ArrayList<DownloadInfo>();
        File fileTemp;
        for (DownloadInfo item : allList) {
            // Only status-8 rows are checked against their file path; an exception for one row
            // skips just that row.
            if (item.getStatus() == 8) {
                try {
                    fileTemp = new File(item.getVideoFilePath());
                    if (!fileTemp.exists()) {
                        arrayList.add(item);
                    }
                } catch (Exception e) {
                    if (LogUtils.debugEnabled) {
                        e.printStackTrace();
                    }
                }
            }
        }
        try {
            if (arrayList.size() > 0) {
                // Database rows are deleted first, and allList is pruned only if that delete did
                // not throw, keeping the cache and the table in step.
                downloadDao.deleteList(arrayList);
                allList.removeAll(arrayList);
            }
        } catch (SQLException e) {
            if (LogUtils.debugEnabled) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 清除下载.
     *
     * @return true/false
     */
    public static boolean clearAllDownloads() {
        int result = 0;
        try {
            // deleteAll removes every row in the download table, not only the current user's,
            // since it applies no userId filter.
            result = downloadDao.deleteAll();
        } catch (SQLException e) {
            if (LogUtils.debugEnabled) {
                e.printStackTrace();
            }
        }
        // An already empty table or an exception returns false; the lists reload only when rows
        // were deleted.
        if (result > 0) {
            load();
            return true;
        }
        return false;
    }
}
