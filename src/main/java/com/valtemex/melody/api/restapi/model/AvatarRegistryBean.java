/*
 * Holds available avatars, each a file name and URL, and a list of nicknames.
 */
package com.valtemex.melody.api.restapi.model;

import java.util.List;

public class AvatarRegistryBean {
    public List<AvatarBean> avatars;
    public List<String> nicknames;

    public static class AvatarBean {
        public String fileName;
        public String fileUrl;
    }
}
