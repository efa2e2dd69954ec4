package com.dy.rcp.bean;

import java.util.List;

/**
 * One page of course evaluations (listComment data): pageNo and pageSize echo the request.
 */
public class CommentData {
	public int pageNo;
	public int pageSize;
	private int total;
	private List<CommentList> list;

	public int getTotal() {
		return total;
	}

	public List<CommentList> getList() {
		return list;
	}
}
