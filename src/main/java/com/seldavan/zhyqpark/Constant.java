/*
 * Holds process-wide values in static members only. These are mutable flags and selectors that any
 * code can set and read, and server endpoint strings formed by prefixing URL_HEADER to fixed
 * paths. Three methods build user-specific endpoints at call time. The rest are integer codes for
 * item types and screen request or result exchanges. Nothing is synchronized, so the flags are
 * plain shared state with no ordering between threads. The endpoint constants are compile-time
 * constants fixed by whatever URL_HEADER points at.
 */
package com.seldavan.zhyqpark;

/**
 * Declares no constructor and no instance fields, so every member is reached through the class
 * name and an instance would carry no state.
 */
public class Constant {
	
	/**
	 * Change flags all start false and are plain non-volatile statics, so a value written on one
	 * thread is not guaranteed to be seen at once on another.
	 */
	public static boolean ADD_NEW_FRIEND_CIRCLE = false;
	public static boolean ADD_NEW_FRIEND_COMMENT = false;
	public static boolean ADD_NEW_ACT = false;
	public static boolean ADD_NEW_TOPIC = false;
	public static boolean USER_INFO_CHANGED = false;
	public static boolean LOGIN_CHANGED = false;
	public static boolean REMOVE_USER = false;
	public static boolean CIRCLE_FOCUS_CHANGED = false;
	
	/**
	 * Refresh flags follow the same rule: false until assigned, and nothing in this class resets
	 * them after they become true.
	 */
	public static boolean MINE_FRAGMENT_REFRESH = false;
	public static boolean CIRCLE_FRAGMENT_REFRESH = false;
	public static boolean CHAT_FRAGMENT_REFRESH = false;
	
	/**
	 * Album refresh flags and albumid below are independent statics; setting one does not touch
	 * the others.
	 */
	public static boolean ALBUM_REFRESH = false;
	public static boolean ALBUM_PICLIST_REFRESH = false;
	
	/**
	 * Starts empty and, being non-final, holds whichever album id was assigned last, for the whole
	 * process.
	 */
	public static String albumid = "";
	
	
	/**
	 * Starts at 0 and has no range check here, so any bound on its value must be kept by the code
	 * that assigns it.
	 */
	public static int MAIN_INDEX = 0;
	
	/**
	 * Both display switches default to true and can be changed at run time by any code.
	 */
	public static boolean IS_SHOW_BIG_IMAGE = true;
	public static boolean IS_SHOW_PIC_WIFI = true;
	/**
	 * Starts as "connect_type_wifi", not null, even though CONNECT_TYPE_WIFI is declared further
	 * down. That field is a static final String set from a literal, so the compiler treats it as a
	 * constant and inlines it here. If it were computed instead, for example by a method call,
	 * this field would start as null.
	 */
	public static String CONNECT_TYPE = Constant.CONNECT_TYPE_WIFI;
	
	/**
	 * The two values defined for CONNECT_TYPE; nothing in this class restricts CONNECT_TYPE to
	 * them.
	 */
	public static final String CONNECT_TYPE_WIFI = "connect_type_wifi";
	public static final String CONNECT_TYPE_MOBILE = "connect_type_mobile";
	
	
	/**
	 * Fixed key strings for special list entries and message attributes; as compile-time constants
	 * their literal text is copied into the classes that use them.
	 */
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String GROUP_USERNAME = "item_groups";
	public static final String CHAT_ROOM = "item_chatroom";
	public static final String ACCOUNT_REMOVED = "account_removed";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
	
	/**
	 * Message type codes 0, 1 and 11; the value 11 is also used by SCANNING_REQUEST_CODE and
	 * REQUESTCODE_NICKNAME.
	 */
	public static final int MESSAGE_EXSIT_TYPE = 0;
	public static final int MESSAGE_GET_NOTICE = 1;
	public static final int MESSAGE_PHONE_CHECK = 11;
    
 // 正式外网环境
    public static final String FORMAL_URL_HEADER = "http://sns.app.example/sociality";
 //测试环境
    public static final String TEST_URL_HEADER = "http://test.app.example/sociality";
    
