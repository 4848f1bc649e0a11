/*
 * Wraps the list of DynamicFeed items returned in one feed response.
 */
package com.valtemex.melody.api.restapi.model;

import java.util.List;

public class DynamicFeedList {

    public List<DynamicFeed> feeds;
}
