package com.valtemex.melody.api.restapi.requestbody;

import com.google.gson.Gson;

public class Ext {
    public int mainColor;

    public String toJson(){

       // Returns whatever Gson.toJson makes of this object; mainColor is its only field.
       return new Gson().toJson(this);
    }

}
