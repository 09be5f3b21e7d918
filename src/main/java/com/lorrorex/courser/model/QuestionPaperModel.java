/*
 * Fetches a question paper for one course, choosing between a fresh paper and the user's last
 * paper based on the test status and a restart flag. Unlike the neighbouring models it has a
 * public constructor, so each caller owns its own instance. setCourseId also derives the eventKey,
 * so it should run before loading.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.LoadDataBaseModel;
import com.lorrorex.courser.model.contact.QuestionPaper;
import com.lorrorex.courser.model.contact.TestStatus;
import com.lorrorex.courser.network.GsonRequest;

import java.util.Map;

public class QuestionPaperModel extends LoadDataBaseModel<QuestionPaper> {

    private int courseId;
    private TestStatus currentStatus;
    private boolean isRestartTest;

    public QuestionPaperModel() {
        super();
    }

    @Override
    protected void loadDataFromDB() {

    }

    @Override
    protected GsonRequest<QuestionPaper> getDataRequest(Map<String, String> mHeaders, Response.Listener<QuestionPaper>
            loadDataSuccessListener, Response.ErrorListener loadDataErrorListener) {
        loadDataRequest = new GsonRequest(Request.Method.GET, getAPIUrl(), QuestionPaper.class, mHeaders,
                loadDataSuccessListener,
                loadDataErrorListener);

        return loadDataRequest;
    }

    protected String getAPIUrl() {
        String url = null;
        // The last-paper URL is used only when no restart is asked and a status other than Init is
        // set. A status of Init, a null status, or isRestartTest set to true each fall through to
        // the fresh-paper URL.
        if (!isRestartTest && currentStatus != null && currentStatus != TestStatus.Init) {
            url = String.format(ApiUrls.questionLastPaperUrl, courseId, SignInUser.getInstance().getSessionId());
        } else {
            url = String.format(ApiUrls.questionPaperUrl, courseId, SignInUser.getInstance().getSessionId());
        }
        return url;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
        // The key is the class simple name plus the id, so course 12 gives "QuestionPaperModel12".
        this.eventKey = QuestionPaperModel.class.getSimpleName() + String.valueOf(courseId);
    }

    public void setCurrentStatus(TestStatus currentStatus) {
        this.currentStatus = currentStatus;
    }

    public TestStatus getCurrentStatus() {
        return currentStatus;
    }

    public boolean isRestartTest() {
        return isRestartTest;
    }

    public void setRestartTest(boolean restartTest) {
        isRestartTest = restartTest;
    }
}