    /**
     * Single switch for the server base. Every endpoint below that begins with URL_HEADER is a
     * compile-time constant. Pointing this at TEST_URL_HEADER therefore reaches other classes only
     * once they are recompiled.
     */
    public static final String URL_HEADER = FORMAL_URL_HEADER;
	
    
    /**
     * Built from a literal rather than URL_HEADER, so switching URL_HEADER leaves this address
     * unchanged.
     */
    public static final String LOGO_URL = "http://test.app.example/sociality/sns/html/img/mailogo.png";
    /**
     * Account endpoints: each is URL_HEADER followed by a fixed path, joined once by the compiler.
     */
    public static final String LOGIN_URL = URL_HEADER + "/app/sns/user/userlogin.json";
    public static final String REGISTER_URL = URL_HEADER + "/app/sns/user/userReg.json";
    public static final String REVISE_SEX_URL = URL_HEADER + "/app/sns/user/reviseSex.json";
    public static final String FIND_USER_LOGINID_URL = URL_HEADER + "/app/sns/user/findUserloginid.json";
    public static final String REVISE_PHONE_URL = URL_HEADER + "/app/sns/user/revisePhone.json";
    public static final String REVISE_SIGN_URL = URL_HEADER + "/app/sns/user/reviseSign.json";
    public static final String REVISE_NAME_URL = URL_HEADER + "/app/sns/user/reviseName.json";
    public static final String BUS_URL = URL_HEADER + "/app/buses/busInterface/busesLogin.json";
    
    public static final String GET_USER_DETAIL_URL = URL_HEADER + "/app/sns/user/getUserdetail.json";
    public static final String REVISE_TOKEN = URL_HEADER + "/app/sns/user/reviseToken.json";
    public static final String VALIDATE_CODE_URL = URL_HEADER + "/app/sns/user/SendRegCode.json";
    
    /**
     * Ends in a slash instead of .json, so it is only a prefix and further path text must be
     * appended before use.
     */
    public static final String GET_USER_FRIEND_LIST_URL = URL_HEADER + "/app/sns/friendsManage/getUserfriendList/";
    
    public static final String GET_PARK_LIST_URL = URL_HEADER + "/app/sns/park/getParkList.json";
    
    public static final String REVISE_OCCUPATION_URL = URL_HEADER + "/app/sns/user/reviseOccupation.json";
    
    public static final String REVISE_BIRTHDAY_URL = URL_HEADER + "/app/sns/user/reviseBirthday.json";
    
    public static final String REVISE_PARK_URL = URL_HEADER + "/app/sns/user/reviseYpark.json";
    
    public static final String EXIT_URL = URL_HEADER + "/app/sns/user/exitUserlogin.json";
    
    public static final String NEW_VERSION_URL = URL_HEADER + "/app/sns/versions/getNewVersion.json";
    
