/*
 * Pairs a QuesInfoSimple question with a checked flag that callers set and read, keeping selection
 * state next to each question.
 */
package com.lormetec.wrongbook.beans;

import com.lormetec.ctb.gen.QuesInfoSimple;

public class PrintQuesInfo {
    private QuesInfoSimple infoSimple;
    private boolean isChecked;

    public QuesInfoSimple getInfoSimple() {
        return infoSimple;
    }

    public void setInfoSimple(QuesInfoSimple infoSimple) {
        this.infoSimple = infoSimple;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
