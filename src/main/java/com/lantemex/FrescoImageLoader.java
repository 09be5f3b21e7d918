/*
 * Shows one image in a SimpleDraweeView through Fresco, with all the work done while the object is
 * being created. The nested Builder collects the URI, drawables, scale type, rounding, resize and
 * listener options, and its build() rejects rounded corners combined with a circle before calling
 * the private constructor. That constructor makes an ImageRequest, fills a pipeline controller
 * builder (low-resolution request, tap-to-retry, listener), fills a hierarchy builder through
 * configureHierarchy, and then attaches both to the view. When a postprocessor subscriber is
 * given, the same request is also fetched as a separate decoded image and handed to it.
 */
package com.lantemex;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Fresco加载图片
 */
public class FrescoImageLoader {

    private static final String LOG_TAG = "ImageLoadFresco";

    /**
     * Copied from the builder; the context supplies the resources for the hierarchy and the view
     * receives the result.
     */
    private Context context;
    private SimpleDraweeView draweeView;

    // 可以使用 Builder方式进行封装使用
    private FrescoImageLoader(Builder builder) {
        context = builder.context;
        draweeView = builder.draweeView;

        // Needs a non-null context because the hierarchy builder is created from its resources.
        com.facebook.drawee.generic.GenericDraweeHierarchyBuilder hierarchyBuilder = new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(context.getResources());

        // 1.Image Request
        // 2.ui Controller
        com.facebook.imagepipeline.request.ImageRequest imageRequest = com.facebook.imagepipeline.request.ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(builder.imageUri))
                .setResizeOptions(builder.resizeOptions)
                .build();

        // controllerBuilder is also passed into configureHierarchy, so every setting on it must
        // happen before build() is called below.
        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controllerBuilder = com.facebook.drawee.backends.pipeline.Fresco
                .newDraweeControllerBuilder();
        // The low-resolution request is only added when a low-res URI was given, so it can show
        // while the full request is still loading.
        if (builder.lowResUri != null) {
            // 低分辨率的小图片
            controllerBuilder.setLowResImageRequest(com.facebook.imagepipeline.request.ImageRequest.fromUri(builder.lowResUri));
        }

        // c.setImageRequest
        controllerBuilder.setImageRequest(imageRequest);
        // d.配置Hierarchy和controller
        configureHierarchy(builder, hierarchyBuilder, controllerBuilder);

        // 抽取出来的ControllerListener等接口的使用
        if (builder.controllerListener != null) {
            // Set before build() so the listener is part of the built controller; a null listener
            // leaves the builder's own setting untouched.
            controllerBuilder.setControllerListener(builder.controllerListener);
        }

        // Built only after configureHierarchy, because that method changes tap-to-retry on this
        // same controller builder.
        com.facebook.drawee.controller.AbstractDraweeController controller = controllerBuilder.build();

        // 另外获取同一请求的图片，交给postprocessor订阅处理
        if (builder.postprocessor != null) {
            // Starts a second fetch of the same request, separate from the view's controller;
            // CallerThreadExecutor runs the subscriber's callbacks directly on the thread that
            // delivers the result, so they should not rely on running on the main thread.
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline()
                    .fetchDecodedImage(imageRequest, draweeView.getContext())
                    .subscribe(builder.postprocessor, com.facebook.common.executors.CallerThreadExecutor.getInstance());
        }