    public static final String GET_HOME_BANNER_URL = URL_HEADER + "/app/sns/common/getHomebannerAd.json";
    
    
    /**
     * Activity endpoints, all under the atv path of URL_HEADER.
     */
    public static final String GET_ACT_LIST_NEAR_URL = URL_HEADER + "/app/sns/atv/listNeighborAtv.json";
    public static final String GET_ACT_LIST_TYPE_URL = URL_HEADER + "/app/sns/atv/listClassAtv.json";
    public static final String GET_ACT_LIST_CHOICE_URL = URL_HEADER + "/app/sns/atv/listChoiceAtv.json";
    public static final String GET_ACT_LIST_NEW_URL = URL_HEADER + "/app/sns/atv/listUpAtv.json";
    public static final String DELETE_ACT_URL = URL_HEADER + "/app/sns/atv/deleteAtv.json";
    public static final String GET_MINE_ACT_URL = URL_HEADER + "/app/sns/atv/findMeActivity.json";
    public static final String GET_MINE_JOIN_ACT_URL = URL_HEADER + "/app/sns/atv/listMyJoin.json";
    public static final String CREATE_ACT_URL = URL_HEADER + "/app/sns/atv/createAtv.json";
    public static final String FIND_ACT_URL = URL_HEADER + "/app/sns/atv/findAtv.json";
    public static final String DELETE_IMAGE_URL = URL_HEADER + "/app/sns/atv/deleteImage.json";
    public static final String CREATE_ACT_JOIN_URL = URL_HEADER + "/app/sns/atv/createAtvJoin.json";
    public static final String CANCEL_ACT_JOIN_URL = URL_HEADER + "/app/sns/atv/deleteAtvJoin.json"; 
    public static final String CANCEL_PRAISE_URL = URL_HEADER + "/app/sns/atv/cancelPraise.json";
    public static final String GET_JOIN_USERS_URL = URL_HEADER + "/app/sns/atv/joinActivityUsers.json";
    public static final String CREATE_ACT_IMAGE_URL = URL_HEADER + "/app/sns/atv/createAtvImage.json";
    public static final String ACT_LIST_TYPE_URL = URL_HEADER + "/app/sns/atv/listAtvType.json";
    public static final String ACT_LIST_IMAGE_URL = URL_HEADER + "/app/sns/atv/listAtvImages.json";
    /**
     * Comment endpoints use the comment path instead of atv.
     */
    public static final String GET_COMMENT = URL_HEADER + "/app/sns/comment/getCommentList.json";
    public static final String CREATE_COMMENT = URL_HEADER + "/app/sns/comment/createComment.json";
    public static final String CREATE_REPLY_COMMENT = URL_HEADER + "/app/sns/comment/createReplyComment.json";
    // 带当前登录用户id的地址，每次请求时拼出（换了用户也是新的id）
    public static String getHotNoteUrl() { return URL_HEADER + "/app/sns/circle/note/"+MyApplication.userInfo.getUserid()+"/getHotNote.json"; }
    /**
     * Needs MyApplication.userInfo to be set before the call, or getUserid() throws
     * NullPointerException. The id becomes a path segment: an id of 42 gives URL_HEADER plus
     * /app/sns/user/42/getnewreguserslistPage.json.
     */
    public static String getNewRegisterListUrl() { return URL_HEADER+ "/app/sns/user/"+MyApplication.userInfo.getUserid()+"/getnewreguserslistPage.json"; }
    /**
     * Same shape and same non-null precondition as the method above, ending in
     * getnearbylistPage.json.
     */
    public static String getNearByListUrl() { return URL_HEADER + "/app/sns/user/"+MyApplication.userInfo.getUserid()+"/getnearbylistPage.json"; }
    
    /**
     * Album and album-image endpoints; images sit under albumimage, albums under album.
     */
    public static final String GET_RECENT_ALBUM_LIST_URL = URL_HEADER + "/app/sns/album/getrecentlyImages.json";
    public static final String CREATE_ALBUM_URL = URL_HEADER + "/app/sns/album/createAlbum.json";
    public static final String REMOVE_ALBUM_URL = URL_HEADER + "/app/sns/album/removeUserAlbum.json";
    public static final String CREATE_ALBUM_IMAGES_URL = URL_HEADER + "/app/sns/albumimage/createalbumimage.json";
    public static final String REMOVER_ALBUM_IMAGES_URL = URL_HEADER + "/app/sns/albumimage/removealbumImage.json";
    public static final String GET_ALBUM_IMAGES_LIST_URL = URL_HEADER + "/app/sns/albumimage/getAlbumimageList.json";
    public static final String GET_ALBUM_LIST_URL = URL_HEADER + "/app/sns/album/getUserAlbumListPage.json";
    
    public static final String REVISE_POSITION_URL = URL_HEADER + "/app/sns/user/revisePosition.json";
    
    /**
     * Circle note endpoints; replies nest under note/reply and reply comments under reply/comment.
     */
    public static final String GET_CIRCLE_NOTE_LIST_URL = URL_HEADER + "/app/sns/circle/note/getCirclenoteListPage.json";
    public static final String GET_CIRCLE_NODE_DETAIL_URL = URL_HEADER + "/app/sns/circle/note/getCirclenoteDes.json";
    public static final String CREATE_NOTE_URL = URL_HEADER + "/app/sns/circle/note/createNote.json";
    public static final String CREATE_NOTE_REPLY_URL = URL_HEADER + "/app/sns/circle/note/reply/createNoteReply.json";
    public static final String CREATE_NOTE_COMMENT_REPLY_URL = URL_HEADER + "/app/sns/circle/reply/comment/createnotereplyComment.json";
    public static final String GET_CIRCLE_LIST_URL = URL_HEADER + "/app/sns/circle/getCircleList.json";
    public static final String GET_CIRCLE_REPLY_LIST_URL = URL_HEADER + "/app/sns/circle/note/reply/getCirclereplyListPage.json";
    public static final String CREATE_NOTE_REPLY_COMMENT_REPLY_URL = URL_HEADER + "/app/sns/circle/reply/comment/createCirclereplyCommentReply.json";
   
