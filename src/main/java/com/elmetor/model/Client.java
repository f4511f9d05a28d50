/*
 * Holds a client's server id and name as parsed from the client search reply. toString falls back
 * to an empty string, so an adapter that draws toString renders a null name as a blank row.
 */
package com.elmetor.model;

public class Client {

    private int clientId;
    private String clientName;

    public Client(int clientId, String clientName) {
        this.clientId = clientId;
        this.clientName = clientName;
    }

    public int getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }

    @Override
    public String toString() {
        return clientName != null ? clientName : "";
    }
}
