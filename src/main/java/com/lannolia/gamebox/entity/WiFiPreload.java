/*
 * Lists of strings from the Wi-Fi preload response. Each list is empty, never null, after
 * parse2WiFiPreload.
 */
package com.lannolia.gamebox.entity;

import java.util.List;

public class WiFiPreload {
	private List<String> games;
	private List<String> images;
	private List<String> links;

	public List<String> getGames() {
		return games;
	}

	public void setGames(List<String> games) {
		this.games = games;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public List<String> getLinks() {
		return links;
	}

	public void setLinks(List<String> links) {
		this.links = links;
	}
}
