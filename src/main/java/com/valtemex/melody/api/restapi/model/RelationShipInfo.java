/*
 * Flags for space visibility, read-only, subscription and blacklist state between two users.
 */
package com.valtemex.melody.api.restapi.model;

public class RelationShipInfo {
    public boolean hisSpaceHidden;
    public boolean mySpaceHidden;
    public boolean mySpaceReadOnly;
    public boolean mySpaceNotSubscribable;
    public boolean inBlacklist;
}
