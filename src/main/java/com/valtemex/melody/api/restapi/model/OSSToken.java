package com.valtemex.melody.api.restapi.model;

/**
 * Temporary OSS credentials, with the object name (fileName) the upload is to be stored under.
 */
public class OSSToken {
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    public String fileName;
}
