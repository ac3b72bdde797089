/*
 * Names a table of per-book quiz results, holding question order, score, percentage score, a
 * timestamp and saved answers, along with its content URI.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

public class QuizDetail {
	
	public final static String _TABLE_NAME = "quizdetail";
	public final static String _BOOK_ID = "book_id";
	public final static String _QUIZID = "quiz_id";
	public final static String _QUESTION_ORDER = "ques_order";
	public final static String _SCORE = "score";
	public final static String _PERCENTAGE_SCORE = "perScore";
	public final static String _TIME_STAMP = "timeStamp";
	public final static String _SAVED_ANSWER = "savedAns";
	
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.lexisnexis.lexread.android.bsa/" + _TABLE_NAME);	
	
	/**
	 * Appends id, unencoded, as one more path segment.
	 */
	public static Uri getUri( String id)
    {
        return Uri.parse( CONTENT_URI + "/" + id );
    }


}
