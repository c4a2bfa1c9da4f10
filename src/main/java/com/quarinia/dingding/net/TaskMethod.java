/*
 * Maps each server endpoint to a relative path and the class its response is parsed into, and
 * builds request objects for those endpoints. A caller picks a constant, may call setUserid to
 * append a suffix to the path, then calls newRequest for ordinary JSON calls or newUploadRequest
 * for image uploads. Both methods attach the same headers, taken from stored login data, and pass
 * the constant itself into the request. Each enum constant is a single shared instance, so a
 * userid suffix set by one caller stays for every later use of that constant until it is set
 * again.
 */
package com.quarinia.dingding.net;

import android.content.Context;
import android.graphics.Bitmap;

import com.quarinia.ddlib.net.AsyncBeanRequest;
import com.quarinia.dingding.dao.appversion.AppConfigServer;
import com.quarinia.dingding.dao.appversion.VersionInfo;
import com.quarinia.dingding.dao.city.LocationInfo;
import com.quarinia.dingding.dao.friend.SearchFriendInfo;
import com.quarinia.dingding.dao.group.GroupInfo;
import com.quarinia.dingding.dao.group.SearchGroupInfo;
import com.quarinia.dingding.dao.im.HistoryMessage;
import com.quarinia.dingding.dao.login.ImageUrl;
import com.quarinia.dingding.dao.login.LoginInfo;
import com.quarinia.dingding.dao.main.SendMatchInfo;
import com.quarinia.dingding.dao.nearby.NearByInfo;
import com.quarinia.dingding.dao.newfound.HelpKeyConfig;
import com.quarinia.dingding.dao.newfound.UserDetail;
import com.quarinia.dingding.dao.pay.AliPay;
import com.quarinia.dingding.dao.usercard.UserCardInfo;
import com.quarinia.dingding.dao.usercard.UserCommentInfo;
import com.quarinia.dingding.dao.usercard.UserImg;
import com.quarinia.dingding.dao.usercard.UserImgs;
import com.quarinia.dingding.dao.usercard.UserSendCommentInfo;
import com.quarinia.dingding.global.Contants;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description 发送接口参数
 * 
 */
public enum TaskMethod {

	/**
	 * Each constant takes a path relative to the host and the response class handed to the
	 * request; null is passed where no response bean is given.
	 */
	LOGIN("/user/login", LoginInfo.class),// 登录

	REGISTER("/user/register", LoginInfo.class),// 注册

	/**
	 * Uses the same path as REGISTER but passes no response class, so the request gets null from
	 * getClassValue.
	 */
	AUTO_LOGIN_REGISTER("/user/register", null),// 登录注册都调用此种方式

	SEND_VERIFICATION("/common/send_verification", null),// 发送验证码

	CHECK_VERIFICATION("/common/check_verification", null),// 校验验证码

	SET_PWD("/user/reset_password", null),// 重置密码

	CHANGE_PWD("/user/change_password", null),// 修改密码

	/**
	 * The five numbered upload constants differ only in the trailing number of the path, and all
	 * return ImageUrl.
	 */
	UPLOAD_IMG1("/common/upload_img/1", ImageUrl.class),// 上传头像

	UPLOAD_IMG2("/common/upload_img/2", ImageUrl.class),// 上传签名图片

	UPLOAD_IMG3("/common/upload_img/3", ImageUrl.class),// 上传身份验证图片

	UPLOAD_IMG4("/common/upload_img/4", ImageUrl.class),// 资质编号图片3

	UPLOAD_IMG5("/common/upload_img/5", ImageUrl.class),// 资质编号图片4

	IMPROVE_PERSONINFO("/user/improve_personinfo", null),// 完善用户信息

	SET_KEYWORDS("/user/set_keywords", null),// 设置关键词

	GET_NEARBY_USERS("/place/get_nearby_users", NearByInfo.class),// 附近的人

