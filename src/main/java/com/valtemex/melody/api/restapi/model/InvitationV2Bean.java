package com.valtemex.melody.api.restapi.model;

import java.util.List;

public class InvitationV2Bean {

    /**
     * 兑换号
     */

    public List<InvitationCodeBean> invitationCodes;

    /**
     * These type codes are numbered differently from InvitationV3Bean's. Don't mix the two.
     */
    public static class InvitationCodeBean {
        /**
         * 类型：-1 未启用, 1 开通斯洛域或仅创建房间，2 房主，3 领取土豆，4 嘉宾
         */

        public int type;
        public int num;// 份数
        public String code;// 兑换码
        public String qrCode;// 二维码
        public String copyText;// 复制文案
        public String url;// 链接
        public String invitationCode;
        public String message;// 提示语
        public String hint;// 提示语
    }
}
