/*
 * Keeps one process-wide list of a teacher's subjects, filled from a network request, from a local
 * database cache or by direct assignment, and reports each load result as a
 * LoadTeacherSubjectCompletedEvent on the default EventBus. A network load starts in
 * loadSubjectData; Volley then calls one of the two listener fields, which clear the loading flag,
 * reorder the list against the home subject order and post the event. Database reads and writes
 * run on ThreadPool, and rows that are read back reach the shared field only through the main
 * handler. syncTeacherToHome pushes the teacher order back into HomeCoursesModel.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.bean.LoadTeacherSubjectCompletedEvent;
import com.lorrorex.courser.db.TeacherSubjectDao;
import com.lorrorex.courser.model.base.LoadDataType;
import com.lorrorex.courser.model.contact.Subject;
import com.lorrorex.courser.model.contact.TeacherSubject;
import com.lorrorex.courser.model.contact.TeacherSubjectData;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.ThreadPool;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TeacherSubjectModel {

    /**
     * Set when a request is queued and cleared by both the success and the error handler, so this
     * model has at most one subject request pending.
     */
    private boolean isLoadingSubject;
    /**
     * Copy of HomeCoursesModel's subjects, taken again at the start of each sync method.
     */
    private List<Subject> homeSubjects;

    private Response.Listener<TeacherSubjectData> loadSubjectListener = new Response.Listener<TeacherSubjectData>() {
        @Override
        public void onResponse(TeacherSubjectData teacherSubjectData) {
            TeacherSubjectModel.this.onLoadSubjectCompleted(teacherSubjectData);
        }
    };

    private Response.ErrorListener loadSubjectErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            TeacherSubjectModel.this.onLoadSubjectError(volleyError);
        }
    };

    private TeacherSubjectModel() {
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this nested class, and
     * JVM class initialization makes that happen once.
     */
    private static class TeacherSubjectModelHolder {
        public static TeacherSubjectModel instance = new TeacherSubjectModel();
    }

    public static TeacherSubjectModel getInstance() {
        return TeacherSubjectModelHolder.instance;
    }

    /**
     * Replaces the table contents with the current list. Nothing is scheduled for a null or empty
     * list, and the task checks again because the field may be cleared or replaced before it runs.
     * All rows are deleted first and the list is then inserted row by row; an exception stops the
     * remaining inserts and is printed only when debug logging is on.
     */
    protected void cacheSubjectIntoDB() {
        if (teacherSubjects != null && teacherSubjects.size() > 0) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<TeacherSubject> currentSubjects = TeacherSubjectModel.this.teacherSubjects;
                        if (currentSubjects != null && currentSubjects.size() > 0) {
                            TeacherSubjectDao subjectDao = new TeacherSubjectDao(CourserApplication.getAppContext());
                            subjectDao.deleteAll();
                            // Iterates a copy, so other changes to that list object during the
                            // inserts don't disturb the loop.
                            List<TeacherSubject>  insertTeacherSubjects = new ArrayList<TeacherSubject>(currentSubjects);
                            for (TeacherSubject subject : insertTeacherSubjects) {
                                subjectDao.insert(subject);
                            }
                        }
                    } catch (Exception e) {
                        if (LogUtils.debugEnabled) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * After this, loadSubjectDataFromCache reads the database instead of answering from memory.
     */
    public void clearSubjects() {
        teacherSubjects = null;
    }

    protected String getSubjectAPIUrl() {
        return ApiUrls.teacherSubjectListUrl;
    }

    protected GsonRequest<TeacherSubjectData> getSubjectRequest(Response.Listener<TeacherSubjectData> listener, Response.ErrorListener errorListener) {
        GsonRequest gsonRequest = new GsonRequest(Request.Method.GET, getSubjectAPIUrl(), TeacherSubjectData.class, null, listener, errorListener);
        return gsonRequest;
    }

    private List<TeacherSubject> teacherSubjects;

    public List<TeacherSubject> getTeacherSubjects() {
        return teacherSubjects;
    }

    /**
     * Does nothing while a request is pending; the request is added to RequestManager with this
     * model as its tag.
     */
    public void loadSubjectData() {
        if (!isLoadingSubject) {
            isLoadingSubject = true;
            RequestManager.add(getSubjectRequest(loadSubjectListener, loadSubjectErrorListener), this);
        }
    }

    /**
     * A non-empty in-memory list is answered at once with a LoadFromCache success event. Otherwise
     * the database is read in the background, and an event is posted only if rows are found, so an
     * empty table or a failed query posts no event.
     */
    public void loadSubjectDataFromCache() {
        if (teacherSubjects != null && teacherSubjects.size() > 0) {
            EventBus.getDefault().post(LoadTeacherSubjectCompletedEvent.build(true, LoadDataType.LoadFromCache));
            return;
        }
        loadSubjectFromDB();
    }

    protected void loadSubjectFromDB() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final TeacherSubjectDao subjectDao = new TeacherSubjectDao(CourserApplication.getAppContext());
                    final List<TeacherSubject> cachedSubjects = subjectDao.queryAll();
                    if (cachedSubjects != null && cachedSubjects.size() > 0) {
                        if (LogUtils.debugEnabled) {
                            LogUtils.debug("DB", "subject size== " + cachedSubjects.size());
                        }
                        // Applied on the main handler only if the list is still empty there, so a
                        // network result that arrived during the query is not overwritten by older
                        // cached rows.
                        CourserApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (TeacherSubjectModel.this.teacherSubjects == null || TeacherSubjectModel.this.teacherSubjects.size() <= 0) {
                                    TeacherSubjectModel.this.teacherSubjects = cachedSubjects;
                                    EventBus.getDefault().post(LoadTeacherSubjectCompletedEvent.build(true, LoadDataType.LoadFromCache));
                                }
                            }
                        });
                    }
                } catch (SQLException e) {
                    if (LogUtils.debugEnabled) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * A missing or empty response keeps the previous list, yet the event still reports success and
     * carries the raw response. The flag is cleared before the event is posted, so a subscriber
     * can start a new load.
     */
    protected void onLoadSubjectCompleted(TeacherSubjectData teacherSubjectData) {
        if (teacherSubjectData != null && teacherSubjectData.getSubjects() != null && teacherSubjectData.getSubjects().size() > 0) {
            teacherSubjects = teacherSubjectData.getSubjects();
        }
        isLoadingSubject = false;
        syncHomeToTeacher();
        EventBus.getDefault().post(LoadTeacherSubjectCompletedEvent.build(true, LoadDataType.Refresh, teacherSubjectData));

    }

    protected void onLoadSubjectError(Exception e) {
        isLoadingSubject = false;
        EventBus.getDefault().post(LoadTeacherSubjectCompletedEvent.build(false, LoadDataType.Refresh));
    }

    public void setTeacherSubjects(List<TeacherSubject> teacherSubjects) {
        this.teacherSubjects = teacherSubjects;
    }

    /**
     * Rebuilds the teacher list in home order. For each home subject other than the two special
     * ids, every teacher subject with the same id is appended, and teacher subjects absent from
     * the home list are dropped. A teacher RECOMMEND_ID entry survives only if it is first, and a
     * ZONGHE_ID entry only if it is last. Example: home [recommend, 3, 1, zonghe] with teacher
     * [recommend, 1, 2, 3, zonghe] gives [recommend, 3, 1, zonghe]. A null home list keeps only
     * those end entries.
     */
    public void syncHomeToTeacher() {
        homeSubjects = HomeCoursesModel.getInstance().getSubjects();
        // nothing to reorder without teacher subjects
        if (teacherSubjects == null || teacherSubjects.size() == 0) {
            return;
        }
        List<TeacherSubject> newTeacherSubjects = new ArrayList<TeacherSubject>();

        if (homeSubjects != null) {
            for (Subject subject : homeSubjects) {
                if (subject.getSubjectId() == Subject.RECOMMEND_ID || subject.getSubjectId() == Subject.ZONGHE_ID) {
                    continue;
                }

                for (TeacherSubject teacherSubject : teacherSubjects) {
                    if (teacherSubject.getSubjectId() == subject.getSubjectId()) {
                        newTeacherSubjects.add(teacherSubject);
                    }
                }
            }
        }
        if (teacherSubjects.get(0).getSubjectId() == TeacherSubject.RECOMMEND_ID) {
            newTeacherSubjects.add(0, teacherSubjects.get(0));
        }

        int length = teacherSubjects.size();
        if (teacherSubjects.get(length - 1).getSubjectId() == TeacherSubject.ZONGHE_ID) {
            newTeacherSubjects.add(teacherSubjects.get(length - 1));
        }

        teacherSubjects = newTeacherSubjects;
    }

    /**
     * Orders home subjects by the order of their ids among the argument's non-special teacher
     * subjects, and drops home subjects not found there. Each home RECOMMEND_ID entry is then
     * inserted at the front and each ZONGHE_ID entry appended. The result becomes both the home
     * and the DB subject list before HomeCoursesModel caches it.
     */
    public void syncTeacherToHome(List<TeacherSubject> teacherSubjects) {
        homeSubjects = HomeCoursesModel.getInstance().getSubjects();
        List<Subject> newSubjects = new ArrayList<Subject>();
        if (teacherSubjects != null) {
            for (TeacherSubject teacherSubject : teacherSubjects) {
                if (teacherSubject.getSubjectId() == TeacherSubject.ZONGHE_ID || teacherSubject.getSubjectId() == TeacherSubject.RECOMMEND_ID) {
                    continue;
                }

                for (Subject subject : homeSubjects) {
                    if (subject.getSubjectId() == teacherSubject.getSubjectId()) {
                        newSubjects.add(subject);
                    }
                }
            }
        }

        for (Subject subject : homeSubjects) {
            if (subject.getSubjectId() == Subject.RECOMMEND_ID) {
                newSubjects.add(0, subject);
            }
            if (subject.getSubjectId() == Subject.ZONGHE_ID) {
                newSubjects.add(subject);
            }
        }

        HomeCoursesModel.getInstance().setSubjects(newSubjects);
        HomeCoursesModel.getInstance().setDBSubjects(newSubjects);
        HomeCoursesModel.getInstance().cacheSubjectIntoDB();
    }
}
