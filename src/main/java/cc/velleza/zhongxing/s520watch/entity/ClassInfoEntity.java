/*
 * Holds one row of a timetable as public fields, with getters and setters for the seven weekday
 * subjects and the name. The times have getters only, so whatever fills the row writes Start_H,
 * Start_M, End_H and End_M straight into the fields. The class has no logic of its own. Being
 * Serializable, a whole row can be put into a Bundle or Intent extra.
 */
package cc.velleza.zhongxing.s520watch.entity;

import java.io.Serializable;

/**
 * One lesson of the curriculum: its name, the subject on each weekday (D1 Monday .. D7 Sunday)
 * and its start and end time. The pages reach the weekdays by name, getD1..getD7 and setD1..setD7.
 */
public class ClassInfoEntity implements Serializable {
    public String Name;
    /**
     * Each weekday starts as "" rather than null, so a new row reads as empty on every day and
     * callers need no null check. Name has no default and stays null until set.
     */
    public String D1 = "";
    public String D2 = "";
    public String D3 = "";
    public String D4 = "";
    public String D5 = "";
    public String D6 = "";
    public String D7 = "";
    /**
     * Hour and minute are kept as separate ints with no range check; a lesson from 8:05 to 8:50 is
     * Start_H 8, Start_M 5, End_H 8, End_M 50.
     */
    public int Start_H;
    public int Start_M;
    public int End_H;
    public int End_M;

    public String getD1() {
        return D1;
    }

    public void setD1(String D1) {
        this.D1 = D1;
    }

    public String getD2() {
        return D2;
    }

    public void setD2(String D2) {
        this.D2 = D2;
    }

    public String getD3() {
        return D3;
    }

    public void setD3(String D3) {
        this.D3 = D3;
    }

    public String getD4() {
        return D4;
    }

    public void setD4(String D4) {
        this.D4 = D4;
    }

    public String getD5() {
        return D5;
    }

    public void setD5(String D5) {
        this.D5 = D5;
    }

    public String getD6() {
        return D6;
    }

    public void setD6(String D6) {
        this.D6 = D6;
    }

    public String getD7() {
        return D7;
    }

    public void setD7(String D7) {
        this.D7 = D7;
    }

    public int getEnd_H() {
        return End_H;
    }

    public int getEnd_M() {
        return End_M;
    }

    public String getName() {
        return Name;
    }

    public int getStart_H() {
        return Start_H;
    }

    public int getStart_M() {
        return Start_M;
    }

    public void setName(String Name) {
        this.Name = Name;
    }
}