	GET_USER_DETAIL("/user/get_myprofile", UserDetail.class),// 用户详情

	OUT_LOGIN("/user/logout", null),// 注销登录

	CHECK_VERSION("/common/checkupdate", VersionInfo.class),// 检查新版本信息

	GET_APP_CONFIG("/common/app_config", AppConfigServer.class),// 获取APP 配置信息

	APPLY_AUTH_PERSONAL("/user/apply_auth_personal", null),// 从后台申请个人身份验证

	APPLY_AUTH_COMPANY("/user/apply_auth_company", null),// 从后台申请公司身份验证

	ADVERTISEMENT_APPLY("/ad/apply", null),// 收集广告申请

	SET_HELP_CONF("/user/set_help_conf", null),// 设置用户关键字配置

	GET_HELP_CONF("/user/get_help_conf", HelpKeyConfig.class),// 获取用户关键字配置

	GET_SEND_UPDATE("/status/update", SendMatchInfo.class),// 刷新发送的状态（约会
															// ,学习，帮助，商务)

	GET_MATCH_LIST("/status/match_list", SendMatchInfo.class),// 匹配列表

	GET_MATCH_KEYWORD_LIST("/status/match_keyword_list", SendMatchInfo.class),// 获取关键字的匹配列表

	SET_MATCH_CONDITIONS("/status/set_match_conditions", null),// 设置匹配条件

	GET_FRIEND_DETAIL("/user/get_detail", UserCardInfo.class),// 名片详情

	USER_SEND_COMMENT("/user/send_comment", UserSendCommentInfo.class),// 为某个用户留言

	USER_REPLY_COMMENT("/user/reply_comment", null),// 回复留言

	GET_USER_COMMENTS("/user/comments", UserCommentInfo.class),// 获取某个用户的留言板

	FRIEND_APPLY("/friend/apply", null),// 添加朋友申请

	FRIEND_APPROVE("/friend/approve", null),// 同意添加好友

	FRIEND_BLOCK("/friend/block", null),// 屏蔽好友

	FRIEND_CANCLE_BLOCK("/friend/cancel_block", null),// 取消屏蔽

	FRIEND_DELETE("/friend/delete", null),// 删除好友

	GET_JOIN_GROUP_LIST("/group/my_join_list", SearchGroupInfo.class),// 获取加入的群列表

	GROUP_CREATE("/group/create", GroupInfo.class),// 创建群

	GROUP_UPDATE("/group/update", null),// 更新群

	GET_GROUP_DETAIL("/group/get_detail", GroupInfo.class),// 获取群详情

	GROUP_SEARCH("/group/queryname", SearchGroupInfo.class),// 搜索群验证名称

	GROUP_EXIT("/group/exit", null),// 退出群组

	GROUP_DISBAND("/group/disband", null),// 解散群组

	GROUP_JOIN_APPLY("/group/join_apply", null),// 申请加入群

	LOCATION_CITY_LIST("/common/data/regions", LocationInfo.class),// 获取城市列表

	CREATE_ORDER("/order/create", AliPay.class),

	UPDATE_PLACE("/user/update_place", null),// 更新位置

	GROUP_APPLY("/group/approve_join_apply", null),// 同意加入

	/**
	 * The only path here that names an html page rather than an API action.
	 */
	COMMON_USER_GUIDE("/common/userguide.html", null),// 用户指南

	SEND_HELP_MESSAGE("/user/send_help_message", null),// 发送帮帮消息

	UPLOAD_IMG("/user/pics/upload", UserImg.class),// 上传图片

	GET_USER_IMGS("/user/pics/get_list", UserImgs.class),// 获取图片列表

	DEL_USER_IMG("/user/pics/delete", null),// 删除图片

	GET_FRIEND_LIST("/friend/list", SearchFriendInfo.class),// 获取好友列表

