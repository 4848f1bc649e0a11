package com.valtemex.melody.api.restapi.model

/**
 * Reply of /space/home/recommend/group. No caller reads any of its fields, so it declares none.
 */
class SzoneRecommendGroupListBean
