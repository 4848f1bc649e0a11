/*
 * Paged list of songs. Each song pairs server fields with local selection, download, progress and
 * playing state.
 */
package com.valtemex.melody.api.restapi.model;

import java.util.List;

public class MusicListBean extends BaseListBean {


    public List<MusicsBean> musics;

    // 歌曲列表Bean
    public static class MusicsBean {
        public Long id;
        public Long timeLen;
        public Long hotScore;
        public Long fileSize;
        public String title;
        public String fileUrl;
        public Long uploadUserId;
        public Long ownerId;// 0就是官方
        public Integer status;
        public String singer;
        public String updateTime;
        public String createTime;


        /**
         * Starts as 0, not selected, for every new song.
         */
        public int selectedState = 0;// 0:不选中 1：选中 not_consumed：不可选中消耗播币
        /**
         * Starts as 0. Per the field's notes, 1 marks a finished download and -1 a failed one.
         */
        public int downloadState = 0;// 0：未下载 1：已下载 -1： 下载失败
        public float progress = 0;
        public boolean isPlaying = false;
    }
}
