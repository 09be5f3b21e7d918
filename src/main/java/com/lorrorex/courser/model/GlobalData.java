/*
 * Keeps process-wide mutable state in one instance, created when the class loads and reached
 * through getInstance. Nearly every member is a field with a getter and setter that store and
 * return the given reference unchanged, so one caller sets a value and a later caller reads that
 * same object. Two methods do more: a video-id-to-progress cache that reports -1 for unknown ids,
 * and a helper that derives an image cache key by appending a fixed suffix. Nothing is cleared
 * automatically or persisted here, so a value stays until a caller overwrites it and is lost when
 * the process ends.
 */
package com.lorrorex.courser.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lorrorex.courser.bean.DownloadInfo;
import com.lorrorex.courser.model.contact.Banner;
import com.lorrorex.courser.model.contact.ChatRoomInfo;
import com.lorrorex.courser.model.contact.Course;
import com.lorrorex.courser.model.contact.ExitForwardData;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.model.contact.Invitation;
import com.lorrorex.courser.model.contact.MessageWrapper;
import com.lorrorex.courser.model.contact.MyAddressInfo;
import com.lorrorex.courser.model.contact.MyMessagesData;
import com.lorrorex.courser.model.contact.MyOrder;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.PostCommentInfo;
import com.lorrorex.courser.model.contact.PostReplyInfo;
import com.lorrorex.courser.model.contact.ProductDetailData;
import com.lorrorex.courser.model.contact.ProductInfo;
import com.lorrorex.courser.model.contact.SendFreeGiftInfo;
import com.lorrorex.courser.model.contact.Subject;
import com.lorrorex.courser.model.contact.Task;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.model.contact.TeacherDetailPageLayoutData;
import com.lorrorex.courser.model.contact.TestStatus;
import com.lorrorex.courser.view.shared.CustomDrawerLayout;
import com.lorrorex.courser.view.shared.CustomSharedView;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GlobalData {
    /**
     * Created eagerly during class initialisation; with the private constructor below, this is the
     * only instance, and getInstance never returns null.
     */
    private static GlobalData sInstance = new GlobalData();
    private String modifySchool;
    private String modifyNikeName;
    private String token;
    /**
     * Plain int that reads as 0 until setTeacherDetailContentHeight is called, so callers cannot
     * tell an unset height from a real zero.
     */
    private int teacherDetailContentHeight;
    private String vid;
    private String registerPhoneNumber;
    /**
     * Reads 0 until set; the class attaches no meaning to particular values.
     */
    private int startType;
    private Course downloadCourse;
    private DownloadInfo downloadInfo;
    private boolean showInput;
    private String selectedVideoId;
    private String cardName;
    /**
     * Starts false on every process start, because nothing in this class reads it from storage.
     */
    private boolean isFirstStart;
    private boolean clickMe;
    private boolean isCanQuitChatroom;

    /**
     * Reports the general non-Wi-Fi tip flag, which is kept separate from the download and live
     * variants below, so setting one leaves the other two untouched.
     */
    public boolean isShowedNonWifiTip() {
        return isShowedNonWifiTip;
    }

    public void setShowedNonWifiTip(boolean showedNonWifiTip) {
        isShowedNonWifiTip = showedNonWifiTip;
    }

    /**
     * Declared below its accessors; Java allows fields after the methods that use them, and the
     * default false applies before any call.
     */
    private boolean isShowedNonWifiTip;
    private boolean isShowedNonWifiTipForDownload;

    public boolean isShowedNonWifiTipForDownload() {
        return isShowedNonWifiTipForDownload;
    }

    public void setShowedNonWifiTipForDownload(boolean showedNonWifiTipForDownload) {
        isShowedNonWifiTipForDownload = showedNonWifiTipForDownload;
    }

    /**
     * The live variant is exposed as isShowedLiveNonWifiTip and setShowedLiveNonWifiTip, which do
     * not match the field name; search by the accessor names when tracing its use.
     */
    private boolean isShowedNonWifiTipForLive;

    public boolean isShowedLiveNonWifiTip() {
        return isShowedNonWifiTipForLive;
    }

    public void setShowedLiveNonWifiTip(boolean isShowedNonWifiTipForLive) {
        this.isShowedNonWifiTipForLive = isShowedNonWifiTipForLive;
    }
    /**
     * Public as well as wrapped by isLiving and setLiving, so direct field writes and setter calls
     * change the same value.
     */
    public boolean isLiving;
    private boolean toDownload;
    public boolean isLiving() {
        return isLiving;
    }
    public void setLiving(boolean liveing) {
        isLiving = liveing;
    }
    /**
     * Province, city and district are three independent fields: setting a new province does not
     * reset the city or district, so callers must overwrite all three to keep them consistent.
     */
    private String selectedProvince;
    private String selectedCity;
    private String selectedDistrict;
    /**
     * Holds whatever list the caller passes, so later changes that caller makes to the list are
     * seen by every reader of getCachedMessages.
     */
    private List<MessageWrapper> cachedMessages;
    private MessageWrapper selectedMessageWrapper;
    private ExitForwardData exitForwardData;
    private List<Teacher> chatroomTeacherList;
    private Teacher selectedTeacher;
    private Task selectedTask;
    private int duration;
    private Course selectedCourse;
    private Subject selectedSubject;
    private boolean isRestartTest;
    private String photoTitle;
    /**
     * Stored and returned as given; no value is checked or mapped here.
     */
    private int fromFlag;
    private String imageUrl;
    private List<ImageInfo> previewList;
    private boolean selectUploadTypeBool;
    private int previewUploadOriginalImg;
    private int albumUploadOriginalImg;
    /**
     * Paired with photoPosition, which is never checked against this list's size here, so readers
     * must bounds-check before indexing.
     */
    private List<String> photoList;
    private int currentSelectType;
    private int photoPosition;
    private boolean goToHome;
    private boolean skipFromPush;
    /**
     * Holds a model object across callers; replacing it drops this class's reference but does
     * nothing else to the old model.
     */
    private ChatRoomModel chatRoomModel;
    private Post selectedPost;
    private Invitation invitation;
    private int repliedCommentId;
    private TeacherDetailPageLayoutData teacherDetailPageLayoutInfo;
    private int chatRoomId;
    private int currentPostion;
    private String teacherName;
    /**
     * Created once with the instance and never reassigned, so getImgCacheMap always returns this
     * same map, and entries keep their insertion order.
     */
    private LinkedHashMap<String, Boolean> imgCacheMap = new LinkedHashMap<>();
    /**
     * Starts as an empty, non-null list, but setSendFreeGiftInfo replaces it wholesale and can
     * leave it null.
     */
    private List<SendFreeGiftInfo> sendFreeGiftInfo = new ArrayList<SendFreeGiftInfo>();
    private WeiboMultiMessage sharedMessage;
    private SHARE_MEDIA sharedType;
    private CustomSharedView.ShareKind customSharedType;
    /**
     * Both bitmaps stay strongly referenced until a setter replaces them, so their pixel memory is
     * held that long.
     */
    private Bitmap sharedBitmap;
    private Bitmap sharedContentBitmap;
    private Post sharedPost;
    private int deleteMsgId;
    private ChatRoomInfo chatRoomInfo;
    private ProductDetailData productDetailData;
    private TestStatus currentStatus;
    /**
     * Maps a video id to its last cached progress; only cacheVideoWatchProgress writes it and only
     * getVideoWatchProgress reads it.
     */
    private Map<Integer, Integer> videoWatchProgressMap = new HashMap<>();
    //sign in other device
    private boolean signInOtherDevice;
    private Banner sharedBanner;
    /**
     * selectedAddressInfo, selectedAddressId and the isSelectedAddress flag are set through
     * separate setters, and none updates the others.
     */
    private MyAddressInfo selectedAddressInfo;
    private MyOrder selectedOrder;
    private int selectedAddressId;
    private ProductInfo productInfo;
    private PostReplyInfo selectedReplyInfo;
    private PostCommentInfo selectedCommentInfo;
    /**
     * Holds a view object for as long as this field refers to it; set it to null to release it.
     */
    private CustomDrawerLayout drawerLayout;
    private MyMessagesData myMessagesDataPre;

    private int levelUpCoin;


   private  boolean isSelectedAddress;

    /**
     * Private, so the static field above is the only way to reach an instance.
     */
    private GlobalData() {
    }

    public boolean isSelectedAddress() {
        return isSelectedAddress;
    }

    public void setSelectedAddress(boolean selectedAddress) {
        isSelectedAddress = selectedAddress;
    }
    private boolean isLXPlanPage;

    public boolean isLXPlanPage() {
        return isLXPlanPage;
    }

    public void setIsLXPlanPage(boolean isLXPlanPage) {
        this.isLXPlanPage = isLXPlanPage;
    }

    public String getModifySchool() {
        return modifySchool;
    }

    public void setModifySchool(String modifySchool) {
        this.modifySchool = modifySchool;
    }
    public String getModifyNikeName() {
        return modifyNikeName;
    }

    public void setModifyNikeName(String modifyNikeName) {
        this.modifyNikeName = modifyNikeName;
    }

    public ExitForwardData getExitForwardData() {
        return exitForwardData;
    }

    public void setExitForwardData(ExitForwardData exitForwardData) {
        this.exitForwardData = exitForwardData;
    }

    public boolean isClickMe() {
        return clickMe;
    }

    public void setClickMe(boolean clickMe) {
        this.clickMe = clickMe;
    }

    public TestStatus getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(TestStatus currentStatus) {
        this.currentStatus = currentStatus;
    }

    public List<Teacher> getChatroomTeacherList() {
        return chatroomTeacherList;
    }

    /**
     * Stores the caller's list itself rather than a copy.
     */
    public void setChatroomTeacherList(List<Teacher> chatroomTeacherList) {
        this.chatroomTeacherList = chatroomTeacherList;
    }

    public Teacher getSelectedTeacher() {
        return selectedTeacher;
    }

    public void setSelectedTeacher(Teacher selectedTeacher) {
        this.selectedTeacher = selectedTeacher;
    }

    public Task getSelectedTask() {
        return selectedTask;
    }

    public void setSelectedTask(Task selectedTask) {
        this.selectedTask = selectedTask;
    }

    public List<ImageInfo> getPreviewList() {
        return previewList;
    }

    public void setPreviewList(List<ImageInfo> previewList) {
        this.previewList = previewList;
    }


    public boolean isCanQuitChatroom() {
        return isCanQuitChatroom;
    }

    public void setCanQuitChatroom(boolean isCanQuitChatroom) {
        this.isCanQuitChatroom = isCanQuitChatroom;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public List<MessageWrapper> getCachedMessages() {
        return cachedMessages;
    }

    public void setCachedMessages(List<MessageWrapper> cachedMessages) {
        this.cachedMessages = cachedMessages;
    }

    public MessageWrapper getSelectedMessageWrapper() {
        return selectedMessageWrapper;
    }

    public void setSelectedMessageWrapper(MessageWrapper selectedMessageWrapper) {
        this.selectedMessageWrapper = selectedMessageWrapper;
    }

    public String getSelectedProvince() {
        return selectedProvince;
    }

    public void setSelectedProvince(String selectedProvince) {
        this.selectedProvince = selectedProvince;
    }

    public String getSelectedCity() {
        return selectedCity;
    }

    public void setSelectedCity(String selectedCity) {
        this.selectedCity = selectedCity;
    }

    public String getSelectedDistrict() {
        return selectedDistrict;
    }

    public void setSelectedDistrict(String selectedDistrict) {
        this.selectedDistrict = selectedDistrict;
    }

    public boolean isToDownload() {
        return toDownload;
    }

    public void setToDownload(boolean toDownload) {
        this.toDownload = toDownload;
    }




    /**
     * Its field is declared below this method, which Java permits; the value reads null until set.
     */
    public String getSelectedSchool() {
        return selectedSchool;
    }

    public void setSelectedSchool(String selectedSchool) {
        this.selectedSchool = selectedSchool;
    }

    private String selectedSchool;

    public String getSelectedVideoId() {
        return selectedVideoId;
    }

    public void setSelectedVideoId(String selectedVideoId) {
        this.selectedVideoId = selectedVideoId;

    }
    /**
     * Records the latest progress for a video id and replaces any earlier value: calling with (7,
     * 120) and then (7, 300) leaves 300 for id 7, and other ids are unaffected.
     */
    public void cacheVideoWatchProgress(int videoId, int progress) {
        // Rebuilds the map if it is null, so a put never fails on a missing map.
        if (videoWatchProgressMap == null) {
            videoWatchProgressMap = new HashMap<>();
        }
        videoWatchProgressMap.put(new Integer(videoId), new Integer(progress));
    }

    /**
     * Returns the cached progress, or -1 when nothing is stored; for example, with only (7, 300)
     * cached, asking for 7 gives 300 and asking for 9 gives -1.
     */
    public int getVideoWatchProgress(int videoId) {
        int progress = -1;
        if (videoWatchProgressMap != null) {
            Integer ret = videoWatchProgressMap.get(new Integer(videoId));
            // A stored value of -1 is indistinguishable from no entry, so callers should treat -1
            // as "no progress known".
            progress = (ret == null ? -1 : ret.intValue());
        }
        return progress;
    }


    public Subject getSelectedSubject() {
        return selectedSubject;
    }

    public void setSelectedSubject(Subject selectedSubject) {
        this.selectedSubject = selectedSubject;
    }

    public boolean isFirstStart() {
        return isFirstStart;
    }

    public void setFirstStart(boolean firstStart) {
        isFirstStart = firstStart;
    }

    public int getLevelUpCoin() {
        return levelUpCoin;
    }

    public void setLevelUpCoin(int levelUpCoin) {
        this.levelUpCoin = levelUpCoin;
    }



    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }
    public boolean isShowInput() {
        return showInput;
    }

    public void setShowInput(boolean showInput) {
        this.showInput = showInput;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public Course getDownloadCourse() {
        return downloadCourse;
    }

    public void setDownloadCourse(Course downloadCourse) {
        this.downloadCourse = downloadCourse;
    }

    public int getStartType() {
        return startType;
    }

    public void setStartType(int startType) {
        this.startType = startType;
    }


    /**
     * Stores the number as given, with no format check.
     */
    public void setRegisterPhoneNumber(String registPhoneNumber) {
        this.registerPhoneNumber = registPhoneNumber;
    }

    public String getRegisterPhoneNumber() {
        return this.registerPhoneNumber;
    }



    public void setVid(String vid) {
        this.vid = vid;
    }
    public String getVid() {
        return this.vid;
    }

    public int getTeacherDetailContentHeight() {
        return teacherDetailContentHeight;
    }

    public void setTeacherDetailContentHeight(int height) {
        teacherDetailContentHeight = height;
    }
    /**
     * Kept only in memory by this class; readers get null until some caller sets it.
     */
    public void setToken(String token) { this.token = token;}

    public String getToken() {
        return token;
    }
    public boolean isGoToHome() {
        return goToHome;
    }

    public void setGoToHome(boolean goToHome) {
        this.goToHome = goToHome;
    }

    public boolean isSkipFromPush() {
        return skipFromPush;
    }

    public void setSkipFromPush(boolean skipFromPush) {
        this.skipFromPush = skipFromPush;
    }

    public boolean isSignInOtherDevice() {
        return signInOtherDevice;
    }

    public void setSignInOtherDevice(boolean signInOtherDevice) {
        this.signInOtherDevice = signInOtherDevice;
    }



    public ChatRoomModel getChatRoomModel() {
        return chatRoomModel;
    }

    public void setChatRoomModel(ChatRoomModel chatRoomModel) {
        this.chatRoomModel = chatRoomModel;
    }

    /**
     * Returns the eagerly built instance; no lazy creation or locking is involved.
     */
    public static GlobalData getInstance() {
        return sInstance;
    }

    public Post getSelectedPost() {
        return selectedPost;
    }

    public void setSelectedPost(Post selectedPost) {
        this.selectedPost = selectedPost;
    }

    public Invitation getInvitation() {
        return invitation;
    }

    public void setInvitation(Invitation invitation) {
        this.invitation = invitation;
    }

    public int getRepliedCommentId() {
        return repliedCommentId;
    }

    public void setRepliedCommentId(int repliedCommentId) {
        this.repliedCommentId = repliedCommentId;
    }

    public TeacherDetailPageLayoutData getTeacherDetailPageLayoutData() {
        return teacherDetailPageLayoutInfo;
    }

    public void setTeacherDetailPageLayoutData(TeacherDetailPageLayoutData teacherDetailPageLayoutInfo) {
        this.teacherDetailPageLayoutInfo = teacherDetailPageLayoutInfo;
    }

    public String getPhotoTitle() {
        return photoTitle;
    }

    public void setPhotoTitle(String photoTitle) {
        this.photoTitle = photoTitle;
    }


    public int getFromFlag() {
        return fromFlag;
    }

    public void setFromFlag(int fromFlag) {
        this.fromFlag = fromFlag;
    }


    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isSelectUploadTypeBool() {
        return selectUploadTypeBool;
    }

    public void setSelectUploadTypeBool(boolean selectUploadTypeBool) {
        this.selectUploadTypeBool = selectUploadTypeBool;
    }

    public int getPreviewUploadOriginalImg() {
        return previewUploadOriginalImg;
    }

    public void setPreviewUploadOriginalImg(int previewUploadOriginalImg) {
        this.previewUploadOriginalImg = previewUploadOriginalImg;
    }

    public int getAlbumUploadOriginalImg() {
        return albumUploadOriginalImg;
    }

    public void setAlbumUploadOriginalImg(int albumUploadOriginalImg) {
        this.albumUploadOriginalImg = albumUploadOriginalImg;
    }



    public int getCurrentSelectType() {
        return currentSelectType;
    }

    public void setCurrentSelectType(int currentSelectType) {
        this.currentSelectType = currentSelectType;
    }




    public void setPhotoList(List<String> list) {
        photoList = list;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public int getPhotoPosition() {
        return photoPosition;
    }

    /**
     * Stored without any range check against photoList.
     */
    public void setPhotoPosition(int position) {
        photoPosition = position;
    }


    public int getDeleteMsgId() {
        return deleteMsgId;
    }

    public void setDeleteMsgId(int deleteMsgId) {
        this.deleteMsgId = deleteMsgId;
    }

    public int getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(int chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public ChatRoomInfo getChatRoomInfo() {
        return chatRoomInfo;
    }

    public void setChatRoomInfo(ChatRoomInfo chatRoomInfo) {
        this.chatRoomInfo = chatRoomInfo;
    }

    public int getCurrentPostion() {
        return currentPostion;
    }

    public void setCurrentPostion(int currentPostion) {
        this.currentPostion = currentPostion;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    /**
     * Derives a cache key by appending the literal "720*1240", so "abc" becomes "abc720*1240"; a
     * null or empty argument returns null. It does not read or write imgCacheMap.
     */
    public String getImgCacheKey(String imgCacheKey) {
        if (TextUtils.isEmpty(imgCacheKey)) {
            return null;
        }
        // Because Java strings are immutable, this builds a new string and leaves the caller's
        // original value unchanged.
        imgCacheKey += "720*1240";
        return imgCacheKey;
    }

    public LinkedHashMap<String, Boolean> getImgCacheMap() {
        return imgCacheMap;
    }

    public List<SendFreeGiftInfo> getSendFreeGiftInfo() {
        return sendFreeGiftInfo;
    }

    /**
     * Replaces the list reference and does not merge with the initial empty list.
     */
    public void setSendFreeGiftInfo(List<SendFreeGiftInfo> list) {
        sendFreeGiftInfo = list;
    }

    public WeiboMultiMessage getSharedMessage() {
        return sharedMessage;
    }

    public void setSharedMessage(WeiboMultiMessage sharedMessage) {
        this.sharedMessage = sharedMessage;
    }

    public SHARE_MEDIA getSharedType() {
        return sharedType;

    }

    public void setSharedType(SHARE_MEDIA sharedType) {
        this.sharedType = sharedType;
    }

    public Bitmap getSharedBitmap() {
        return sharedBitmap;
    }

    public void setSharedBitmap(Bitmap sharedBitmap) {
        this.sharedBitmap = sharedBitmap;
    }

    /**
     * A separate setting from sharedType: this one uses the app's own share-kind enum, the other
     * uses the SHARE_MEDIA type from the sharing library.
     */
    public CustomSharedView.ShareKind getCustomSharedType() {
        return customSharedType;
    }

    public void setCustomSharedType(CustomSharedView.ShareKind sharedType) {
        this.customSharedType = sharedType;
    }

    public Bitmap getSharedContentBitmap() {
        return sharedContentBitmap;
    }

    public void setSharedContentBitmap(Bitmap sharedContentBitmap) {
        this.sharedContentBitmap = sharedContentBitmap;
    }

    public Post getSharedPost() {
        return sharedPost;
    }

    public void setSharedPost(Post sharedPost) {
        this.sharedPost = sharedPost;
    }

    public CustomDrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void setDrawerLayout(CustomDrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    public Banner getSharedBanner() {
        return sharedBanner;
    }

    public void setSharedBanner(Banner sharedBanner) {
        this.sharedBanner = sharedBanner;
    }

    public boolean isRestartTest() {
        return isRestartTest;
    }

    public void setRestartTest(boolean restartTest) {
        isRestartTest = restartTest;
    }

    public ProductDetailData getProductDetailData() {
        return productDetailData;
    }

    public void setProductDetailData(ProductDetailData productDetailData) {
        this.productDetailData = productDetailData;
    }


    public Course getSelectedCourse() {
        return selectedCourse;
    }

    public void setSelectedCourse(Course course) {
        selectedCourse = course;
    }


    /**
     * The accessor names say MyOrder, while the field is named selectedOrder.
     */
    public MyOrder getSelectedMyOrder() {
        return selectedOrder;
    }

    public void setSelectedMyOrder(MyOrder selectedOrder) {
        this.selectedOrder = selectedOrder;
    }

    public MyAddressInfo getSelectedAddressInfo() {
        return selectedAddressInfo;
    }

    public void setSelectedAddressInfo(MyAddressInfo selectedAddressInfo) {
        this.selectedAddressInfo = selectedAddressInfo;
    }

    public void setSelectedAddressId(int addressId) {
        selectedAddressId = addressId;
    }
    public int getSelectedAddressId() {
        return selectedAddressId;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    public PostReplyInfo getSelectedReplyInfo() {
        return selectedReplyInfo;
    }

    public void setSelectedReplyInfo(PostReplyInfo selectedReplyInfo) {
        this.selectedReplyInfo = selectedReplyInfo;
    }

    public PostCommentInfo getSelectedCommentInfo() {
        return selectedCommentInfo;
    }

    public void setSelectedCommentInfo(PostCommentInfo selectedCommentInfo) {
        this.selectedCommentInfo = selectedCommentInfo;
    }

    public MyMessagesData getMyMessagesDataPre() {
        return myMessagesDataPre;
    }

    public void setMyMessagesDataPre(MyMessagesData myMessagesDataPre) {
        this.myMessagesDataPre = myMessagesDataPre;
    }

}
