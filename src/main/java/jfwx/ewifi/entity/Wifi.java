/*
 * Two public string fields, ssid and type; Wifitype holds a list of these.
 */
package jfwx.ewifi.entity;

public class Wifi {
    public String ssid;
    public String type;
}
