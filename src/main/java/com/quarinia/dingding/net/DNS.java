package com.quarinia.dingding.net;

import java.util.HashMap;

/**
 * 本地dns设置类
 * 
 */
public class DNS {
	/**
	 * Maps hostname to override IP. getIp returns null for unmapped hosts, which leaves
	 * HttpHandler's URL unchanged.
	 */
	HashMap<String, String> mDns = new HashMap<String, String>();

	private static DNS instance;

	private DNS() {
	}

	public static DNS getInstance() {
		if (instance == null) {
			instance = new DNS();
		}
		return instance;
	}

	/**
	 * 根据 hostname 找到需要的用来替换的ip如 192.168.1.1
	 * 
	 * @param hostName
	 * @return
	 */
	public String getIp(String hostName) {
		return mDns.get(hostName);
	}

	/**
	 * 添加域名和要替换的ip
	 * 
	 * @param hostname
	 * @param ip
	 */
	public void addHost(String hostname, String ip) {
		mDns.put(hostname, ip);
	}
}
