/*
 * A question set: intro lines, countdown and finish texts, the passNum threshold, and questions,
 * each with options and an answerIndex.
 */
package com.valtemex.melody.api.restapi.model;

import java.util.List;

public class TestQuestionsBean {

    public List<String> intros;
    public String countdownText;
    public String finishText;
    public int passNum;
    public List<Question> questions;

    public static class Question {
        public long id;
        public String content;
        public List<String> options;
        public int answerIndex;
    }
}
