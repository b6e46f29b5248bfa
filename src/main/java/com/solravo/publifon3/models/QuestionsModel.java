package com.solravo.publifon3.models;

/**
 * One registration question: its title, the input hint and the answer typed for it.
 */
public class QuestionsModel {
    private String questionTitle;
    private String questionHint;
    private String answer;

    public QuestionsModel(String questionTitle, String questionHint, String answer) {
        this.questionTitle = questionTitle;
        this.questionHint = questionHint;
        this.answer = answer;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public String getQuestionHint() {
        return questionHint;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
