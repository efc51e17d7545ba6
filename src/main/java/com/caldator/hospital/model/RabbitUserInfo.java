/*
 * Holds the connection settings for consuming order pushes: host, port, virtual host, user name,
 * password and queue name, each through a plain getter and setter.
 */
package com.caldator.hospital.model;

/**
 * Where and as whom the carer's order pushes are consumed.
 */
public class RabbitUserInfo {

    private String host;
    /**
     * The port is an int that reads 0 when never set, so a missing value can't be told apart from
     * an explicit 0.
     */
    private int port;
    private String virtual_host;
    private String user_name;
    /**
     * Kept and returned as a plain string, exactly as the reply delivers it.
     */
    private String password;
    private String queue_name;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getVirtual_host() {
        return virtual_host;
    }

    public void setVirtual_host(String virtual_host) {
        this.virtual_host = virtual_host;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getQueue_name() {
        return queue_name;
    }

    public void setQueue_name(String queue_name) {
        this.queue_name = queue_name;
    }
}
