/*
 * Builds the absolute endpoint URLs the app calls, as public static strings joined at class
 * initialization from three base addresses that share one host. The host comes from the
 * shortbarge.server system property, which is read once, with a fixed default address. Each
 * endpoint is a base plus a relative path, and some already carry a query string. The fields are
 * plain static strings evaluated in declaration order, so reassigning server or server2 later
 * leaves every field already derived from them unchanged.
 */
package com.ht.shortbarge.common.system;

public class Config {
    public static String prefName = "sbarconfig";
    /**==================▽ 服务器地址 ▽ ==================*/
    public static String server = "http://" + System.getProperty("shortbarge.server", "203.0.113.10") + "/service/appdriver/";
    public static String server2 = "http://" + System.getProperty("shortbarge.server", "203.0.113.10") + "/service/";
    /**
     * Unlike the two bases above it, this one has no trailing slash, so any path appended to it
     * has to begin with one.
     */
    public static String server3 = "http://" + System.getProperty("shortbarge.server", "203.0.113.10") + "/service";

    /**
     * 车主登录
     */
    public static String login = server + "login.do";
    /**
     * 车主注册
     */
    public static String registerHuozhu = server + "register.do";
    /**
     * 发送手机验证码
     */
    public static String sendPhoneCode = server2 + "appcommon/sendPhoneCode.do";
    /**
     * 发送重置密码手机
     */
    public static String sendPhoneCodePass = server2 + "appcommon/sendPhoneCode.do?type=reset";
    /**
     * 重置密码
     */
    public static String resetPasswordByPhoneCode = server2 + "appcommon/resetPasswordByPhoneCode.do";
    /**
     * 换密码
     */
    public static String resetPassword = server2 + "appcommon/resetPassword.do";
    /**
     * 上传坐标
     */
    public static String sendLocation = server2 + "appcommon/pushZuobiao.do";
    /**
     * 获取异常码getErrorCode
     */
    public static String getErrorCode = server2 + "/appcommon/getDictionarySelect.do?classname=orders&attribute=exception";
    
    /**
     *	获取账户信息
     */
    public static String accountInfo = server + "accountInfo.do";
    /**
     * Resolves to the same URL as mypingjia further down, since both append getMyPingjia.do to
     * server.
     */
    public static String getMyPingjia = server + "getMyPingjia.do";
   	/**
   	 *  司机须知条款
   	 */
  	public static String sjxy = server2 + "driverschool.html";
    /**
     * Like sjxy and share, this is a static page under server2 rather than a .do endpoint of the
     * driver service.
     */
    public static String userprotoco = server2 + "userprotocol.htm";
    public static String share = server2 + "share.html";
   	
    /**
	 * 创建空闲时间
	 * */
	public static String createFreeTime=server+"createFreeTime.do";
	/**
	 * 获取空闲时间列表
	 * */
	public static String freeTimeList=server+"getFreTime.do";
	/**
	 * 删除空闲时间列表
	 * */
	public static String deleteTimeList=server+"deleteFreeTime.do";
	/**
	 * 创建请假信息
	 * */
	public static String createLeave=server+"createLeave.do";
	/**
	 * 获取请假信息
	 * */
	public static String getLeave=server+"getLeave.do";
	/**
	 * 删除请假信息
	 * */
	public static String deleteLeave=server+"deleteLeave.do";
	/**
	 * 提交证件照片
	 * */
	public static String submitZhengjianPic=server+"submitZhengjianPic.do";
	/**
   	 *	上传订单图片
   	 */
    public static String submitOrderPic = server + "submitOrderPic.do";
    /**
   	 *	删除订单图片
   	 */
    public static String deleteOrderPic = server + "deleteOrderPic.do";
    /**
   	 * 获取订单图片
   	 */
    public static String getOrderPics = server+"getOrderPics.do";
    
    /**
   	 * 获取司机资料
   	 */
    public static String driverInfo = server+"getDriverInfo.do";
    /**
   	 * 提交司机资料
   	 */
    public static String submitDriverInfo = server+"submitDriverInfo.do";
    /**
   	 * 获取车型信息
   	 */
    public static String getcarttype=server2+"appcommon/getDictionarySelect.do?classname=driver&attribute=cartype";
    
    /**
     *	证件照片
     */
    public static String pic_zhengjian = server2 + "pic_zhengjian/";

    /**
  	 *	版本更新
  	 */
    public static String checkVersion = server + "getVersion.do";
    /**
     * Points at a static .apk file under server2 rather than at a .do endpoint.
     */
    public static String downApk = server2 + "apk/app_driver_android.apk";
    
	/**
	 * 自动匹配订单
	 */
	public static String matchOrder = server + "matchOrder.do";

	/**
	 * 获取枪单列表
	 */
	public static String qdanlist = server + "getNoDriverOrders.do";

	/**
	 * 取消
	 */
	public static String cancelOrder = server + "cancelOrder.do";

	/**
	 * 获取任务列表
	 */
	public static String getTaskOrders = server + "getTaskOrders.do";
	
	/** 抢单 */
	public static String startWork = server + "startWork.do";
	
	/** 完成单子 */
	public static String endWork = server + "endWork.do";

	/**
	 * 获取完成的任务
	 */
	public static String getCompletedOrderByTask = server + "getCompletedOrderByTask.do";
    
	/**申请提现*/
	public static String shenqingTixian = server + "shenqingTixian.do";
	/**提现列表*/
	public static String getTixianOrders = server + "getTixianOrders.do";
	/**完成任务列表*/
	public static String getCompleteOrders = server + "getCompletedTask.do";
	/**提现记录*/
	public static String getTixianRecords = server + "getTixianRecords.do";
	/**正在运行的订单*/
	public static String getWorkingOrder = server + "getWorkingOrder.do";
	/**异常提交*/
	public static String exception = server + "exception.do";
	/**获取货主评价*/
	public static String getHuozhuPingjia = server + "pingjia/getHuozhuPingjia.do";
	/**评价货主*/
	public static String pingjiaHuozhu = server + "pingjia/pingjiaHuozhu.do";
	/**上传头像*/
	public static String submitPic = server + "user/submitPic.do";
	
	/**提交反馈*/
	public static String fankui = server + "createFankui.do";
	
	/**更新银行卡信息*/
	public static String updateTixian = server + "user/updateTixian.do";
  
	/**司机服务评分*/
	public static String mypingjia = server + "getMyPingjia.do";
	public static String getUserID = server + "user/getUserID.do";
	/**
	 * 更新司机空闲状态
	 */
	public static String appdriver = server + "carEmpity.do";
	/**
	 * Like prefName, this is not built on a base address; it holds the literal key rows.
	 */
	public static String topCodeFiled = "rows";
}
