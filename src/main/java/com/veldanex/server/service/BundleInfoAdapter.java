package com.veldanex.server.service;

/**
 * IBundleInfoService 的抽象适配类，插件的服务继承它。
 */
public abstract class BundleInfoAdapter implements IBundleInfoService {
}