        // The hierarchy is built only here, after configureHierarchy has applied every display
        // option, and it is set on the view before the controller.
        draweeView.setHierarchy(hierarchyBuilder.build());
        draweeView.setController(controller);

    }

    /**
     * 配置Hierarchy的一些加载属性的显示
     * 【加载的效果，失败的效果，背景图】
     */
    private void configureHierarchy(Builder builder, com.facebook.drawee.generic.GenericDraweeHierarchyBuilder hierarchyBuilder,
                                    com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder defaultController) {

        // a.设置缩放类型，特定类型下焦点设为左上角
        hierarchyBuilder.setActualImageScaleType(builder.scaleType);
        // With FOCUS_CROP the focus point (0, 0) keeps the top-left corner, so a tall image
        // cropped into a square view shows its top part.
        if (builder.scaleType == ScalingUtils.ScaleType.FOCUS_CROP) {
            hierarchyBuilder.setActualImageFocusPoint(new PointF(0f, 0f));
        }

        if (builder.placeholder != null) {
            // The placeholder is always drawn unscaled at the centre, whatever scale type the real
            // image uses.
            hierarchyBuilder.setPlaceholderImage(builder.placeholder, ScalingUtils.ScaleType.CENTER);
        }

        // b.设置失败时候显示的图片failureImage
        if (builder.failureImage != null) {
            hierarchyBuilder.setFailureImage(builder.failureImage);
        }

        // 自动重试重新获取
        defaultController.setTapToRetryEnabled(builder.autoRetry);

        // c.重试显示的图片retryImage
        if (builder.retryImage != null) {
            // A retry image turns tap-to-retry on even when autoRetry is false, overriding the
            // setting made just above.
            defaultController.setTapToRetryEnabled(true);
            hierarchyBuilder.setRetryImage(builder.retryImage);
        }

        // d.进度图片
        if (builder.progressImage != null) {
            // The progress drawable is wrapped so that it spins, taking 2000 ms for each full
            // turn.
            hierarchyBuilder.setProgressBarImage(new com.facebook.drawee.drawable.AutoRotateDrawable(builder.progressImage, 2000));
        }

        // e.背景图backgroundImage
        if (builder.backgroundImage != null) {
            hierarchyBuilder.setBackground(builder.backgroundImage);
        }

        // f.处理圆角的裁剪
        if (builder.roundedCorners) {
            // borderEnabled only matters when rounded corners are on; the border uses overlayColor
            // (default opaque white) and borderWidth (default 2).
            if (builder.borderEnabled) {
                // 用overlayColor和borderWidth画出边框
                hierarchyBuilder.setRoundingParams(com.facebook.drawee.generic.RoundingParams
                        .fromCornersRadius(builder.cornerRadius).setBorder(builder.overlayColor, builder.borderWidth));
            } else {
                hierarchyBuilder.setRoundingParams(com.facebook.drawee.generic.RoundingParams.fromCornersRadius(builder.cornerRadius));
            }
        }

        // g.按cornerRadius设置的圆形图片
        if (builder.circle) {

            // The circle uses the same corner-radius rounding as rounded corners, with the radius
            // from setCircleWithRadius or setCornerRadius (default 10); because build() rejects
            // both flags together, only one of the two rounding blocks runs.
            hierarchyBuilder.setRoundingParams(com.facebook.drawee.generic.RoundingParams.fromCornersRadius(builder.cornerRadius));
        }

    }

    public static class Builder {

        private Context context;
        private SimpleDraweeView draweeView;
        private String imageUri;
        private Drawable placeholder;
        private com.facebook.drawee.controller.ControllerListener controllerListener;
        private com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber postprocessor;
        /**
         * Scale type defaults to CENTER_CROP, so the FOCUS_CROP top-left focus only applies when
         * the caller asks for it.
         */
        private ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.CENTER_CROP;
        private String lowResUri;
        /**
         * Public, so callers can also set it directly instead of calling setAutoRetry.
         */
        public boolean autoRetry;
        private Drawable failureImage;
        private Drawable retryImage;
        private boolean roundedCorners = false;
        private boolean circle = false;
        private boolean borderEnabled = false;
        private int borderWidth = 2;
        private int overlayColor = 0xffffffff;
        private float cornerRadius = 10;
        /**
         * Unless replaced, every request carries a 3000 by 3000 resize hint; passing null to
         * setResizeOptions sends null to the request builder.
         */
        private com.facebook.imagepipeline.common.ResizeOptions resizeOptions = new com.facebook.imagepipeline.common.ResizeOptions(3000, 3000);
        private Drawable progressImage;
        private Drawable backgroundImage;


        /**
         * The three arguments are stored without any checks, and all three are used when the
         * loader is built.
         */
        public Builder(Context context, SimpleDraweeView draweeView, String imageUri) {
            this.context = context;
            this.draweeView = draweeView;
            this.imageUri = imageUri;

        }

        public Builder setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder setBackgroundResource(int resId) {
            // The drawable is resolved at once with the builder's context, and it shares a field
            // with setBackgroundImage, so whichever call comes last wins.
            backgroundImage = ContextCompat.getDrawable(context, resId);
            return this;
        }

        public Builder setPlaceholder(Drawable placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Builder setControllerListener(com.facebook.drawee.controller.ControllerListener controllerListener) {
            this.controllerListener = controllerListener;
            return this;
        }

        public Builder setScaleType(ScalingUtils.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public Builder setResizeOptions(com.facebook.imagepipeline.common.ResizeOptions resizeOptions) {
            this.resizeOptions = resizeOptions;
            return this;
        }

        public Builder setPostprocessor(com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber postprocessor) {
            this.postprocessor = postprocessor;
            return this;
        }

        public Builder setLowResUri(String lowResUri) {
            this.lowResUri = lowResUri;
            return this;
        }

        public Builder setRoundedCorners(boolean roundedCorners) {
            this.roundedCorners = roundedCorners;
            return this;
        }

        public Builder setCircleWithRadius(boolean circle, float cornerRadius) {
            // Overwrites any radius set earlier with setCornerRadius before turning the circle
            // flag on or off.
            this.cornerRadius = cornerRadius;
            return setCircle(circle);
        }

        public Builder setRoundedCornersWithBorder(boolean roundedCorners,
                                                   boolean showBorder) {
            // Shares borderEnabled with setBorderEnabled, so the last of the two calls decides
            // whether a border is drawn.
            this.borderEnabled = showBorder;
            this.roundedCorners = roundedCorners;
            return this;
        }

        public FrescoImageLoader build() {
            // Checked here rather than in the setters, so the flags can be switched in any order
            // before build().
            if (roundedCorners && circle) {
                throw new IllegalArgumentException("图片不能同时设置圆角和圆形");
            }
            // Building the loader applies the image to the view at once; the returned object needs
            // no further calls.
            return new FrescoImageLoader(this);
        }

        public Builder setBorderWidth(int borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }

        public Builder setFailureImage(Drawable failureImage) {
            this.failureImage = failureImage;
            return this;
        }

        public Builder setBorderEnabled(boolean borderEnabled) {
            this.borderEnabled = borderEnabled;
            return this;
        }

        public Builder setOverlayColor(int overlayColor) {
            this.overlayColor = overlayColor;
            return this;
        }

        public Builder setRetryImage(Drawable retryImage) {
            this.retryImage = retryImage;
            return this;
        }

        public Builder setCircle(boolean circle) {
            this.circle = circle;
            return this;
        }

        public Builder setProgressImage(Drawable progressImage) {
            this.progressImage = progressImage;
            return this;
        }

        public Builder setAutoRetry(boolean autoRetry) {
            this.autoRetry = autoRetry;
            return this;
        }

        public Builder setBackgroundImage(Drawable backgroundImage) {
            this.backgroundImage = backgroundImage;
            return this;
        }

    }

    /**
     * 可以直接载入Drawable资源图片，需要加上一个URI前缀
     */
    public final static String RESOURCE_URI_PREFIX = "res://app.example/";
}
