/*
 * Generic holder pairing a string code with a data payload of type T.
 */
package jfwx.ewifi.entity;

/**
 * <Responsebean格式封装>
 */
public class ResponseBean<T> {
    public String code;
    public T data;
}
