package com.valtemex.melody.api.restapi.model;

import java.util.List;

public class InvitationV3Bean {

    public List<InvitationCodeBean> invitationCodes;

    /**
     * type here runs from 0 to 3, numbered differently from InvitationV2Bean.
     */
    public static class InvitationCodeBean {
        /**
         * 类型：3 开通斯洛域或仅创建房间，2 房主，1 领取土豆，0 嘉宾
         */

        public int type;
        public int num;// 份数
        public String code;// 兑换码
        public String qrCode;// 二维码
        public String url;// 链接
    }

}
