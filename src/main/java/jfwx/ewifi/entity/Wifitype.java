/*
 * Serializable container holding a list of Wifi entries and a list of Servers entries.
 */
package jfwx.ewifi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Wifitype implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<Wifi> wifi;
    public ArrayList<Servers> servers;
}
