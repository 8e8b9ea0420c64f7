/*
 * One page of a paged game list with the server's paging counters. JsonUtils.parse2Games fills it.
 */
package com.lannolia.gamebox.entity;

import java.util.List;

public class GamePageDetail {
	private int total;
	private int per_page;
	/**
	 * Comparing current_page with last_page tells the caller whether another page exists.
	 */
	private int current_page;
	private int last_page;
	/**
	 * from and to are 0 when the server leaves them out.
	 */
	private int from;
	private int to;
	private List<Game> games;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getPer_page() {
		return per_page;
	}

	public void setPer_page(int per_page) {
		this.per_page = per_page;
	}

	public int getCurrent_page() {
		return current_page;
	}

	public void setCurrent_page(int current_page) {
		this.current_page = current_page;
	}

	public int getLast_page() {
		return last_page;
	}

	public void setLast_page(int last_page) {
		this.last_page = last_page;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getTo() {
		return to;
	}

	public void setTo(int to) {
		this.to = to;
	}

	public List<Game> getGames() {
		return games;
	}

	public void setGames(List<Game> games) {
		this.games = games;
	}
}
