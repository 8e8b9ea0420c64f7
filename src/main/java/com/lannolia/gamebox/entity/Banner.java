/*
 * Banner record parsed from server JSON by JsonUtils.parse2Banners and rebuilt from banner table
 * rows by BannerService. It is Serializable so it can be passed in an Intent or Bundle.
 */
package com.lannolia.gamebox.entity;

import java.io.Serializable;

/**
 * Each field matches a JSON key and a banner column. The id is stored in the "bid" column.
 */
public class Banner implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String url;
	private String image;
	private String landscape;
	private Type type;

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLandscape() {
		return landscape;
	}

	public void setLandscape(String landscape) {
		this.landscape = landscape;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/** 轮播图的类型，getType() 是存入 banner 表 type 列的值 */
	public static class Type implements Serializable {
		private static final long serialVersionUID = 1L;
		private String type;

		public Type(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}
}
