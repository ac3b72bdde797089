/*
 * Plain holder of one saved quiz result for a book. Every value is kept as a string, scores and
 * the timestamp included, so any arithmetic on them needs parsing first. Only the book id has no
 * getter here.
 */
package com.zendanor.client.android.bsa.dao.model;

/**
 * One quiz result, a row of the quizdetail table.
 */
public class Quizdata {

	private String bookId;
	private String quizId;
	private String perScore;
	private String savedAns;
	private String score;
	private String qOrd;
	private String timeStamp;

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getQuizId() {
		return quizId;
	}

	public void setQuizId(String quizId) {
		this.quizId = quizId;
	}

	public String getPerScore() {
		return perScore;
	}

	public void setPerScore(String perScore) {
		this.perScore = perScore;
	}

	public String getSavedAns() {
		return savedAns;
	}

	public void setSavedAns(String savedAns) {
		this.savedAns = savedAns;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getqOrd() {
		return qOrd;
	}

	public void setqOrd(String qOrd) {
		this.qOrd = qOrd;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
}
