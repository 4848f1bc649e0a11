/*
 * Data for one space activity: an image, a scheme string, a daily count and an id, with a toString
 * that prints all four.
 */
package com.valtemex.melody.api.restapi.model;

public class SpaceActivity {

        public ImageBean image;
        public String scheme;
        public int dailyTimes;
        public long id;

        @Override
        public String toString() {
                return "SpaceActivity{" +
                        "image=" + image +
                        ", scheme='" + scheme + '\'' +
                        ", dailyTimes=" + dailyTimes +
                        ", id=" + id +
                        '}';
        }
}
