/*
 * Game record built from JSON by JsonUtils.parse2Game, from database rows by
 * BaseService.ConvertCursorToList, and written back to JSON by ShortcutHelp.toJson.
 */
package com.lannolia.gamebox.entity;

import java.io.Serializable;

/**
 * The id is the key of the games, history and cache tables, where it is stored as "gid".
 */
public class Game implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String url;
	private String description;
	private String ico;
	/**
	 * This is 0 when the JSON has no "fake_users" value.
	 */
	private int fake_users;
	private String landscape;
	/**
	 * Both parsers always set a Share, even when its fields are empty.
	 */
	private Share share;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public int getFake_users() {
		return fake_users;
	}

	public void setFake_users(int fake_users) {
		this.fake_users = fake_users;
	}

	public String getLandscape() {
		return landscape;
	}

	public void setLandscape(String landscape) {
		this.landscape = landscape;
	}

	public Share getShare() {
		return share;
	}

	public void setShare(Share share) {
		this.share = share;
	}
}
