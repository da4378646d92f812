/*
 * Defines every server endpoint the app calls as a string constant, each built from the shared
 * BASE prefix plus an action name, a '!', a method name and '.do'. The constants are grouped by
 * area: member account and social features, guide search and details, tourist-side orders,
 * guide-side order handling, wallet and money, and the version check. The class holds no state and
 * has no methods, so callers only read the constants and no call order applies. The section a
 * constant sits in does not decide its action: ORDER_LIST sits in the tourist-order group yet
 * calls appOrderAction2. EDIT_PASSWORD and EDIT_LOGIN_PASSWORD resolve to the same path.
 */
package com.lx.app.app;

/**
 * Addresses of the server actions the app calls. Member actions are under appMemberAction /
 * appMemberAction2, guides under appGuideAction, orders under appOrderAction / appOrderAction2,
 * wallet and money under appWalletAction.
 */
public class ActionURL {

	/**
	 * Every constant below is BASE followed by a relative action path, so the scheme, host, port
	 * and context path are defined only here. BASE ends with '/' and no path starts with one. For
	 * example, BASE + "appGuideAction!guideDetail.do" gives the prefix directly followed by
	 * appGuideAction!guideDetail.do. Because every part is a compile-time constant, Java folds
	 * each concatenation at compile time and copies the resulting string into any class that reads
	 * it. A class compiled against an older BASE keeps that older value until it is rebuilt.
	 */
	private static final String BASE = "http://203.0.113.10:8080/lx/";

	// ---------- 会员 ----------
	/** 邮箱注册 */
	public static final String COMMON_REGISTER = BASE + "appMemberAction!register.do";
	/** 获取手机注册验证码 */
	public static final String GUIDE_REGISTER_GET_CODE = BASE + "appMemberAction!registerSendYzm.do";
	/** 手机注册 */
	public static final String GUIDE_REGISTER = BASE + "appMemberAction!phoneRegister.do";
	/** 找回登录密码：发送验证码 */
	public static final String FINDT_LOGINE_PASSWORD = BASE + "appMemberAction!findPasswordSendYzm.do";
	/** 找回登录密码：设置新密码 */
	public static final String UPDATE_LOGIN_PASSWORD = BASE + "appMemberAction!findPassword.do";
	/** 修改登录密码 */
	public static final String EDIT_PASSWORD = BASE + "appMemberAction!editPassword.do";
	/** 修改登录密码（钱包密码管理） */
	public static final String EDIT_LOGIN_PASSWORD = BASE + "appMemberAction!editPassword.do";
	/** 会员信息 */
	public static final String GET_USERINFO = BASE + "appMemberAction!memberInfo.do";
	/** 修改个人信息 */
	public static final String UPDATE_INFO = BASE + "appMemberAction!updateInfo.do";
	/** 绑定手机：发送验证码 */
	public static final String BOUND_SEND_YZM = BASE + "appMemberAction!boundPhoneSendYzm.do";
	/** 绑定手机 */
	public static final String GOTO_BOUND = BASE + "appMemberAction!boundPhone.do";
	/** 意见反馈 */
	public static final String FEEDBACK = BASE + "appMemberAction!feedback.do";

	/** 提交达人认证资料 */
	public static final String GUIDE_REGISTER_AUTHENTICATION = BASE + "appMemberAction2!guideRegisterAuthentication.do";
	/** 上传图片 */
	public static final String UPLOAD_IMAGE = BASE + "appMemberAction2!uploadPic.do";
	/** 我的图片 */
	public static final String OUR_PICS = BASE + "appMemberAction2!picList.do";
	/** 删除图片 */
	public static final String DELETE_OUR_PIC = BASE + "appMemberAction2!deletePic.do";
	/** 动态列表 */
	public static final String DYNAMIC_LIST_URL = BASE + "appMemberAction2!shareinfoList.do";
	/** 发表动态 */
	public static final String PUBLIC_URL = BASE + "appMemberAction2!shareinfoOption.do";
	/** 动态点赞 */
	public static final String GUIDE_DYNAMIC_ZAN = BASE + "appMemberAction2!zan.do";
	/** 动态评论列表 */
	public static final String MEMBER_COMMENT_LIST_URL = BASE + "appMemberAction2!shareinfoCommentList.do";
	/** 评论动态 */
	public static final String MEMBER_COMMENT_ACTION_URL = BASE + "appMemberAction2!shareinfoComment.do";
	/** 关注达人 */
	public static final String FAVORITE_GUIDE = BASE + "appMemberAction2!favoriteGuide.do";
	/** 取消关注 */
	public static final String REMOVE_FAVORITE = BASE + "appMemberAction2!removeFavoriteGuide.do";
	/** 我的关注 */
	public static final String ATTENTION_LIST = BASE + "appMemberAction2!favoriteGuideList.do";
	/** 删除联系过的达人 */
	public static final String REMOVE_HISTORY = BASE + "appMemberAction2!removeHistoryGuide.do";

