/*
 * One like/unlike image and animation set, gated by a VIP level, with ownership and choice flags.
 */
package com.valtemex.melody.api.restapi.model;

public class JalmeRioBean {

    public int id;
    public int vipLevel;// vip要求等级
    public String likeImage;
    public String unlikeImage;
    public String likeAnimation;
    public String unlikeAnimation;

    public boolean timeLimited;
    public boolean owned;// 是否已拥有
    public boolean isChoosed;// 是否已选择
}
