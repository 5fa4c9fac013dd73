package com.almevio.wsdk.domain;

/**
 * Plain holder for a channel's id and name, with no checks on either value.
 */
public class ChannelInfo {

    private String channelID;
    private String channelName;

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
