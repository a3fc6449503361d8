/*
 * Pairs the category list with a map of circle lists, both read-only here.
 */
package com.seldavan.zhyqpark.bean;

import java.util.List;
import java.util.Map;

/** 圈子分类及各分类下的圈子 */
public class Circlegather {

	private List<Circleclassify> circleclassifys;
	/**
	 * Keys are typed Object, so lookups must use the same key type that filled the map.
	 */
	private Map<Object, List<Circle>> circles;

	public List<Circleclassify> getCircleclassifys() {
		return circleclassifys;
	}

	public Map<Object, List<Circle>> getCircles() {
		return circles;
	}
}
