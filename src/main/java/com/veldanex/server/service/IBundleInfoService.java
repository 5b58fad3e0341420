package com.veldanex.server.service;

/**
 * 各插件注册到 OSGi 的信息服务：菜单顺序与帮助文档节点。
 */
public interface IBundleInfoService {

	/**
	 * Sort key for this bundle's menu entry.
	 */
	int getMenuOrder();

	// 每行：标题、bundle 内的 HTML 路径 (第一行可带第三个值：菜单顺序)
	String[][] getHelpFileNodes();
}
