package com.almevio.wsdk.domain;

/**
 * Plain holder for one game id string, with no validation.
 */
public class GameInfo {

    private String gameid;

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }
}
