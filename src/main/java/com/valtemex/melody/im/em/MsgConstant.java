package com.valtemex.melody.im.em;

/**
 * \u73AF\u4FE1\u6D88\u606F\u76F8\u5173\u7684\u5E38\u91CF
 */
public interface MsgConstant {

    /*-------------------------------\u793C\u7269----------------------------------start*/

    /**
     * \u793C\u7269id
     */
    String CUSTOM_GIFT_KEY_ID = "id";
    /**
     * \u793C\u7269\u6570\u91CF
     */
    String CUSTOM_GIFT_KEY_NUM = "num";

    /*-------------------------------\u793C\u7269----------------------------------end*/

    /*-------------------------------\u5F39\u5E55----------------------------------start*/
    /**
     * \u7528\u6237id
     */
    String CUSTOM_BARRAGE_KEY_USER_ID = "userId";
    /**
     * \u7528\u6237\u5934\u50CF
     */
    String CUSTOM_BARRAGE_KEY_USER_AVATAR = "avatar";
    /**
     * \u7528\u6237\u6027\u522B
     */
    String CUSTOM_BARRAGE_KEY_USER_GENDER = "gender";
    /**
     * \u7528\u6237\u540D
     */
    String CUSTOM_BARRAGE_KEY_USER_NAME = "userName";
    /**
     * \u7528\u6237\u89D2\u8272
     */
    String CUSTOM_BARRAGE_KEY_USER_ROLE = "role";
    /**
     * \u5F39\u5E55\u6587\u672C\u5185\u5BB9
     */
    String CUSTOM_BARRAGE_KEY_TXT = "txt";
    /**
     * 图片地址
     */
    String CUSTOM_BARRAGE_KEY_IMAGE = "image";
    /**
     * 是否新用户
     */
    String CUSTOM_BARRAGE_KEY_NEW_USER = "newUser";
    /*-------------------------------\u5F39\u5E55----------------------------------end*/
}
