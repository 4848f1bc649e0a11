// Stand-in for RitConfig of Pangle's ad test tools (their core classes, which the app's copies of the
// tool screens import as app.tools.core.*, are not served here): one ad slot setting, the pair of ids
// (aid, cid) typed into the tool.
package app.tools.core.model;

public class RitConfig {
    private final String aid;
    private final String cid;

    public RitConfig(String aid, String cid) {
        this.aid = aid;
        this.cid = cid;
    }

    public String getAid() {
        return aid;
    }

    public String getCid() {
        return cid;
    }
}
