/*
 * Shows the signed-in user's task list from the shared TaskListModel singleton and lets the user
 * claim each task's reward. Loads start with onRetry, which refreshes the model, and results come
 * back as EventBus events. Only events whose key equals this class's simple name are handled, and
 * onCreateView sets that key on the model. A reward tap removes the selected task from the model's
 * list at once, flies a coin image into a wallet image and sends the reward request; success adds
 * the reward to the user's coins, failure reloads the list. The fields flyDone, skipWalletAnim,
 * hideAnimator and hideAnimRunnable are shared by the animation callbacks to handle taps that
 * arrive while the wallet is still on screen.
 */
package com.lorrorex.courser.fragment.task;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.adapter.task.TaskAdapter;
import com.lorrorex.courser.bean.RefreshDataEvent;
import com.lorrorex.courser.bean.RefreshTaskCompleteEvent;
import com.lorrorex.courser.bean.UserProfileEvent;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.TaskListModel;
import com.lorrorex.courser.model.base.LoadDataCompletedEvent;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.base.ModelBase;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.Task;
import com.lorrorex.courser.model.contact.TaskGroup;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.shared.HeadBar;
import com.lorrorex.courser.view.shared.error.BaseErrorView;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

/**
 * The onEvent methods only receive model results while the fragment is registered on the default
 * EventBus, which lasts from onCreate to onDestroy.
 */
