/*
 * Performs automatic login on a worker thread. It polls the network once a second until connected,
 * then gives Baidu up to ten one-second checks before calling authenticate with an empty string.
 */
package jfwx.ewifi;

import jfwx.ewifi.manager.AuthenticationManager;
import jfwx.ewifi.utils.Utils;

/**
 * 自动验证用户
 */
public class AuthenticationTask extends Thread {

	public AuthenticationTask() {
	}

	@Override
	public void run() {
		try {
			
			//等待网络连接成功
			while (!Utils.isNetworkConnected()) {
				sleep(1000);
			}
			
			
			//等待baidu可访问
			for (int i = 0; i < 10; i++) {
				
				// Once ten checks have failed the loop ends anyway and authentication still runs,
				// so this only bounds the wait.
				if (AuthenticationManager.isBaiduAvailable()) {
					break;
				}
				sleep(1000);
			}
			

			//认证登录
			AuthenticationManager.getInstance().authenticate("");
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
