/*
 * Lists avatar files as name and URL pairs and nickname strings, alongside gender, slothId and a
 * refused flag.
 */
package com.valtemex.melody.api.restapi.model;

import java.util.List;

public class VoiceRegistryBean {
    public List<AvatarBean> avatar;
    public int gender;
    public List<String> nickname;
    public String slothId;
    public boolean refused;

    public static class AvatarBean {
        public String fileName;
        public String fileUrl;
    }
}