    /**
     * Collect endpoints come in create and cancel pairs, with separate pairs for activities and
     * notes further down.
     */
    public static final String CREATE_COLLECT_URL = URL_HEADER + "/app/sns/collect/createCollect.json";
    public static final String CANCEL_COLLECT_URL = URL_HEADER + "/app/sns/collect/cancelCollect.json";
    public static final String CANCEL_CIRCLE_FOCUS_URL = URL_HEADER + "/app/sns/circle/focus/cancelcirclefocus.json";
   
    public static final String GET_USER_COLLECTLIST_URL = URL_HEADER + "/app/sns/collect/getUsersCollectListPage.json";
    public static final String CREATE_FOCUS_URL = URL_HEADER + "/app/sns/circle/focus/createfocus.json";
    public static final String GET_CIRCLE_FOCUS_URL = URL_HEADER + "/app/sns/circle/focus/getcirclefocusList.json";
    
    public static final String REVISE_HEADIMAGE_URL = URL_HEADER + "/app/sns/user/reviseHeadImage.json";
    
    public static final String REPLACE_USER_BACKGROUND_URL = URL_HEADER + "/app/sns/user/background/replacebackground.json";
    
    public static final String GET_USER_BACKGROUND_URL = URL_HEADER + "/app/sns/user/background/getUserbackground.json";
    
    public static final String CREATE_ACT_COLLECT_URL = URL_HEADER + "/app/sns/collect/createActivityCollect.json";
    public static final String CANCEL_ACT_COLLECT_URL = URL_HEADER + "/app/sns/collect/cancelActivityCollect.json";
    
    /**
     * Friend list kinds: 1 for newly registered users, 2 for nearby users.
     */
    public static final int FRIEND_TYPE_REGISTER = 1;
    public static final int FRIEND_TYPE_NEAR = 2;
    
    public static final String ASK_NEW_FRIEND_URL = URL_HEADER + "/app/sns/friendsManage/askNewFriends.json";
    
    
    public static final String AGREE_ADD_FRIEND_URL = URL_HEADER + "/app/sns/friendsManage/agreeAddFriend.json";
    
    public static final String REJECT_ADD_FRIEND_URL = URL_HEADER + "/app/sns/friendsManage/rejectAddFriend.json";
    
    public static final String REMOVE_FRIEND_URL = URL_HEADER + "/app/sns/friendsManage/removeFriend.json";
    
    public static final String SHIELD_USER_URL = URL_HEADER + "/app/sns/friendsManage/shieldUser.json";
    
    public static final String SEND_TEXT_MESSAGE_URL = URL_HEADER + "/app/sns/messaging/sendMessage.json";
    
    
    /**
     * Activity kinds follow the same numbering as the friend kinds: common is 1, near is 2. A
     * value therefore only means something together with the field it was read from.
     */
    public static final int ACT_TYPE_NEAR = 2;
    public static final int ACT_TYPE_COMMON = 1;
    
    /**
     * Upper count of 8 that callers can compare against a grid's item count.
     */
    public static final int GRIDVIEW_MAX_SIZE = 8;
    
    /**
     * Shares the value 11 with REQUESTCODE_NICKNAME and MESSAGE_PHONE_CHECK, so a handler that
     * checks more than one of these cannot tell them apart by value.
     */
    public static final int SCANNING_REQUEST_CODE = 11;
    
    /**
     * Code 2 for returning from picture selection; it is distinct from the result codes 20 and 21
     * below.
     */
    public static final int SELECTOR_PIC_BACK = 2;
    
    /**
     * Notice endpoints: one pages through messages, the other updates their status.
     */
    public static final String GET_NOTICE_MESSAGE_URL = URL_HEADER + "/app/sns/notice/getNoticeMessageListPage.json";
    public static final String UPDATE_NOTICE_STATUS_URL = URL_HEADER + "/app/sns/notice/updateNoticeStatus.json";
    
