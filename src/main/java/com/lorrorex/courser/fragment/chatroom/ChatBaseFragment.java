/*
 * Runs the chat room screen's input area: it inflates the room layout, finds its views, wires a
 * portrait box (messageEdit) and a landscape box (landscapeEdit), and links them to an expression
 * picker, send buttons and keyboard hiding. onCreateView must run findViews before setupViews,
 * because setupViews reads the fields findViews fills. The current orientation is checked on each
 * call to choose which box gets inserted expressions, deletions and keyboard hiding. maxTextLength
 * limits expression insertion and drives the remaining-character counter. Subclasses supply
 * message sending, message loading and the loading indicator through the abstract methods.
 */
package com.lorrorex.courser.fragment.chatroom;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.chatlist.ChatMessageAdapter;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.contact.CustomizeMessage;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.view.shared.PageTitleBar;
import com.lorrorex.courser.view.widget.CustomListView;
import com.lorrorex.courser.view.widget.ExpressionView;
import com.lorrorex.courser.view.widget.MyEditView;
import com.lorrorex.courser.view.widget.SoftOperatorRelativaLayout;
import com.lorrorex.xshchkt.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public abstract class ChatBaseFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = ChatBaseFragment.class.getSimpleName();
    protected static final int STATE_IDLE = 0;
    protected static final int STATE_ACTIVE = 1;
    protected static final int STATE_DONE = 2;
    protected final int retryLimit = 10;
    private final int minTextLength = 100;
    private final int defaultMaxLength = 200;
    public SoftOperatorRelativaLayout contentContainer;
    public CustomListView messageListView;
    public MyEditView messageEdit;
    public Button landscapeSendButton;
    public EditText landscapeEdit;
    public PageTitleBar titleBar;
    public TextView landscapeTextNumView, titleView;
    /**
     * Created in setupViews and passed to messageAdapter.setData there, so it is null until the
     * view has been created.
     */
    public List<Message> messages;
    public ChatMessageAdapter messageAdapter;
    /**
     * findViews creates this only when it is still null, so an instance assigned before
     * onCreateView is kept.
     */
    public ExpressionView expressionView;
    public View sendButton;
    private View rootView;
    // UI
    private View headerContainer;
    private View plusContainer, expressionButton, keyboardModeButton;
    private ImageView moreButton;

    private InputMethodManager inputMethodManager;

    /**
     * Limits insertText and is the base of the remaining-character counter: with 37 characters
     * typed the counter shows 200 - 37 = 163.
     */
    private int maxTextLength = 200;
    private boolean autoScroll = true;
    /**
     * Deletion sends a DEL key press to the box for the current orientation, so the box's own key
     * handling removes the character before the cursor. Picked expressions go through insertText
     * and its length check.
     */
    private ExpressionView.ExpressionListener expressionListener = new ExpressionView.ExpressionListener() {
        @Override
        public void onDelete() {
            EditText edit = messageEdit;
            if (isLandscape()) {
                edit = landscapeEdit;
            }
            CourserUtils.sendKeyPress(edit, KeyEvent.KEYCODE_DEL);
        }

        @Override
        public void onExpressionPicked(String expressionCharacter) {
            insertText(expressionCharacter);
        }
    };

    /**
     * Returns false so the edit box still handles the touch itself (focus, cursor placement). Only
     * ACTION_DOWN is acted on.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v == landscapeEdit) {
                    hideExpression();
                } else {
                    CourserApplication.getMainHandler().removeCallbacks(hideExpressionRunnable);
                    CourserApplication.getMainHandler().postDelayed(hideExpressionRunnable, 300);
                }
            }
            return false;
        }
    };
    /**
     * Puts the portrait input bar back into text mode: both panels hidden, expression button
     * shown, keyboard-mode button hidden.
     */
    private Runnable hideExpressionRunnable = new Runnable() {
        @Override
        public void run() {
            expressionView.setVisibility(View.GONE);
            plusContainer.setVisibility(View.GONE);
            expressionButton.setVisibility(View.VISIBLE);
            keyboardModeButton.setVisibility(View.GONE);
        }
    };

    /**
     * Inserts text at the selection end of the active box and then moves the cursor past it.
     * Example: "ab|c" with cursor index 2 and a 2-character expression becomes "ab" + text + "c",
     * with the cursor at 4.
     */
    private void insertText(String text) {
        EditText edit = messageEdit;
        if (isLandscape()) {
            edit = landscapeEdit;
        }
        // Only allow to input max length.
        String origin = edit.getText().toString();
        // The whole insertion is refused when it would go over the limit; nothing is cut to fit.
        // Example: 198 characters plus a 3-character expression is 201 > 200, so nothing is
        // inserted.
        if (origin.length() + text.length() > maxTextLength) {
            return;
        }
        if (text != null) {
            int index = edit.getSelectionEnd();
            edit.setText(origin.substring(0, index) + text + origin.substring(index, origin.length()));
            // Put the cursor behind the emoji.
            edit.setSelection(index + text.length());
        }
        if (autoScroll && messageAdapter.getCount() > 0) {
        }
    }

    /**
     * Needs rootView to be inflated already. The footer is added here, while the adapter is only
     * attached later in setupViews.
     */
    private void findViews() {
        contentContainer = (SoftOperatorRelativaLayout) rootView.findViewById(R.id.chatroom_content_container);
        headerContainer = rootView.findViewById(R.id.chatroom_header_container);
        titleBar = (PageTitleBar) rootView.findViewById(R.id.chatroom_pagetitlebar);
        messageListView = (CustomListView) rootView.findViewById(R.id.chatroom_message_listview);
        messageListView.addFooterView(LayoutInflater.from(hostActivity).inflate(R.layout.view_empty_foot_view, null));
        messageAdapter = new ChatMessageAdapter(getHostActivity());
        titleView = (TextView) rootView.findViewById(R.id.chatroom_headbar_title);
        messageEdit = (MyEditView) rootView.findViewById(R.id.et_sendmessage);
        landscapeEdit = (EditText) rootView.findViewById(R.id.et_sendmessage_landscape);
        landscapeSendButton = (Button) rootView.findViewById(R.id.videolive_btn_send_landscape);
        landscapeTextNumView = (TextView) rootView.findViewById(R.id.message_text_num_landscape);
        if (expressionView == null) {
            expressionView = new ExpressionView(getActivity());
        }
        plusContainer = rootView.findViewById(R.id.chatroom_chatting_plus_container);
        expressionButton = rootView.findViewById(R.id.btn_show_expression);
        keyboardModeButton = rootView.findViewById(R.id.btn_set_mode_keyboard);
        sendButton = rootView.findViewById(R.id.btn_send);
        moreButton = (ImageView) rootView.findViewById(R.id.btn_more);
    }

    /**
     * Read on every call instead of being cached, so a configuration change takes effect on the
     * next action.
     */
    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Hides only the panel. hideExpressionRunnable also resets the plus container and the mode
     * buttons.
     */
    private void hideExpression() {
        expressionView.setVisibility(View.GONE);

    }

    /**
     * Sets the visibility of the header container and the title bar.
     *
     * @param visibility
     */
    public void setHeaderVisibility(int visibility) {
        // headerContainer is only set by findViews, so calling this before the view exists does
        // nothing.
        if (headerContainer != null) {
            headerContainer.setVisibility(visibility);
            titleBar.setVisibility(visibility);
        }
    }

    public abstract void sendCustomizeMessage(CustomizeMessage msgModel);

    /**
     * Subclasses load up to count messages of the conversation for teacherId and deliver them
     * through callback.
     */
    public abstract void loadMessages(Conversation.ConversationType conversationType, String teacherId,
                                      int count, RongIMClient.ResultCallback<List<Message>> callback);

    /**
     * setupViews calls this with true as its last step, so a subclass shows its loading state as
     * soon as the view is built.
     */
    public abstract void setLoading(boolean isLoading);

    /**
     * Switches the portrait bar back to typing. An empty box makes the send button INVISIBLE, so
     * it keeps its space in the layout.
     */
    public void showInputMode() {
        keyboardModeButton.setVisibility(View.GONE);
        expressionView.setVisibility(View.GONE);
        messageEdit.setVisibility(View.VISIBLE);
        expressionButton.setVisibility(View.VISIBLE);
        messageEdit.requestFocus();

        if (TextUtils.isEmpty(messageEdit.getText())) {
            sendButton.setVisibility(View.INVISIBLE);
        } else {
            sendButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Hides the soft keyboard of the current input box.
     */
    public void hideSoftKeyboard() {
        // Exceptions are only logged, because this is called from touch handlers and handleBackKey.
        // If setupViews has not yet set inputMethodManager, the call fails here and is only
        // printed.
        try {
            EditText edit = messageEdit;
            if (isLandscape()) {
                edit = landscapeEdit;
            }
            edit.requestFocus();
            inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleBackKey() {
        boolean handled = false;
        if (contentContainer != null && contentContainer.isKeyboardShown()) {
            hideSoftKeyboard();
            handled = true;
        } else {
            handled = super.handleBackKey();
        }
        return handled;
    }

    /**
     * Requires findViews to have run. The title uses the subject name from GlobalData's chat room
     * info when one is set: subject "Math" gives "Math-聊课室". Without info or a subject it falls
     * back to the plain title.
     */
    protected void setupViews() {
        messages = new ArrayList<Message>();
        messageListView.setAdapter(messageAdapter);
        messageAdapter.setData(messages);

        String[] tabs = new String[]{getResources().getString(R.string.classroom_main_chat_title),
                getResources().getString(R.string.classroom_main_fans_online)};
        titleBar.setTitles(tabs, 0);

        if (GlobalData.getInstance().getChatRoomInfo() == null
                || TextUtils.isEmpty(GlobalData.getInstance().getChatRoomInfo().subject_name)) {
            titleView.setText("聊课室");
        } else {
            titleView.setText(GlobalData.getInstance().getChatRoomInfo().subject_name + "-聊课室");
        }

        messageEdit.setFocusable(true);
        messageEdit.requestFocus();
        messageEdit.setOnTouchListener(touchListener);
        // In the portrait box, empty text shows the more button and hides send, and any text swaps
        // them. Its afterTextChanged writes to the same landscape counter as the landscape watcher
        // does.
        messageEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    sendButton.setVisibility(View.INVISIBLE);
                    moreButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.GONE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    landscapeTextNumView.setText(String.valueOf(maxTextLength - s.length()));
                }
            }
        });

        // The counter starts at the full limit before anything is typed.
        landscapeTextNumView.setText(String.valueOf(maxTextLength));
        // The landscape send button is enabled only while the landscape box contains text.
        landscapeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    landscapeSendButton.setEnabled(false);
                } else {
                    landscapeSendButton.setEnabled(true);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    landscapeTextNumView.setText(String.valueOf(maxTextLength - s.length()));
                }
            }
        });


        // Done hides the keyboard and returns true to mark the action as handled. Other actions
        // return false and get the default IME handling.
        landscapeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean send = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        hideSoftKeyboard();
                        send = true;
                        break;
                    default:
                        break;
                }
                return send;
            }
        });

        // Touching the message list hides the keyboard. Returning false keeps the list's scrolling
        // working.
        messageListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideSoftKeyboard();
                return false;
            }
        });
        landscapeEdit.setOnTouchListener(touchListener);

        expressionView.setExpressionListener(expressionListener);

        // Assigned only here. hideSoftKeyboard depends on it and only prints the exception if it
        // is called earlier.
        inputMethodManager = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Both send buttons route to onClick.
        landscapeSendButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        setLoading(true);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_chatroom_chatroomfragment, container, false);

        findViews();
        setupViews();

        return rootView;
    }

}
