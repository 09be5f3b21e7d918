package com.lorrorex.courser.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorex.courser.util.DensityUtil;
import com.lorrorex.courser.view.widget.CircularImage;
import com.lorrorex.xshchkt.R;

/**
 * 收到图片消息VIEW.
 */
public class NewImageMessageReceivedView extends NewMessageView {
	
	/** The picture view. */
	private ImageView pictureView;
	
	/** The status view. */
	private View      statusView;

	/** The max width. */
	private int		maxWidth = 0;

	/** The max height. */
	private int		maxHeight = 0;

	/** The name view. */
	private TextView   nameView;
	
	/** The avatar. */
	private CircularImage avatar;
	
	/** The avatar container. */
	private View avatarContainer;
	
	/** The loading view. */
	private View loadingView;
	
	/** The mask view. */
	private ImageView maskView;
	
	/** The teacher badge. */
	private View teacherBadge;
	
	/** The admin badge. */
 	private View adminBadge;

	/**
	 * Instantiates a new new image message received view.
	 *
	 * @param context the context
	 */
	public NewImageMessageReceivedView(Context context) {
		super(context);
	}


	/**
	 * Instantiates a new new image message received view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public NewImageMessageReceivedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Inits the views.
	 */
	private void initViews(){
		pictureView = (ImageView)findViewById(R.id.iv_sendPicture);
		// Setting a listener also makes the view clickable, so taps on the picture and status are
		// consumed here and do nothing.
		pictureView.setOnClickListener(noopClickListener);
		statusView  = findViewById(R.id.msg_status);
		statusView.setOnClickListener(noopClickListener);
		nameView = (TextView)findViewById(R.id.tv_chat_avator);
		avatar 		= (CircularImage)findViewById(R.id.messageitemview_avatar);
		avatarContainer = findViewById(R.id.private_chat_avator_container);
		loadingView = findViewById(R.id.errorview_loading_view);
		maskView = (ImageView) findViewById(R.id.iv_sendPicture_mask);
		adminBadge   = findViewById(R.id.tv_chat_role_admin);
		teacherBadge = findViewById(R.id.tv_chat_role_teacher);

		avatar.setEnableTouch(false);

		// Caps the picture at 160 dp high and 230 dp wide.
		maxHeight = DensityUtil.dpToPx(getContext(), 160);
		maxWidth  = DensityUtil.dpToPx(getContext(), 230);

		// setMaxWidth and setMaxHeight only take effect while adjustViewBounds is true, so this
		// must stay on.
		pictureView.setAdjustViewBounds(true);
		pictureView.setMaxWidth(maxWidth);
		pictureView.setMaxHeight(maxHeight);
	}


	/** The noop click listener. */
	private View.OnClickListener noopClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) { }
	};
	
	/* (non-Javadoc)
	 * @see com.lorrorex.courser.chat.view.NewMessageView#updateContent()
	 */
	@Override
	protected void updateContent() {
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onFinishInflate()
	 */
	@Override
	protected void onFinishInflate() {
		// super runs first so the child views exist before initViews looks them up.
		super.onFinishInflate();
		initViews();
	}
}