    public static final String CREATE_NOTE_COLLECT_URL = URL_HEADER + "/app/sns/collect/createnoteCollect.json";
    
    public static final String CANCEL_NOTE_COLLECT_URL = URL_HEADER + "/app/sns/collect/cancelnoteCollect.json";
    
    
    /**
     * Park lookup by location, separate from GET_PARK_LIST_URL above.
     */
    public static final String GET_LOCATION_PARK_URL = URL_HEADER + "/app/sns/park/getlocationPark.json";
    
    public static final String CREATE_INFO_PRAISE_URL = URL_HEADER + "/app/sns/praise/createinfoPraise.json";
    public static final String CANCEL_INFO_PRAISE_URL = URL_HEADER + "/app/sns/praise/cancelinfoPraise.json";
    
    
    /**
     * Dynamic endpoints cover notices and park friend posts, with list, own-list, delete, add and
     * detail calls.
     */
    public static final String GET_NEW_NOTICE_URL = URL_HEADER + "/app/sns/dynamic/getnewnotice.json";
    
    public static final String GET_ALL_PARK_FRIEND_URL = URL_HEADER + "/app/sns/dynamic/getParkFriendinfo.json";
    public static final String GET_MY_PARK_FRIEND_URL = URL_HEADER + "/app/sns/dynamic/findMeParkinfo.json";
    public static final String DELETE_MY_PARK_FRIEND_URL = URL_HEADER + "/app/sns/dynamic/deleteMeinfo.json";
    public static final String ADD_PARK_FRIEND_URL = URL_HEADER + "/app/sns/dynamic/addParkFriendinfo.json";
    
    public static final String CHANGE_PASSWORD_URL = URL_HEADER + "/app/sns/user/revisePassword.json";
    
    public static final String GET_PARK_FRIEND_DETAIL_URL = URL_HEADER + "/app/sns/dynamic/getParkfriendinfoDetail.json";
    
    /**
     * Share prefixes end in an open query parameter such as "?noteid=", so the id is appended
     * directly: note id 7 gives the prefix followed by 7.
     */
    public static final String SHARE_NOTE_URL = URL_HEADER + "/html5/sns/circle/sport_detail.json?noteid=";
    
    public static final String SHARE_USER_CIRCLE_URL = URL_HEADER + "/html5/sns/dynamic/home_page.json?userid=";
    public static final String SHARE_FRIEND_CIRCLE_URL = URL_HEADER + "/html5/sns/dynamic/trends_detail.json?friendid=";

    public static final String SHARE_ACTIVITY_URL = URL_HEADER + "/html5/sns/activity/activity_detail.json?activityid=";
    
    /**
     * The password recovery pair: one endpoint sends the code, the other resets the password.
     */
    public static final String FIND_PHONE_PASSWORD_URL = URL_HEADER + "/app/sns/user/SendCaptcha.json";
    
    public static final String FIND_PASSWORD_URL = URL_HEADER + "/app/sns/user/retrievePassword.json";
    
    public static final String GET_QINIU_TOKEN = URL_HEADER + "/app/sns/common/getQiNiuToken.json";
    
    public static final String POINT_PRAISE_URL = URL_HEADER + "/app/sns/atv/pointPraise.json";
    
    
    /**
     * Contact states: invited is 1, agreed is 2.
     */
    public static final int CONTACT_INVITED = 1;
    public static final int CONTACT_AGREED = 2;
    
    
    /**
     * Result codes 20 and 21 lie outside the 10–14 range of the REQUESTCODE_ constants.
     */
    public static final int RESULT_BACK_ADDRESS = 20;
    public static final int RESULT_BACK_ALBUM = 21;
    
    /**
     * Ten times ONE_SECOND.
     */
    public static final int REQUEST_TIME = 10000;
    
    public static final int ONE_SECOND = 1000;
    
    /**
     * Request codes run 10 through 14 in declaration order, one per editable profile field.
     */
    public static final int REQUESTCODE_SIGNATURE = 10;
    public static final int REQUESTCODE_NICKNAME = 11;
    public static final int REQUESTCODE_PROFESSIONAL = 12;
    public static final int REQUESTCODE_PARK = 13;
    public static final int REQUESTCODE_PHONE = 14;
    
    
}
