package com.lx.app.model;

import java.io.Serializable;

/**
 * A push (system) message, stored in the message table by db/MessageDb.
 */
public class Message implements Serializable {
	private Integer id;     // row id
	private String  title;  // title
	private String  msg;    // text (column message)
	private String  extras; // extras as JSON text

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getExtras() {
		return extras;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}
}