	GET_KEYWORDS_MATCH_LIST("/status/keyword_match_list", SendMatchInfo.class),// 获取关键字匹配列表

	GET_OFFLINE("/message/get_offline", HistoryMessage.class),// 登录获取历史消息

	SEND_OFFLINE("/message/send_offline_ack", null);// 登录获取历史消息并且删除消息

	private String mstrUrl;
	/** 返回类类型 */
	private Class<?> mClass;
	/**
	 * Starts empty, so getUrl returns the bare path until setUserid is called.
	 */
	private String userid = "";

	/** 构造方法 */
	private TaskMethod(String strUrl, Class<?> className) {
		mstrUrl = strUrl;
		mClass = className;
	}

	/** userid+url浑然一体 ，因此需要在构建请求的时候将userid赋值进去 */
	public void setUserid(String userid) {
		// Changes state on the shared enum constant, not on a single request, so the value
		// persists across calls.
		this.userid = userid;
	}

	public String getUrl() {
		// The suffix is joined with no separator: LOGIN after setUserid("42") yields
		// "/user/login42", and with the default empty userid it yields "/user/login".
		return mstrUrl + userid;// 网络url
	}

	public Class<?> getClassValue() {
		return mClass;
	}

	/** 获取网络地址（不包含相对路径） */
	public String getHost() {
		// The host is the same for every constant; only the relative part from getUrl differs.
		return Contants.SERVER_ADDRESS;
	}

	/** 延迟构造实体类 */
	public CustomerHttpRequest newRequest(Map<String, String> params, Context mContext, IRequestCallback mCB,
			JSONObject postData) {

		// The header map is built fresh on each call, and the token and user id are read at call
		// time, so they reflect the current login state.
		Map<String, String> headparams = new HashMap<String, String>();
		headparams.put("Content-Type", "application/json");
		headparams.put("lang", "en_us");
		headparams.put("device", "0");
		headparams.put("access_token", LoginUtils.getUserToken(mContext));
		headparams.put("userid", LoginUtils.getUserId(mContext));
		// The request receives this constant as well as the response class, so it has access to
		// the constant's path and class.
		CustomerHttpRequest request = new CustomerHttpRequest(headparams, getClassValue(), mContext, this, mCB, postData);
		// The URI is derived from this constant and the query params, so setUserid must be called
		// before this method for the suffix to take effect.
		request.setUri(ClientHelper.getUri(this, params));
		return request;
	}

	public AsyncBeanRequest<?> newUploadRequest(Map<String, String> params, Context mContext, Bitmap bit, String fileName,
			IRequestCallback mCB, JSONObject postData, String type) {
		// Stays null for any constant not listed in the switch, so callers must check for null
		// before using the result.
		AsyncBeanRequest<?> abr = null;
		switch (this) {
		case UPLOAD_IMG1:
		case UPLOAD_IMG2:
		case UPLOAD_IMG3:
		case UPLOAD_IMG4:
		case UPLOAD_IMG5:
		case UPLOAD_IMG:// 上传图片
			// Builds the same five headers as newRequest, including the Content-Type entry, even
			// though the body here is a file.
			Map<String, String> headparams = new HashMap<String, String>();
			headparams.put("Content-Type", "application/json");
			headparams.put("lang", "en_us");
			headparams.put("device", "0");
			headparams.put("access_token", LoginUtils.getUserToken(mContext));
			headparams.put("userid", LoginUtils.getUserId(mContext));
			// The bitmap is turned into a stream and sent under the part name "file" with the
			// given file name; type and postData are passed through unchanged.
			abr = new CustomerUpload(mContext, this, mCB, headparams, "file", fileName, Utils.bitmap2InputStream(bit),
					getClassValue(), postData, type);
			// Sets the URI the same way as newRequest, so any userid suffix already set on this
			// constant is included.
			abr.setUri(ClientHelper.getUri(this, params));
			break;
		default:
			break;
		}
		return abr;
	}
}
