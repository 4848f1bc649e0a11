// Stand-in for OpenInstall (com.fm.openinstall.model, install attribution, not served here): the parameters an
// install or wake-up carried: the channel code and the custom data.
package com.fm.openinstall.model;

public class AppData {
    private final String channel;
    private final String data;

    public AppData(String channel, String data) {
        this.channel = channel;
        this.data = data;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        return "AppData{channel='" + channel + "', data='" + data + "'}";
    }
}
