package com.ai.addx.model.request;

/** The node ("US", "EU", "CN") whose settings a third-party host app asks for. */
public class ServerNodeEntry extends BaseEntry {
    private String serverNode;

    public String getServerNode() {
        return serverNode;
    }

    public void setServerNode(String serverNode) {
        this.serverNode = serverNode;
    }
}
