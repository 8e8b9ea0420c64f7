/*
 * Sharing text, link and icon of a game. It is stored inside Game and in the games table's share_*
 * columns.
 */
package com.lannolia.gamebox.entity;

import java.io.Serializable;

public class Share implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String description;
	private String link;
	private String ico;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}
}
