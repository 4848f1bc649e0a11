package com.valtemex.melody.api.restapi.requestbody;

import f.l.c.f_2;

public class Ext {
    public int mainColor;

    public String toJson(){

       // Returns whatever f_2.z makes of this object; mainColor is its only field.
       return new f_2().z(this);
    }

}
