/*
 * Defines string constants that name the actions passed between activities, covering order
 * updates, payment results, pop-up changes, login changes and closing screens. All fields are
 * public static final Strings, so they are compile-time constants copied into any code that uses
 * them. The sender and the receiver of an action must use the same text for a match.
 */
package com.raltelio.dingdinglawyer.bean;

/**
 *activity间执行的动作
 */
public class Action {
	public static final String ON_START_SERVER="action.onStartServer";
	public static final String ON_FORCE_EXIT_LOGIN="action.onForceExitLogin";
	public static final String SET_ORDER_TEXT="action.setOrderText";
	public static final String SET_ORDER_BOUNS="action.setOrderBouns";

	public static final String SET_USER_HEAD="action.setUserHead";

	public static final String SET_COMMENT_SUCCESS="action.setCommentSuccess";
	
	public static final String SET_AFTER_PAY_OVER="action.setAfterPayOver";



	
	/**
	 * The stored text is action.loseActivity, not a copy of the constant name, so any match on the
	 * literal string must use that exact text.
	 */
	public static final String CLOSE_ACTIVITY="action.loseActivity";
	
	/**
	 * The value drops the word Pop that appears in the constant name.
	 */
	public static final String SET_POP_CANCLE_PAY_TIME="action.setCanclePayTime";
	public static final String SET_POP_TIPS="action.setPopTips";
	public static final String SET_POP_DISMISS="action.setPopDismiss";
	
	public static final String ON_TOP_UP_SUCCESS="action.onTopUpSuccess";
	public static final String SEND_NEAR_ORDER="action.sendNearOrder";
	
	public static final String SEND_ASSIGN_ORDER="action.sendAssignOrder";
	
	public static final String SEND_CALL_GRAP_ORDER="action.sendCallGrapOrder";
	
	public static final String SEND_CALL_ASSIGN_ORDER="action.sendCallAssignOrder";


	public static final String SET_FIRST_PAY_SUCCESS="action.setFirstPaySuccess";
	
	public static final String SET_CALL_LAWYER_PROGRESS="action.setCallLawyerProgress";

	public static final String NO_PERMISSION="action.noPermission";


	public static final String SET_ORDER_VOICE="action.setOrderVoice";

	public static final String ON_EXCLUSIVE_PAYMONEY_CHANGE="action.onExclusivePaymoneyChange";

	/**
	 * This is the only value here without the action. prefix.
	 */
	public static final String LAWYER_LOGIN_CHANGE="lawyerLoginChange";

	public static final String ON_ORDER_PAY_TIME_OUT="action.onOrderPayTimeOut";
	
	public static final String ON_REFUSE="action.onRefuse";
	
	public static final String CANCLE_ON_ORDER_WAIT_TIME_OUT="action.cancleOnOrderWaitTimeOut";

	
	public static final String ON_RESERVATION_GRAB="action.onReservationGrab";
}
