/*
 * Describes one post background card: image, needed VIP level, time limit, ownership and chosen
 * state.
 */
package com.valtemex.melody.api.restapi.model;

/*
"isChoosed": false,
        "id": 1,
        "vipLevel": 1,
        "timeLimited": true
*/

public class PostBgCardBean {

    public boolean isChoosed;
    public long id;
    public String image;
    public int vipLevel;
    public boolean timeLimited;
    public boolean owned;
}
