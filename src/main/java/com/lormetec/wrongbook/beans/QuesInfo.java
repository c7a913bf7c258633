/*
 * Holds a question's title, type, time and rate with plain getters and setters and no checks on
 * the values. Until set, the title is null and the numbers are zero.
 */
package com.lormetec.wrongbook.beans;

public class QuesInfo {
    private String quesTitle;
    private int quesType;
    private long quesTime;
    private int quesRate;

    public String getQuesTitle() {
        return quesTitle;
    }

    public void setQuesTitle(String quesTitle) {
        this.quesTitle = quesTitle;
    }

    public int getQuesType() {
        return quesType;
    }

    public void setQuesType(int quesType) {
        this.quesType = quesType;
    }

    public long getQuesTime() {
        return quesTime;
    }

    public void setQuesTime(long quesTime) {
        this.quesTime = quesTime;
    }

    public int getQuesRate() {
        return quesRate;
    }

    public void setQuesRate(int quesRate) {
        this.quesRate = quesRate;
    }
}