public class MyTaskFragment
        extends BaseFragment
        implements AdapterView.OnItemClickListener {

    protected BaseErrorView errorView;

    private HeadBar headBar;
    private TaskAdapter adapter;
    private ListView listView;
    private View bottomDivider;
    private View walletPic;
    private View coinPic;
    private View animContainer;

    /**
     * When true, onCreateView sets the head bar's left button type to 1; the no-argument
     * constructor keeps it false.
     */
    private boolean leftButtonMode = false;

    @SuppressLint("ValidFragment")
    public MyTaskFragment(boolean leftButtonMode) {
        this.leftButtonMode = leftButtonMode;
    }

    public MyTaskFragment() {
    }

    /**
     * 点击奖励按钮后调的方法
     */
    private View.OnClickListener rewardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Offline taps only show a toast, so no task is removed, animated or sent.
            if (!NetworkUtil.isNetworkAvailable(getHostActivity())) {
                showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
            } else {
                CourserApplication.getAppDelegate().onEvent("MyTaskGet");
                // The tapped button's screen position is read here, before the task is removed and
                // the list redrawn below.
                flyFromView(v);
                // Only the model's list changes; completeTask still reads GlobalData's selected
                // task for its id and reward.
                getModel().getResult().getTasks().remove(GlobalData.getInstance().getSelectedTask());
                getAdapter().notifyDataSetChanged();
                completeTask();
            }
        }
    };
    private HeadBar.HeadBarClickListener headBarListener = new HeadBar.HeadBarClickListener() {
        @Override
        public void onHeadBarClick(HeadBar.HeadBarButton button) {
            // Back and Left both close the host activity; Menu asks MainActivity's static instance
            // to refresh.
            switch (button) {
                case Back:
                case Left:
                    getHostActivity().finish();
                    break;
                case Menu:
                    MainActivity.instance.onRefreshStarted();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True from the end of the wallet bounce until the hide animation starts; while false, the
     * animation container consumes touches.
     */
    boolean flyDone = false;
    /**
     * Set when a new tap arrives while the wallet is still showing, so its scale-in is not
     * replayed.
     */
    boolean skipWalletAnim = false;

    private void flyFromView(View tappedView) {
        int[] locationInWindow = new int[2];
        tappedView.getLocationOnScreen(locationInWindow);

        // start animation
        showCoinFlight(locationInWindow);
    }

    private void showCoinFlight(final int[] startLoc) {
        // The wallet is waiting to hide, so the pending hide is cancelled and the visible wallet
        // is reused; otherwise the container is shown and the full sequence runs.
        if (animContainer.getVisibility()==View.VISIBLE&&flyDone){
            CourserApplication.getMainHandler().removeCallbacks(hideAnimRunnable);
            skipWalletAnim = true;
        }else{
            skipWalletAnim = false;
            animContainer.setVisibility(View.VISIBLE);
        }

        flyDone = false;

        // The flight is posted 100 ms later on the main handler, so the container just made
        // visible gets a frame before animateCoinFlight reads positions and sizes.
        CourserApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animateCoinFlight(startLoc);
            }
        }, 100);

        // Returning true swallows touches during the flight and bounce; once flyDone is set, false
        // is returned and the container no longer claims them.
        animContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return !flyDone;
            }
        });
    }

    private void animateCoinFlight(int[] startLoc) {

        int[] frameLoc = new int[]{0, 0};
        animContainer.getLocationOnScreen(frameLoc);

        // Converts the button's screen position into container coordinates, one coin width to the
        // left and half a coin height up. Example: button at (600, 900), container at (0, 100),
        // coin 40x40 gives a start of (560, 780).
        final float startX = startLoc[0] - frameLoc[0] - coinPic.getWidth();
        final float startY = startLoc[1] - frameLoc[1] - coinPic.getHeight()/2;

        final float endX = walletPic.getX();
        final float endY = walletPic.getY();

        // Horizontal offset that centres the coin over the wallet, e.g. wallet 120 wide and coin
        // 40 wide gives 40.
        final float walletXDiff = (walletPic.getWidth() - coinPic.getWidth()) * 1.0f / 2.0f;
        ObjectAnimator showAnim = createShowAnimator();

        hideAnimator = createHideAnimator();

        final ValueAnimator flightAnimator = new ValueAnimator();
        flightAnimator.setDuration(300);
        // The evaluator below ignores the start and end values it is given and uses the captured
        // coordinates, so one value is enough here.
        flightAnimator.setObjectValues(new PointF(startX, startY));
        flightAnimator.setInterpolator(new AccelerateInterpolator());

        float newY = startY - 50;
        // Apex height: 50 px above the start when the wallet is more than 50 px lower than the
        // start, otherwise 100 px above the wallet.
        if (endY - startY > 50) {
            newY = startY - 50;
        } else {
            newY = endY - 100;
        }

        // The apex sits one fifth of the horizontal way from start to wallet. Example: start 560,
        // wallet x 40 gives x1 = 40 + 520 * 0.8 = 456.
        final float x1 = endX + (startX - endX) * 4.0f / 5.0f;

        final float b = newY;
        // Two parabolas share the vertex (x1, b): a1 makes the first reach the start point, a2
        // makes the second reach the centred wallet point. Example: startY 780, b 730, startX 560,
        // x1 456 gives a1 = 50 / 104² ≈ 0.0046; endY 1000 and target x 80 give a2 = 270 / 376² ≈
        // 0.0019.
        final float a1 = (float) ((startY - newY) * 1.0 / Math.pow((startX - x1), 2));
        final float a2 = (float) ((endY - newY) * 1.0 / Math.pow((endX + walletXDiff - x1), 2));

        flightAnimator.setEvaluator(new TypeEvaluator() {
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                return interpolate(fraction, (PointF) startValue, (PointF) endValue);
            }

            private PointF interpolate(float fraction, PointF startValue, PointF endValue) {
                PointF calcPoint = new PointF();
                // x moves linearly to the centred wallet point; at fraction 0.2 it is x1 plus a
                // fifth of walletXDiff, near the vertex, where the curve switches from rising to
                // falling.
                calcPoint.x = startX + (endX + walletXDiff - startX) * fraction;
                if (fraction <= 0.2) {
                    calcPoint.y = a1 * ((calcPoint.x - x1) * (calcPoint.x - x1)) + b;
                } else {
                    calcPoint.y = a2 * ((calcPoint.x - x1) * (calcPoint.x - x1)) + b;
                }
                return calcPoint;
            }
        });

        flightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF calcPoint = (PointF) flightAnimator.getAnimatedValue();
                coinPic.setX(calcPoint.x);
                coinPic.setY(calcPoint.y);
            }
        });

        // 上面的是金币飞行动画

        // 下面是金币袋子变化动画
        PropertyValuesHolder pV1 = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.5f, 1.25f, 1f, 0.75f, 1f); //缩小放大缩小
        PropertyValuesHolder pV2 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.5f, 1.25f, 1f, 0.75f, 1f);//缩小放大缩小
        // Wallet bounce: both axes scale through 1, 0.5, 1.25, 1, 0.75, 1 over 600 ms, starting
        // only when the flight ends.
        final ObjectAnimator objectAnim = ObjectAnimator.ofPropertyValuesHolder(walletPic, pV1, pV2);
        objectAnim.setDuration(600);
        objectAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                playCoinSound();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Posting the same hideAnimRunnable instance lets showCoinFlight cancel it with
                // removeCallbacks when another tap arrives within 1500 ms.
                CourserApplication.getMainHandler().postDelayed(hideAnimRunnable, 1500);
                flyDone = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        // The coin is placed at the start and shown when the flight begins, and hidden at the
        // start again when it ends or is cancelled; only a normal end starts the bounce.
        flightAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                coinPic.setX(startX);
                coinPic.setY(startY);
                coinPic.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                coinPic.setX(startX);
                coinPic.setY(startY);
                coinPic.setVisibility(View.INVISIBLE);
                objectAnim.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                coinPic.setX(startX);
                coinPic.setY(startY);
                coinPic.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        AnimatorSet set = new AnimatorSet();
        walletPic.setVisibility(View.VISIBLE);
        // With a reused wallet only the flight runs; otherwise the wallet scales in from 0 during
        // the flight.
        if (skipWalletAnim){
            set.play(flightAnimator);
        }else {
           set .play(flightAnimator).with(showAnim);
        }
        set.start();
    }

    /**
     * Replaced on every flight, so hideAnimRunnable always starts the most recent one; null before
     * the first flight.
     */
    private ObjectAnimator hideAnimator;

    private Runnable hideAnimRunnable = new Runnable() {
        @Override
        public void run() {
            if (hideAnimator!=null) {
                hideAnimator.start();
            }
        }
    };

    /**
     * 完成任务API
     */
    private void completeTask() {
        // Without a selected task no request is sent.
        if (GlobalData.getInstance().getSelectedTask() != null) {
            Response.Listener<ContractBase> successListener = new Response.Listener<ContractBase>() {
                @Override
                public void onResponse(ContractBase result) {
                    // A response that arrives after the host activity has gone or is finishing
                    // touches no views.
                    if (MyTaskFragment.this == null
                            || MyTaskFragment.this.getHostActivity() == null
                            || MyTaskFragment.this.getHostActivity().isFinishing()) {
                        return;
                    }
                    // When the shared handler returns true for the status, nothing else here runs.
                    if (result != null && CommonResponseHandler.handleCommonStatus(headBar.getContext(), result.status, result.error_info)) {
                        return;
                    }
                    if (result != null && result.isSeccuss()) {
                        // Adds the selected task's reward to the coin total held by SignInUser.
                        SignInUser.getInstance().setUserCoinGold(SignInUser.getInstance().getUserCoinGold() + GlobalData.getInstance().getSelectedTask().task_reward);
                        // The task was already removed locally, so an empty list here means the
                        // last task was claimed.
                        if(getModel().getResult().getTasks().size()==0){
                            showError(BaseErrorView.ErrorType.NoData);
                            bottomDivider.setVisibility(View.GONE);
                        }
                        //调用显示用户金币的上抛方法
                        EventBus.getDefault().post(new UserProfileEvent());
                        EventBus.getDefault().post(new RefreshTaskCompleteEvent());
                    }
                }
            };
            // Failures reload the model so the removed task returns to the list.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (getHostActivity() == null || getHostActivity().isFinishing()) {
                        return;
                    }
                    if (!NetworkUtil.isNetworkAvailable(getHostActivity())) {
                        showToast(R.string.no_internet_available, ToastUtil.ToastType.ERROR);
                    } else {
                        showToast(R.string.api_common_failed_tip, ToastUtil.ToastType.ERROR);
                    }
                    // Reload from the server so the list matches it again.
                    onRetry();
                }
            };


            // Session id and task id are filled into the format in that order.
            String url = String.format(ApiUrls.taskRewardUrl, SignInUser.getInstance().getSessionId(), GlobalData.getInstance().getSelectedTask().task_id);

            GsonRequest<ContractBase> requestPost = new GsonRequest<>(
                    Request.Method.GET,
                    url,
                    ContractBase.class,
                    null,
                    successListener,
                    errorListener);

            RequestManager.add(requestPost, this);
        }
    }

    /**
     * Id returned by SoundPool.load, used by playCoinSound and releaseSoundPool.
     */
    int soundId;
    private SoundPool soundPool;

    private void playCoinSound(){
        if (soundPool!=null){
            try {
                soundPool.stop(soundId);
            }catch (Exception e){}
            try {
                // Full volume on both channels, priority 0, no loop, normal rate; failures are
                // swallowed so sound never stops the animation.
                soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
            }catch (Exception e){}
        }
    }

    private void initSoundPool() {
        // Up to 4 streams at once on the music stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        // SoundPool loads asynchronously, so a play before loading finishes may be silent.
        soundId = soundPool.load(CourserApplication.getAppContext(), R.raw.sound_coins_prize, 1);
    }

    private void releaseSoundPool(){
        if (soundPool!=null){
            try {
                soundPool.stop(soundId);
                soundPool.release();
            }catch (Exception e){}
        }
    }

    /**
     * Scales the wallet from 0 to full size in 300 ms; a new animator is built for every flight.
     */
    private ObjectAnimator createShowAnimator() {
        PropertyValuesHolder pV1 = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.0f);
        PropertyValuesHolder pV2 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1.0f);
        ObjectAnimator showAnim = ObjectAnimator.ofPropertyValuesHolder(walletPic, pV1, pV2);
        showAnim.setDuration(300);
        return showAnim;
    }

    private ObjectAnimator createHideAnimator() {
        PropertyValuesHolder pV1 = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0f);
        PropertyValuesHolder pV2 = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0f);
        ObjectAnimator hideAnim = ObjectAnimator.ofPropertyValuesHolder(walletPic, pV1, pV2);
        hideAnim.setDuration(300);
        // Starting the hide clears flyDone, so touches are swallowed again and a tap during the
        // hide runs the full sequence; the end hides the container and leaves flyDone false.
        hideAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                flyDone = false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animContainer.setVisibility(View.INVISIBLE);
                flyDone = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        return hideAnim;
    }

    @Override
    protected void onRetry() {
        getModel().loadDataRefresh();
    }

    protected int getListViewId() {
        return R.id.mytasksfragment_listview;
    }

    protected DataAdapter<TaskGroup> getAdapter() {
        return adapter;
    }

    /**
     * A singleton shared with other screens, which is why every event is filtered by key.
     */
    protected ModelBase<TaskGroup> getModel() {
        return TaskListModel.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The pool lives from onCreate until releaseSoundPool in onDestroy.
        initSoundPool();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //convertView是用来获取view并附加到view的group容器
        ViewGroup convertView = (ViewGroup) inflater.inflate(R.layout.fragment_task_mytasksfragment, container, false);

        headBar = (HeadBar) convertView.findViewById(R.id.mytasksfragment_headbar);
        headBar.setOnHeadBarClickListener(headBarListener);

        listView = (ListView) convertView.findViewById(R.id.mytasksfragment_listview);
        if (leftButtonMode) {
            headBar.setLeftButtonType(1);
        }

        // The adapter is kept when the view is recreated, so tasks already set survive.
        if (adapter == null) {
            adapter = new TaskAdapter(getHostActivity());
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        //添加调用TAG
        TaskListModel.getInstance().setEventKey(MyTaskFragment.class.getSimpleName());
        //初始化错误View
        attachErrorView(convertView);

        // Stays in the loading state until the load started by onRetry below reports back.
        showError(BaseErrorView.ErrorType.Loading);

        setEmptyDataRes(R.drawable.image_tomorrow, R.string.task_nodata_tip);

        bottomDivider = convertView.findViewById(R.id.task_bottom_divider_1);

        walletPic = convertView.findViewById(R.id.wallet_pic);
        coinPic = convertView.findViewById(R.id.coin_pic);
        animContainer = convertView.findViewById(R.id.anim_container);

        // Called last because the event handlers use bottomDivider, the adapter and the error view
        // set up above.
        onRetry();
        return convertView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        releaseSoundPool();
        super.onDestroy();
    }

    public void onEvent(RefreshDataEvent event) {
        // A refresh request with this fragment's key reloads the model.
        if (event != null && MyTaskFragment.class.getSimpleName().equals(event.getEventKey())) {
            onRetry();
        }
    }

    public void onEvent(LoadDataCompletedEvent event) {
        if (event != null && MyTaskFragment.class.getSimpleName().equals(event.getEventKey())) {
            // Lets the shared handler react to the server status before the list is shown.
            if (getModel().getResult() != null)
                CommonResponseHandler.handleCommonStatus(listView.getContext(), getModel().getResult().getStatus()
                        , getModel().getResult().getErrorInfo());
            switch (event.getType()) {
                default:

                    // A null result, null list or empty list shows the no-data view; otherwise the
                    // tasks and the reward listener go to the adapter.
                    if (getModel().getResult() == null
                            || getModel().getResult().getTasks() == null
                            || getModel().getResult().getTasks().size() <= 0) {
                        showError(BaseErrorView.ErrorType.NoData);
                    } else {
                        hideError();
                        adapter.setTasks(getModel().getResult().getTasks(), rewardClickListener);
                        bottomDivider.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }


    public void onEvent(LoadDataErrorEvent event) {
        if (event != null && MyTaskFragment.class.getSimpleName().equals(event.getEventKey())) {
            // Separates the offline case from other load failures so each gets its own error view.
            if (!NetworkUtil.isNetworkAvailable(CourserApplication.getAppContext())) {
                showError(BaseErrorView.ErrorType.NetworkNotAvailable);
            } else {
                showError(BaseErrorView.ErrorType.Error);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Task task = adapter.getTask(position);
        if (task.task_progress != task.task_target) {
        }
    }
}
