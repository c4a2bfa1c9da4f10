/*
 * Holds one public static, reassignable file name string: "cropImage.png".
 */
package com.lanraria;

public class Contants {
	public static String picName = "cropImage.png";

}
