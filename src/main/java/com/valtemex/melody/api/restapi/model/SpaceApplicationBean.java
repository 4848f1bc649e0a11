/*
 * Holds an application's id, title, description and reason, and isApproved is true only when
 * status equals 2.
 */
package com.valtemex.melody.api.restapi.model;

public class SpaceApplicationBean {
        public long id;
        public String title;
        public String description;
        public String reason;
        private int status;

   public     boolean isApproved(){
            return status ==2;
        }
}