	// ---------- 达人 ----------
	/** 搜索达人 */
	public static final String GUIDE_SEARCH = BASE + "appGuideAction!guideSearch.do";
	/** 城市的景点 */
	public static final String GUIDE_SEARCH_SCENIC = BASE + "appGuideAction!scenicspotSearch.do";
	/** 明星达人 */
	public static final String STAR_GUIDE = BASE + "appGuideAction!starGuideList.do";
	/** 按达人编号取达人详情 */
	public static final String GUIDE_DETAIL = BASE + "appGuideAction!guideDetail.do";
	/** 按会员编号取达人详情 */
	public static final String LOAD_GUIDE_USER_ALL_INFO = BASE + "appGuideAction!guideUserAllInfo.do";
	/** 达人的评论 */
	public static final String GUIDE_COMMENT = BASE + "appGuideAction!guideCommentList.do";

	// ---------- 订单（游客） ----------
	/** 下订单 */
	public static final String To_ORDER = BASE + "appOrderAction!toOrder.do";
	/** 我的订单 */
	public static final String ORDER_LIST = BASE + "appOrderAction2!orderList.do";
	/** 订单详情 */
	public static final String LOAD_DETAIL = BASE + "appOrderAction!orderDetail.do";
	/** 确认侣行结束 */
	public static final String OMFIRM_END_ORDER = BASE + "appOrderAction!confirmEndOrder.do";
	/** 评论订单 */
	public static final String COMMENT_URL = BASE + "appOrderAction!comment.do";
	/** 申请退款 */
	public static final String APPLAY_REFUND = BASE + "appOrderAction!applyRefund.do";
	/** 申请平台仲裁 */
	public static final String APPLYJUDGMENT = BASE + "appOrderAction!applyJudgment.do";
	/** 游客接受或拒绝达人的退款处理 */
	public static final String CLIENT_ACCEPT_REFUSE = BASE + "appOrderAction!clientRefundOption.do";

	// ---------- 订单（达人业务） ----------
	/** 我的业务 */
	public static final String BUSINESS_URL = BASE + "appOrderAction2!guideBusinessList.do";
	/** 达人接受或拒绝预约 */
	public static final String GUIDE_OPTION = BASE + "appOrderAction2!guideOption.do";
	/** 达人同意或拒绝退款 */
	public static final String REFUND_OPTION = BASE + "appOrderAction2!guideRefundOption.do";
	/** 订单的退款申请 */
	public static final String QUERY_ORDER_REFUND_URL = BASE + "appOrderAction2!orderRefund.do";
	/** 验证见面码，开始侣行 */
	public static final String START_TRAVEL = BASE + "appOrderAction2!startTravel.do";

	// ---------- 钱包 ----------
	/** 钱包余额 */
	public static final String LOAD_WALLET_MONEY = BASE + "appWalletAction!walletInfo.do";
	/** 余额支付订单 */
	public static final String WALLET_PAY_ORDER_BALANCE = BASE + "appWalletAction!payOrderBalance.do";
	/** 充值下单 */
	public static final String LOAD_RECHARGE_MONEY_TO_ORDER = BASE + "appWalletAction!rechargeOrder.do";
	/** 充值记录 */
	public static final String RECHARGE_HISTORY_LIST = BASE + "appWalletAction!rechargeList.do";
	/** 收支明细 */
	public static final String EARNINGS_HISTORY = BASE + "appWalletAction!earningsList.do";
	/** 提现（支付宝或银行卡） */
	public static final String ALIPAY_ENCHASHMENT = BASE + "appWalletAction!enchashment.do";
	/** 已绑定的银行卡和支付宝 */
	public static final String BOUND_BANK_URL = BASE + "appWalletAction!bankCardAlipayNoList.do";
	/** 添加或修改银行卡、支付宝 */
	public static final String ADD_BANK_BOUND_URL = BASE + "appWalletAction!bankCardAlipayNoOption.do";
	/** 修改支付密码 */
	public static final String UPDATE_PAY_PASSWORD = BASE + "appWalletAction!updatePayPassword.do";
	/** 找回支付密码：发送验证码 */
	public static final String FIND_CHECK_PHONE = BASE + "appWalletAction!findPayPasswordSendYzm.do";
	/** 找回支付密码：设置新密码 */
	public static final String FIND_SET_PASSWORD = BASE + "appWalletAction!findPayPassword.do";

	// ---------- 版本 ----------
	/** 最新版本 */
	public static final String VERSION_CHECK = BASE + "appVersionAction!checkVersion.do";
}
