/*
 * A fragment that shows the question paper for the course selected in GlobalData and uploads the
 * user's answers. onCreate reads the course and the restart flag, initViews derives testStatus and
 * builds a QuestionPaperModel, and onDataLoaded passes the questions and status to the adapter.
 * Tapping the last list item while the status is Init runs submitPaper, which checks that every
 * question is answered, builds a Base64 JSON payload and posts it as a multipart request. On
 * success the fragment posts SubmitPaperSuccessEvent keyed by the video id and finishes the host
 * activity. Load events are accepted only when their key equals that video id as a string.
 */
package com.lorrorex.courser.fragment.paper;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorrorex.courser.adapter.course.CourseQuestionAdapter;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.bean.BaseEvent;
import com.lorrorex.courser.bean.SubmitPaperSuccessEvent;
import com.lorrorex.courser.fragment.shared.AbstractMobelBaseFragment;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.QuestionPaperModel;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.base.LoadDataBaseModel;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.QuestionInfo;
import com.lorrorex.courser.model.contact.QuestionPaper;
import com.lorrorex.courser.model.contact.TestStatus;
import com.lorrorex.courser.network.ErrorMessages;
import com.lorrorex.courser.network.MultiPartStringRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionPaperFragment extends AbstractMobelBaseFragment<QuestionPaper> {

    private static final String TAG = QuestionPaperFragment.class.getSimpleName();

    private ListView questionList;
    private QuestionPaperModel model;
    private CourseQuestionAdapter adapter;
    private Course course;
    private boolean restartTest;

    private TestStatus testStatus = TestStatus.Init;

    /**
     * Sends the encoded answers to the upload URL. If handleCommonStatus handles the status,
     * nothing else happens; a null response, a null parse result or a non-success status leads to
     * onSubmitFailed. Volley errors show a network toast instead.
     */
    private void submitAnswers(String payload) {
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    ContractBase result = new Gson().fromJson(response, ContractBase.class);
                    if (result != null) {
                        if(!CommonResponseHandler.handleCommonStatus(questionList.getContext(),result.status,result.error_info)){
                            if (result.isSeccuss()) {
                                onSubmitSuccess();
                                return;
                            }
                        }else{
                            return;
                        }
                    }
                }
                onSubmitFailed();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(ErrorMessages.getNoNetworkMessage(error, getHostActivity()), ToastUtil.ToastType.ERROR);
            }
        };
        // The URL template is filled with the course's video id and the current session id.
        String url = String.format(ApiUrls.questionUploadPaperUrl, course.video_id, SignInUser.getInstance().getSessionId());
        MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(Request.Method.POST, url, responseListener, errorListener);
        multiPartRequest.putParam("answers", payload);
        RequestManager.add(multiPartRequest, this);
    }

    /**
     * Builds one JSON object per non-null question with question_id, then adds user_answer as an
     * array of choices for types 1 and 2, or as a url, height and width object for type 3 unless
     * discarded. For example, question 7 of type 1 answered "A" and "C" gives
     * [{"question_id":7,"user_answer":["A","C"]}], which is then Base64-encoded. Returns null only
     * when the list is empty, since "[]" is never empty.
     */
    private String buildAnswerPayload() {
        List<QuestionInfo> questions = model.getResult().questions;
        String answer = null;
        if (questions == null || questions.size() == 0) {
            return null;
        }
        JSONArray arr = new JSONArray();
        for (QuestionInfo info : questions) {
            if (info == null){
                continue;
            }
            JSONObject obj = new JSONObject();
            try {
                obj.putOpt("question_id", info.question_id);
                // types 1 and 2 are answered by choices, type 3 by an image
                if (info.question_type == 1 || info.question_type == 2) {
                    if (info.user_answer != null && info.user_answer.size() > 0) {
                        JSONArray choiceArr = new JSONArray();
                        for (String s : info.user_answer) {
                            choiceArr.put(s);
                        }
                        obj.putOpt("user_answer", choiceArr);
                    }
                } else if (info.question_type == 3) {
                    if (!info.isDiscarded && info.user_answer_image != null && !TextUtils.isEmpty(info.user_answer_image.url)) {
                        JSONObject subObj = new JSONObject();
                        subObj.putOpt("url", info.user_answer_image.url);
                        subObj.putOpt("height", info.user_answer_image.height);
                        subObj.putOpt("width", info.user_answer_image.width);
                        obj.putOpt("user_answer", subObj);
                    }
                }
                arr.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String payload = arr.toString();
        if (!TextUtils.isEmpty(payload)) {
            if(LogUtils.debugEnabled){
            LogUtils.debug(TAG, "answer==" + payload);
                }
            // Base64.DEFAULT inserts line breaks in the output; the bytes use the platform default
            // charset.
            payload = Base64.encodeToString(payload.getBytes(), Base64.DEFAULT);
            answer = payload;
        }
        return answer;
    }

    /**
     * False for an empty list or any null entry. Types 1 and 2 need at least one choice, and type
     * 3 needs an image url unless the question is discarded. Other types never block submission.
     */
    private boolean allQuestionsAnswered() {
        List<QuestionInfo> questions = model.getResult().questions;
        if (questions == null || questions.size() == 0) {
            return false;
        }
        for (QuestionInfo info : questions) {
            if (info == null){
                return false;
            }
            if (info.question_type == 1 || info.question_type == 2) {
                if (info.user_answer == null || info.user_answer.size() == 0) {
                    return false;
                }
            } else if (info.question_type == 3) {
                if (!info.isDiscarded) {
                    if (info.user_answer_image == null || TextUtils.isEmpty(info.user_answer_image.url)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Stops with a toast while any question is unanswered, and uploads only when a payload was
     * built.
     */
    private void submitPaper() {
        if (!allQuestionsAnswered()) {
            showToastText("题目还没有完成哦~", ToastUtil.ToastType.ERROR);
            return;
        }

        String payload = buildAnswerPayload();
        if(LogUtils.debugEnabled){
        LogUtils.debug(TAG, "answer==" + payload);
            }

        if (!TextUtils.isEmpty(payload)) {
            submitAnswers(payload);
        }
    }

    /**
     * The event key is the video id string, the same form isEventForThis compares against.
     */
    private void onSubmitSuccess() {
        if (course != null) {
            EventBus.getDefault().post(SubmitPaperSuccessEvent.build(String.valueOf(course.video_id)));
        }
        getHostActivity().finish();
    }

    private void onSubmitFailed() {
        showToastText("上传答案失败", ToastUtil.ToastType.ERROR);
    }

    @Override
    protected void setupErrorView(ViewGroup content) {
        super.setupErrorView(content);
        questionList = (ListView) content.findViewById(R.id.coursequestion_listview);
        adapter = new CourseQuestionAdapter(getHostActivity());
        questionList.setAdapter(adapter);
        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (testStatus != TestStatus.Init) {
                    return;
                }
                // the last item is the submit button
                if (position == adapter.getCount() - 1) {
                    submitPaper();
                }
            }
        });
    }

    @Override
    protected boolean isEventForThis(BaseEvent event) {
        if (event != null && course != null && String.valueOf(course.video_id).equals(event.getEventKey())) {
            return true;
        }
        return false;
    }

    /**
     * Redraws the list after question objects were changed in place.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * True as soon as one question holds any answer. Unlike allQuestionsAnswered, null entries are
     * skipped instead of ending the check.
     */
    public boolean hasAnyAnswer() {
        List<QuestionInfo> questions = model.getResult().questions;
        if (questions == null || questions.size() == 0) {
            return false;
        }
        for (QuestionInfo info : questions) {
            if (info == null){
                continue;
            }
            if (info.question_type == 1 || info.question_type == 2) {
                if (info.user_answer != null && info.user_answer.size() > 0) {
                    return true;
                }
            } else if (info.question_type == 3) {
                if (!info.isDiscarded && info.user_answer_image != null && !TextUtils.isEmpty(info.user_answer_image.url)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onDataLoaded() {
        // Passes testStatus so the adapter can render the paper for the current stage.
        adapter.setQuestions(model.getResult().questions, testStatus);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_paper_questionpaperfragment;
    }

    @Override
    protected void initViews() {
        if (course != null) {
            if (restartTest) {
                testStatus = TestStatus.Init;
            } else if (course.marked) {
                testStatus = TestStatus.Finished;
            } else if (course.tested) {
                testStatus = TestStatus.Submit;
            } else {
                testStatus = TestStatus.Init;
            }
            model = new QuestionPaperModel();
            model.setCourseId(course.video_id);
            model.setRestartTest(restartTest);
            model.setCurrentStatus(testStatus);
        }
    }

    @Override
    protected LoadDataBaseModel<QuestionPaper> getModel() {
        return model;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Course and restart flag are read before super.onCreate, so they are already set while
        // the base class's onCreate runs.
        course = GlobalData.getInstance().getSelectedCourse();
        restartTest = GlobalData.getInstance().isRestartTest();
        super.onCreate(savedInstanceState);
    }
}
