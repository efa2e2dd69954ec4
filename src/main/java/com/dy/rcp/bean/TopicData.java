package com.dy.rcp.bean;

import java.util.List;

/**
 * The topics of a listTopic reply; the course evaluation topic is the first one.
 */
public class TopicData {
	private List<Discuss> list;

	public List<Discuss> getList() {
		return list;
	}
}
