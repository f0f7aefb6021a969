/*
 * Four public string fields; Wifitype keeps a list of these.
 */
package jfwx.ewifi.entity;

public class Servers {
    public String server;
    public String type;
    public String keys;
    public String push;
}
