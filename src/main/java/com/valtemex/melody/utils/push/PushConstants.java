/*
 * Keys and ids for Umeng push and the vendor push channels, kept as constants. PushHelper reads
 * the Umeng key and secret for ACCS and preinit, and the Xiaomi and OPPO values for vendor
 * registration.
 */
package com.valtemex.melody.utils.push;

public class PushConstants {

    //友盟appKey
    public static final String APP_KEY = "YOUR_UMENG_APP_KEY";
    //渠道
    public static final String CHANNEL = "Umeng";
    //友盟分配的message secret
    public static final String MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";
    //小米推送分配的id
    public static final String MI_ID = "YOUR_MI_APP_ID";
    //小米推送分配的key
    public static final String MI_KEY = "YOUR_MI_APP_KEY";
    //魅族推送分配的id
    public static final String MEI_ZU_ID = "YOUR_MEIZU_APP_ID";
    //魅族推送分配的key
    public static final String MEI_ZU_KEY = "YOUR_MEIZU_APP_KEY";
    //oppo推送key,secret
    public static final String OPPO_KEY = "YOUR_OPPO_APP_KEY";
    public static final String OPPO_SECRET = "YOUR_OPPO_APP_SECRET";


}
