/*
 * Stand-in for ShareSDK, which no registry serves: the error a WeChat share reports when the
 * WeChat app is not installed.
 */
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
	private static final long serialVersionUID = 1L;
}
