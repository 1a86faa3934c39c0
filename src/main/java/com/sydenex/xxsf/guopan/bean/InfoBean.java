/*
 * Read-only holder of a player's type, game level, id, nickname and server id and name. It has no
 * setters and no constructor besides the default, so only reflection, such as a JSON mapper, can
 * fill its private fields.
 */
package com.sydenex.xxsf.guopan.bean;

public class InfoBean {
    private String type;
    private String gameLevel;
    private String playerId;
    private String playerNickName;
    private String serverId;
    private String serverName;

    public String getType() {
        return type;
    }

    public String getGameLevel() {
        return gameLevel;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getPlayerNickName() {
        return playerNickName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }
}
