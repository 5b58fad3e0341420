/*
 * Loads named GIF images from the classpath icons folder once and serves them from a static cache;
 * a cached image found disposed is loaded again and replaces the entry. Buttons get the same
 * string as both text and tooltip.
 */
package com.veldanex.server.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;

/**
 * 界面风格工具：按名称读取icons下的gif图片（缓存），设置按钮文字
 */
public class ThemeUtil {

	private static Map<String, Image> imageMap = new HashMap<String, Image>();

	// 读取icons/<name>.gif，找不到时返回null
	public static Image getImage(String name) {
		Image image = imageMap.get(name);
		if (image != null && !image.isDisposed()) {
			return image;
		}
		URL url = ThemeUtil.class.getResource("/icons/" + name + ".gif");
		if (url == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = url.openStream();
			// Created on the default display. A missing resource and an IOException both return
			// null, and neither result is cached.
			image = new Image(Display.getDefault(), in);
			imageMap.put(name, image);
			return image;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	// 设置按钮文字和提示
	public static void renderButton(Button button, String text) {
		button.setText(text);
		button.setToolTipText(text);
	}
}
