/*
 * Shared settings: the number of thumbnails on each selector page and the opaque white view
 * background.
 */
package com.obtaro.paintalphabet.constant;

public class Constant {

	public static final int ITEMS_EACH_PAGE = 10;
	public static final int BACKGROUND_COLOR = 0xFFFFFFFF;
}
