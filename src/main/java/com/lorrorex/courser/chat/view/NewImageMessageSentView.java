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
 * 发起的图片消息.
 */
public class NewImageMessageSentView extends NewMessageView {
	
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

	/**
	 * Instantiates a new new image message sent view.
	 *
	 * @param context the context
	 */
	public NewImageMessageSentView(Context context) {
		super(context);
	}

	/**
	 * Instantiates a new new image message sent view.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public NewImageMessageSentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Inits the views.
	 */
	private void initViews(){
		pictureView = (ImageView)findViewById(R.id.iv_sendPicture);
		statusView  = findViewById(R.id.msg_status);
		// The no-op listeners make both views clickable, so their taps are consumed and do
		// nothing.
		pictureView.setOnClickListener(noopClickListener);
		statusView.setOnClickListener(noopClickListener);
		nameView = (TextView)findViewById(R.id.tv_chat_avator);
		avatar 		= (CircularImage)findViewById(R.id.messageitemview_avatar);
		avatarContainer = findViewById(R.id.private_chat_avator_container);
		loadingView = findViewById(R.id.errorview_loading_view);
		maskView = (ImageView) findViewById(R.id.iv_sendPicture_mask);
		// Caps the picture at 160 dp high and 230 dp wide.
		maxHeight = DensityUtil.dpToPx(getContext(), 160);
		maxWidth  = DensityUtil.dpToPx(getContext(), 230);

		// The max sizes above only apply while adjustViewBounds is true.
		pictureView.setAdjustViewBounds(true);
		pictureView.setMaxWidth(maxWidth);
		pictureView.setMaxHeight(maxHeight);
		// Runs once after inflation; there is no other place in this class that sets it.
		avatar.setEnableTouch(false);
	}


	/** The noop click listener. */
	private View.OnClickListener noopClickListener = new View.OnClickListener() {
		// Assigned during construction, before onFinishInflate calls initViews, which uses it.
		@Override
		public void onClick(View v) { }
	};
	
	/* (non-Javadoc)
	 * @see com.lorrorex.courser.chat.view.NewMessageView#updateContent()
	 */
	@Override
	protected void updateContent() {
	}
	
	@Override
	protected void onFinishInflate() {
		// super runs first so the children exist before initViews looks them up.
		super.onFinishInflate();
		initViews();
	}

	
}
