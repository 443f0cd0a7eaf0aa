/*
 * Catalogs the names of individual events as MessageEnum constants, each built by the inherited
 * create from a camel-case name string and cast back to this type. The constants span login and
 * registration, account security, trades and refunds, certificate actions, deposits and
 * withdrawals, loans, coupons, payments and merchant-account actions. Several pairs differ only by
 * a Unite suffix, such as createTrade and createTradeUnite, and are separate constants with
 * distinct strings. Some field names differ from their strings, for example BUYER_PAY holds
 * payByAccount and SELLER_APPLY_LOAN holds applyLoanAggree, so the string, not the field name, is
 * the event's name.
 */
package com.telteza.biz.event.enums;

import com.normerix.biz.common.enums.MessageEnum;

/**
 * 事件名称，标识某一特定事件的英文单词名称。
 * 
 * 
 */
public class EventNameEnum extends MessageEnum {

    /**
     * Fixed serial version for Java serialization; changing it makes instances serialized before
     * the change fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID           = 720500161019354541L;

    // 登陆
    public static final EventNameEnum LOGIN              = (EventNameEnum) create("login");
    // 登陆合作网站
    public static final EventNameEnum LOGIN_PARTNER      = (EventNameEnum) create("loginPartner");
    
    // 登陆合作网站WAP
    public static final EventNameEnum LOGIN_PARTNER_WAP = (EventNameEnum) create("loginPartnerWap");

    // 用户注册
    public static final EventNameEnum REGISTER           = (EventNameEnum) create("register");

    // 绑定手机
    public static final EventNameEnum BINDING_MOBILE     = (EventNameEnum) create("bindingMobile");

    // 解绑定手机
    public static final EventNameEnum UNBINDING_MOBILE   = (EventNameEnum) create("unbindingMobile");

    // 使用手机支付功能
    public static final EventNameEnum OPEN_BALANCE_PAY_BY_MOBILE = (EventNameEnum) create("openBalancePayByMobile");

    // 证书授权
    public static final EventNameEnum AUTHOR_CERTIFICATE = (EventNameEnum) create("authorCertificate");

    // 修改银行卡
    public static final EventNameEnum MODIFY_BANK_CARD   = (EventNameEnum) create("modifyBankCard");

    // 重置密码
    public static final EventNameEnum RESET_PASSWORD     = (EventNameEnum) create("resetPassword");

    // 申请提现
    public static final EventNameEnum WITHDRAW           = (EventNameEnum) create("withdraw");
    // 充值
    public static final EventNameEnum DEPOSIT            = (EventNameEnum) create("deposit");

    // 创建交易
    public static final EventNameEnum CREATE_TRADE       = (EventNameEnum) create("createTrade");

    // 买家付款
    public static final EventNameEnum BUYER_PAY          = (EventNameEnum) create("payByAccount");

    // 网银付款
    public static final EventNameEnum PAY_BY_BANK        = (EventNameEnum) create("payByBank");

    // 卖家发货
    public static final EventNameEnum SELLER_SEND_GOODS  = (EventNameEnum) create("sellerSendGoods");

    // 买家确认收货
    public static final EventNameEnum CONFIRM_RECEIVE    = (EventNameEnum) create("confirmReceive");

    // 买家申请退款
    public static final EventNameEnum BUYER_APPLY_REFUND = (EventNameEnum) create("buyerApplyRefund");

    // 买家撤销退款
    public static final EventNameEnum BUYER_CANCEL_REFUND = (EventNameEnum) create("buyerCancelRefund");

    // 买家拒绝卖家协商
    public static final EventNameEnum BUYER_NEGOTIATE_REFUND = (EventNameEnum) create("buyerNegotiate");

    // 卖家同意退款
    public static final EventNameEnum SELLER_AGREE_REFUND = (EventNameEnum) create("sellerAgreeRefund");

    // 卖家关闭交易
    public static final EventNameEnum SELLER_CLOSE_TRADE = (EventNameEnum) create("sellerCloseTrade");

    // 卖家修改交易价格
    public static final EventNameEnum MODIFY_TRADE       = (EventNameEnum) create("modifyTrade");

    // 安全支付申请证书
    public static final EventNameEnum SBS_ENROLL_CERT    = (EventNameEnum) create("enrollCert");

    // 安全支付吊销证书
    public static final EventNameEnum SBS_REVOKE_CERT    = (EventNameEnum) create("revokeCert");

    // 安全支付证书更新
    public static final EventNameEnum SBS_RENEW_CERT     = (EventNameEnum) create("renewCert");

    // 安全支付更新证书的用户信息
    public static final EventNameEnum SBS_UPDATE_CERT    = (EventNameEnum) create("updateCert");

    // 安全支付删除证书
    public static final EventNameEnum SBS_DELETE_CERT    = (EventNameEnum) create("deleteCert");

    // 安全支付导入证书
    public static final EventNameEnum SBS_IMPORT_CERT    = (EventNameEnum) create("importCert");

    // 安全支付安装证书
    public static final EventNameEnum SBS_INSTALL_CERT   = (EventNameEnum) create("installCert");

    // 安全支付备份证书
    public static final EventNameEnum SBS_BACKUP_CERT    = (EventNameEnum) create("backupCert");

    // 卖家申请交易贷款
    public static final EventNameEnum SELLER_APPLY_LOAN  = (EventNameEnum) create("applyLoanAggree");

    // 支付宝向买家申请贷款
    public static final EventNameEnum APPLY_TRADE_LOAN   = (EventNameEnum) create("applyLoanTrade");

    // 字符型签约提现卡通
    public static final EventNameEnum SIGN_WITHDRAW_KATONG = (EventNameEnum) create("signKaTong");

    // 字符型激活卡通
    public static final EventNameEnum ACTIVE_WITHDRAW_KATONG = (EventNameEnum) create("activeWithdrawKaTong");

    // 卡通提现
    public static final EventNameEnum WITHDRAW_KATONG    = (EventNameEnum) create("withdrawKaTong");

    // 申请证书
    public static final EventNameEnum APPLY_CERTIFICATE  = (EventNameEnum) create("applyCertificate");

    // 网上直接支付
    public static final EventNameEnum NET_POS            = (EventNameEnum) create("netPos");

    // 信用卡支付
    public static final EventNameEnum PAY_BY_CREDIT      = (EventNameEnum) create("payByCreditCard");

    // 代理充值
    public static final EventNameEnum AGENCY_DEPOSIT     = (EventNameEnum) create("agencyDeposit");

    // 公用事业缴费
    public static final EventNameEnum PUC_PAYMENT        = (EventNameEnum) create("pucPayment");

    // 信用卡支付退款
    public static final EventNameEnum CREDIT_CARD_REFUND = (EventNameEnum) create("creditCardRefund");

    // 生成优惠券
    public static final EventNameEnum CREATE_COUPON      = (EventNameEnum) create("createCoupon");

    // 优惠券兑现
    public static final EventNameEnum DRAW_COUPON        = (EventNameEnum) create("drawCoupon");

    // 游戏充值
    public static final EventNameEnum GAME_CHARGET       = (EventNameEnum) create("gameCharge");

    // 代理站内网银充值
    public static final EventNameEnum AGENCY_DEPOSIT_IN_STATION = (EventNameEnum) create("agencyDepositInStation");

    // 买家申请退款
    public static final EventNameEnum BUYER_APPLY_REFUND_UNITE = (EventNameEnum) create("buyerApplyRefundUnite");

    // 买家撤销退款
    public static final EventNameEnum BUYER_CANCEL_REFUND_UNITE = (EventNameEnum) create("buyerCancelRefundUnite");

    // 卖家同意退款
    public static final EventNameEnum SELLER_AGREE_REFUND_UNITE = (EventNameEnum) create("sellerAgreeRefundUnite");

    // 卖家协商退款
    public static final EventNameEnum BUYER_NEGOTIATE_REFUND_UNITE = (EventNameEnum) create("buyerNegotiateUnite");

    // 买家确认收货
    public static final EventNameEnum CONFIRM_RECEIVE_UNITE = (EventNameEnum) create("confirmReceiveUnite");

    // 卖家修改交易
    public static final EventNameEnum MODIFY_TRADE_UNITE = (EventNameEnum) create("modifyTradeUnite");

    // 卖家发货
    public static final EventNameEnum SELLER_SEND_GOODS_UNITE = (EventNameEnum) create("sellerSendGoodsUnite");

    // 买家付款
    public static final EventNameEnum BUYER_PAY_UNITE    = (EventNameEnum) create("payByAccountUnite");

    // 创建交易
    public static final EventNameEnum CREATE_TRADE_UNITE = (EventNameEnum) create("createTradeUnite");

    // 用户帮助服务
    public static final EventNameEnum USER_HELP_SERVICE  = (EventNameEnum) create("userHelpService");

    // 淘宝风险
    public static final EventNameEnum TAOBAO_RISK        = (EventNameEnum) create("taobaoRisk");

    // 国际支付
    public static final EventNameEnum WAIKA_PAY          = (EventNameEnum) create("waikaPay");

    // 移动客户端绑定
    public static final EventNameEnum MOBILECLIENT_BINDING = (EventNameEnum) create("mobileClientBinding");

    // 移动客户端账户付款
    public static final EventNameEnum MOBILECLIENT_PAY_ACCOUNT = (EventNameEnum) create("mobileClientPayAccount");

    // 还款账户余额不足还款失败
    public static final EventNameEnum REPAYMEN_TFAILURE_WITH_LACKBALANCE = (EventNameEnum) create("repaymentFailureWithLackBalance");
    //  商家户登陆
    public static final EventNameEnum ENTERPRISE_LOGIN = (EventNameEnum) create("enterpriseLogin");
    //  商家户重置密码
    public static final EventNameEnum ENTERPRISE_RESET_PASSWORD = (EventNameEnum) create("enterpriseResetPassword");
    //  商家户提现
    public static final EventNameEnum ENTERPRISE_WITHDRAW = (EventNameEnum) create("enterpriseWithdraw");
    //  商家户添加银行卡
    public static final EventNameEnum BANK_CARD_INFO_BY_ADD = (EventNameEnum) create("bankCardInfoByAdd");
    //  商家户删除银行卡
    public static final EventNameEnum BANK_CARD_INFO_BY_DELETE = (EventNameEnum) create("bankCardInfoByDelete");
    //  商家户退款
    public static final EventNameEnum ENTERPRISE_REFUND = (EventNameEnum) create("enterpriseRefund");
    //  银行转账
   public static final EventNameEnum FUND_TTRANSFER_EXTERIOR = (EventNameEnum) create("fundTransferExterior");
   //  非支付宝账户转账
   public static final EventNameEnum FUND_TTRANSFER_INNER = (EventNameEnum) create("fundTransferInner");
  //  邮箱或手机号关联现有支付宝账户
   public static final EventNameEnum RELATION_NOW_ACCOUNT = (EventNameEnum) create("relationNowAccount");
   // 电话卡充值
   public static final EventNameEnum PHONE_CARD_DEPOSIT = (EventNameEnum) create("phoneCardDeposit");
   // 修改密保问题
   public static final EventNameEnum UPDATE_SECURE = (EventNameEnum) create("updateSecure");
   // 通过证书认证
   public static final EventNameEnum PASS_CERTIFICATE = (EventNameEnum) create("passCertificate");
   // 手机支付支付宝绑定手机获取验证码
   public static final EventNameEnum MOBILE_PHONE_CHECKCODE = (EventNameEnum) create("mobilePhoneCheckCode");
   // 手机支付支付宝绑定手机关闭手机支付功能
   public static final EventNameEnum CLOSE_BALANCE_PAY_BY_MOBILE = (EventNameEnum) create("closeBalancePayByMobile");
   // 修改密码
   public static final EventNameEnum MODIFY_PASSWORD = (EventNameEnum) create("modifyPassWord");
   // 收款码创建
   public static final EventNameEnum CREATE_PEER_PAY = (EventNameEnum) create("createPeerPay");
   // 收款码支付
   public static final EventNameEnum PEER_PAY     = (EventNameEnum) create("peerPay");
   // 阿里贷款发卡
   public static final EventNameEnum ALI_LOAN     = (EventNameEnum) create("aliLoan");
   // 快捷充值
   public static final EventNameEnum PRECHARGE     = (EventNameEnum) create("precharge");
   // 快捷充值退款
   public static final EventNameEnum PRECHARGE_BUYER_REFUND     = (EventNameEnum) create("prechargeBuyerRefund");
   // 扣款
   public static final EventNameEnum DEDUCT     = (EventNameEnum) create("deduct");
   // 手机钱包充值
   public static final EventNameEnum MINI_PAY_DEPOSIT     = (EventNameEnum) create("minipayDeposit");
   
   // 支付宝日清中央账册平台内部转账申请
   public static final EventNameEnum AIR_INTERNAL_TRANSFER     = (EventNameEnum) create("airInternalTransfer");
   // 支付宝日清中央账册平台外部转账申请
   public static final EventNameEnum AIR_EXTERNAL_TRANSFER     = (EventNameEnum) create("airExternalTransfer");
   // 支付宝日清中央账册平台创建子账户
   public static final EventNameEnum AIR_SUB_ACCOUNT     = (EventNameEnum) create("airSubAccount");
   // 支付宝日清中央账册平台创建子账户审核
   public static final EventNameEnum AIR_SUB_ACCOUNT_CONFIRM     = (EventNameEnum) create("airSubAccountConfirm");
   // 支付宝日清中央账册平台登录系统
   public static final EventNameEnum AIR_LOGIN     = (EventNameEnum) create("airLogin");
   // 阿里小贷通知发卡商户
   public static final EventNameEnum ALI_LOAN_ISSUE_TO_CARD     = (EventNameEnum) create("aliloanIssueToCard");
   // 语音半自助还款
   public static final EventNameEnum VOICE_SEMI_SELF_HELP     = (EventNameEnum) create("voiceSemiSelfHelp");
   // AA收款
   public static final EventNameEnum AACOLLECT     = (EventNameEnum) create("aaCollect");
   // 账单支付
   public static final EventNameEnum TRANSFER_BILL = (EventNameEnum) create("transferBill");
}
