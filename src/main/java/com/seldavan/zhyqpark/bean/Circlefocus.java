/*
 * Wraps one Circle record, which can only be read through getCircle.
 */
package com.seldavan.zhyqpark.bean;

/** 关注的圈子 */
public class Circlefocus {

	private Circle circle;

	public Circle getCircle() {
		return circle;
	}
}
